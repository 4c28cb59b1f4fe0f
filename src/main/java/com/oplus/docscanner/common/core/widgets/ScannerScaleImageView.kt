/*
 * Shows a drawable through displayMatrix, starting fitted and centred, and lets the user pan,
 * fling, pinch and double-tap to zoom. onTouchEvent sends one-pointer events to a GestureDetector
 * and two-pointer events to a ScaleGestureDetector. Every matrix change then goes through
 * applyMatrix, which derives displayRect, currentScale, imageRect and the dock state and hands the
 * matrix to the view. currentScale is 1 at the fitted size. After a gesture, animateResize
 * animates the image back inside the view, back to the fitted size or down to maxScale, and only
 * one animator runs at a time.
 */
package com.oplus.docscanner.common.core.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.appcompat.widget.AppCompatImageView
import app.log.DocScannerLog
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.max

open class ScannerScaleImageView : AppCompatImageView {

    /**
     * Receives the drawable's fitted bounds in view coordinates after each setup. It also gets one
     * onZoomIn or onZoomOut each time currentScale leaves 1 or returns to it.
     */
    interface MeasureCallback {
        fun onMeasured(rect: RectF)
        fun onZoomIn()
        fun onZoomOut()
    }

    /**
     * Told about an animateResize run. onResizing receives the displayed bounds the image will
     * have at the end, before the animation starts.
     */
    interface ResizeCallback {
        fun onResizeStart()
        fun onResizeEnd()
        fun onResizing(rect: RectF)
    }

    /**
     * Gets tap events only during one-finger gestures, while touchActive is true. It also gets
     * every non-null matrix passed to setImageMatrix, before the view applies it.
     */
    interface ImageStatusListener {
        fun onSingleTapConfirmed(e: MotionEvent)
        fun onSingleTapUp3(e: MotionEvent)
        fun onMatrixChanged(matrix: Matrix)
    }

    companion object {
        private const val TAG = "ScannerScaleImageView"
        /**
         * Step that a double tap adds to currentScale at the fitted size, capped at maxScale; 1 +
         * 1.5 gives 2.5.
         */
        private const val MIN_ZOOM_IN_SCALE = 1.5f
        private const val DEFAULT_NUMBER_F = 1f
    }

    /**
     * The one scale or resize animation. While it runs, animateResize returns at once and a new
     * touch is refused.
     */
    private var animator: Animator? = null
    private val wholeNumberFormat: DecimalFormat
    private val oneDecimalFormat: DecimalFormat
    private val pinchScaler: PinchScaler
    private val scroller: OverScroller
    private val gestureDetector: GestureDetector
    private val scaleGestureDetector: ScaleGestureDetector
    private val touchSlop: Int

    // -1: none, 0: both edges docked, 1: left docked, 2: right docked, 3: inside the view
    private var dockPosition: Int = -1
    private val displayMatrix: Matrix
    /**
     * Scale at the end of the last pinch or animation. PinchScaler multiplies its factor by this
     * to keep the result from going under 0.7.
     */
    internal var settledScale = DEFAULT_NUMBER_F

    private var measureCallback: MeasureCallback? = null

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        displayMatrix = Matrix()
        // All positioning is done through displayMatrix, so the scale type must be MATRIX;
        // setScaleType keeps it so.
        scaleType = ScaleType.MATRIX
        pinchScaler = PinchScaler()
        scroller = OverScroller(context)
        gestureDetector = GestureDetector(context, GestureListener())
        scaleGestureDetector = ScaleGestureDetector(context, ScaleListener())
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        // Keeps the system's forced dark mode from recolouring the image.
        isForceDarkAllowed = false

