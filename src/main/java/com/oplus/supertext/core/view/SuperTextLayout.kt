/*
 * Wraps a content view (the first child at first attach) with a SuperTextView overlay for
 * selecting OCR text, plus a scan animation layer and a hidden guide anchor for a one-time
 * selection tooltip. On first attach it records the content view, adds the overlay and creates a
 * TouchDispatcher; after that the layout intercepts every touch and the dispatcher decides whether
 * the overlay or the content view receives it. The content view's layout-change callbacks resize
 * the overlay, and matrix updates from the image view are passed to the overlay, multiplied by the
 * scale stored in applyOcrResult. The scan layer works only after preLoadScanAnim sets enableScan;
 * startScanAnim adds it, and stopScanAnim removes it and clears the flag again.
 */
package com.oplus.supertext.core.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView
import com.oplus.rensalia.ocr.result.OCRResult
import com.oplus.supertext.core.utils.getMatrixValue
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.SuperTextPrefUtils
import com.oplus.supertext.core.view.scan.ScanLayout
import com.oplus.supertext.core.view.supertext.SuperTextCallback
import com.oplus.supertext.core.view.supertext.SuperTextView
import com.oplus.supertext.interfaces.SelectTextType
import com.oplus.supertext.ostatic.StringRes
import supertext.ui.EmptySuperTextListener

/**
 * Acting as the image status listener lets a ScannerScaleImageView content view push matrix
 * changes and single taps into this layout.
 */
class SuperTextLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    ScannerScaleImageView.ImageStatusListener {

    companion object {
        private const val TAG = "SuperTextLayout"
    }

    // content view, the first child of this layout
    private var contentView: View? = null

    /**
     * Stays null until the first attach; while it is null, touches go through normal FrameLayout
     * handling.
     */
    private var touchHandler: TouchDispatcher? = null
    var onEmptyAreaClickListener: OnEmptyAreaClickListener? = null
    var debug = false
    /**
     * Set only by preLoadScanAnim and cleared only when a stop animation completes, so every scan
     * run needs a fresh preload.
     */
    var enableScan = false
        private set
    /**
     * `debug` is read once when the overlay is first created, so later changes to it do not reach
     * the overlay.
     */
    private val swipeView by lazy {
        SuperTextView(context).apply {
            setDebugMode(debug)
            setLongPressTextVibratorEnable(false)
            setEnableHighlight(true)
            addSuperTextEventListener(object : EmptySuperTextListener() {
                override fun onTextStart(superText: String?) {
                    onDataLoadedCallback?.run {  }
                }

            })
        }
    }
    /**
     * Created eagerly, but it is a child only between startScanAnim and the end of stopScanAnim.
     */
    private val scanLayout: ScanLayout = ScanLayout(context)
    /**
     * Multiplier for the scale entries of matrices passed to the overlay; 1.0 passes the matrix
     * through unchanged.
     */
    private var scale = 1.0f

    /**
     * Reused buffer for onMatrixChanged, so no array is allocated on each matrix update.
     */
    private val matrixValues = FloatArray(9)
    private val tempMatrixLazy by lazy { Matrix() }

    interface OnEmptyAreaClickListener {
        fun onEmptyAreaClick()
    }

    /**
     * Non-null only if the preference allowed the tip at construction and it has not been
     * dismissed yet; while it is null, applyOcrResult skips the guide.
     */
    private var tooltips: COUIToolTips? = null
    /**
     * Makes the attach-time setup run once, even when the view is detached and attached again.
     */
    private var pendingInit = true
    private var guideView: View? = null
    private val guideListener = object : EmptySuperTextListener() {
        override fun onDismiss() {
            tooltips?.dismiss()
        }

        override fun onSelectTypeChanged(selectTextType: SelectTextType) {

        }

    }


    init {
        // The dismiss listener clears the field, so a dismissed tooltip is never shown again by
        // this instance.
        tooltips = if (!SuperTextPrefUtils.canShowSelectionTip(context, false)) null else {
            COUIToolTips(context).apply {
                setDismissOnTouchOutside(false)
                setContent(context.resources.getString(StringRes.selectionGuideTip))
                setOnDismissListener { tooltips = null }
            }
        }

    }

