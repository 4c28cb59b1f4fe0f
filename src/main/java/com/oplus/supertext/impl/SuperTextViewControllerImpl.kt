/*
 * Keeps a full-size FrameLayout overlay on the decor view that holds three children: the tracker
 * view drawing the detected text box, the preview panel showing extraction results, and the
 * extraction icon button. applyStyle takes each OCR box, then shows or hides the box, the icon and
 * a tooltip. An icon click starts a request (loading state, cleared boxes, timestamp). drawBitmap
 * then opens the preview panel and updateDisplay supplies the recognized text or re-enables the
 * icon. invalidateView and detach add and remove the overlay, release also empties it, and
 * layoutOverlay repositions the children whenever the anchor view's bounds change.
 */
package com.oplus.supertext.impl

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import app.resids.primary.ColorIds
import app.resids.primary.StringIds
import app.supertext.SuperTextHost
import assist.SuperTextLayoutListener
import app.supertext.TextController
import app.supertext.track.SuperTextTracker
import com.oplus.imageengine.tracking.EngineSettings
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.supertext.DynamicConfig
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.SuperTextPrefUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.supertext.core.view.ExtractionIconView
import com.oplus.supertext.view.SuperTextTrackerPanelView
import com.oplus.supertext.view.SuperTextTrackerView
import adapter.AdapterContainer
import ocr.wrap.OcrResultWrap
import supertext.floating.ExtractionIconController
import supertext.floating.TrackerPanelController
import org.opencv.core.RotatedRect
import kotlin.math.abs

/**
 * Reading textStyle and textLayout during construction forces both lazy views to be built before
 * the init block reads the dimension resources.
 */
