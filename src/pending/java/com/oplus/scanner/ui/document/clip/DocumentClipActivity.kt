/*
 * Implements a base document-crop screen that loads one bitmap, overlays a draggable quadrilateral
 * (CorrectView) on the displayed image, and on confirm rectifies the image from that quad. Loading
 * runs on IO: the bitmap comes from the DetectTemp cache when the intent asks for it, otherwise it
 * is decoded from the intent's file path. Then, on Main, the overlay is built from the intent's
 * pixel anchors normalized to 0..1. Confirm converts the overlay's normalized anchors back to
 * pixels, rectifies, lets the subclass preprocess, and passes the result to the subclass's save
 * method. The overlay needs the bitmap first, because updateCorrectViewData returns early without
 * one.
 */
package com.oplus.scanner.ui.document.clip

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.ClickUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.document.editpage.base.DocumentEditBaseActivity
import com.oplus.scanner.ui.document.mainpage.common.DocRectifierHolder
import document.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import correct.CorrectView
import correct.CorrectViewData
import widget.ViewUtils
import common.AnimRes
import common.StringRes

/**
 * 裁剪逻辑的基类，包裹扩边校正、图像预处理和确认保存的模板方法
 */
abstract class DocumentClipActivity : DocumentEditBaseActivity() {

    companion object

    private var cancelButton: TextView? = null
    var confirmButton: TextView? = null
        private set
    private var titleView: TextView? = null
    private var imageView: ImageView? = null
    private var bitmap: Bitmap? = null
    /**
     * Set from the clip_image_path extra in initData; stays null when that extra is absent.
     */
    var imageFile: File? = null
        private set
    private var correctView: CorrectView? = null
    private var correctViewData: CorrectViewData? = null

    /**
     * When true, the cached DetectTemp bitmap is tried first, and the file is decoded only if that
     * returns null.
     */
    private val hasSaveTemp by lazy { intent.getBooleanExtra("clip_save_temp", false) }

    val sourcePos by lazy { intent.getIntExtra("clip_image_pos", 0) }

    /**
     * Read as four x,y pixel pairs in bitmap coordinates; null makes the overlay start on the
     * whole image.
     */
    private val detectRect by lazy {
        intent.getIntArrayExtra("clip_rect_array")
    }

    private val sourceFilePath by lazy {
        intent.getStringExtra("clip_image_path")
    }

    /**
     * Empty string when the caller sent no package name.
     */
    val requestPackageName by lazy { intent.getStringExtra("request_package_name") ?: "" }

    override fun finish() {
        super.finish()
        overridePendingTransition(AnimRes.none, AnimRes.exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, pairing with the exit animation applied in finish.
        overridePendingTransition(AnimRes.enter, AnimRes.none)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_clip)
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted to ThreadUtils so the release does not run on the main thread.
        ThreadUtils.execute {
            DocRectifierHolder.release()
        }
    }

    /**
     * 校验裁剪顶点是否可用
     *
     * @return 如果可用就返回 true
     */
    abstract fun isAnchorsValid(
        anchorArray: FloatArray,
        correctAnchors: FloatArray?,
        bitmap: Bitmap,
    ): Boolean

    /**
     * 预处理校正后的图像，返回 null 时使用原图
     */
    abstract suspend fun preprocessBitmap(rectifiedBitmap: Bitmap): Bitmap?
    abstract suspend fun saveClipped(
        finalBitmap: Bitmap,
        anchors: IntArray,
        bitmapOrNull: Bitmap?,
    )