    private fun addScanLayout() {
        // -1 is MATCH_PARENT; the layer starts transparent and GONE until a scan actually starts.
        val params = LayoutParams(-1, -1).apply {
            gravity = Gravity.CENTER
        }
        scanLayout.alpha = 0f
        addView(scanLayout, params)
        scanLayout.visibility = View.GONE
    }

    private fun addSwipeView() {
        // Wrap content is only a starting size; applyLayoutSize later matches the overlay to the
        // content view's bounds.
        addView(swipeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun bindImageStatusListener() {
        if (contentView is ScannerScaleImageView) {
            (contentView as ScannerScaleImageView).imageStatusListener = this
        }
    }


    private fun onContentLayoutChanged(
        view: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val mSwipeView = swipeView
        // Posting moves the resize out of the layout callback. For example, content bounds left 0,
        // right 1080, top 200, bottom 1800 give an overlay of 1080 by 1600.
        mSwipeView.post { applyLayoutSize(mSwipeView, right, left, bottom, top) }
    }


    /**
     * The arguments arrive as right, left, bottom, top, and the callers pass them in that order.
     */
    private fun applyLayoutSize(view: SuperTextView, right: Int, left: Int, bottom: Int, top: Int) {
        val layoutParams = view.layoutParams
        layoutParams.width = right - left
        layoutParams.height = bottom - top
        view.requestLayout()
    }

    /**
     * Moves the invisible guide view to the overlay's reported guide point in layout coordinates,
     * then shows the tooltip anchored on it.
     */
    private class GuideHandler(val view: View, val matrix: Matrix?, val layout: SuperTextLayout) :
        SuperTextCallback {
        override fun onPointUpdate(centerPoint: PointF) {
            val matrixValues = FloatArray(9)
            matrix?.getValues(matrixValues)
            // The x scale is used on both axes. Example: scale 2, translation (10, 20) and centre
            // (100, 50) give a translation of (210, 120); a null matrix leaves the values at zero
            // and sx at 1, so the raw centre is used.
            val sx = matrix?.let { it.getMatrixValue(Matrix.MSCALE_X) } ?: 1.0f
            view.translationX = matrixValues[Matrix.MTRANS_X] + (centerPoint.x * sx)
            view.translationY = matrixValues[Matrix.MTRANS_Y] + (centerPoint.y * sx)
            if (SuperTextPrefUtils.canShowSelectionTip(view.context, false)) {
                view.post { showTooltip(view, layout) }
            }

        }

        private fun showTooltip(view: View, layout: SuperTextLayout) {
            // Each time the tooltip is shown, the count stored in the preferences goes up.
            SuperTextPrefUtils.addSelectionCount(view.context, false)
            layout.tooltips?.showWithDirection(view, 4)
        }

        override fun onCancel() {

        }


    }

    /**
     * The guide view is created once at 1 by 1 pixel and made invisible by alpha rather than
     * visibility, so it can still act as the tooltip's anchor.
     */
    private fun setupGuide(matrix: Matrix?) {
        //隐藏的点
        val view = guideView ?: View(context).also {
            guideView = it
            it.run {
                alpha = 0f
                visibility = VISIBLE
                isClickable = false
            }
            addView(it, 1, 1)
        }
        swipeView.setEnableGuide(true)
        swipeView.setGuideCallback(GuideHandler(view, matrix, this))
        // The overlay drops its listeners when detached, so the one listener is added again then.
        if (guideListener !in swipeView.getSuperTextEventListeners()) {
            swipeView.addSuperTextEventListener(guideListener)
        }
    }

    /**
     * An empty string stands for a null result from the overlay.
     */
    val allTextToInsert: String
        get() = swipeView.getAllTextToInsert() ?: ""

    var onDataLoadedCallback: OnDataLoadedCallback?
        get() = null
        set(value) {}

    val superTextString: String
        get() = swipeView.getSuperTextString() ?: ""

    val superTextView: SuperTextView
        get() = swipeView

    interface OnDataLoadedCallback {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Child 0 must be the content view at first attach; the overlay is added afterwards so it
        // sits above it. With no children, contentView is null and the dispatcher just consumes
        // every event.
        if (pendingInit) {
            contentView = getChildAt(0)
            contentView?.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                onContentLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
            }
            bindImageStatusListener()
            addSwipeView()
            pendingInit = false
            touchHandler = TouchDispatcher(context, swipeView, contentView)
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching stops any running scan and hides the tooltip; the one-time setup is not
        // undone.
        stopScanAnim()
        tooltips?.dismiss()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Once the dispatcher exists, every gesture is intercepted so that the dispatcher alone
        // decides which view receives it.
        return touchHandler != null || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return touchHandler?.handleTouchEvent(event) ?: super.onTouchEvent(event)
    }

    /**
     * When the scale is not 1, the matrix is copied into a shared temporary and only its scale
     * entries are multiplied. Example: scale 0.5 and a matrix scale of 2 give the overlay a scale
     * of 1 with the same translation.
     */
    override fun onMatrixChanged(matrix: Matrix) {
        swipeView.setMatrix(
            if (scale == 1f) matrix else tempMatrixLazy.apply {
                set(matrix)
                getValues(matrixValues)
                matrixValues[Matrix.MSCALE_X] *= scale
                matrixValues[Matrix.MSCALE_Y] *= scale
                setValues(matrixValues)
            }
        )
    }

    fun preLoadScanAnim(bitmap: Bitmap, start: Int, end: Int, orientation: Int) {
        SuperTextLog.info(TAG, "preLoadingScanAnim")
        // Turning the flag on here is what makes a later startScanAnim go ahead.
        enableScan = true
        scanLayout.preLoadingScanAnim(bitmap, start, end, orientation)
    }

    fun applyOcrResult(ocrResult: OCRResult, matrix: Matrix?, scale: Float) {
        // Stored before the result is posted; it only affects later `onMatrixChanged` calls.
        this.scale = scale
        swipeView.setData(ocrResult, matrix)
        // The guide is only wired up while a tooltip is still waiting to be shown.
        if (tooltips != null) {
            setupGuide(matrix)
        }
    }

    fun startScanAnim(bitmap: Bitmap, start: Float, orientation: Int, afterScanInit: (Boolean) -> Unit) {
        if (enableScan) {
            if (indexOfChild(scanLayout) == -1) addScanLayout()
            scanLayout.visibility = View.VISIBLE
            // Posted so the layout's width and height are known; the layer stays transparent until
            // the scan layer's start callback runs.
            scanLayout.post { startScanAfterLayout(afterScanInit, bitmap, start, orientation) }
        } else {
            SuperTextLog.info(TAG, "startScanAnim failed, isEnableScan = $enableScan")
            afterScanInit(false)
        }
    }


    private fun startScanAfterLayout(
        afterScanInit: (Boolean) -> Unit,
        bitmap: Bitmap,
        start: Float,
        orientation: Int,
    ) {
        // A zero size means the layout has not been measured, so the scan is abandoned and the
        // caller is told false.
        if (width == 0 || height == 0) {
            SuperTextLog.info(TAG, "startScanAnim failed, width or height = 0")
            stopScanAnim()
            afterScanInit(false)
        } else {
            scanLayout.startScanAnim(bitmap, start, width, height, orientation) {
                scanLayout.alpha = 1f
                afterScanInit(true)
            }
        }
    }


    /**
     * The cleanup runs inside the scan layer's completion callback, so the layer is hidden and
     * removed only after its stop animation finishes; if scanning was never enabled, the callback
     * gets false at once.
     */
    fun stopScanAnim(afterScanEnd: ((Boolean) -> Unit)? = null) {
        if (enableScan) {
            scanLayout.stopScanAnim {
                scanLayout.alpha = 0f
                enableScan = false
                scanLayout.visibility = View.GONE
                if (indexOfChild(scanLayout) != -1) removeView(scanLayout)
                afterScanEnd?.invoke(true)
            }
        } else {
            SuperTextLog.info(TAG, "stopScanAnim failed, isEnableScan = $enableScan")
            afterScanEnd?.invoke(false)
        }
    }



    override fun onSingleTapUp3(e: MotionEvent) {
    }

    /**
     * The empty-area listener fires only when no selection handles are showing, but any text
     * handler is dismissed on every confirmed tap.
     */
    override fun onSingleTapConfirmed(e: MotionEvent) {
        //不响应渲染区时
        if (!swipeView.isHandleShowing()) {
            onEmptyAreaClickListener?.onEmptyAreaClick()
        }
        swipeView.dismissTextHandler(true)
    }


}