@SuppressLint("ClickableViewAccessibility")
class SuperTextViewControllerImpl(
    private val context: Context,
    private val decorView: ViewGroup,
    private val anchor: View?,
    host: SuperTextLayoutListener?,
    private val adapterContainer: AdapterContainer,
    private val dynamicConfig: DynamicConfig
) : SuperTextHost, ExtractionIconView.RotationCallback {

    companion object {
        private const val MILLISECONDS_PER_SECOND = 1000
        /**
         * Debounce window for panel clicks: a click less than 1000 ms after the last accepted one
         * is ignored.
         */
        private const val CLICK_DURATION = (1 * MILLISECONDS_PER_SECOND).toLong()
    }

    private var tooltips: COUIToolTips? = null
    /**
     * Pixel size read from resources; a detected box narrower or shorter than this counts as no
     * text.
     */
    private val minSizeThreshold: Double
    private val iconSize: Int
    private val iconMarginEnd: Int
    private val iconMarginTop: Int
    /**
     * Set through setViewSize; passed to the preview panel as paddings only when the start offset
     * is non-null.
     */
    private var textStartOffset: Int? = null
    private var textEndOffset: Int? = null
    private var overlayContainer: FrameLayout? = null
    private var animationController: TextController? = null
    /**
     * Click times use elapsedRealtime, while request and display times use wall-clock millis and
     * are subtracted to report preview latency.
     */
    private var lastClickTimestamp: Long = 0L
    private var requestTimestamp: Long = 0L
    private var displayTimestamp: Long = 0L
    /**
     * Last rect given to layoutOverlay, used to skip repeated identical layouts; detach clears it
     * so the next attach lays out again.
     */
    private var lastAnchorRect: Rect? = null
    private var lastOverlayRect: Rect? = null
    /**
     * Delayed tooltip-show task; non-null means a show is already queued.
     */
    private var pendingShowTask: Runnable? = null
    /**
     * Receives the anchor's new bounds in its parent's coordinates and relays them into
     * layoutOverlay.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom,
                                                                     _, _, _, _ ->
        layoutOverlay(Rect(left, top, right, bottom))
    }

    /**
     * When false, trackedRect reports an empty rect instead of the decor bounds.
     */
    private var enabled: Boolean = true

    private var anchorView: View? = anchor

    private val debugMode: Boolean = dynamicConfig.isDebugEnabled()

    /**
     * 预览View
     */
    private val childPreviewView by lazy {
        SuperTextTrackerView(context).apply {
            setDebugMode(debugMode)
        }
    }

    /**
     * 预览面板view
     */
    private val previewPanelView by lazy {
        SuperTextTrackerPanelView(context).apply {
            viewController = this@SuperTextViewControllerImpl
            this.dynamicConfig = this@SuperTextViewControllerImpl.dynamicConfig
            this.adapterContainer = this@SuperTextViewControllerImpl.adapterContainer
            setDebugMode(debugMode)
            visibility = View.GONE
            // Example: accepted click at 5000 ms, next at 5600 ms, difference 600 < 1000, so the
            // second click is dropped.
            setOnClickListener {
                val currentTimestamp = SystemClock.elapsedRealtime()
                if (abs(currentTimestamp - lastClickTimestamp) < CLICK_DURATION) {
                    return@setOnClickListener
                }
                lastClickTimestamp = currentTimestamp
                this@SuperTextViewControllerImpl.hidePanel()
                SuperTextTracker.reportPreviewShown()
            }
        }
    }

    /**
     * 提取按钮view
     */
    private val iconView by lazy {
        ExtractionIconView(context).apply {
            adapterContainer.prepareIconView()
            setRotationCallback(this@SuperTextViewControllerImpl)
            // Acts as a toggle: with the panel open it closes it, otherwise it starts a new
            // extraction once the panel allows icon clicks.
            setOnClickListener {
                if (!textStyle.isEnabled) {
                    // 未开启时不可点击
                    return@setOnClickListener
                }
                // Dismisses any tooltip before handling the click.
                setDrawingState(false, 0)
                if (previewPanelView.getVisibility() == View.VISIBLE) {
                    textStyle.extractionCallback?.onIconClick(false)
                    hidePanel()
                    SuperTextTracker.reportPreviewResult(false)
                    return@setOnClickListener
                }

                if (!previewPanelView.iconViewClickable) {
                    return@setOnClickListener
                }

                // Blocks further starts until updateDisplay receives a null result and sets
                // iconViewClickable back to true.
                textStyle.extractionCallback?.onIconClick(true)
                previewPanelView.iconViewClickable = false
                if (dynamicConfig.isIconLoadingEnabled()) {
                    // show loading
                    setIconLoading(true)
                }
                // Clears the tracked box while the extraction request is running.
                renderTrackedContent(null)
                requestTimestamp = System.currentTimeMillis()
                animationController?.let {
                    it.clearHighlight()
                    it.show()
                    it.stop()
                }

                SuperTextTracker.reportPreviewResult(true)
            }
        }
    }

    private val textStyle: ExtractionIconController = ExtractionIconController(iconView, this)
    private val textLayout: TrackerPanelController =
        TrackerPanelController(previewPanelView)
    private var iconDisplayEnabled: Boolean = true


    init {
        minSizeThreshold = context.resources.getDimension(StringIds.labelEight).toDouble()
        iconSize = context.resources.getDimension(StringIds.labelSeven).toInt()
        iconMarginEnd = context.resources.getDimension(StringIds.labelFour).toInt()
        iconMarginTop =
            context.resources.getDimension(StringIds.labelOne).toInt()
        // Tooltip exists only while prefs allow it; the touched flag is shared by the dismiss
        // listener and the touch interceptor.
        if (SuperTextPrefUtils.canShowTextExtractTips(context)) {
            var touched = false
            tooltips = COUIToolTips(context).apply {
                setDismissOnTouchOutside(false)
                setContent(context.resources.getString(ColorIds.colorPrimary))
                // The dismiss counts toward the tips limit only if the user touched the tooltip;
                // nulling the field turns setDrawingState into a no-op afterwards.
                setOnDismissListener {
                    if (touched) {
                        // only count once the tips were touched
                        SuperTextPrefUtils.addTipsCount(context)
                    }
                    tooltips = null
                }
                // Returning false only records the touch and lets it reach the tooltip normally.
                setTouchInterceptor { _: View?, _: MotionEvent ->
                    touched = true
                    false
                }
            }
        }
    }

    override fun setViewSize(start: Int?, end: Int?) {
        textStartOffset = start
        textEndOffset = end
    }

    override fun applyStyle(
        box: RotatedRect?, result: OcrResultWrap?, scale: Float
    ) {
        // Null box or either side under the threshold hides the box, icon and tooltip. Example:
        // threshold 48 px, box 120 x 30 is hidden because 30 < 48.
        if (box == null || box.size.width < this.minSizeThreshold || box.size.height < this.minSizeThreshold) {
            SuperTextTracker.reportTextFlag(true)
            this.renderTrackedContent(null)
            if (this.iconDisplayEnabled) {
                this.setIconDisplayed(false)
            }
            this.setDrawingState(false, 0)

        } else {
            this.renderTrackedContent(box, result, scale)
            if (this.iconDisplayEnabled) {
                this.setIconDisplayed(true)
            }
            if (dynamicConfig.isTipsEnabled()) {
                // tips direction
                this.setDrawingState(true, if (dynamicConfig.isTipsAtBottom()
                    ) 8 else 4)
            }
            SuperTextTracker.reportTimeC()
        }
    }

    /**
     * Does nothing while tooltips is null. Show queues one task 50 ms later and ignores further
     * show requests until it runs; hide cancels that task and posts the dismiss to the main
     * thread.
     */
    override fun setDrawingState(show: Boolean, direction: Int) {
        tooltips?.run {
            if (show) {
                //去抖
                if (pendingShowTask != null) {
                    return
                }
                pendingShowTask = Runnable {
                    pendingShowTask = null
                    // Rechecked when the task runs, because within 50 ms the icon may have left
                    // the window or the tips limit may have been reached.
                    if (!isShowing && iconView.isAttachedToWindow) {
                        if (SuperTextPrefUtils.canShowTextExtractTips(context)) {
                            SuperTextPrefUtils.addTipsCount(context)
                            this.showWithDirection(iconView, direction)
                        }
                    }
                }
                ThreadUtils.postToMainDelayed(pendingShowTask!!, 50L)
            } else {
                pendingShowTask?.let {
                    ThreadUtils.removeMainCallbacks(it)
                }
                pendingShowTask = null
                ThreadUtils.postToMain {
                    dismiss()
                }
            }
        }
    }

    override fun setHighlightEnabled(isEnabled: Boolean) {
        hidePanel(isEnabled)
    }

    /**
     * Decor view position in its parent plus its size; layoutOverlay measures child margins from
     * its left, top and right edges.
     */
    override val trackedRect: Rect
        get() = if (enabled) Rect(
            decorView.x.toInt(),
            decorView.y.toInt(),
            decorView.x.toInt() + decorView.width,
            decorView.y.toInt() + decorView.height
        )
        else Rect(0, 0, 0, 0)

    /**
     * Attaches the overlay before the animation controller; the icon starts fully transparent.
     */
    override fun invalidateView() {
        iconView.setAlpha(0f)
        attachOverlay(true)
        animationController?.attach(context)
    }

    /**
     * Undoes invalidateView: removes the overlay, hides the icon, stops animation, clears the box
     * and dismisses the tooltip.
     */
    override fun detach() {
        attachOverlay(false)
        iconView.setAlpha(0f)
        animationController?.let {
            it.stop()
        }
        this.renderTrackedContent(null)
        setDrawingState(false, 0)
    }

    /**
     * Anchor bounds in its parent's coordinates, or an empty rect when there is no anchor.
     */
    override val visibleRect: Rect
        get() = if (anchorView != null) {
            // 控件的大小与位置
            Rect(
                anchorView!!.x.toInt(),
                anchorView!!.y.toInt(),
                anchorView!!.x.toInt() + anchorView!!.width,
                anchorView!!.y.toInt() + anchorView!!.height
            )
        } else {
            Rect(0, 0, 0, 0)
        }

    /**
     * Missing box or bitmap only notifies onIconDismiss and shows nothing. Otherwise the panel
     * opens with the bitmap. Latency example: request at 1000, display at 1350 gives "350ms".
     */
    override fun drawBitmap(box: RotatedRect?, result: Bitmap?, width: Int, height: Int, textOrientation: Int, textAngle: Float) {
        if (box == null || result == null) {
            textStyle.extractionCallback?.onIconDismiss()
            return
        }
        this.renderTrackedContent(null)
        // End offset may still be null when passed along.
        textStartOffset?.let { top ->
            previewPanelView.setPaddings(top, textEndOffset)
        }
        previewPanelView.showPreview(
            result,
            box,
            width,
            height,
            textAngle,
            textOrientation,
            visibleRect,
            trackedRect,
            false
        )
        previewPanelView.visibility = View.VISIBLE
        iconView.setSelected(true)
        displayTimestamp = System.currentTimeMillis()
        val duration = "${displayTimestamp - requestTimestamp}ms"
        SuperTextTracker.reportPreviewConsuming(duration)
    }


    /**
     * Always ends the icon loading state first when loading is enabled.
     */
    override fun updateDisplay(txt: OcrResultWrap?, isNeedVisible: Boolean) {
        if (dynamicConfig.isIconLoadingEnabled()) {
            iconView.setIconLoading(false)
        }
        // No text means the request ended empty: the icon becomes clickable again and stays
        // selected only if isNeedVisible is true.
        if (txt == null) {
            textStyle.extractionCallback?.onIconDismiss()
            if (!isNeedVisible) iconView.setSelected(false)
            previewPanelView.iconViewClickable = true
            return
        }
        previewPanelView.setTrackedSuperText(txt)
    }

    override val isAttached: Boolean get() = previewPanelView.hasAttachedSuperText()

    /**
     * Getter with side effects for back handling: the panel's own back handling goes first,
     * otherwise a visible panel is hidden; true means the back press was consumed.
     */
    override val isRendering: Boolean
        get() {
            if (previewPanelView.handleBackPressed()) {
                return true
            }
            if (previewPanelView.getVisibility() == View.VISIBLE) {
                hidePanel()
                return true
            }
            return false
        }

    /**
     * Besides detach, empties the container and removes it from whatever parent it still has.
     */
    override fun release() {
        this.detach()
        overlayContainer?.apply {
            removeAllViews()
            if (parent != null) {
                (parent as ViewGroup).removeView(this)
            }
        }
    }

    override var controller: TextController?
        get() = animationController
        set(value) {
            animationController = value
        }

    override fun onRotate(rotation: Float) {
        if (dynamicConfig.isRotationEnabled()) {
            previewPanelView.rotatePreview(rotation)
        }
    }

    override val trackerPanelController: TrackerPanelController
        get() = textLayout

    override val extractionIconController: ExtractionIconController
        get() = textStyle

    /**
     * shouldShow is forwarded to the panel; the animation controller is dismissed and then
     * attached again.
     */
    private fun hidePanel(shouldShow: Boolean = true) {
        previewPanelView.hide(shouldShow)
        iconView.setSelected(false)
        animationController?.let {
            it.dismiss()
            it.attach(context)
        }
    }

    /**
     * With an anchor, layout is posted so the anchor's bounds are read after its pending layout;
     * without one, an empty rect is laid out at once.
     */
    private fun refreshBounds() {
        anchorView?.run {
            post {
                layoutOverlay(visibleRect)
            }
        } ?: kotlin.run {
            layoutOverlay(visibleRect)
        }
    }

    /**
     * Listeners learn of every icon visibility change made here.
     */
    private fun setIconDisplayed(displayed: Boolean) {
        iconView.setIconDisplay(displayed)
        textStyle.extractionListener?.onExtractionStateChanged(displayed)
    }


    /**
     * 设置跟踪OCR文本问题的操作区域
     */
    private fun renderTrackedContent(
        box: RotatedRect?, textResult: OcrResultWrap? = null, scale: Float = 1F
    ) {
        // With tracking disabled the tracker view is never updated, so boxes are neither drawn nor
        // cleared.
        if (!EngineSettings.isTrackingEnabled()) {
            return
        }
        adapterContainer.prepareTrackerView()
        // 文字部分
        childPreviewView.track(box, textResult, scale)
    }

    private fun attachOverlay(shouldAttach: Boolean) {
        // Removing first keeps repeated attach calls from registering the listener twice.
        anchorView?.removeOnLayoutChangeListener(layoutChangeListener)
        if (!shouldAttach) {
            lastAnchorRect = null
            lastOverlayRect = null
            // hide pre panel
            previewPanelView.hidePanel()
            iconView.setSelected(false)
            overlayContainer?.apply {
                // clear layout
                removeAllViews()
                // remove from decoration
                parent?.run {
                    // The container is removed from decorView, the parent it is added to below.
                    decorView.removeView(overlayContainer)
                }
            }
        } else {
            // anchor view change
            anchorView?.addOnLayoutChangeListener(layoutChangeListener)

            // overly view change
            if (overlayContainer == null) {
                overlayContainer = FrameLayout(context)
            }
            refreshBounds()
            // Added only when it has no parent, at match-parent size (-1, -1).
            overlayContainer?.takeIf { it.parent == null }?.apply {
                decorView.addView(this, ViewGroup.LayoutParams(-1, -1))
            }
        }
    }

    /**
     * 布局顺序：
     * First：识别的文字块View 预览view
     * Second：识别的文字Panel View 预览面板View
     * Third：识别的文字开关按钮View 提取按钮View
     * preview panel view : 预览面板 提取结果面板view
     * child preview view ：识别的文字块View 预览view
     */
    private fun layoutOverlay(rect: Rect) {
        // Rect equality compares the four coordinates, so an unchanged anchor skips all layout
        // work.
        if (lastAnchorRect == rect) {
            // same layout return
            return
        }
        // Cached before the container check, so a rect arriving with no container is not laid out
        // again later.
        lastAnchorRect = rect
        val container = overlayContainer ?: return
        adapterContainer.prepareTrackerView()
        val decorViewRect = trackedRect
        SuperTextLog.debug("SuperTextViewControllerImpl", "rect = $rect, decorViewRect = $decorViewRect")
        // update text layout
        // 添加文字部分
        val textParams = LayoutParams(rect.width(), rect.height()).apply {
            // Margins are relative to the decor view. LTR example: rect.left 40, decor left 0
            // gives leftMargin 40. RTL: decor right 1080, rect right 1000 gives rightMargin 80.
            if (decorView.getLayoutDirection() == ViewGroup.LAYOUT_DIRECTION_LTR) {
                leftMargin = rect.left - decorViewRect.left
            } else {
                rightMargin = decorViewRect.right - rect.right
            }
            topMargin = rect.top - decorViewRect.top
        }
        if (childPreviewView.getParent() == null) {
            container.addView(childPreviewView, textParams)
        } else {
            container.updateViewLayout(childPreviewView, textParams)
        }

        // preview panel update
        // 添加预览范围提取结果部分
        if (previewPanelView.getParent() == null) {
            // The panel is added once at full size; later passes position the preview inside it
            // through layoutPreview.
            container.addView(previewPanelView, LayoutParams(-1, -1))
        } else {
            previewPanelView.layoutPreview(rect, decorViewRect)
        }

        adapterContainer.prepareIconView()
        // 添加提取按钮
        val iconParams = LayoutParams(iconSize, iconSize).apply {
            // Places the icon's bottom iconMarginTop above the rect bottom: bottom 800, size 96,
            // margin 24 gives topMargin 680.
            gravity = Gravity.RIGHT
            rightMargin = iconMarginEnd
            topMargin = rect.bottom - iconSize - iconMarginTop
        }

        //使用配置的按钮布局参数
        textStyle.defaultParams?.apply {
            iconParams.gravity = gravity
            iconParams.leftMargin = leftMargin
            iconParams.topMargin = topMargin
            iconParams.rightMargin = rightMargin
            iconParams.bottomMargin = bottomMargin
        }
        if (iconView.getParent() == null) {
            container.addView(iconView, iconParams)
        } else {
            container.updateViewLayout(iconView, iconParams)
        }
    }

}
