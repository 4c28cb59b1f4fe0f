/*
 * Hosts a single-page edge correction screen. It puts an inflated container in place of the
 * preview view and decodes the image whose path arrives in the intent. It then overlays a
 * CorrectView whose starting corners are the intent's pixel rectangle scaled to [0,1]. Corner data
 * can only be set once layout has produced real sizes, so it is applied in a posted callback using
 * the letterboxed image rectangle. By default, confirm scales the dragged corners back to pixels,
 * rectifies through DocRectifierHolder, runs the subclass's correctImage and hands the outcome to
 * saveResult on the IO dispatcher. The shared rectifier is released on a worker thread when the
 * activity is destroyed.
 */
package com.oplus.docscanner.ui.document.clip

import AppResources.AnimRes
import AppResources.IdRes
import AppResources.LayoutRes
import AppResources.StringResources
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.gesture.CorrectView
import app.gesture.TexturedBitmap
import app.log.DocScannerLog
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView
import com.oplus.docscanner.common.utils.DuplicateClickUtils
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.ThreadUtils
import com.oplus.docscanner.ui.document.mainpage.common.DocRectifierHolder
import valvono.bridge.ValvoNoBridge
import document.edit.DocumentEditBaseActivity
import style.TextStyleUtils
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 单页图片矫正 Activity 基类
 *
 * 实现单页图片边缘矫正核心逻辑。子类通过实现 [correctImage] 和 [saveResult] 完成具体的图片处理和结果保存。
 */
abstract class SingleImageClipActivity : DocumentEditBaseActivity() {

    /** 当前图片文件 */
    private var imageFile: File? = null

    /** 角点视图 */
    private var correctView: CorrectView? = null

    /** 图片预览控件 */
    private var correctImageView: ScannerScaleImageView? = null

    /** 当前展示的 Bitmap */
    private var currentBitmap: Bitmap? = null

    /** 正在矫正图片的容器（FrameLayout） */
    private var clipContainer: FrameLayout? = null

    /** 四个顶点坐标（从 Intent 中获取） */
    private val detectRect: IntArray? by lazy {
        // Read once on first access; normalizeAnchorArray reads indices 0 through 7 directly, so a
        // non-null array must hold at least eight values as x,y pairs for four corners.
        intent.getIntArrayExtra("clip_rect_array")
    }

    /** 图片文件路径（从 Intent 中获取） */
    private val clipImagePath: String? by lazy {
        // Read once; when it is null or empty, loadSingleImage only logs, so the screen shows no
        // image and no corners.
        intent.getStringExtra("clip_image_path")
    }

    private var cancelButton: TextView? = null
    private var confirmButton: TextView? = null
    private var titleView: TextView? = null

    override fun finish() {
        // The exit animation is requested after super.finish() so it applies to this closing
        // transition.
        super.finish()
        overridePendingTransition(AnimRes.activity_hold, AnimRes.activity_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is requested before super.onCreate, and the layout is set before
        // initViews because initViews looks up views from clip_activity.
        overridePendingTransition(AnimRes.activity_enter, AnimRes.activity_hold)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.clip_activity)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release goes through ThreadUtils.postToWork, so it runs asynchronously after onDestroy
        // returns rather than on the main thread.
        ThreadUtils.postToWork {
            releaseRectifier()
        }
    }

    /**
     * 释放四点校正管理器的资源
     */
    private fun releaseRectifier() {
        DocRectifierHolder.release()
    }

    /**
     * 初始化视图和点击事件
     */
    private fun initViews() {
        cancelButton = findViewById<TextView>(IdRes.cancel_button).apply {
            TextStyleUtils.applyStyle(this)
        }
        confirmButton = findViewById<TextView>(IdRes.confirm_button).apply {
            TextStyleUtils.applyStyle(this)
        }
        titleView = findViewById(IdRes.title_view)

        titleView?.text = getString(StringResources.clip_title)
        confirmButton?.text = getString(StringResources.doc_confirm)
        confirmButton?.setOnClickListener {
            onConfirmClick(it)
        }
        cancelButton?.setOnClickListener {
            onCancelClick(it)
        }
        // Both views are hidden first; setupEditContainer then removes doc_page_iv and puts the
        // correction container in its slot, while preview_area stays gone.
        findViewById<View>(IdRes.doc_page_iv)?.visibility = View.GONE
        findViewById<View>(IdRes.preview_area)?.visibility = View.GONE
        setupEditContainer()
    }

    /**
     * 确认按钮点击
     */
    private fun onConfirmClick(view: View) {
        // Only confirm is guarded against rapid repeat taps; each confirm launches a new
        // correction and save coroutine, while cancel just finishes.
        if (DuplicateClickUtils.isDuplicateClick()) {
            return
        }
        ValvoNoBridge.clickDocCommonMenu("complete")
        confirmClip()
    }