        // Whole-number rounding is used only to compare start and end rects in animateResize.
        // One-decimal rounding is applied to every derived rect. HALF_UP turns 12.5 into 13 and
        // 1.25 into 1.3.
        wholeNumberFormat = DecimalFormat("#").apply {
            roundingMode = RoundingMode.HALF_UP
        }
        oneDecimalFormat = DecimalFormat("#.#").apply {
            roundingMode = RoundingMode.HALF_UP
        }
    }

    private inner class RectFEvaluator : TypeEvaluator<RectF> {
        /**
         * Interpolates each edge linearly: left 0 to 100 at fraction 0.25 gives 25, then it is
         * rounded to one decimal. The shared tempRect is returned every frame, so its value must
         * be used before the next evaluation. A null start or end yields an empty rect.
         */
        override fun evaluate(fraction: Float, startValue: RectF?, endValue: RectF?): RectF {
            return if (startValue != null && endValue != null) {
                tempRect.apply {
                    left = startValue.left + (endValue.left - startValue.left) * fraction
                    top = startValue.top + (endValue.top - startValue.top) * fraction
                    right = startValue.right + (endValue.right - startValue.right) * fraction
                    bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction
                    roundRect(this, oneDecimalFormat)
                }
            } else {
                tempRect.set(0f, 0f, 0f, 0f)
                tempRect
            }
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            onScaleListener?.invoke()
            // Each update rescales from the matrix saved at onScaleBegin, so the factor is
            // relative to the span at the start of the pinch, not to the last frame.
            pinchScaler.onScale3(detector.currentSpan)
            return super.onScale(detector)
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // Saves the starting span and matrix that onScale3 measures against.
            pinchScaler.onScaleBegin3(detector.currentSpan)
            if (conflictForParent) {
                parent.requestDisallowInterceptTouchEvent(true)
            }
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            // Settles here so the next pinch's floor check uses the scale this one reached.
            settledScale = currentScale
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // With conflictForParent set, nothing pans at the fitted scale. A zoomed image that is
            // fully inside the view, or docked and pulled inward from its docked edge, animates
            // back to the view size, and the parent may take the drag.
            if (conflictForParent) {
                if (currentScale == DEFAULT_NUMBER_F) {
                    return super.onScroll(e1, e2, distanceX, distanceY)
                }
                if (dockPosition != -1) {
                    if (dockPosition == 3) {
                        animateResize(null, true)
                        parent.requestDisallowInterceptTouchEvent(false)
                        return super.onScroll(e1, e2, distanceX, distanceY)
                    }
                    // distanceX is the previous x minus the current x, so a negative value means
                    // the finger moves right, pulling the docked left edge into the view.
                    if (dockPosition == 1 && distanceX < 0) {
                        animateResize(null, true)
                        parent.requestDisallowInterceptTouchEvent(false)
                        return super.onScroll(e1, e2, distanceX, distanceY)
                    }
                    // Mirror case: right edge docked and the finger moving left.
                    if (dockPosition == 2 && distanceX > 0) {
                        animateResize(null, true)
                        parent.requestDisallowInterceptTouchEvent(false)
                        return super.onScroll(e1, e2, distanceX, distanceY)
                    }
                }
            }
            // The matrix moves by the negated distances to follow the finger. Panning needs a
            // one-finger gesture and either a zoomed image or scrollWhenNotScaled.
            return if (touchActive && (scrollWhenNotScaled || currentScale != DEFAULT_NUMBER_F)) {
                displayMatrix.apply {
                    postTranslate(-distanceX, -distanceY)
                    applyMatrix(this, true, true)
                }
                super.onScroll(e1, e2, distanceX, distanceY)
            } else {
                super.onScroll(e1, e2, distanceX, distanceY)
            }
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (touchActive && (scrollWhenNotScaled || currentScale != DEFAULT_NUMBER_F)) {
                // Flings run only when the zoom frame extends past all four view edges. If a
                // bitmap edge already lies more than a fifth of the view inside, for example 400
                // px for a 2000 px tall view, the image bounces back through animateResize
                // instead.
                if (imageRect.width() >= viewRect.width() && isOverflowing()) {
                    val widthOffset =
                        roundValue(viewRect.width() / 5f, oneDecimalFormat).toInt()
                    val heightOffset =
                        roundValue(viewRect.height() / 5f, oneDecimalFormat).toInt()
                    if (displayRect.top > heightOffset || displayRect.bottom < viewRect.bottom - heightOffset) {
                        animateResize(null, false)
                        return super.onFling(e1, e2, velocityX, velocityY)
                    }
                    if (displayRect.left > widthOffset || displayRect.right < viewRect.right - widthOffset) {
                        animateResize(null, false)
                        return super.onFling(e1, e2, velocityX, velocityY)
                    }
                    // The scroller works on imageRect's top-left position; computeScroll applies
                    // the change from lastScrollPoint each frame.
                    lastScrollPoint.set(imageRect.left.toInt(), imageRect.top.toInt())
                    // When the bitmap is larger than the view on an axis, the gap is the frame's
                    // margin around the bitmap on that axis.
                    val verticalGap =
                        if (displayRect.height() < viewRect.height()) {
                            (viewRect.height() - displayRect.height()) / 2
                        } else {
                            (imageRect.height() - displayRect.height()) / 2
                        }
                    val horizontalGap =
                        if (displayRect.width() < viewRect.width()) {
                            (viewRect.width() - displayRect.width()) / 2
                        } else {
                            (imageRect.width() - displayRect.width()) / 2
                        }
                    // With a bitmap larger than the view, maxX = -(imageW - displayW)/2 puts
                    // displayRect.left at 0, and minX puts the bitmap's right edge on the view's
                    // right edge; y works the same way. Overscroll is the same fifth of the view
                    // used above.
                    scroller.fling(
                        /* startX = */ lastScrollPoint.x,
                        /* startY = */ lastScrollPoint.y,
                        /* velocityX = */ velocityX.toInt(),
                        /* velocityY = */ velocityY.toInt(),
                        /* minX = */ (viewRect.width() - imageRect.width() + horizontalGap).toInt(),
                        /* maxX = */ (-(imageRect.width() - displayRect.width()) / 2).toInt(),
                        /* minY = */ (viewRect.height() - imageRect.height() + verticalGap).toInt(),
                        /* maxY = */ (-(imageRect.height() - displayRect.height()) / 2).toInt(),
                        /* overX = */ widthOffset,
                        /* overY = */ heightOffset
                    )
                    // Starts the redraw loop that drives computeScroll.
                    postInvalidate()
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            DocScannerLog.debug(TAG, "onDoubleTap scale = $currentScale")
            // At the fitted scale, a double tap zooms in about the tapped point to min(1 + 1.5,
            // maxScale), which is 2.5 with the default limit. At any other scale it animates back
            // to the view size.
            if (currentScale == DEFAULT_NUMBER_F) {
                if (currentScale >= maxScale) {
                    return false
                }
                mapTouchToPivot(e.x, e.y)
                animateScale(minOf(currentScale + MIN_ZOOM_IN_SCALE, maxScale))
            } else {
                animateResize(null, true)
            }
            return super.onDoubleTap(e)
        }

        override fun onDown(e: MotionEvent): Boolean {
            DocScannerLog.debug(TAG, "onDown scale = $currentScale")
            // Returning true claims the whole gesture, so scroll, fling and tap callbacks follow.
            // Once zoomed, the parent is told not to intercept, so panning is not taken over.
            if (conflictForParent && currentScale != DEFAULT_NUMBER_F) {
                parent.requestDisallowInterceptTouchEvent(true)
            }
            return true
        }


        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (touchActive) {
                imageStatusListener?.onSingleTapConfirmed(e)
            }
            return super.onSingleTapConfirmed(e)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (touchActive) {
                imageStatusListener?.onSingleTapUp3(e)
            }
            return super.onSingleTapUp(e)
        }
    }

    /**
     * Turns the change in finger span since the pinch began into a uniform scale about focusPoint,
     * applied on top of the starting matrix.
     */
    private inner class PinchScaler {
        private var startSpan = 0f
        private var scaleFactor = 0f
        private val startMatrix = Matrix()
        private val scaledMatrix = Matrix()

        fun onScale3(currentSpan: Float) {
            val spanDelta =
                (currentSpan - startSpan).div(max(viewRect.width(), viewRect.height()))
            // The span change is taken as a fraction of the view's longer side, and growing counts
            // double shrinking. On a 1000x2000 view, 400 to 900 px gives 0.25 and a factor of 2,
            // while 900 to 400 gives -0.25 and a factor of 0.5.
            scaleFactor = spanDelta * (if (spanDelta > 0) 4f else 2f) + 1
            // The frame is skipped when the factor is negative, would take the settled scale below
            // 0.7, or would shrink an image already at or under minScale. The last valid frame
            // stays.
            if (scaleFactor < 0 || scaleFactor * settledScale < 0.7f ||
                currentScale <= minScale && scaleFactor <= 1
            ) {
                return
            }
            scaledMatrix.set(startMatrix)
            // preScale works in drawable coordinates, which is what mapTouchToPivot stores in
            // focusPoint.
            scaledMatrix.preScale(scaleFactor, scaleFactor, focusPoint.x, focusPoint.y)
            displayMatrix.set(scaledMatrix)
            applyMatrix(displayMatrix, true, true)
        }

        fun onScaleBegin3(currentSpan: Float) {
            startSpan = currentSpan
            startMatrix.set(displayMatrix)
        }
    }

    /**
     * True from a one-finger ACTION_DOWN until a second finger lands; it gates panning, flinging
     * and tap callbacks.
     */
    private var touchActive = true
    private val firstTouch = PointF()
    private val secondTouch = PointF()
    /**
     * Pivot for pinch and double-tap zoom, in drawable coordinates.
     */
    private val focusPoint = PointF()
    private val lastScrollPoint = Point()
    private val tempRect = RectF()
    /**
     * viewRect is the measured view at the origin and drawableRect is the drawable's intrinsic
     * size. displayRect is the drawable mapped through displayMatrix, and imageRect is a
     * view-sized frame scaled by currentScale and centred on displayRect.
     */
    private val viewRect = RectF()
    private val imageRect = RectF()
    private val drawableRect = RectF()
    private val displayRect = RectF()
    /**
     * Scale that fits the whole drawable inside the view. fitWidth is true when width is the
     * limiting side; then every scale ratio uses widths, otherwise heights.
     */
    private var fitScale = DEFAULT_NUMBER_F
    /**
     * Displayed size over view size on the limiting side, so 1 is the fitted size. Values within
     * 0.01 of 1 snap to 1.
     */
    var currentScale = DEFAULT_NUMBER_F
        private set
    private var fitWidth = true
    /**
     * View pixels per drawable pixel on the limiting side, used to map touches into drawable
     * coordinates.
     */
    private var displayRatio = DEFAULT_NUMBER_F
    /**
     * Bounds on currentScale. setMinScaleSize accepts only values between 0 and 1, and
     * setMaxScaleSize only values above 1.
     */
    private var minScale = 0.7f
    private var maxScale = 6f
    /**
     * Tracks whether the last check was away from 1, so onZoomIn and onZoomOut fire once per
     * transition.
     */
    private var scaled = false

    var imageStatusListener: ImageStatusListener? = null
    var onScaleListener: (() -> Unit)? = null
    var notResponseTouch: Boolean = false
    private var bitmapSet = false
    /**
     * When set, the view holds the parent's touch interception off while zoomed or pinching and
     * releases it on ACTION_UP.
     */
    var conflictForParent = false
    private var scrollWhenNotScaled = true

    private fun animateScale(targetScale: Float) {
        // The animator runs from 1 to the ratio of target to current scale, so going from 1 to 2.5
        // animates 1 to 2.5. A ratio of exactly 1 does nothing.
        val toScale = targetScale / currentScale
        if (toScale == DEFAULT_NUMBER_F) {
            return
        }
        // The frame's pan from the view centre is captured once, so each frame rebuilds the matrix
        // from the fitted state. It is scaled to the starting scale about the drawable centre,
        // moved by that pan, then scaled about focusPoint.
        val translateX = roundValue((imageRect.centerX() - viewRect.centerX()), oneDecimalFormat)
        val translateY = roundValue((imageRect.centerY() - viewRect.centerY()), oneDecimalFormat)
        val fromScale = currentScale
        animator = ValueAnimator.ofFloat(DEFAULT_NUMBER_F, toScale).apply {
            duration = 300
            addUpdateListener {
                val scale = animatedValue as Float
                resetMatrix()
                displayMatrix.preScale(fromScale, fromScale, drawableRect.centerX(), drawableRect.centerY())
                displayMatrix.postTranslate(translateX, translateY)
                displayMatrix.preScale(scale, scale, focusPoint.x, focusPoint.y)
                applyMatrix(displayMatrix, true, true)
            }
            // Both end and cancel pull the result back into bounds and settle the scale.
            // resizeImageViewIfNeed and resizeWithCallback remove these listeners before
            // cancelling, so they do not run there.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animateResize(null, false)
                    settledScale = currentScale
                }

                override fun onAnimationCancel(animation: Animator) {
                    animateResize(null, false)
                    settledScale = currentScale
                }
            })
            start()
        }
    }

    private fun checkDockPosition(l: Float, r: Float) {
        dockPosition = -1
        DocScannerLog.debug(TAG, "rect=$viewRect,l=$l,r=$r,scale=$currentScale")
        // Edges within 2 px of the view edges count as docked. A bitmap with both edges strictly
        // inside is 3, and any other case stays -1.
        val isLeftDocked = abs(l - viewRect.left) < 2
        val isRightDocked = abs(r - viewRect.right) < 2
        if (isRightDocked && isLeftDocked) {
            dockPosition = 0
        } else if (isRightDocked) {
            dockPosition = 2
        } else if (isLeftDocked) {
            dockPosition = 1
        } else if (l > viewRect.left && r < viewRect.right) {
            dockPosition = 3
        }
        DocScannerLog.debug(TAG, "checkDockPosition, currentDock = $dockPosition")
        // Zoom callbacks fire only on the change between fitted and not fitted.
        if (currentScale == DEFAULT_NUMBER_F) {
            if (scaled) {
                scaled = false
                measureCallback?.onZoomOut()
            }
        } else if (!scaled) {
            scaled = true
            measureCallback?.onZoomIn()
        }
    }

    /**
     * Moves rect, an imageRect copy, so the bitmap covers the view where it is larger than the view
     * and is centred where it is smaller.
     */
    private fun limitToBounds(rect: RectF) {
        // First the frame's own edges are pushed to the view edges. Then the bitmap inside the
        // frame, which can be smaller than the frame on one axis, is centred or aligned, and these
        // later steps override the earlier ones.
        if (rect.left > 0f) {
            rect.offsetTo(0f, rect.top)
        }
        if (rect.top > 0f) {
            rect.offsetTo(rect.left, 0f)
        }
        if (rect.right < viewRect.right) {
            rect.offsetTo(viewRect.width() - rect.width(), rect.top)
        }
        if (rect.bottom < viewRect.bottom) {
            rect.offsetTo(rect.left, viewRect.height() - rect.height())
        }
        if (displayRect.height() < viewRect.height()) {
            rect.offsetTo(
                rect.left,
                (viewRect.height() - displayRect.height()) / 2 + (-(imageRect.height() - displayRect.height()) / 2)
            )
        } else {
            // topOffset is the frame's margin above the bitmap. With imageRect 4000 tall and
            // displayRect 3000, it is 500, and a frame top of -500 puts the bitmap's top at the
            // view's top.
            val topOffset = (imageRect.height() - displayRect.height()) / 2
            if (displayRect.top > viewRect.top) {
                rect.offsetTo(rect.left, -topOffset)
            } else if (displayRect.bottom < viewRect.bottom) {
                rect.offsetTo(rect.left, (viewRect.height() - imageRect.height()) + topOffset)
            }
        }
        if (displayRect.width() < viewRect.width()) {
            rect.offsetTo(
                (-(imageRect.width() - displayRect.width()) / 2) + (viewRect.width() - displayRect.width()) / 2,
                rect.top
            )
        } else {
            val leftOffset = (imageRect.width() - displayRect.width()) / 2
            if (displayRect.left > viewRect.left) {
                rect.offsetTo(-leftOffset, rect.top)
            } else if (displayRect.right < viewRect.right) {
                rect.offsetTo(viewRect.width() - imageRect.width() + leftOffset, rect.top)
            }
        }
    }

    private fun roundRect(rect: RectF, format: DecimalFormat) {
        rect.left = roundValue(rect.left, format)
        rect.top = roundValue(rect.top, format)
        rect.right = roundValue(rect.right, format)
        rect.bottom = roundValue(rect.bottom, format)
    }

    private fun roundValue(value: Float, format: DecimalFormat): Float {
        // Rounds by formatting to text and parsing it back. DecimalFormat uses the default locale,
        // so where the decimal separator is not a dot, the parse throws and the value is returned
        // unrounded.
        try {
            return format.format(value).toFloat()
        } catch (ignored: NumberFormatException) {
        }
        return value
    }

    private fun isOverflowing(): Boolean {
        return imageRect.left < viewRect.left && imageRect.top < viewRect.top && imageRect.right > viewRect.right && imageRect.bottom > viewRect.bottom
    }

    private fun mapTouchToPivot(touchX: Float, touchY: Float) {
        // Maps a view point to drawable coordinates: with displayRect.left 100 and displayRatio 2,
        // x 300 becomes 100.
        focusPoint.apply {
            set(
                roundValue((touchX - displayRect.left) / displayRatio, oneDecimalFormat),
                roundValue((touchY - displayRect.top) / displayRatio, oneDecimalFormat)
            )
        }
    }

    private fun setupDrawable(drawable: Drawable) {
        // Runs only once the view has a size, and only after resetRects has emptied drawableRect,
        // so repeated calls keep the current fit.
        if (measuredWidth == 0 && measuredHeight == 0 || !drawableRect.isEmpty) return
        viewRect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        drawableRect.set(
            0f,
            0f,
            drawable.intrinsicWidth.toFloat(),
            drawable.intrinsicHeight.toFloat()
        )
        // A 1080x1920 view and a 2000x1000 drawable give 0.54 by width and 1.92 by height, so
        // fitScale is 0.54 and fitWidth is true.
        val widthScale = viewRect.width() / drawableRect.width()
        fitScale = minOf(widthScale, viewRect.height() / drawableRect.height())
        fitWidth = fitScale == widthScale
        resetMatrix()
        applyMatrix(displayMatrix, true, true)
        if (measureCallback != null) {
            // The callback gets a new RectF, so later zooming does not change it.
            measureCallback!!.onMeasured(RectF().apply { displayMatrix.mapRect(this, drawableRect) })
        }
    }

    private fun resetRects() {
        viewRect.setEmpty()
        drawableRect.setEmpty()
    }

    private fun animateResize(callback: ResizeCallback?, needClamp: Boolean) {
        if (animator != null && animator!!.isRunning) return
        val startRect = RectF(imageRect)
        val endRect = RectF(imageRect)
        // needClamp always targets the view rect, which returns the image to the fitted size. This
        // path has no equality check, so the animation and callbacks run even when nothing moves.
        if (needClamp) {
            endRect.set(viewRect)
        } else if (currentScale > maxScale) {
            animateScale(maxScale)
            return
        } else {
            // A frame no larger than the view on both axes goes back to the view rect; otherwise
            // it is moved back within the view. Start and end are compared at whole pixels, so
            // sub-pixel differences do not start an animation.
            if (!(imageRect.width() > viewRect.width()) && !(imageRect.height() > viewRect.height())) {
                endRect.set(viewRect)
            } else {
                limitToBounds(endRect)
            }
            roundRect(startRect, wholeNumberFormat)
            roundRect(endRect, wholeNumberFormat)
            if (startRect == endRect) return
        }
        // The end state is applied first only so onResizing can report the final displayRect. The
        // start state is then restored before the animation begins.
        applyRectToMatrix(endRect, false)
        callback?.onResizing(displayRect)
        applyRectToMatrix(startRect, true)
        animator = ValueAnimator.ofObject(RectFEvaluator(), startRect, endRect).apply {
            duration = 300
            addUpdateListener { animation -> applyRectToMatrix(animation.animatedValue as RectF, true) }
            addListener(ResizeAnimatorListener(callback, this@ScannerScaleImageView))
            start()
        }
    }

    private fun resetMatrix() {
        displayMatrix.reset()
        // Scaling about the drawable centre and then moving that centre to the view centre leaves
        // the drawable fitted and centred. A 2000x1000 drawable at 0.54 in a 1080x1920 view spans
        // 1080x540, 690 px from the top.
        displayMatrix.setScale(fitScale, fitScale, drawableRect.centerX(), drawableRect.centerY())
        displayMatrix.postTranslate(
            viewRect.centerX() - drawableRect.centerX(),
            viewRect.centerY() - drawableRect.centerY()
        )
    }

    private fun applyRectToMatrix(rect: RectF, clampToMinScale: Boolean) {
        // The offsets move imageRect's centre onto rect's centre, and both are taken before the
        // matrix changes.
        val dx = rect.centerX() - imageRect.centerX()
        val dy = rect.centerY() - imageRect.centerY()
        displayMatrix.postTranslate(dx, dy)
        if (rect != imageRect) {
            // Uniform scale taken from the width ratio. When rect equals imageRect, only the
            // translation applies.
            val toScale = rect.width() / imageRect.width()
            displayMatrix.postScale(toScale, toScale, imageRect.centerX(), imageRect.centerY())
        }
        applyMatrix(displayMatrix, clampToMinScale, true)
    }

    private fun applyMatrix(matrix: Matrix, clampToMinScale: Boolean, updateImageMatrix: Boolean) {
        // Every derived value starts from the matrix: displayRect is the drawable mapped through
        // it, rounded to one decimal.
        matrix.mapRect(displayRect, drawableRect)
        roundRect(displayRect, oneDecimalFormat)
        displayRatio =
            (if (fitWidth) displayRect.width() else displayRect.height()) / if (fitWidth) drawableRect.width() else drawableRect.height()
        // With fitWidth, a 2160 px wide displayRect in a 1080 px view gives 2, and 1.005 snaps to
        // 1.
        currentScale = (if (fitWidth) displayRect.width() else displayRect.height()) / if (fitWidth) viewRect.width() else viewRect.height()
        if (abs(DEFAULT_NUMBER_F - currentScale) < 0.01f) {
            currentScale = DEFAULT_NUMBER_F
        }
        // When clampToMinScale is true, scale is clamped up to minScale about focusPoint. The
        // recursive call passes false, so it can't loop.
        if (clampToMinScale && currentScale < minScale) {
            val minScaleFactor =
                if (fitWidth) (viewRect.width() * minScale) / displayRect.width() else (viewRect.height() * minScale) / displayRect.height()
            matrix.postScale(minScaleFactor, minScaleFactor, focusPoint.x, focusPoint.y)
            applyMatrix(matrix, false, true)
            return
        }
        // imageRect is the view rect centred on the bitmap and grown by currentScale - 1 on each
        // axis. Scale 2 on a 1000x2000 view, centred, gives -500, -1000, 1500, 3000.
        imageRect.set(viewRect)
        imageRect.offset(displayRect.centerX() - viewRect.centerX(), displayRect.centerY() - viewRect.centerY())
        imageRect.inset(-(currentScale - DEFAULT_NUMBER_F) * viewRect.width() / 2, -(currentScale - DEFAULT_NUMBER_F) * viewRect.height() / 2)
        roundRect(imageRect, oneDecimalFormat)
        if (updateImageMatrix) {
            setImageMatrix(matrix)
        }
        // Dock state and zoom callbacks are rechecked after every matrix change.
        checkDockPosition(displayRect.left, displayRect.right)
    }

    fun resizeImageViewIfNeed() {
        // Listeners are removed before cancelling, so the old animation's end handlers cannot
        // start another resize or settle a stale scale.
        if (animator != null) {
            animator!!.removeAllListeners()
            if (animator!!.isRunning) {
                animator!!.cancel()
            }
            animator = null
        }
        DocScannerLog.debug(TAG, "resizeImageViewIfNeed scaleSize $currentScale")
        // At the fitted scale there is nothing to undo.
        if (currentScale == DEFAULT_NUMBER_F) return
        animateResize(null, true)
    }

    fun resizeWithCallback(resizeCallback: ResizeCallback) {
        // Same teardown as resizeImageViewIfNeed. Here the fitting animation runs even at scale 1,
        // so the callback hears start and end even when the image is already fitted.
        if (animator != null) {
            animator!!.removeAllListeners()
            if (animator!!.isRunning) {
                animator!!.cancel()
            }
            animator = null
        }
        animateResize(resizeCallback, true)
    }

    fun setBitmap(bitmap: Bitmap) {
        bitmapSet = true
        setImageBitmap(bitmap)
    }

    // Moves the image by the fling offset since the last frame
    override fun computeScroll() {
        super.computeScroll()
        // computeScrollOffset returns false once the fling ends, which stops the postInvalidate
        // loop.
        if (scroller.computeScrollOffset()) {
            val currX = scroller.currX
            val currY = scroller.currY
            val x = currX - lastScrollPoint.x
            val y = currY - lastScrollPoint.y
            lastScrollPoint.set(currX, currY)
            displayMatrix.postTranslate(x.toFloat(), y.toFloat())
            applyMatrix(displayMatrix, true, true)
            postInvalidate()
        }
    }

    /**
     * Returns the live displayRect, which changes with every matrix update.
     */
    fun getDisplayBitmapSize(): RectF = displayRect

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each measure pass empties the rects so setupDrawable refits, which drops any zoom or
        // pan.
        resetRects()
        val drawable = drawable
        if (drawable != null) {
            setupDrawable(drawable)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // 控件不响应事件
            if (notResponseTouch) {
                return false
            }
            val pointerCount = event.pointerCount
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Declining ACTION_DOWN means the rest of this gesture is not delivered to the
                    // view.
                    if (animator != null && animator!!.isRunning) {
                        return false
                    }
                    if (pointerCount == 1) {
                        touchActive = true
                        firstTouch.set(event.getX(0), event.getY(0))
                        // A new touch stops a running fling where it is.
                        if (!scroller.isFinished) {
                            scroller.forceFinished(true)
                        }
                    }
                }
                // The second finger turns off one-finger actions and sets the pinch pivot to the
                // midpoint between where the first finger went down and the second finger.
                MotionEvent.ACTION_POINTER_DOWN -> if (pointerCount == 2) {
                    if (conflictForParent) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    touchActive = false
                    secondTouch.set(event.getX(1), event.getY(1))
                    mapTouchToPivot(
                        (firstTouch.x + secondTouch.x) / 2,
                        (firstTouch.y + secondTouch.y) / 2
                    )
                }

                MotionEvent.ACTION_UP -> {
                    if (conflictForParent) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                    // Posted so the check runs after gestureDetector has handled this ACTION_UP. A
                    // fling started there keeps the scroller busy and skips the bounce-back.
                    post {
                        if (scroller.isFinished) {
                            animateResize(null, false)
                        }
                    }
                }
                else -> {
                }
            }
            // One pointer goes to the gesture detector, two go to the scale detector, and more
            // fall back to the superclass.
            return if (pointerCount == 1) {
                gestureDetector.onTouchEvent(event)
            } else if (pointerCount == 2) {
                scaleGestureDetector.onTouchEvent(event)
            } else super.onTouchEvent(event)
        }
        return super.onTouchEvent(event)

    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The superclass constructor can set a layout's drawable before the rects exist. Every
        // later drawable, set through setBitmap or not, is fitted again at once.
        if (viewRect != null) {
            bitmapSet = false
            resetRects()
            if (drawable != null) {
                setupDrawable(drawable)
            }
        }
    }

    override fun setImageMatrix(matrix: Matrix?) {
        imageStatusListener?.let {
            if (matrix != null) {
                it.onMatrixChanged(matrix)
            }
        }
        super.setImageMatrix(matrix)
    }

    fun setMaxScaleSize(scale: Float) {
        if (scale > DEFAULT_NUMBER_F) {
            maxScale = scale
        }
    }

    fun setMeasureCallback(callback: MeasureCallback) {
        measureCallback = callback
    }

    fun setMinScaleSize(scale: Float) {
        if (scale > 0f && scale < DEFAULT_NUMBER_F) {
            minScale = scale
        }
    }

    /**
     * false stops one-finger panning and flinging at the fitted scale.
     */
    fun setScrollEnableWhenNotScale(enable: Boolean) {
        scrollWhenNotScaled = enable
    }

    /**
     * Any requested type is replaced by MATRIX.
     */
    override fun setScaleType(type: ScaleType) {
        super.setScaleType(ScaleType.MATRIX)
    }
}
