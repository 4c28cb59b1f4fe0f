/*
 * Overlays OCR-recognized text on an image view and lets the user select it with two popup
 * handles, a magnifier, a text tool menu and a link menu. OCR results come in through setData or
 * setDataWithMatrixDelay. They are stripped of null items, posted to the view's queue and stored
 * in the model, which the render and the gesture controller both read. Handles are placed in
 * screen coordinates built from the model's corner points plus the view's global visible rect, so
 * updateTouchBounds runs before showHandle. Menus hang from an invisible anchor view inside the
 * parent FrameLayout. The viewVisible state gates handles, magnifier and menus, and detaching
 * cancels every pending runnable and animation.
 */
package com.oplus.supertext.core.view.supertext

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Magnifier
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import com.oplus.rensalia.ocr.result.OCRResult
import com.oplus.supertext.core.data.ImageItem
import com.oplus.supertext.core.data.ImageLinkData
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.data.ResultBase
import com.oplus.supertext.core.data.ParsedResult2
import com.oplus.supertext.core.data.TextPointData
import com.oplus.supertext.core.scenes.SceneState
import com.oplus.supertext.core.utils.GeometryUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import com.oplus.supertext.core.view.PopMenuTextToolView
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DimenRes
import app.text.selection.DeeplinkManager
import ui.handle.DragListener
import ui.handle.HandleView
import app.supertext.SuperTextEventListener
import app.supertext.SuperTextTouchEventCallback
import ui.supertext.BasicLinkRecognizer
import ui.supertext.FullLinkRecognizer
import selection.TextSelectionCallback
import app.shadow.DragShadowCallback
import app.shadow.DragUtils
import ocr.sort.OcrResultSorter
import ocr.sort.OnSortListener
import app.car.control.DeepLinkUtils
import textintent.OnTextIntentDetectedListener
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sin
import kotlin.math.tan

/**
 * Acts as the callback target for the model and the gesture controller and as its own drag
 * listener. State is changed from main-thread callbacks, posted runnables and the magnifier
 * animator.
 */