    /**
     * 取消按钮点击
     */
    private fun onCancelClick(view: View) {
        ValvoNoBridge.cutPageClick("cancel", 0)
        finish()
    }

    /**
     * 设置当前图片文件
     */
    fun setImageFile(file: File?) {
        imageFile = file
    }

    /**
     * 初始化矫正容器。
     */
    private fun setupEditContainer() {
        // Without doc_page_iv or a ViewGroup parent, no container is built and no image is loaded.
        val docPageIv = findViewById<View>(IdRes.doc_page_iv) ?: return
        val originalContainer = docPageIv.parent as? ViewGroup ?: return

        // 用 FrameLayout 替换原预览控件
        clipContainer = FrameLayout(this).apply {
            // The new container gets a fresh id and the old view's layout params, and it is
            // inserted at the old view's index below, so it takes the same position in the parent.
            id = View.generateViewId()
            layoutParams = docPageIv.layoutParams
        }
        val newDocPageContent = layoutInflater.inflate(LayoutRes.doc_page_content, clipContainer, false)
        clipContainer?.addView(newDocPageContent)
        correctImageView =
            newDocPageContent.findViewById<ScannerScaleImageView>(IdRes.correct_image_view)?.apply {
                notResponseTouch = true
            }
        // Both lookups use !!, so doc_page_content must contain image_correct_root and
        // edit_pre_iv_container, or this setup throws.
        val imageCorrectRoot = newDocPageContent.findViewById<ViewGroup>(IdRes.image_correct_root)!!
        val editPreIvContainer = newDocPageContent.findViewById<FrameLayout>(IdRes.edit_pre_iv_container)!!
        val containerIndex = originalContainer.indexOfChild(docPageIv)
        originalContainer.removeView(docPageIv)
        originalContainer.addView(clipContainer, containerIndex)
        loadSingleImage(imageCorrectRoot, editPreIvContainer)
    }