    /**
     * Returns silently when the overlay or bitmap is not ready yet, for example when confirm is
     * tapped before loading ends. Rejected anchors close the screen without saving.
     */
    private fun clipBitmap() {
        saveClipped@ run {
            val correctView = correctView ?: return
            val originBitmap = bitmap ?: return

            val hasAnchor = correctView.anchorArray.contentToString()
            LogUtils2.logDebug("DocumentClipActivity", "clipBitmap correctView.anchorArray=$hasAnchor")

            val normalizedAnchors = correctView.anchorArray
            // Passes both the dragged anchors and the ones first given to the overlay, so
            // subclasses can compare them.
            val isValid = isAnchorsValid(normalizedAnchors, correctViewData?.anchorArray, originBitmap)
            if (!isValid) {
                finish()
                return
            }

            // Convert to pixel coords
            val anchors = anchorsToPixels(correctView.anchorArray, originBitmap)

            // Runs on Dispatchers.IO, so saveClipped starts off the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                // If rectification returns null, the unrectified original is used.
                val rectified = DocRectifierHolder.rectifyByPoint(originBitmap, anchors) ?: originBitmap
                // A null from preprocessing falls back to the rectified bitmap, not the original.
                // The rectified result still goes to saveClipped separately.
                val finalBitmap = preprocessBitmap(rectified) ?: rectified
                saveClipped(finalBitmap, anchors, rectified)
            }
        }
    }

    /**
     * Scales normalized x by width and y by height and truncates. Example: (0.25, 0.5) on a
     * 1000x800 bitmap gives (250, 400). A zero-sized bitmap gives all zeros. At least 8 entries
     * are needed.
     */
    private fun anchorsToPixels(anchors: FloatArray, bitmap: Bitmap): IntArray {
        val pixels = IntArray(8)
        val width = bitmap.width
        val height = bitmap.height
        if (width != 0 && height != 0) {
            for (i in 0 until 4) {
                val xIndex = i * 2
                pixels[xIndex] = (anchors[xIndex] * width).toInt()
                val yIndex = xIndex + 1
                pixels[yIndex] = (anchors[yIndex] * height).toInt()
            }
        }
        return pixels
    }

    /**
     * Inverse of anchorsToPixels: (250, 400) on a 1000x800 bitmap gives (0.25, 0.5). A non-null
     * array shorter than 8 would throw.
     */
    fun toNormalizedAnchors(anchors: IntArray?, bitmap: Bitmap): FloatArray {
        // Whole image (top-left, top-right, bottom-right, bottom-left) when there are no usable anchors
        if (anchors == null) {
            return floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        }
        val width = bitmap.width
        val height = bitmap.height
        if (width == 0 || height == 0) {
            return floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        }
        val normalized = FloatArray(8)
        for (i in 0 until 4) {
            val xIndex = i * 2
            normalized[xIndex] = anchors[xIndex].toFloat() / width
            val yIndex = xIndex + 1
            normalized[yIndex] = anchors[yIndex].toFloat() / height
        }
        return normalized
    }

    /**
     * Shrinks the image view's on-screen rect by the margins a centered, aspect-fit bitmap leaves,
     * so the overlay covers only the drawn image. Returns null before the view exists.
     */
    private fun computeDisplayRect(correctRect: Rect, bitmap: Bitmap): RectF? {
        val imageView = imageView ?: return null

        val imageViewWidth = imageView.width
        val imageViewHeight = imageView.height
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val viewAspectRatio = imageViewWidth.toFloat() / imageViewHeight
        val bitmapAspectRatio = bitmapWidth.toFloat() / bitmapHeight

        // A wider-than-view bitmap leaves bands above and below. Example: view 1080x1920 and
        // bitmap 1000x1000 give (1920 - 1080) / 2 = 420 px each side, in integer math.
        val topOffset = if (bitmapAspectRatio > viewAspectRatio) {
            (imageViewHeight - bitmapHeight * imageViewWidth / bitmapWidth) / 2
        } else {
            0
        }

        // A taller-than-view bitmap leaves bands left and right; at most one offset is nonzero.
        val leftOffset = if (bitmapAspectRatio < viewAspectRatio) {
            (imageViewWidth - bitmapWidth * imageViewHeight / bitmapHeight) / 2
        } else {
            0
        }

        return RectF(
            correctRect.left + leftOffset.toFloat(),
            correctRect.top + topOffset.toFloat(),
            correctRect.right - leftOffset.toFloat(),
            correctRect.bottom - topOffset.toFloat()
        )
    }

    private fun setupCorrectView(anchors: IntArray?) {
        correctView = CorrectView(this)
        val view = imageView
        if (view != null) {
            // Captured by the layout listener so that only real rect changes rebuild the data.
            var lastRect = Rect()
            view.getGlobalVisibleRect(lastRect)
            LogUtils2.logDebug("DocumentClipActivity", "lastRect = $lastRect")
            updateCorrectViewData(lastRect, anchors)

            correctView?.let { correct ->
                correct.setCorrectViewData(correctViewData)
                val mContentView = findViewById<ViewGroup>(android.R.id.content)
                // Stops touches from being split across children, so multi-touch gestures stay
                // with one view.
                mContentView.isMotionEventSplittingEnabled = false
                mContentView.addView(correct)
                correct.bringToFront()
                correct.setForceDarkAllowed(false)
            }

            // Refresh the anchors when the image's visible rect changes
            view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                if (v.width <= 0 || v.height <= 0) return@addOnLayoutChangeListener
                // Recomputed on every layout pass because the image's visible rect can move after
                // the first measurement.
                val rect = Rect()
                view.getGlobalVisibleRect(rect)
                LogUtils2.logDebug("DocumentClipActivity", "rect = $rect")
                // Skips layout passes that leave the image where it was.
                if (lastRect == rect) return@addOnLayoutChangeListener
                lastRect = rect
                LogUtils2.logDebug("DocumentClipActivity", "addOnLayoutChangeListener update")
                // Rebuilds from the intent's detected anchors, not the overlay's current ones.
                updateCorrectViewData(rect, anchors)
            }
        }

    }

    private fun initData() {
        val path = sourceFilePath
        if (path != null) {
            imageFile = File(path)
        }
        val view = imageView ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            val tmpBitmap = if (hasSaveTemp) DetectTemp.getBitmap() else null
            val srcImageFile = imageFile
            val scaledBitmap = tmpBitmap ?: ImageUtils.decodeBitmap(srcImageFile, false)
            // Views are touched only on Main, after the IO decode.
            withContext(Dispatchers.Main) {
                bitmap = scaledBitmap
                view.setImageBitmap(bitmap)
                // Must follow the bitmap assignment, since the overlay data needs the bitmap's
                // size.
                setupCorrectView(detectRect)
            }
        }
    }

    private fun initViews() {
        cancelButton = findViewById(R.id.cancel)
        confirmButton = findViewById(R.id.confirm)
        titleView = findViewById(R.id.title)
        imageView = findViewById(R.id.image)

        ViewUtils.adjust(cancelButton)
        ViewUtils.adjust(confirmButton)

        titleView?.text = getString(StringRes.document_clip_title)
        confirmButton?.apply {
            text = getString(StringRes.confirm)
            setOnClickListener {
                // Debounces repeated taps so one confirm launches only one clip.
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                // Logged before clipBitmap, so it is recorded even if clipping returns early.
                DI.getTracker().onEvent("complete")
                clipBitmap()
            }
        }
        cancelButton?.setOnClickListener { finish() }
    }

    private fun updateCorrectViewData(rect: Rect, anchors: IntArray?) {
        // Leaves the overlay unchanged when the bitmap or image view is missing.
        val currentBitmap = bitmap ?: return
        val displayRect = computeDisplayRect(rect, currentBitmap) ?: return
        correctViewData =
            CorrectViewData(toNormalizedAnchors(anchors, currentBitmap), displayRect, currentBitmap)

        correctView?.setCorrectViewData(correctViewData)
    }
}
