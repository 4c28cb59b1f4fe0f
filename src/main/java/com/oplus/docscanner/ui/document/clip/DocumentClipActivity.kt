/*
 * Lets the user adjust four corner anchors on every page shown in a pager, keeps each page's
 * anchors as fractions of image size in the adapter's data, and on completion rectifies every
 * changed page before closing. Control runs from onCreate through initViews to setupPreviewPager.
 * The adapter then reports each ready CorrectView, which initCorrectView places over the fitted
 * image using getEditPreviewRect. currentPosition and the per-item fields correctionAnchorArray
 * and hasCorrectionChanges are shared between the page-change callback, the buttons and the
 * background apply loop. The state of a page is saved only when it is left or when complete is
 * pressed.
 */
package com.oplus.docscanner.ui.document.clip

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import valvono.bridge.ValvoNoBridge
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView
import com.oplus.docscanner.common.utils.DuplicateClickUtils
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.ThreadUtils
import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditCorrectionPreviewAdapter
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.docscanner.ui.document.mainpage.common.DocRectifierHolder
import document.edit.DocumentEditBaseActivity
import app.gesture.CorrectView
import app.gesture.TexturedBitmap
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.DocScannerLog
import resources.AnimRes
import resources.IdRes
import resources.LayoutRes
import resources.StringResources
import style.TextStyleUtils

/**
 * 文档裁切基类 Activity
 *
 * 提供图片裁切/矫正的核心框架。
 *
 * 子类需要实现：
 * - [rectifyBitmap] 矫正 Bitmap 的具体实现
 * - [applyCorrectionBitmap] 应用矫正后图片的具体实现
 */
abstract class DocumentClipActivity : DocumentEditBaseActivity() {

    private var cancelButton: TextView? = null
    protected var completeButton: TextView? = null
    private var titleView: TextView? = null
    private var previewPager: COUIViewPager2? = null
    private var pageIndexView: TextView? = null
    private var correctionAdapter: DocumentEditCorrectionPreviewAdapter? = null

    /**
     * Index of the page whose anchors saveCurrentPageCorrectionState writes. It is changed only
     * after that save, so the save still targets the page being left.
     */
    private var currentPosition = 0
    private var currentBitmap: Bitmap? = null
    private var currentFile: File? = null
    private var fromExtraction = false
    /**
     * One layout listener per page container. Rebinding a container replaces its listener, so
     * listeners do not stack up.
     */
    private val layoutListeners = HashMap<ViewGroup, View.OnLayoutChangeListener>()

    /**
     * Page the pager opens on, taken from the intent; defaults to 0.
     */
    private val sourcePosition by lazy {
        intent.getIntExtra("clip_image_pos", 0)
    }

    private val detectRectArray by lazy {
        intent.getIntArrayExtra("clip_rect_array")
    }

    protected val fromExtractionFlag: Boolean get() = fromExtraction
    val sourcePositionValue: Int get() = sourcePosition