    /**
     * 加载单页图片到容器中，并初始化角点视图。
     *
     * 流程：clipImagePath 文件解码 → Bitmap → correctImageView 加载 →
     * 添加 CorrectView → 设置角点与 Bitmap 数据。
     *
     * @param imageCorrectRoot  容纳 CorrectView 的根容器
     * @param editPreIvContainer 容纳预览布局的容器，用于计算图片显示区域
     */
    private fun loadSingleImage(imageCorrectRoot: ViewGroup, editPreIvContainer: FrameLayout) {
        val path = clipImagePath
        if (path.isNullOrEmpty()) {
            DocScannerLog.error(TAG, "loadSingleImage: clipImagePath is null or empty")
            return
        }
        // Decoding runs on the IO dispatcher inside lifecycleScope, so it is cancelled with the
        // activity; view updates switch back to Main below.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val bitmap = ImageUtils.decodeFileSafely(File(path), false) ?: run {
                    DocScannerLog.error(TAG, "loadSingleImage: bitmap is null")
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    correctImageView?.setImageBitmap(bitmap)
                    // currentBitmap is set only after decoding succeeds, so a confirm tap before
                    // this point finds it null and applyCorrection finishes the activity.
                    currentBitmap = bitmap
                    setImageFile(File(path))
                    addCorrectView(imageCorrectRoot, editPreIvContainer, bitmap)
                }
            } catch (e: IOException) {
                // Only IOException is caught here; a null decode result is handled above by
                // logging and returning without adding corners.
                DocScannerLog.errorWithCause(TAG, "loadSingleImage error: ${e.message}", e)
            }
        }
    }

    /**
     * 在 [rootContainer] 中添加 [CorrectView]，
     * 并在其布局就绪后配置四个角点位置和对应的图片数据。
     *
     * @param rootContainer 父容器
     * @param editPreIvContainer 容纳预览布局的容器，用于计算图片显示区域
     * @param bitmap 大图 Bitmap，用于计算显示的映射关系
     */
    private fun addCorrectView(
        rootContainer: ViewGroup,
        editPreIvContainer: FrameLayout,
        bitmap: Bitmap
    ) {
        correctView = CorrectView(this).apply {
            setForceDarkAllowed(false)
        }
        // The overlay is added to the same root as the preview and raised to the front so it draws
        // over the image.
        rootContainer.addView(correctView)
        correctView?.bringToFront()
        // post defers the data setup until after the pending layout pass so the containers report
        // real sizes; if the root still measures zero, onRootLaidOut returns and the corners are
        // never set.
        rootContainer.post {
            onRootLaidOut(rootContainer, editPreIvContainer, bitmap)
        }
    }

    /**
     * 父容器布局完成后的回调，宽高有效时计算图片显示区域并设置给 [correctView]。
     *
     * @param rootContainer 父容器
     * @param editPreIvContainer 容纳预览布局的容器，用于计算图片显示区域
     * @param bitmap 大图 Bitmap
     */
    private fun onRootLaidOut(
        rootContainer: ViewGroup,
        editPreIvContainer: FrameLayout,
        bitmap: Bitmap
    ) {
        val rootW = rootContainer.width
        val rootH = rootContainer.height
        if (rootW <= 0 || rootH <= 0) return
        applyCorrectViewData(editPreIvContainer, bitmap)
    }

    /**
     * 计算大图在容器中的显示区域，并为 [correctView] 设置角点数据。
     *
     * 显示区域计算逻辑：取容器与图片宽高比的相对关系，计算居中偏移量。
     *
     * @param editPreIvContainer 容纳预览布局的容器，用于计算图片显示区域
     * @param bitmap 大图 Bitmap，用于计算显示缩放比例
     */
    private fun applyCorrectViewData(editPreIvContainer: FrameLayout, bitmap: Bitmap) {
        // A null rect, meaning the container has no content area, skips setup and leaves
        // correctView without data.
        val displayRect = computeImageRect(editPreIvContainer, bitmap) ?: return
        val sourceBmp = bitmap
        val texturedBitmap = TexturedBitmap(
            normalizeAnchorArray(detectRect, bitmap),
            displayRect,
            sourceBmp
        )
        correctView?.setCorrectViewData(texturedBitmap)
    }

    /**
     * 将检测到的四个顶点坐标（像素）归一化为 [0,1] 比例。
     *
     * @param detectRect 四个顶点坐标数组 [tlx, tly, trx, try, brx, bry, blx, bly]，可为 null
     * @param bitmap 图片 Bitmap，用于获取宽高进行归一化
     * @return 归一化比例坐标数组，detectRect 为 null 或图片宽高为零时返回默认的全图四角
     */
    private fun normalizeAnchorArray(detectRect: IntArray?, bitmap: Bitmap): FloatArray = if (detectRect != null) {
        // The return inside also exits normalizeAnchorArray itself with the full-image corners,
        // discarding the partly filled array.
        FloatArray(8).also { result ->
            val imgW = bitmap.width
            val imgH = bitmap.height
            if (imgW == 0 || imgH == 0) return floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
            for (i in 0 until 4) {
                val idx = i * 2
                // Each x is divided by the bitmap width and each y by its height; for example, a
                // corner at (100, 200) on a 1000x800 bitmap becomes (0.1, 0.25).
                result[idx] = detectRect[idx].toFloat() / imgW
                result[idx + 1] = detectRect[idx + 1].toFloat() / imgH
            }
        }
    } else {
        // The default corners cover the whole image in the order (0,0), (1,0), (1,1), (0,1).
        floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
    }

    /**
     * 根据图片 Bitmap 的宽高比和容器的宽高比，计算图片在宿主容器中的实际显示区域。
     *
     * 处理 FIT_CENTER 模式下的黑边偏移，返回图片实际内容在父布局坐标系中对应的 RectF。
     *
     * @param editPreIvContainer 容纳预览布局的容器，用于计算图片显示区域
     * @param bitmap 图片 Bitmap，用于获取宽高
     * @return 图片在容器中的显示区域 RectF，容器内容区宽或高不大于零时返回 null
     */
    private fun computeImageRect(editPreIvContainer: FrameLayout, bitmap: Bitmap): RectF? {
        val containerLeft = editPreIvContainer.paddingLeft
        val containerTop = editPreIvContainer.paddingTop
        val containerRight = editPreIvContainer.paddingRight
        val containerBottom = editPreIvContainer.paddingBottom
        // Content width and height exclude padding; the returned rect is placed in the container's
        // parent coordinates using left/top plus padding.
        val containerW = (editPreIvContainer.width - containerLeft - containerRight)
        val containerH = (editPreIvContainer.height - containerTop - containerBottom)
        val imgW = bitmap.width
        val imgH = bitmap.height
        if (containerW <= 0 || containerH <= 0) return null
        val containerRatio = containerW.toFloat() / containerH
        val imgRatio = imgW.toFloat() / imgH
        // This value shifts the top and bottom edges in the RectF below: an image wider than the
        // container fits its width and leaves equal bands above and below, with integer division
        // truncating. Example: content 1000x2000 and bitmap 2000x1000 give (2000 -
        // 1000*1000/2000)/2 = 750, so the rect spans 500 px of height centred in 2000.
        val displayLeftOffset = if (imgRatio > containerRatio) {
            ((containerH - containerW * imgH / imgW) / 2).toFloat()
        } else {
            0f
        }
        // This value shifts the left and right edges: a taller image fits the height. Example:
        // content 1000x1000 and bitmap 500x1000 give (1000 - 500*1000/1000)/2 = 250, so the rect
        // is 500 wide. Equal ratios give no offset on either axis.
        val displayTopOffset = if (imgRatio < containerRatio) {
            ((containerW - imgW * containerH / imgH) / 2).toFloat()
        } else {
            0f
        }
        val left = editPreIvContainer.left + containerLeft
        val top = editPreIvContainer.top + containerTop
        return RectF(
            left + displayTopOffset,
            top + displayLeftOffset,
            left + containerW - displayTopOffset,
            top + containerH - displayLeftOffset
        )
    }

    /**
     * 确认按钮点击后的执行入口。默认执行角点矫正并保存结果。
     *
     * 子类可覆盖此方法实现独立的确认逻辑。
     */
    protected open fun confirmClip() {
        // An override replaces the whole default flow, including the call to saveResult.
        applyCorrection()
    }

    /**
     * 根据角点视图中四个顶点的归一化（[0,1]）位置对当前图片执行矫正处理，
     * 并将结果传给子类进行保存和跳转。
     *
     * 数据流：
     * 1. 从 [correctView] 获取四个顶点的归一化比例坐标
     * 2. 将归一化坐标转换为图片像素坐标
     * 3. 调用子类 [correctImage] 执行具体矫正
     * 4. 调用子类 [saveResult] 保存结果
     */
    private fun applyCorrection() {
        val view = correctView
        val bitmap = currentBitmap
        // Either value is null when confirm is tapped before loading finished or after loading
        // failed; the screen then closes without saving.
        if (view == null || bitmap == null) {
            DocScannerLog.error(TAG, "applySingleImageCorrection: correctView or bitmap is null")
            finish()
            return
        }
        // Correction and saving run on the IO dispatcher, so correctImage and saveResult are
        // invoked off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val anchorData = view.anchorArray
                // With no anchors, the whole bitmap is corrected and the reported corners span the
                // full image. The unrectified bitmap serves as both the fallback result and the
                // source reference.
                if (anchorData == null || anchorData.isEmpty()) {
                    val rectified = correctImage(bitmap)
                    val simpleCorners = intArrayOf(
                        0,
                        0,
                        bitmap.width,
                        0,
                        bitmap.width,
                        bitmap.height,
                        0,
                        bitmap.height
                    )
                    saveResult(rectified ?: bitmap, simpleCorners, bitmap, 0)
                    return@launch
                }
                val imgW = bitmap.width
                val imgH = bitmap.height
                // A zero-sized bitmap ends the coroutine without saving or finishing.
                if (imgW <= 0 || imgH <= 0) return@launch
                val pixelCorners = IntArray(8)
                for (i in 0 until 4) {
                    val idx = i * 2
                    // toInt truncates toward zero: 0.25 on a 1000 px wide bitmap gives 250, and
                    // 0.9999 gives 999.
                    pixelCorners[idx] = (anchorData[idx] * imgW).toInt()
                    pixelCorners[idx + 1] = (anchorData[idx + 1] * imgH).toInt()
                }
                // A null rectifier result falls back to the unwarped bitmap, which then feeds
                // correctImage and is passed as srcBmp. A null correctImage result falls back to
                // the original bitmap.
                val modeResult = DocRectifierHolder.rectifyByPoint(bitmap, pixelCorners)
                val inputForAi = modeResult ?: bitmap
                val correctedBitmap = correctImage(inputForAi)
                saveResult(correctedBitmap ?: bitmap, pixelCorners, inputForAi, 0)
            } catch (e: IOException) {
                DocScannerLog.errorWithCause(TAG, "applySingleImageCorrection error: ${e.message}", e)
            }
        }
    }

    /**
     * 核心矫正逻辑，由子类实现。
     *
     * @param bitmap 图片 Bitmap
     * @return 执行了算法修复后的最终结果图，或 null
     */
    abstract suspend fun correctImage(bitmap: Bitmap): Bitmap?

    /**
     * 保存单页矫正结果。由子类实现。
     *
     * @param finalBitmap  最终保存的 Bitmap
     * @param cornerArray  手动矫正的八个顶点像素坐标（2 * 4 = 8个值）
     * @param srcBmp       参与矫正算法计算的源尺寸参考图像
     * @param rotation     图像原始旋转角度（通常为 0）
     */
    abstract suspend fun saveResult(
        finalBitmap: Bitmap?,
        cornerArray: IntArray,
        srcBmp: Bitmap,
        rotation: Int
    )

    companion object {
        private const val TAG = "SingleImageClipActivity"
    }
}