class SuperTextView(context: Context) :
    View(context), SuperTextView2, View.OnDragListener {
    companion object {
        private const val TAG = "SuperTextView"

        private const val SHARE_INTENT_ACTION =
            "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW"
        private const val SELECT_ALL_INTENT_ACTION =
            "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW"
    }

    /**
     * Set by startDragAndDrop. While it is null, onDrag ignores every event. It is cleared on
     * ACTION_DRAG_ENDED.
     */
    private var dragSession: DragShadowCallback? = null
    /**
     * Each pending runnable is kept so that a newer request can remove the older one before
     * posting. Only the latest data, text tool or link menu request then runs.
     */
    private var pendingOcrAction: Runnable? = null
    private var pendingTextToolAction: Runnable? = null
    private var pendingLinkMenuAction: Runnable? = null
    /**
     * When true, showHandle shows a handle only if its computed top-left corner lies inside
     * touchBounds.
     */
    private var isLimitHandlerPosition = false
    /**
     * Set by showMagnifierAt when the magnifier rect intersects a handle's bounds. updateHandles
     * passes it as hideForMagnifier, so that handle is hidden under the magnifier. hideMagnifier
     * resets it.
     */
    private var magnifierOverHandle1 = false
    private var magnifierOverHandle2 = false

    /**
     * True from a handle's onDragStart to its onDragEnd. isMagnifierAllowed reads it.
     */
    @Volatile
    private var handlerMoving = false
    /**
     * Set when the magnifier is shown and cleared when it is dismissed. moveMagnifier animates
     * from the last point only while this is true.
     */
    private var showMagnifier = false
    private var moveAnimator: ValueAnimator? = null
    private var linkAnimMenuShow: Boolean = false
    private var guide: SuperTextGuide? = null
    private var wm: FrameLayout? = null
    private var toolBarContainer: FrameLayout? = null
    private var restoreHandlesRunnable: Runnable? = null
    /**
     * Action of the previous drag event. ACTION_DRAG_ENDED reads it to refresh the view after the
     * drag exited.
     */
    private var lastDragAction = 0
    private var onSortListener: OnSortListener? = null
    private var onTextIntentDetectedListener: OnTextIntentDetectedListener? = null
    private var menuChange: Boolean = false
    /**
     * Added to the y of every handle position; setHandlerOffset changes it.
     */
    private var handlerOffset = 0f
    /**
     * Computed from the OCR paragraphs in applyOcrResult. It swaps handle width and height and
     * selects the column-based positioning in showHandle.
     */
    private var textVertical: Boolean = false
    /**
     * Changed only through setViewVisible. Handles, menus and the magnifier are shown only while
     * it is true.
     */
    private var viewVisible = false
    /**
     * While true, showTextTool does nothing and dismissTextHandler hides the menu only when
     * forced.
     */
    private var limitTextToolShow = false

    private val mContext: Context = getContext()
    private var sceneState = SceneState.Uninitialized
    private val eventListeners = ArrayList<SuperTextEventListener>()
    private val model: SuperTextController = SuperTextModel(this, getContext())
    internal val touchController: SuperTextGestureHandler =
        SuperTextController2(mContext, model, this)
    private val render = SuperTextRender(getContext(), this, model)
    private val visibleRect = Rect()
    private val touchBounds = Rect()
    /**
     * A var because setEnableHandler sets it to 0 when handles are disabled.
     */
    private var handleRadiusPx = mContext.resources.getDimensionPixelSize(DimenRes.handleSize)
    private val linkGap = mContext.resources.getDimensionPixelSize(DimenRes.linkGap)
    private val handleMargin = mContext.resources.getDimensionPixelSize(DimenRes.handleMargin).toFloat()

    /**
     * Lazy, so the menu is built with the superTextConfig current at its first use. A later
     * setSuperTextConfig does not reach an already created menu.
     */
    private val popMenuView by lazy {
        PopMenuTextToolView(mContext, superTextConfig).apply {
            setListeners(eventListeners)
            setSelection(model)
            setClickListener(PopMenuActionListener(this@SuperTextView))
        }
    }

    /**
     * Invisible, disabled, one pixel wide view that showLinkAnchorAt moves under the selection so
     * menus can anchor to it.
     */
    private val mLinkAnchorView: View by lazy {
        View(mContext).apply {
            visibility = INVISIBLE
            isEnabled = false
        }
    }

    private var dragging: Boolean = true
    private val toolBarHeight = mContext.resources.getDimension(DimenRes.toolBarHeight)
    private var doubleClickEnable: Boolean = true
    private var superTextConfig: SuperTextMenuConfig = SuperTextMenuConfig.builder().build()
    private var enableHandler = true

    private val handleCallbackLeft = HandleCallback(isLeft = true)
    private val handleCallbackRight = HandleCallback(isLeft = false)

    private val textHandler1 = createHandlePopup(handleCallbackLeft)
    private val textHandler2 = createHandlePopup(handleCallbackRight)
    private val handle1Bounds = Rect()
    private val handle2Bounds = Rect()
    /**
     * The handle treated as the leading one. updateHandles switches it when the selection ends
     * cross.
     */
    private var selectedHandler: PopupWindow = textHandler1
    private val magnifier = Magnifier(this)
    private val magnifierOffset = mContext.resources.getDimensionPixelSize(DimenRes.magnifierOffset)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var magnifierEnabled = true
    /**
     * A value of (0,0) means no previous magnifier point, so moveMagnifier shows the magnifier
     * directly.
     */
    private val lastMagnifierPoint = PointF()
    /**
     * An empty path means onDraw applies no clipping.
     */
    private val clipPath = Path()
    private var showLinkWithAnim = true

    /**
     * Chosen once, at first access. At or below TIRAMISU the basic recognizer is used. Above it, a
     * true tint override gives the full recognizer and false gives the basic one. A null override
     * gives the full one only when both deep links and unified translation are supported.
     */
    private val mDeeplinkManager: DeeplinkManager by lazy {
        val listener = DeeplinkActionListener(WeakReference(this))
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            BasicLinkRecognizer(context, superTextConfig, listener, superTextConfig.getCustomAdapter())
        } else if (superTextConfig.getTintOverride() == true) {
            FullLinkRecognizer(context, superTextConfig, listener, superTextConfig.getCustomAdapter())
        } else if (superTextConfig.getTintOverride() == false) {
            BasicLinkRecognizer(context, superTextConfig, listener, superTextConfig.getCustomAdapter())
        } else if (DeepLinkUtils.isDeepLinkSupported(context)
            && DeepLinkUtils.isUnifiedTranslateSupported(context)
        ) {
            FullLinkRecognizer(context, superTextConfig, listener, superTextConfig.getCustomAdapter())
        } else {
            BasicLinkRecognizer(context, superTextConfig, listener, superTextConfig.getCustomAdapter())
        }
    }

    /**
     * Turns off forced dark so the overlay colors stay as drawn, and registers the view as its own
     * drag listener for onDrag.
     */
    init {
        setForceDarkAllowed(false)
        setOnDragListener(this)
    }

    // Re-shows both handles once they are still visible after a temporary hide.
    private val showHandlesRunnable = Runnable {
        // Updates positions with checkVisibility false, which dismisses and reshows each popup.
        // The handles are made visible 100 ms later, and any earlier restore runnable is removed
        // so only one stays pending. hideHandlesTemporarily posts this 200 ms after its last call.
        if (viewVisible && textHandler1.isShowing && textHandler2.isShowing) {
            updateHandles(true, false)
            restoreHandlesRunnable?.let { pending ->
                removeCallbacks(pending)
            }
            val runnable = Runnable {
                textHandler1.contentView.visibility = VISIBLE
                textHandler2.contentView.visibility = VISIBLE
            }
            restoreHandlesRunnable = runnable
            postDelayed(runnable, 100L)
        }
    }

    /**
     * Shows the magnifier only while it is enabled, the window is alive, and a handle or selection
     * drag is in progress. It then records which handle bounds the magnifier covers for the next
     * updateHandles.
     */
    private fun showMagnifierAt(x: Float, y: Float) {
        if (magnifierEnabled && isAttachedToWindowAlive() && isMagnifierAllowed()) {
            showMagnifier = true
            magnifier.show(x, y)
            magnifierOverHandle1 = isMagnifierOverlap(x, y, handle1Bounds)
            magnifierOverHandle2 = isMagnifierOverlap(x, y, handle2Bounds)
        }
    }

    /**
     * Picks one menu, in order. A link found in the text opens the link menu with the real line
     * height. A showImageLink request opens it with image data, typed Picture when the first image
     * result has a bitmap and None otherwise. Any other case shows the plain text tool, full
     * unless simpleMenu.
     */
    private fun showTextToolNow(
        text: String,
        x: Int,
        y: Int,
        lineHeight: Int,
        showImageLink: Boolean,
        simpleMenu: Boolean
    ) {
        val linkTextData = model.findLink(text)
        if (linkTextData != null) {
            showLinkMenu(x, y, linkTextData, text, lineHeight)
            return
        }
        if (showImageLink) {
            val bitmap: Bitmap? = model.getImageResults().firstOrNull()?.result?.imageBitmap
            SuperTextLog.debug(TAG, "showTextTool bitmap = $bitmap")
            showLinkMenu(
                x,
                y,
                ImageLinkData(
                    model.getSelectStart(),
                    model.getLineIndex(),
                    if (bitmap != null) LinkType.Picture else LinkType.None,
                    text,
                    bitmap
                ),
                text,
                1
            )
            return
        }
        SuperTextLog.debug(TAG, "showTextTool, x = $x, y = $y ${!simpleMenu}")
        popMenuView.setSelection(model)
        popMenuView.showTextTool(mLinkAnchorView, text, !simpleMenu)
    }

    /**
     * Converts x into a start margin. In RTL the margin is measured from the right edge: width
     * 1080 and x 300 give 780. An attached anchor only gets new layout params; an unattached one
     * is added to the container. Without a container nothing happens.
     */
    private fun showLinkAnchorAt(x: Int, topMargin: Int, height: Int) {
        val container = wm ?: return
        var marginStart = x
        if (ViewCompat.getLayoutDirection(container) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            marginStart = container.width - x
        }
        if (mLinkAnchorView.parent != null) {
            val layoutParams = mLinkAnchorView.layoutParams
            if (layoutParams is FrameLayout.LayoutParams) {
                layoutParams.width = 1
                layoutParams.height = height
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = topMargin
            }
            container.updateViewLayout(mLinkAnchorView, layoutParams)
            return
        }
        val params = FrameLayout.LayoutParams(1, height)
        params.marginStart = marginStart
        params.topMargin = topMargin
        container.addView(mLinkAnchorView, params)
    }

    /**
     * Used to find the midpoints of a line's left and right edges for the text angle.
     */
    private fun midPoint(first: PointF, second: PointF): PointF {
        val divisor = 2f
        return PointF((first.x + second.x) / divisor, (first.y + second.y) / divisor)
    }

    /**
     * Returns null when the item array itself is null, so applyOcrResult drops the result.
     * Otherwise the items are replaced in place by the non-null ones: 5 items with 2 nulls become
     * 3, and an info line is logged.
     */
    private fun filterNullItems(ocrResult: OCRResult): OCRResult? {
        val items = ocrResult.items
        if (items == null) {
            SuperTextLog.warn(TAG, "ocrResult items is null")
            return null
        }
        val filtered = items.filterNotNull().toTypedArray()
        if (items.size > filtered.size) {
            SuperTextLog.info(TAG, "ocrResult items contains item null")
        }
        ocrResult.items = filtered
        return ocrResult
    }

    /**
     * Builds a square handle popup of handleRadiusPx. Clipping is disabled so the window may
     * extend past the screen edges.
     */
    private fun createHandlePopup(listener: DragListener): PopupWindow {
        return PopupWindow(
            HandleView(mContext, listener),
            handleRadiusPx,
            handleRadiusPx
        ).apply {
            isClippingEnabled = false
        }
    }

    /**
     * Every listener is told about the item first. Select all then starts a drag with the
     * select-all intent, search and share both start one with the share intent, and other items
     * only notify.
     */
    internal fun handleDeepLinkItemClick(item: PopupItem) {
        SuperTextLog.debug(TAG, "handleDeepLinkItemClick popupItem=$item")
        for (listener in getSuperTextEventListeners()) {
            listener.onPopupItemSelected(item)
        }
        when (item) {
            PopupItem.ALL_SELECT -> {
                val intent = Intent()
                intent.action = SELECT_ALL_INTENT_ACTION
                touchController.startDrag(mContext, intent)
            }
            PopupItem.SEARCH, PopupItem.SHARE -> {
                val intent = Intent()
                intent.action = SHARE_INTENT_ACTION
                touchController.startDrag(mContext, intent)
            }
            else -> Unit
        }
    }

    /**
     * The orientation is set before the model gets the data, so later handle placement already
     * uses it.
     */
    private fun applyOcrResult(ocrResult: OCRResult, matrix: Matrix?) {
        val filtered = filterNullItems(ocrResult) ?: return
        textVertical = OcrResultSorter.isVerticalText(OcrResultSorter.groupByParagraph(filtered))
        model.setOcrData(filtered, matrix)
    }

    /**
     * A destroyed or finishing Activity counts as not alive. Otherwise the view needs a window
     * token, a parent and attachment.
     */
    private fun isAttachedToWindowAlive(): Boolean {
        val ctx = mContext
        if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) {
            return false
        }
        return windowToken != null && parent != null && isAttachedToWindow
    }

    /**
     * Builds the magnifier rect in screen coordinates, centered on x and raised above y by its
     * height plus magnifierOffset. Example: a 200x100 magnifier, offset 40, view at screen
     * (0,300), touch (500,400) gives left 400 and top 400-100-40+300 = 560. intersect changes only
     * magnifierRect.
     */
    private fun isMagnifierOverlap(x: Float, y: Float, bounds: Rect): Boolean {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val magnifierRect = Rect(0, 0, magnifier.width, magnifier.height)
        magnifierRect.offsetTo(
            x.toInt() - magnifierRect.width() / 2 + location[0],
            y.toInt() - magnifierRect.height() - magnifierOffset + location[1]
        )
        return magnifierRect.intersect(bounds)
    }

    /**
     * The magnifier is allowed only during a handle drag or a selection drag in the controller.
     */
    private fun isMagnifierAllowed(): Boolean {
        return handlerMoving || touchController.isDragging()
    }

    /**
     * Stores the handle's screen bounds, shrunk on each side by 30 percent of its size. A 100 px
     * wide handle keeps a 40 px wide middle. These bounds feed the magnifier overlap test and
     * onRectsChanged.
     */
    private fun resetHandleDismiss(handler: PopupWindow) {
        val content = handler.contentView
        val contentLocation = IntArray(2)
        content.getLocationOnScreen(contentLocation)
        val bounds = if (handler === textHandler1) handle1Bounds else handle2Bounds
        content.getGlobalVisibleRect(bounds)
        bounds.offsetTo(contentLocation[0], contentLocation[1])
        bounds.inset((bounds.width() * 0.3f).toInt(), (bounds.height() * 0.3f).toInt())
    }

    /**
     * The view's global rect, with left and top pushed out by 30 percent of the handle size and
     * right and bottom pulled in by 70 percent. With a 60 px handle that is -18 on left and top
     * and -42 on right and bottom. showHandle tests handle top-left corners against it.
     */
    private fun updateTouchBounds() {
        getGlobalVisibleRect(visibleRect)
        touchBounds.set(visibleRect)
        touchBounds.left = touchBounds.left - (handleRadiusPx * 0.3f).toInt()
        touchBounds.top -= (handleRadiusPx * 0.3f).toInt()
        touchBounds.right -= (handleRadiusPx * 0.7f).toInt()
        touchBounds.bottom -= (handleRadiusPx * 0.7f).toInt()
    }

    /**
     * Acts only on a real change. Going from visible to hidden hides the handles without clearing
     * the selection, then hides the magnifier and the text tool.
     */
    private fun setViewVisible(visible: Boolean) {
        val wasVisible = viewVisible
        if (wasVisible == visible) {
            return
        }
        if (!visible && wasVisible) {
            hideHandles(false)
            hideMagnifier()
            dismissTextHandler(true)
        }
        viewVisible = visible
    }

    /**
     * Corner points are copied before each is handed to model.setDownPoint. The text angle runs
     * from the left-edge midpoint to the right-edge midpoint. lineSize is the line height, or the
     * column width for vertical text. Horizontal handles are handleRadiusPx wide and
     * lineSize+extra tall, and vertical ones are the swap. Example: handle 60, margin 8, lineSize
     * 40 give extra 24+8 = 32, so 60x72.
     */
    private fun showHandle(
        window: PopupWindow,
        pointData: TextPointData,
        isLeading: Boolean,
        hideForMagnifier: Boolean,
        checkVisibility: Boolean
    ) {
        // Also returns when handles are disabled through setEnableHandler.
        if (!isAttachedToWindowAlive() || !enableHandler) {
            return
        }
        val topLeft = PointF()
        topLeft.set(pointData.topLeft)
        model.setDownPoint(topLeft)
        val topRight = PointF()
        topRight.set(pointData.topRight)
        model.setDownPoint(topRight)
        val bottomRight = PointF()
        bottomRight.set(pointData.bottomRight)
        model.setDownPoint(bottomRight)
        val bottomLeft = PointF()
        bottomLeft.set(pointData.bottomLeft)
        model.setDownPoint(bottomLeft)
        val anchor = PointF()
        anchor.set(if (isLeading) pointData.bottomLeft else pointData.bottomRight)
        model.setDownPoint(anchor)
        val verticalAnchor = PointF()
        verticalAnchor.set(if (isLeading) pointData.topLeft else pointData.bottomLeft)
        model.setDownPoint(verticalAnchor)
        val leftMid = midPoint(topLeft, bottomLeft)
        val rightMid = midPoint(topRight, bottomRight)
        val direction = PointF(rightMid.x - leftMid.x, rightMid.y - leftMid.y)
        val angle = atan2(direction.y.toDouble(), direction.x.toDouble())
        val lineSize = (if (textVertical) abs(topRight.x - topLeft.x) else abs(bottomLeft.y - topLeft.y)).toInt()
        var width = handleRadiusPx
        val extra = handleRadiusPx * 0.4f + handleMargin
        val height = if (textVertical) width else (lineSize + extra).toInt()
        if (textVertical) {
            width = (lineSize + extra).toInt()
        }
        val lineLength = lineSize.toFloat()
        val slantOffset = sin(angle).toFloat() * lineLength

        // Position for horizontal text: below the line end, shifted by half a handle.
        val horizontalX = (anchor.x.toInt() + visibleRect.left) -
            (if (isLeading) handleRadiusPx - slantOffset else 0f)
        // Leading handle: anchor 100, left edge 0, angle 0 gives horizontalX = 100-60 = 40 and x =
        // 40+30 = 70. Trailing handle: anchor 300 gives x = 300-30 = 270.
        var x = (horizontalX + (if (!isLeading) -handleRadiusPx else handleRadiusPx) * 0.5f).toInt()
        val baseY = (anchor.y.toInt() + visibleRect.top).toFloat()
        // The leading handle is raised further. Example: lineLength 40, extra 32, margin 8, handle
        // 60 give leading -40-32+8-3 = -67 and trailing -40-8+3 = -45.
        val offsetY = if (isLeading) {
            -lineLength - extra + handleMargin - handleRadiusPx * 0.05f
        } else {
            val base = -lineLength - handleMargin
            handleRadiusPx * 0.05f + base
        }
        var y = (baseY + offsetY).toInt() + handlerOffset.toInt()

        // Position for vertical text: beside the column.
        val tanOffset = abs(bottomLeft.y - topLeft.y) * tan(angle).toFloat()
        val sinOffset = abs(bottomRight.x - bottomLeft.x) * sin(angle).toFloat()
        val verticalX = ((anchor.x.toInt() + visibleRect.left) -
            (if (isLeading) handleRadiusPx * 0.4f - tanOffset else width - handleRadiusPx * 0.4f)).toInt()
        val verticalY = ((verticalAnchor.y.toInt() + visibleRect.top) -
            (if (isLeading) height * 0.5f else height * 0.5f - sinOffset)).toInt() + handlerOffset.toInt()
        if (textVertical) {
            x = verticalX
        }
        if (textVertical) {
            y = verticalY
        }

        // With a visibility check, only the content view is toggled; with the position limit it is
        // visible only inside touchBounds and not under the magnifier. Without the check the
        // window is dismissed, so it is shown afresh below at the new spot.
        if (checkVisibility) {
            val contentView = window.contentView
            if (isLimitHandlerPosition) {
                if (touchBounds.contains(x, y) && !hideForMagnifier) {
                    contentView.visibility = VISIBLE
                } else {
                    contentView.visibility = GONE
                }
            } else if (hideForMagnifier) {
                contentView.visibility = GONE
            } else {
                contentView.visibility = VISIBLE
            }
        } else {
            window.dismiss()
        }
        // Moves a showing popup. A hidden one is then shown at the same spot, relative to the
        // Activity's decor view when the context is an Activity, else to this view.
        window.update(x, y, width, height)
        if (!window.isShowing) {
            hideMagnifier()
            val ctx = mContext
            if (ctx is Activity) {
                window.showAtLocation(ctx.window.decorView, Gravity.NO_GRAVITY, x, y)
            } else {
                window.showAtLocation(this, Gravity.NO_GRAVITY, x, y)
            }
        }
        // Bounds are read only after the window has its final position.
        resetHandleDismiss(window)
        val contentView = window.contentView
        if (contentView is HandleView) {
            contentView.setHandleState(isLeading, lineLength, textVertical, angle)
        }
        // In multi-select mode the handle is dismissed when nothing is selected or the selection's
        // handlers are hidden. It is also dismissed for an empty text selection with no image
        // results and no link menu.
        if (isMultiSelectEnabled()) {
            if (model.isTextSelected() && !model.isHandlerShowing()) {
                window.dismiss()
            }
            if (!model.isTextSelected()) {
                window.dismiss()
            }
            if (model.isHandlerShowing() && model.isTextSelected() &&
                model.getSelectedText().length == 0 && model.getImageResults().isEmpty() &&
                !isLinkMenuShowing()
            ) {
                window.dismiss()
            }
        }
    }

    /**
     * Records the link menu as showing once the deep link manager has been asked to show it.
     */
    private fun showDeepLinkMenu(linkTextData: LinkTextData, selectedText: String) {
        mDeeplinkManager.showDeepLinkMenu(linkTextData, selectedText, mLinkAnchorView)
        if (!linkAnimMenuShow) {
            setLinkMenuStatus(true)
        }
    }

    /**
     * Linear interpolation between the two points: fraction 0.25 from (0,0) to (100,40) gives
     * (25,10).
     */
    private fun onHandleAnimationUpdate(start: PointF, end: PointF, animator: ValueAnimator) {
        val fraction = animator.animatedValue as Float
        val x = start.x + (end.x - start.x) * fraction
        val y = start.y + (end.y - start.y) * fraction
        showMagnifierAt(x, y)
    }

    fun notifySelectionChanged() {
        model.resetSelection()
    }

    /**
     * The menu top is the view's y clamped to at least minY, centered on the view. It passes index
     * and line height 0 and the source text, or an empty string.
     */
    fun showTextToolAtTop(minY: Int) {
        val viewY = y.toInt()
        val top = if (viewY < minY) minY else viewY
        val centerX = (x + width / 2).toInt()
        val text = model.getSourceText()
        showTextTool(centerX, top, 0, 0, text ?: "", false, false, false)
    }

    fun onDragDrop() {
        dragSession?.onDragEnd()
    }

    fun addSuperTextEventListener(superTextEventListener: SuperTextEventListener) {
        eventListeners.add(superTextEventListener)
    }

    fun dismissGuide() {
        guide?.hide()
    }

    fun setModelHidden(hidden: Boolean) {
        model.setEnabled(hidden)
    }

    /**
     * Hides the text tool, handles (clearing the selection) and link menu. With remove, and only
     * when a container exists, the text tool is also hidden and the anchor view detached.
     */
    fun dismissAllSelect(remove: Boolean = true, force: Boolean = false) {
        SuperTextLog.debug(TAG, "dismissAllSelect remove=$remove force=$force")
        dismissTextHandler(force)
        hideHandles(true)
        dismissLinkMenu(force)
        if (remove) {
            val container: ViewGroup? = toolBarContainer ?: wm
            if (container != null) {
                popMenuView.hideTextTool()
                if (mLinkAnchorView.parent != null) {
                    container.removeView(mLinkAnchorView)
                }
            }
        }
    }

    /**
     * Fades the overlay out, blocks double clicks and force-hides the text tool.
     */
    fun hideSuperText() {
        render.animateVisibility(false, null)
        setDoubleClickEnable(false)
        setModelHidden(true)
        dismissTextHandler(true)
    }

    /**
     * Drops every message on the main handler first: pending magnifier hides, the delayed handle
     * reshow and selectText's notification. The back press is consumed only when text is selected.
     */
    fun handleBackPressed(): Boolean {
        mainHandler.removeCallbacksAndMessages(null)
        if (model.isTextSelected()) {
            dismissTextHandler(true)
            hideMagnifier()
            dismissAllSelect(true)
            return true
        }
        return false
    }

    /**
     * True only in the OStatic scene state, which setSceneState can set once.
     */
    override fun isShowing(): Boolean {
        return sceneState == SceneState.OStatic
    }

    /**
     * While limitTextToolShow is on, only a call with changeHandler true hides the menu.
     */
    override fun dismissTextHandler(changeHandler: Boolean) {
        if (limitTextToolShow && !changeHandler) {
            return
        }
        popMenuView.hideTextTool(changeHandler)
    }

    /**
     * The dismiss itself is posted to the main handler, while the overlap flags are cleared at
     * once. Disabled magnifiers are left as they are.
     */
    override fun hideMagnifier() {
        if (!magnifierEnabled) {
            return
        }
        mainHandler.post {
            showMagnifier = false
            magnifier.dismiss()
        }
        magnifierOverHandle1 = false
        magnifierOverHandle2 = false
    }

    /**
     * Shares the pending slot with setData, so the latest call of either one wins and the earlier
     * result is never applied.
     */
    override fun setDataWithMatrixDelay(ocrResult: OCRResult, matrix: Matrix?, delayMillis: Long) {
        pendingOcrAction?.let { pending ->
            removeCallbacks(pending)
        }
        val runnable = Runnable {
            applyOcrResult(ocrResult, matrix)
            pendingOcrAction = null
        }
        pendingOcrAction = runnable
        postDelayed(runnable, delayMillis)
    }

    override fun isLinkMenuShowing(): Boolean {
        return linkAnimMenuShow
    }

    override fun isMultiSelectEnabled(): Boolean {
        return superTextConfig.isCompact()
    }

    override fun refreshView() {
        invalidate()
    }

    override fun hasSelection(): Boolean {
        return model.isTextSelected()
    }

    /**
     * The status is cleared even when no menu was showing.
     */
    override fun dismissLinkMenu(changePic: Boolean) {
        mDeeplinkManager.dismissDeepLinkMenu(changePic)
        setLinkMenuStatus(false)
    }

    fun isRenderAvailable(): Boolean {
        return render.isAvailable()
    }

    fun getAllSelectItem(): List<ResultBase> {
        return model.getLines()
    }

    fun getAllTextToInsert(): String? {
        return model.getText()
    }

    /**
     * Midpoint of the top edge of the first guide line, or null when the model has no data or no
     * guide line.
     */
    fun getCenterPoint(): PointF? {
        val linePath = model.getSuperTextData()?.getGuideLineData()?.first ?: return null
        val divisor = 2f
        return PointF(
            (linePath.topLeft.x + linePath.topRight.x) / divisor,
            (linePath.topLeft.y + linePath.topRight.y) / divisor
        )
    }

    override fun getDeepLinkManager(): DeeplinkManager {
        return mDeeplinkManager
    }

    /**
     * Always false while the view is detached.
     */
    override fun getDoubleClickEnable(): Boolean {
        return if (isAttachedToWindow) doubleClickEnable else false
    }

    fun getDownPoint(): PointF {
        return touchController.dragPoint
    }

    override fun getLinkGap(): Float = linkGap.toFloat()

    fun getOcrDataLineSize(): Int {
        return model.getSuperTextData()?.getOcrLines()?.size ?: 0
    }

    override fun getOnSortListener(): OnSortListener? = onSortListener

    fun getSelectedText(): String {
        return model.getSelectedText()
    }

    fun getSelectedTextIndex(): Pair<Int, Int> {
        return Pair(
            model.getSelectStart(), model.getLineIndex()
        )
    }

    override fun getSuperTextConfig(): SuperTextMenuConfig = superTextConfig

    override fun getSuperTextEventListeners(): List<SuperTextEventListener> = eventListeners

    fun getSuperTextFormatText(): String? {
        return model.getContentText()
    }

    fun getSuperTextString(): String? {
        return model.getSourceText()
    }

    override fun getSuperTextTouchEventCallback(): SuperTextTouchEventCallback? = null

    fun getSwipedImage(): List<ParsedResult2> {
        return model.getImageResults()
    }

    fun getTextHandler1(): PopupWindow {
        return textHandler1
    }

    fun getTextHandler2(): PopupWindow {
        return textHandler2
    }

    fun getToolBarHeight(): Float {
        return toolBarHeight
    }

    fun getViewGlobalRect(): Rect {
        getGlobalVisibleRect(visibleRect)
        return visibleRect
    }

    override fun getViewHeight(): Int = measuredHeight

    /**
     * Reports 0 while detached so callers never get a stale offset.
     */
    override fun getViewStartX(): Float = if (isAttachedToWindow) x else 0f

    override fun getViewStartY(): Float = if (isAttachedToWindow) y else 0f

    override fun getViewWidth(): Int = measuredWidth

    /**
     * Requires the view to be visible. Without force, both handles must already be showing; with
     * force, they are placed even if hidden.
     */
    override fun refreshHandles(force: Boolean) {
        if (!viewVisible || !force && (!textHandler1.isShowing || !textHandler2.isShowing)) {
            return
        }
        updateHandles(true)
    }

    fun isTextToolShowing(): Boolean = model.isTextToolShowing()

    fun isSelectDragging(): Boolean {
        return touchController.isDragging()
    }

    /**
     * The guide appears only after the fade-in completes, using the text orientation current at
     * that moment.
     */
    override fun showSuperText() {
        render.animateVisibility(true, object : SuperTextRender.AnimationCallback {
            override fun onComplete(visible: Boolean) {
                guide?.show(textVertical)
            }
        }, showLinkWithAnim)
        setDoubleClickEnable(true)
        setModelHidden(false)
        dismissTextHandler(true)
    }

    fun isHandleShowing(): Boolean {
        return textHandler1.isShowing || textHandler2.isShowing
    }

    /**
     * Clearing sets both selection indices to -1 in the model.
     */
    override fun hideHandles(clearSelection: Boolean) {
        updateHandles(false)
        if (clearSelection) {
            model.updateSelectTextIndex(-1, -1, false, true, false)
        }
    }

    /**
     * The anchor is made lineHeight plus 40 percent of the handle size tall. The menu itself is
     * posted to the anchor so it runs after the layout update, and any older pending request is
     * removed.
     */
    override fun showLinkMenu(
        x: Int, y: Int, linkTextData: LinkTextData, selectedText: String, lineHeight: Int
    ) {
        if (!isAttachedToWindowAlive()) {
            return
        }
        val height = lineHeight + (handleRadiusPx * 0.4f).toInt()
        SuperTextLog.debug(
            TAG, "showLinkMenu, x = $x, y = $y, view.x = ${this.x}, view.y = ${this.y}"
        )
        showLinkAnchorAt(x, y, height)
        pendingLinkMenuAction?.let { pending ->
            mLinkAnchorView.removeCallbacks(pending)
        }
        val runnable = Runnable { showDeepLinkMenu(linkTextData, selectedText) }
        pendingLinkMenuAction = runnable
        mLinkAnchorView.post(runnable)
    }

    /**
     * A multi-select check with no selection continues only when multi-select is enabled and
     * showImageLink is true. The menu opens after the anchor's layout pass. Listeners get
     * onLongPressStart whenever the first gate passes, even with no container.
     */
    override fun showTextTool(
        x: Int,
        y: Int,
        index: Int,
        lineHeight: Int,
        text: String,
        simpleMenu: Boolean,
        showImageLink: Boolean,
        checkMultiSelect: Boolean
    ) {
        if (viewVisible && isAttachedToWindowAlive() && !limitTextToolShow) {
            if (checkMultiSelect && !model.isTextSelected()) {
                if (!isMultiSelectEnabled()) {
                    SuperTextLog.warn(TAG, "not enable multi select")
                    return
                }
                if (!showImageLink) {
                    SuperTextLog.warn(TAG, "enable multi select and is image!")
                    return
                }
            }
            if ((toolBarContainer ?: wm) != null) {
                showLinkAnchorAt(x, y, (handleRadiusPx * 0.4f).toInt() + lineHeight)
                pendingTextToolAction?.let { pending ->
                    mLinkAnchorView.removeCallbacks(pending)
                }
                val runnable = Runnable {
                    showTextToolNow(text, x, y, lineHeight, showImageLink, simpleMenu)
                }
                pendingTextToolAction = runnable
                mLinkAnchorView.post(runnable)
            }
            eventListeners.forEach { it.onLongPressStart() }
        }
    }

    override fun isViewAttached(): Boolean {
        return isAttachedToWindow
    }

    override fun setLinkData(linkDataList: List<LinkTextData>) {
        onTextIntentDetectedListener?.onTextIntentDetected(linkDataList)
    }

    override fun clearSelection() {
        // The model calls this after each matrix change: the handles are placed again at the new
        // matrix and the selection stays.
        hideHandlesTemporarily()
    }

    /**
     * Cancels OCR data that is still pending, then clears the selection in the model.
     */
    fun resetData() {
        SuperTextLog.debug(TAG, "resetData")
        pendingOcrAction?.let { pending ->
            removeCallbacks(pending)
            pendingOcrAction = null
        }
        model.clearSelection()
    }

    override fun setScaleSelectedImage(first: Boolean, second: Boolean) {
        render.startScaleAnimation(first, second)
    }

    /**
     * The select-all drag is started on the main thread, so any thread may call this.
     */
    fun selectAll() {
        ThreadUtils2.runOnMainThread {
            touchController.startDrag(mContext, Intent(SELECT_ALL_INTENT_ACTION))
        }
    }

    /**
     * The anchor container is taken only from a FrameLayout parent. Without it, updateHandles and
     * the menu anchoring do nothing.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (parent is FrameLayout) {
            wm = parent as FrameLayout
        }
        setViewVisible(true)
    }

    /**
     * Tears everything down: posts, magnifier, animations, guide, listeners, drag, menus, pending
     * data and anchor. Listeners and the guide must be set again after a reattach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setViewVisible(false)
        restoreHandlesRunnable?.let { pending ->
            removeCallbacks(pending)
            restoreHandlesRunnable = null
        }
        mainHandler.removeCallbacksAndMessages(null)
        showMagnifier = false
        magnifier.dismiss()
        moveAnimator?.removeAllUpdateListeners()
        moveAnimator?.cancel()
        moveAnimator = null
        render.cancelAnimations()
        guide?.hide()
        guide = null
        eventListeners.clear()
        touchController.finishDrag()
        popMenuView.hideTextTool(true)
        mDeeplinkManager.dismissDeepLinkMenu(true)
        resetData()
        pendingTextToolAction?.let { pending ->
            mLinkAnchorView.removeCallbacks(pending)
        }
        pendingTextToolAction = null
        pendingLinkMenuAction?.let { pending ->
            mLinkAnchorView.removeCallbacks(pending)
        }
        pendingLinkMenuAction = null
        if (mLinkAnchorView.parent != null) {
            (mLinkAnchorView.parent as? ViewGroup)?.removeView(mLinkAnchorView)
        }
        wm = null
        toolBarContainer = null
    }

    /**
     * Ignored entirely without a session from startDragAndDrop. Each event goes to the controller
     * first. Only ACTION_DRAG_STARTED returns true, which keeps this view receiving the drag, and
     * it returns before lastDragAction is updated. An end that follows an exit redraws the view.
     */
    override fun onDrag(v: View?, event: DragEvent?): Boolean {
        dragSession ?: return false
        event?.let { touchController.onDragEvent(it) }
        SuperTextLog.info(TAG, "on drag event=${event?.action}")
        if (event != null) {
            val action = event.action
            when (action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    val session = dragSession
                    if (session != null) {
                        session.onDragStart()
                        return true
                    }
                    return false
                }
                DragEvent.ACTION_DROP -> onDragDrop()
                DragEvent.ACTION_DRAG_ENDED -> {
                    if (lastDragAction == DragEvent.ACTION_DRAG_EXITED) {
                        SuperTextLog.warn(TAG, "drag to tag position, then refresh view")
                        refreshView()
                    }
                    dragSession = null
                }
            }
            lastDragAction = action
            return false
        }
        return false
    }

    /**
     * The clip and the model matrix apply only to the render and are undone by restore. The guide
     * is drawn under the matrix again but without the clip. setMatrix replaces the canvas matrix
     * rather than concatenating it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        if (!clipPath.isEmpty) {
            canvas.clipPath(clipPath)
        }
        canvas.setMatrix(model.getMatrix())
        render.draw(canvas)
        canvas.restore()
        guide?.let {
            canvas.setMatrix(model.getMatrix())
            it.draw(canvas)
        }
    }

    /**
     * Every ACTION_DOWN first closes listeners' UI, the text tool, the magnifier and the link
     * menu. Returning false while the render is unavailable means the rest of that gesture is not
     * delivered here, and an active guide consumes the touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            eventListeners.forEach { it.onDismiss() }
            dismissTextHandler(true)
            hideMagnifier()
            dismissLinkMenu(false)
        }
        if (!render.isAvailable()) {
            return false
        }
        if (guide?.isActive() == true) {
            return true
        }
        if (isHandleShowing()) {
            return ev != null && touchController.onTouchEvent(ev)
        }
        return touchController.onTouchEvent(ev)
    }

    /**
     * A hidden window hides the overlay only when the config sets auto-dismiss. Becoming visible
     * always marks the view visible.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility != VISIBLE && !superTextConfig.isAutoDismiss()) {
            return
        }
        setViewVisible(visibility == VISIBLE)
    }

    /**
     * Debounced: each call restarts the 200 ms timer, so repeated matrix changes keep the handles
     * hidden until 200 ms after the last one.
     */
    override fun hideHandlesTemporarily() {
        textHandler1.contentView.visibility = GONE
        textHandler2.contentView.visibility = GONE
        mainHandler.removeCallbacks(showHandlesRunnable)
        mainHandler.postDelayed(showHandlesRunnable, 200L)
    }

    /**
     * The first point, or one reached while the magnifier is hidden, shows the magnifier directly.
     * Jumps under 20 px show it at once unless an animation is still running. Larger jumps glide,
     * one millisecond per pixel, capped at 200: 150 px take 150 ms and 500 px take 200 ms.
     */
    override fun moveMagnifier(x: Float, y: Float) {
        if (!magnifierEnabled || !viewVisible) {
            return
        }
        if (!lastMagnifierPoint.equals(0f, 0f) && showMagnifier) {
            val startPoint = PointF(lastMagnifierPoint.x, lastMagnifierPoint.y)
            val targetPoint = PointF(x, y)
            val distance = GeometryUtils.distance(startPoint, targetPoint)
            if (distance < 20.0f) {
                if (moveAnimator?.isRunning == true) {
                    return
                }
                showMagnifierAt(x, y)
            } else {
                moveAnimator?.let { animator ->
                    animator.removeAllUpdateListeners()
                    if (animator.isRunning) {
                        animator.cancel()
                    }
                }
                // Glide the magnifier over large jumps instead of snapping.
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = if (distance > 200.0f) 200L else distance.toLong()
                animator.addUpdateListener { a ->
                    onHandleAnimationUpdate(startPoint, targetPoint, a)
                }
                animator.start()
                moveAnimator = animator
            }
        } else {
            showMagnifierAt(x, y)
        }
        lastMagnifierPoint.set(x, y)
    }

    /**
     * Sets the range, places the handles even if hidden, then resets the model selection 50 ms
     * later, but only if the view is still attached.
     */
    fun selectText(start: Int, end: Int) {
        model.updateSelectTextIndex(start, end, false, true, false)
        refreshHandles(true)
        mainHandler.postDelayed({
            if (isAttachedToWindow) {
                notifySelectionChanged()
            }
        }, 50L)
    }

    override fun updateRender() {
        render.reset()
    }

    override fun startDragAndDrop(x: Float, y: Float) {
        SuperTextLog.info(TAG, "startDragAndDrop()")
        // The session returned here enables onDrag for this drag.
        dragSession = DragUtils.startShareDrag(this, PointF(x, y), model.getMatrix(), model.getLines())
    }

    /**
     * Runs on the view's next queue turn instead of at once, replacing any pending data from
     * setData or setDataWithMatrixDelay.
     */
    fun setData(ocrResult: OCRResult, matrix: Matrix?) {
        pendingOcrAction?.let { pending ->
            removeCallbacks(pending)
        }
        val runnable = Runnable {
            applyOcrResult(ocrResult, matrix)
            pendingOcrAction = null
        }
        pendingOcrAction = runnable
        post(runnable)
    }

    fun setClipPath(path: Path) {
        clipPath.set(path)
        invalidate()
    }

    fun setDebugMode(debug: Boolean) {
        render.setShowAnchors(debug)
        model.setCopyEnabled(debug)
    }

    fun setDoubleClickEnable(enable: Boolean) {
        doubleClickEnable = enable
    }

    fun setDrawRectF(rectF: RectF) {
        model.setClipRect(rectF)
    }

    /**
     * Enabling creates a new guide each time. Disabling only hides the existing one.
     */
    fun setEnableGuide(enable: Boolean) {
        if (enable) {
            guide = SuperTextGuide(model, this)
            return
        }
        guide?.hide()
    }

    fun setEnableHandler(enable: Boolean) {
        enableHandler = enable
        // With handles off, the size becomes 0 and showHandle returns early.
        handleRadiusPx = if (enable) mContext.resources.getDimensionPixelSize(DimenRes.handleSize) else 0
    }

    fun setEnableHighlight(enable: Boolean) {
        render.setShowSelection(enable)
    }

    fun setGuideCallback(callback: SuperTextCallback) {
        guide?.setCallback(callback)
    }

    fun setHandleBarLayoutType(layoutType: Int) {
        textHandler1.windowLayoutType = layoutType
        textHandler2.windowLayoutType = layoutType
    }

    /**
     * Same offset is a no-op; otherwise the handles are repositioned only if both are already
     * showing.
     */
    fun setHandlerOffset(offset: Float) {
        if (offset == handlerOffset) {
            return
        }
        handlerOffset = offset
        refreshHandles(false)
    }

    fun setHighlightAnimTime(time: Long) {
        render.setDuration(time)
    }

    fun setImageItems(imageItems: List<ImageItem>) {
        model.setTextBlocks(imageItems)
    }

    fun setIsLimitHandlerPosition(limit: Boolean) {
        isLimitHandlerPosition = limit
    }

    fun setLightSwipeEnable(enable: Boolean) {
        touchController.setDragEnabled(enable)
    }

    override fun setLimitTextToolShow(limit: Boolean) {
        limitTextToolShow = limit
    }

    fun setLinkLineVisible(visible: Boolean) {
        render.setShowOutline(visible)
        model.setLinkMenuEnabled(visible)
    }

    fun setLinkMenuLayoutType(layoutType: Int) {
        mDeeplinkManager.setAnchorOffset(layoutType)
    }

    override fun setLinkMenuStatus(showing: Boolean) {
        linkAnimMenuShow = showing
    }

    fun setLongPressLinkVibratorEnable(enable: Boolean) {
        touchController.setLongPressEnabled(enable)
    }

    fun setLongPressTextVibratorEnable(enable: Boolean) {
        touchController.setSwipeModeEnabled(enable)
    }

    fun setLongPressTime(time: Long) {
        touchController.setLongPressTimeout(time)
    }

    fun setMagnifierEnable(enable: Boolean) {
        magnifierEnabled = enable
    }

    fun setMatrix(matrix: Matrix?) {
        model.applyMatrix(matrix)
    }

    fun setMenuChange(changed: Boolean) {
        this.menuChange = changed
    }

    fun setOnSortListener(onSortListener: OnSortListener) {
        this.onSortListener = onSortListener
    }

    fun setOnTextIntentDetectedListener(onTextIntentDetectedListener: OnTextIntentDetectedListener) {
        this.onTextIntentDetectedListener = onTextIntentDetectedListener
    }

    /**
     * Only the first assignment after Uninitialized takes effect; later calls are ignored.
     */
    fun setSceneState(state: SceneState) {
        if (sceneState == SceneState.Uninitialized) {
            sceneState = state
        }
    }

    fun setSearchWithZoomWindow(enable: Boolean) {
        touchController.setMoveEnabled(enable)
    }

    fun setShowLinkWithAnim(withAnim: Boolean) {
        showLinkWithAnim = withAnim
    }

    fun setSuperTextConfig(superTextConfig: SuperTextMenuConfig) {
        this.superTextConfig = superTextConfig
    }

    fun setSuperTextTouchEventCallback(superTextTouchEventCallback: SuperTextTouchEventCallback) {
    }

    fun setTextLayoutEnable(enable: Boolean) {
        model.setEnabled(enable)
    }

    fun setTextSelectionCallback(callback: TextSelectionCallback) {
    }

    fun setTextToolVisible(show: Boolean) {
        model.setMenuShown(show)
    }

    fun setToolBarContainer(toolBarContainer: FrameLayout) {
        this.toolBarContainer = toolBarContainer
    }

    /**
     * Keeps viewVisible in step with the view's own visibility, so hiding the view closes handles
     * and menus.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        setViewVisible(visibility == VISIBLE)
    }

    /**
     * Needs the anchor container and both layout points. If the end index is below the start index
     * the ends have crossed, so textHandler2 becomes leading: start 10 and end 4 pick handler 2.
     * Listeners get the rects only when both bounds are non-empty.
     */
    fun updateHandles(show: Boolean, checkVisibility: Boolean = true) {
        if (show) {
            if (wm != null) {
                val startData = model.getLayoutInfo()
                val endData = model.getLayout()
                if (startData != null && endData != null) {
                    val startIndex = startData.textIndex
                    selectedHandler = if (endData.textIndex < startIndex) textHandler2 else textHandler1
                    updateTouchBounds()
                    showHandle(
                        textHandler1, startData, selectedHandler == textHandler1,
                        magnifierOverHandle1, checkVisibility
                    )
                    showHandle(
                        textHandler2, endData, selectedHandler == textHandler2,
                        magnifierOverHandle2, checkVisibility
                    )
                    if (!handle1Bounds.isEmpty && !handle2Bounds.isEmpty) {
                        eventListeners.forEach { it.onRectsChanged(handle1Bounds, handle2Bounds) }
                    }
                }
            }
        } else if (textHandler1.isShowing || textHandler2.isShowing) {
            textHandler1.dismiss()
            textHandler2.dismiss()
        }
    }

    /**
     * Drag callbacks for one handle. isLeft decides which model point it starts from and which
     * controller call moves it.
     */
    private inner class HandleCallback(private val isLeft: Boolean) : DragListener {
        private val startPoint = PointF()
        private val movePoint = PointF()

        /**
         * When the start and end share a text index and the start point's top edge is exactly 5
         * units wide, the whole selection is dismissed. Otherwise handles are placed again. An
         * empty line list also dismisses everything. Listeners get onSelectionChanged(false) last.
         */
        override fun onDragEnd() {
            handlerMoving = false
            hideMagnifier()
            val startData = model.getLayoutInfo()
            val endData = model.getLayout()
            if (startData != null) {
                if (endData != null && startData.textIndex == endData.textIndex &&
                    startData.topRight.x - startData.topLeft.x == 5.0f
                ) {
                    dismissAllSelect()
                } else {
                    refreshHandles(false)
                }
            } else {
                refreshHandles(false)
            }
            model.setSelectHandlerVisible(true)
            if (model.getLines().isEmpty()) {
                dismissAllSelect()
            }
            model.resetSelection()
            eventListeners.forEach { it.onSelectionChanged(false) }
        }

        /**
         * The drag starts from the top-left of this handle's own point: the layout info for the
         * left handle, the layout for the right one.
         */
        override fun onDragStart() {
            handlerMoving = true
            dismissTextHandler(true)
            val pointData = if (isLeft) model.getLayoutInfo() else model.getLayout()
            if (pointData != null) {
                startPoint.set(pointData.topLeft)
                model.setDownPoint(startPoint)
            }
            eventListeners.forEach { it.onSelectionChanged(true) }
        }

        /**
         * dx and dy are offsets from the start point. The left handle moves through updatePoint
         * and the right through setDragPoint, and inBounds is stored in dragging.
         */
        override fun onDrag(dx: Float, dy: Float, inBounds: Boolean) {
            dragging = inBounds
            movePoint.set(startPoint.x + dx, startPoint.y + dy)
            model.setTouchPoint(movePoint)
            if (isLeft) {
                touchController.updatePoint(movePoint)
                return
            }
            touchController.setDragPoint(movePoint)
        }
    }
}