    /**
     * The exit animation is set after super.finish so it applies to this close.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(AnimRes.stay, AnimRes.closeExit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is set before super.onCreate.
        overridePendingTransition(AnimRes.openEnter, AnimRes.stay)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activityDocumentClip)
        fromExtraction = intent.getBooleanExtra(
            "clip_data_from_extraction", false
        )
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The rectifier is released on a worker thread after teardown instead of on the main
        // thread.
        ThreadUtils.postToWork {
            DocRectifierHolder.release()
        }
    }

    private fun initViews() {
        cancelButton = findViewById(IdRes.cancel)
        completeButton = findViewById(IdRes.complete)
        titleView = findViewById(IdRes.title)
        previewPager = findViewById(IdRes.previewPager)
        pageIndexView = findViewById(IdRes.pageIndex)
        TextStyleUtils.applyStyle(cancelButton)
        TextStyleUtils.applyStyle(completeButton)
        titleView?.text = getString(StringResources.clipTitle)
        completeButton?.text = getString(StringResources.complete)
        // The visible page is saved first because its edits are only stored when it is left.
        // Without this, changes on the last viewed page would be lost before
        // applyAllCorrectionEffects reads the items.
        completeButton?.setOnClickListener {
            if (DuplicateClickUtils.isDuplicateClick()) return@setOnClickListener
            ValvoNoBridge.clickDocCommonMenu("complete")
            saveCurrentPageCorrectionState()
            applyAllCorrectionEffects()
        }
        // Clears saved anchors on every page, including those stored when earlier pages were left,
        // so they do not stay in the shared item data after closing.
        cancelButton?.setOnClickListener {
            ValvoNoBridge.cutPageClick("cancel", 0)
            clearAllCorrectionStates()
            finish()
        }
        setupPreviewPager()
    }

    private fun setupPreviewPager() {
        previewPager?.let { pager ->
            val adapter = DocumentEditCorrectionPreviewAdapter(lifecycleScope, fromExtraction)
            adapter.setItemSelectedListener(object : DocumentEditCorrectionPreviewAdapter.ItemSelectedListener {
                override fun onItemSelected(pos: Int, total: Int, detectRectArray: IntArray?, file: File?) {
                    pageIndexView?.text = String.format(Locale.getDefault(), "%d / %d", pos + 1, total)
                    currentFile = file
                }
            })
            adapter.setCorrectionListener(object : DocumentEditCorrectionPreviewAdapter.CorrectionViewListener {
                override fun onCorrectionReady(
                    position: Int,
                    correctView: CorrectView?,
                    holderContainer: ViewGroup,
                    imageView: ScannerScaleImageView,
                    bitmap: Bitmap?,
                    detectRectArray: IntArray?
                ) {
                    // Without a view or a bitmap the page is left as it is and gets no anchors or
                    // layout listener.
                    if (correctView == null || bitmap == null) return
                    initCorrectView(position, correctView, holderContainer, bitmap, detectRectArray)
                }
            })
            correctionAdapter = adapter
            // Child 0 is the pager's inner list, whose nested scrolling is turned off here.
            pager.getChildAt(0).setNestedScrollingEnabled(false)
            // Keeps one page on each side bound, so neighbouring CorrectViews are ready before
            // they are swiped in.
            pager.offscreenPageLimit = 1
            pager.adapter = adapter
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    DocScannerLog.debug(TAG, "onPageSelected position=$position")
                    // The order matters: save under the old currentPosition first, then notify the
                    // adapter, then move currentPosition to the new page.
                    saveCurrentPageCorrectionState()
                    correctionAdapter?.onItemClick(position)
                    currentPosition = position
                }
            })
            // Jumps to the page given by the intent without animation.
            pager.setCurrentItem(sourcePosition, false)
        }
    }

    private fun initCorrectView(
        position: Int, correctView: CorrectView, holderContainer: ViewGroup,
        bitmap: Bitmap, detectRectArray: IntArray?
    ) {
        // Saved anchors take precedence over the detected rectangle. On a page's first visit the
        // saved array is null, so the detected rectangle is used.
        this.currentBitmap = bitmap
        val savedDetectRectArray = getSavedCorrectionState(position, bitmap)
        val finalDetectRectArray = savedDetectRectArray ?: detectRectArray
        // Posted so the container has been measured. If it still has zero size then, nothing is
        // drawn and no listener is attached.
        holderContainer.post {
            // Drops any listener left on this container by an earlier binding.
            layoutListeners.remove(holderContainer)?.let { holderContainer.removeOnLayoutChangeListener(it) }
            val containerWidth = holderContainer.width
            val containerHeight = holderContainer.height
            if (containerWidth > 0 && containerHeight > 0) {
                DocScannerLog.debug(TAG, "initCorrectViewForPage position=$position")
                updateCorrectView(correctView, holderContainer, bitmap, finalDetectRectArray)
                var lastWidth = containerWidth
                var lastHeight = containerHeight
                // The view is recomputed only when the size really changes. For example, a pass
                // reporting 1080x1600 again after 1080x1600 does nothing, and zero-sized passes
                // are ignored.
                val listener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                    if (v.width <= 0 || v.height <= 0) return@OnLayoutChangeListener
                    if (v.width != lastWidth || v.height != lastHeight) {
                        lastWidth = v.width
                        lastHeight = v.height
                        DocScannerLog.debug(TAG, "layout changed, update correctView for position=$position, width=$lastWidth, height=$lastHeight")
                        updateCorrectView(correctView, holderContainer, bitmap, finalDetectRectArray)
                    }
                }
                layoutListeners[holderContainer] = listener
                holderContainer.addOnLayoutChangeListener(listener)
            }
        }
    }

    /**
     * Copies the view's current anchors into the item at currentPosition and marks it changed. It
     * returns quietly if the view is not bound, has no anchors, or no item exists at that index.
     */
    private fun saveCurrentPageCorrectionState() {
        val correctView = getCurrentCorrectView() ?: return
        val anchorArray = correctView.getAnchorArray()
        if (anchorArray == null || anchorArray.isEmpty()) return
        val items = correctionAdapter?.getValidItems() ?: return
        val existingData = items.getOrNull(currentPosition)?.second ?: return
        existingData.correctionAnchorArray = anchorArray.copyOf()
        existingData.hasCorrectionChanges = true
        DocScannerLog.debug(
            TAG,
            "saveCurrentPageCorrectionState position=$currentPosition, " +
                    "anchorArray=${anchorArray.contentToString()}"
        )
    }

    private fun getCurrentCorrectView(): CorrectView? {
        val pager = previewPager ?: return null
        // Holders are found through the pager's inner RecyclerView. A page that is not currently
        // bound yields null.
        val recyclerView = pager.getChildAt(0) as? RecyclerView ?: return null
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition)
        val correctViewHolder = viewHolder as? DocumentEditCorrectionPreviewAdapter.CorrectionPreViewHolder
        return correctViewHolder?.correctView
    }

    /**
     * Turns stored fractions back into pixel anchors for this bitmap. For example, 0.25 on an
     * 800-wide bitmap gives 200, truncated by toInt. The stored array must hold at least 8 values:
     * x,y for four corners.
     */
    private fun getSavedCorrectionState(position: Int, bitmap: Bitmap?): IntArray? {
        val items = correctionAdapter?.getValidItems()
        val data = items?.getOrNull(position)?.second
        val anchorArray = data?.correctionAnchorArray
        if (anchorArray != null && bitmap != null) {
            val imageW = bitmap.width
            val imageH = bitmap.height
            if (imageW > 0 && imageH > 0) {
                val intArray = IntArray(8)
                for (i in 0 until 4) {
                    intArray[i * 2] = (anchorArray[i * 2] * imageW).toInt()
                    intArray[i * 2 + 1] = (anchorArray[i * 2 + 1] * imageH).toInt()
                }
                DocScannerLog.debug(
                    TAG,
                    "getSavedCorrectionStateForPosition position=$position, " +
                            "intArray=${intArray.contentToString()}"
                )
                return intArray
            }
        }
        return null
    }

    private fun clearAllCorrectionStates() {
        // Items with null data are skipped.
        correctionAdapter?.getValidItems()?.forEach { (_, data) ->
            if (data != null) {
                data.correctionAnchorArray = null
                data.hasCorrectionChanges = false
            }
        }
        DocScannerLog.debug(TAG, "clearAllCorrectionStates - cleared all correction states")
    }

    private fun applyAllCorrectionEffects() {
        // Work runs on Dispatchers.Default. Only finish is switched back to the main thread, once
        // every page has been processed.
        lifecycleScope.launch(Dispatchers.Default) {
            // index advances for every item, including null or unchanged ones, so it keeps
            // matching the item's position in the list.
            var index = 0
            correctionAdapter?.getValidItems()?.forEach { (_, data) ->
                if (data != null && data.hasCorrectionChanges && data.correctionAnchorArray != null) {
                    applyCorrectionForPage(index, data)
                    DocScannerLog.debug(TAG, "applyAllCorrectionEffects - applied correction for page $index")
                    // The state is reset once a page is applied, so the same page is not processed
                    // twice.
                    data.correctionAnchorArray = null
                    data.hasCorrectionChanges = false
                }
                index++
            }
            DocScannerLog.debug(TAG, "applyAllCorrectionEffects - applied all correction effects")
            withContext(Dispatchers.Main) { finish() }
        }
    }

    /**
     * Anchors are rescaled to the decoded file's size, not the preview bitmap's. Point
     * rectification falls back to the original bitmap, the second step to the rectified one.
     */
    private suspend fun applyCorrectionForPage(position: Int, data: DocumentEditFileData) {
        // Only FileNotFoundException is caught and logged; any other exception leaves the
        // coroutine. A failed decode or missing anchors returns without calling the subclass.
        try {
            val file = data.documentInfo.srcFile
            val oriBitmap = ImageUtils.decodeFileSafely(file, false)
            val anchorArray = data.correctionAnchorArray
            if (oriBitmap == null || anchorArray == null) return
            val intArray = IntArray(8)
            val imageW = oriBitmap.width
            val imageH = oriBitmap.height
            if (imageW <= 0 || imageH <= 0) return
            // Fractions are scaled to the full decoded image, not the preview. For example, x=0.5
            // on a 3000-wide file gives 1500.
            for (i in 0 until 4) {
                intArray[i * 2] = (anchorArray[i * 2] * imageW).toInt()
                intArray[i * 2 + 1] = (anchorArray[i * 2 + 1] * imageH).toInt()
            }
            // If point rectification returns null, the undecoded-path original bitmap is used
            // instead.
            val sourceBitmap = DocRectifierHolder.rectifyByPoint(oriBitmap, intArray) ?: oriBitmap
            val correctBitmap = rectifyBitmap(sourceBitmap)
            // The subclass receives the rectified image, falling back to sourceBitmap, together
            // with the pixel anchors, the source bitmap and the page index.
            applyCorrectionBitmap(correctBitmap ?: sourceBitmap, intArray, sourceBitmap, position)
        } catch (e: FileNotFoundException) {
            DocScannerLog.error(TAG, "applyCorrectionForPage error for page $position: ${e.message}")
        }
    }

    private fun updateCorrectView(
        correctView: CorrectView, container: ViewGroup,
        bitmap: Bitmap, intArray: IntArray?
    ) {
        // Nothing is drawn if the preview container is missing or has no content area yet.
        val viewRecF = getEditPreviewRect(container, bitmap) ?: return
        val floatArray = toNormalizedAnchors(intArray, bitmap)
        val texturedBitmap = TexturedBitmap(floatArray, viewRecF, bitmap)
        correctView.setCorrectViewData(texturedBitmap)
    }

    /**
     * Divides pixel anchors by the bitmap size, e.g. 200 on an 800-wide bitmap gives 0.25. A null
     * array or a zero-sized bitmap gives the whole image's corners in the order top-left,
     * top-right, bottom-right, bottom-left.
     */
    fun toNormalizedAnchors(intArray: IntArray?, bitmap: Bitmap): FloatArray {
        val floatArray: FloatArray
        if (intArray != null) {
            floatArray = FloatArray(8)
            val width = bitmap.width
            val height = bitmap.height
            if (width != 0 && height != 0) {
                for (i in 0 until 4) {
                    floatArray[i * 2] = intArray[i * 2].toFloat() / width.toFloat()
                    floatArray[i * 2 + 1] = intArray[i * 2 + 1].toFloat() / height.toFloat()
                }
            } else {
                // 默认锚点为整张图片的四个角
                return floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f)
            }
        } else {
            return floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f)
        }
        return floatArray
    }

    /**
     * Computes where a fit-center image would lie inside editPreIvContainer's padded area. It
     * letterboxes whichever dimension the bitmap's aspect ratio leaves spare, then offsets by the
     * view's left/top and padding.
     */
    private fun getEditPreviewRect(container: ViewGroup, bitmap: Bitmap): RectF? {
        var left = 0.0f
        var top = 0.0f
        val editPreviewView = container.findViewById<ViewGroup>(IdRes.editPreIvContainer) ?: run {
            DocScannerLog.warn(TAG, "getViewRecF: editPreIvContainer not found")
            return null
        }
        val paddingL = editPreviewView.paddingLeft
        val paddingT = editPreviewView.paddingTop
        val paddingR = editPreviewView.paddingRight
        val paddingB = editPreviewView.paddingBottom
        val contentWidth = editPreviewView.width - paddingL - paddingR
        val contentHeight = editPreviewView.height - paddingT - paddingB
        val bw = bitmap.width
        val bh = bitmap.height
        if (contentWidth <= 0 || contentHeight <= 0) return null
        val viewRatio = (1.0f * contentWidth) / contentHeight
        val imageRatio = (1.0f * bw) / bh
        // Example: content 1000x1000 with a 2000x1000 bitmap gives imageRatio 2 > 1, so top =
        // (1000 - 1000*1000/2000)/2 = 250 and the rect spans 250 to 750 vertically. The division
        // is integer math before toFloat.
        if (imageRatio > viewRatio) {
            top = ((contentHeight - (bh * contentWidth / bw)) / 2).toFloat()
        } else if (imageRatio < viewRatio) {
            left = ((contentWidth - (bw * contentHeight / bh)) / 2).toFloat()
        }
        val offsetX = editPreviewView.left + paddingL
        val offsetY = editPreviewView.top + paddingT
        return RectF(
            offsetX + left,
            offsetY + top,
            (offsetX + contentWidth) - left,
            (offsetY + contentHeight) - top
        )
    }

    /**
     * The JVM name is changed because the property completeButton already produces a getter called
     * getCompleteButton.
     */
    @JvmName("completeButtonOf")
    fun getCompleteButton(): TextView? = completeButton
    /**
     * This changes which page the next save writes to.
     */
    fun setCurrentPosition(position: Int) { currentPosition = position }
    fun setCurrentFile(file: File?) { currentFile = file }

    /**
     * Both hooks are called from applyCorrectionForPage on the Default dispatcher, once per
     * changed page.
     */
    abstract suspend fun rectifyBitmap(bitmap: Bitmap): Bitmap?
    abstract suspend fun applyCorrectionBitmap(correctBitmap: Bitmap, intArray: IntArray, sourceBitmap: Bitmap, position: Int)

    companion object {
        private const val TAG = "DocumentClipActivity"
    }
}
