/*
 * An image view that positions its drawable only through a matrix and lets the user pan, fling,
 * pinch-zoom and double-tap-zoom it. onTouchEvent sends single-pointer events to a GestureDetector
 * and two-pointer events to a ScaleGestureDetector, whose callbacks feed ScaleController. Each
 * gesture edits the shared mMatrix and then calls setScaleMatrix, which maps the drawable,
 * recomputes the scale fields and the virtual view rectangle, and applies the matrix. After a
 * gesture, resizeImageView animates that rectangle back into bounds, and autoScaleToSize animates
 * to a target zoom. mAnim holds the latest animator so that new animations and touches wait for
 * it. setupDrawableRects must run after measurement to seed the base rectangles and matrix.
 */
package com.oplus.docscanner.ui.document.compare.topanim

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.OverScroller
import androidx.appcompat.widget.AppCompatImageView
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.WindowUtils
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView.ImageStatusListener
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.min

/**
 * The view works in view pixels with its origin at 0,0, and treats a scale of 1.0 as the drawable
 * fitted to the view along its limiting axis.
 */
open class ScalableImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {

    companion object {
        private const val TAG = "MyScaleImageParentView"
    }

    /**
     * When true, onTouchEvent returns false before any gesture handling.
     */
    var mNotResponseTouch = false
    /**
     * Latest animator started by resizeImageView or autoScaleToSize. While it runs,
     * resizeImageView returns early and ACTION_DOWN is refused.
     */
    var mAnim: Animator? = null
    /**
     * The one matrix that every gesture mutates. setScaleMatrix assigns it to imageMatrix.
     */
    val mMatrix = Matrix()
    /**
     * Drives flings. computeScroll reads its position every frame.
     */
    val mScroller = OverScroller(context)

    var mGestureDetector = GestureDetector(context, GestureListener())
    var mScaleGestureDetector = ScaleGestureDetector(context, ScaleListener())
    val mScaleController = ScaleController()

    /**
     * Cleared when a second pointer goes down, so panning and flinging stay off for the rest of
     * that gesture. A new single-pointer ACTION_DOWN sets it again.
     */
    var mIsScrollEnable = true
    val mFirstPointerDownPoint = PointF()
    val mSecondPointerDownPoint = PointF()
    /**
     * Zoom pivot in drawable coordinates rather than screen coordinates, because every use passes
     * it to preScale, which applies before the existing matrix.
     */
    val mMapScaleCenterPoint: PointF = PointF()
    /**
     * Last scroller position, so that computeScroll translates only by the change since the
     * previous frame.
     */
    val mStartFlingPoint: Point = Point()

    /**
     * Reused by RectFEvaluator and returned on every frame, so animation listeners receive the
     * same object each time.
     */
    val mMeasureRect = RectF()
    /**
     * View bounds starting at 0,0. They are set only in setupDrawableRects.
     */
    val mImageViewRect = RectF()
    /**
     * A rectangle the size of the view times mScaleSize, centred on the mapped drawable.
     * resizeImageView and fling bounds reason with this rectangle.
     */
    val mMapImageViewRect = RectF()
    /**
     * Drawable intrinsic bounds at 0,0. An empty value marks the rects as needing setup.
     */
    val mDrawableRect = RectF()
    /**
     * Drawable bounds after the current matrix, in view pixels.
     */
    val mMapDrawableRect = RectF()

    /**
     * Fit scale, min(view/drawable) over both axes. mBaseWidth is true when width is the limiting
     * axis, and selects the axis for every ratio below. For example, a 1000x2000 view with a
     * 500x500 drawable gives 2 and 4, so the base is 2 and width limits.
     */
    var mBaseScale = 1.0f
    var mBaseWidth = true
    /**
     * Mapped drawable size divided by view size on the limiting axis. In the example above, a
     * mapped width of 1000 gives 1.0.
     */
    open var mScaleSize = 1.0f
    /**
     * Total matrix scale relative to intrinsic size. In the same example it is 2.0 at fit, and
     * setMapScaleCenter divides by it.
     */
    var mSumScaleSize = 1.0f
    var mMaxScaleSize = 4.0f
    var mMinScaleSize = 0.7f
    /**
     * When false, pans and flings are handled only while mScaleSize differs from 1.0.
     */
    var mScrollEnableWhenNotScale = true

    /**
     * Rounds to whole pixels. resizeImageView uses it before comparing its start and end
     * rectangles.
     */
    val mDecimalFormatOne = DecimalFormat("#").apply { roundingMode = RoundingMode.HALF_UP }
    /**
     * Rounds to one decimal. It is the default for formatValue and formatRectF.
     */
    val mDecimalFormatTwo = DecimalFormat("#.#")
        .apply { roundingMode = RoundingMode.HALF_UP }

    var mImageStatusListener: ImageStatusListener?
        get() = null
        set(value) {}

    init {
        // imageMatrix is honoured only in MATRIX mode, and setScaleType below keeps the view in
        // that mode.
        scaleType = ScaleType.MATRIX
    }

    open fun setImageStatusListener(imageStatusListener: ImageStatusListener) {

    }

    fun getCurrentScale(): Float {
        return mScaleSize
    }

    /**
     * Returns the y at which the image centre should sit. On small screens that is the view
     * centre. Otherwise the image top is pinned to the view top, so a drawable 500 high at scale 2
     * gives 0 + 500 = 500.
     */
    private fun calcImageTop(drawableHeight: Float, imageScale: Float): Float {
        return if (WindowUtils.isSmallScreen(context)) {
            mImageViewRect.centerY()
        } else {
            mImageViewRect.top + drawableHeight * imageScale / 2
        }
    }

    /**
     * Posted from ACTION_UP. If that UP started a fling, the scroller is still running, so no
     * snap-back is started here.
     */
    private fun resizeAfterFling() {
        if (mScroller.isFinished) {
            resizeImageView()
        }
    }

    /**
     * Fills rect with where mMapImageViewRect sits at scale 1: the view rect, shifted down on
     * large screens by the same top alignment that resetBaseMatrix uses.
     */
    private fun setDefaultSizeRect(rect: RectF) {
        if (WindowUtils.isSmallScreen(context)) {
            rect.set(mImageViewRect)
        } else {
            val offsetY = calcImageTop(mDrawableRect.height(), mBaseScale) - mImageViewRect.centerY()
            rect.set(mImageViewRect)
            rect.offset(0f, offsetY)
        }
    }

    /**
     * Converts a screen point to drawable coordinates by removing the mapped origin and the total
     * scale. For example, with x 300, mapped left 100 and total scale 2, the result is 100.
     */
    fun setMapScaleCenter(x: Float, y: Float) {
        mMapScaleCenterPoint.set(
            formatValue((x - mMapDrawableRect.left) / mSumScaleSize),
            formatValue((y - mMapDrawableRect.top) / mSumScaleSize)
        )
    }

    /**
     * While the scroller runs, each frame translates the matrix by the distance moved since the
     * previous frame, so the content follows the fling curve.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (mScroller.computeScrollOffset()) {
            val currX = mScroller.currX
            val currY = mScroller.currY
            val dx = currX - mStartFlingPoint.x
            val dy = currY - mStartFlingPoint.y
            mStartFlingPoint.set(currX, currY)
            val matrix = mMatrix
            matrix.postTranslate(dx.toFloat(), dy.toFloat())
            setScaleMatrix(matrix)
            postInvalidate()
        }
    }

    /**
     * Computes where mMapImageViewRect should end up and animates towards it. useDefaultSize
     * forces the scale-1 placement. callback is told when the view settles, including when there
     * is nothing to do.
     */
    fun resizeImageView(callback: AnimationCallback? = null, useDefaultSize: Boolean = false) {
        // A running snap-back or zoom is never interrupted or stacked. The callback is not invoked
        // in this case.
        mAnim?.let { anim ->
            if (anim.isRunning) {
                return
            }
        }
        val startRect = RectF(mMapImageViewRect)
        val endRect = RectF(mMapImageViewRect)
        if (useDefaultSize) {
            setDefaultSizeRect(endRect)
        } else {
            // Over-zoom is handled by animating to the maximum. autoScaleToSize calls
            // resizeImageView again when it ends, which then clamps the position.
            if (mScaleSize > mMaxScaleSize) {
                autoScaleToSize(mMaxScaleSize) { callback?.onFinish() }
                return
            } else {
                // Only a view that is zoomed past the view in some axis is clamped. Otherwise it
                // snaps back to the default placement below.
                if (mMapImageViewRect.width() > mImageViewRect.width()
                    || mMapImageViewRect.height() > mImageViewRect.height()
                ) {
                    // These four steps align the virtual rectangle's edges to the view so that no
                    // gap shows. The drawable-based passes below then override them.
                    if (endRect.left > 0.0f) {
                        endRect.offsetTo(0.0f, endRect.top)
                    }

                    if (endRect.top > 0.0f) {
                        endRect.offsetTo(endRect.left, 0.0f)
                    }

                    if (endRect.right < mImageViewRect.right) {
                        endRect.offsetTo(mImageViewRect.width() - endRect.width(), endRect.top)
                    }

                    if (endRect.bottom < mImageViewRect.bottom) {
                        endRect.offsetTo(endRect.left, mImageViewRect.height() - endRect.height())
                    }
                    // The drawable is centred inside mMapImageViewRect, so this puts the drawable
                    // top at offsetY. The result is vertically centred on small screens and pinned
                    // to the top otherwise.
                    if (mMapDrawableRect.height() < mImageViewRect.height()) {
                        val offsetY = if (WindowUtils.isSmallScreen(context)) {
                            (mImageViewRect.height() - mMapDrawableRect.height()) / 2
                        } else {
                            0f
                        }
                        endRect.offsetTo(
                            endRect.left,
                            -(mMapImageViewRect.height() - mMapDrawableRect.height()) / 2 + offsetY
                        )
                    } else {
                        // For a drawable taller than the view, either its top is moved up to 0 or
                        // its bottom is moved down to the view bottom. Tracing the second case
                        // gives a drawable bottom of view.h - map.h + 2*offsetY + drawable.h,
                        // which equals view.h.
                        val offsetY = (mMapImageViewRect.height() - mMapDrawableRect.height()) / 2
                        if (mMapDrawableRect.top > mImageViewRect.top) {
                            endRect.offsetTo(endRect.left, -offsetY)
                        } else if (mMapDrawableRect.bottom < mImageViewRect.bottom) {
                            endRect.offsetTo(
                                endRect.left,
                                mImageViewRect.height() - mMapImageViewRect.height() + offsetY
                            )
                        }
                    }
                    // A narrower drawable is centred horizontally. A wider one has whichever edge
                    // has pulled inside the view aligned to that edge.
                    if (mMapDrawableRect.width() < mImageViewRect.width()) {
                        val offsetX =
                            (mImageViewRect.width() - mMapDrawableRect.width())
                        endRect.offsetTo(
                            -(mMapImageViewRect.width() - mMapDrawableRect.width()) / 2.0f +
                                    offsetX / 2.0f, endRect.top
                        )
                    } else {
                        val offsetX = (mMapImageViewRect.width() - mMapDrawableRect.width()) / 2
                        if (mMapDrawableRect.left > mImageViewRect.left) {
                            endRect.offsetTo(-offsetX, endRect.top)
                        } else if (mMapDrawableRect.right < mImageViewRect.right) {
                            endRect.offsetTo(
                                mImageViewRect.width() - mMapImageViewRect.width() + offsetX,
                                endRect.top
                            )
                        }
                    }
                } else {
                    setDefaultSizeRect(endRect)
                }
            }

            // Rounding to whole pixels keeps sub-pixel differences from starting an animation.
            formatRectF(startRect, mDecimalFormatOne)
            formatRectF(endRect, mDecimalFormatOne)
            if (startRect == endRect) {
                callback?.onFinish()
                return
            }
        }
        // The evaluator interpolates each edge, and each frame re-fits the matrix to the
        // interpolated rectangle.
        val animator = ValueAnimator.ofObject(RectFEvaluator(), startRect, endRect)
        // Only the useDefaultSize path can reach here with equal rectangles. In that case the
        // animation ends at once and still notifies the callback.
        animator.duration = if (startRect == endRect) 0L else 300L
        animator.addUpdateListener { valueAnimator ->
            val newMapImageViewRect = valueAnimator.animatedValue as RectF
            setImageMatrixWithRect(newMapImageViewRect)
        }
        if (callback != null) {
            animator.addListener(CallbackAnimatorListener(callback))
        }
        animator.start()
        mAnim = animator
    }

    /**
     * Moves the content so that its virtual rectangle's centre matches the target, then scales by
     * the width ratio about the previous centre. setScaleMatrix then recomputes mMapImageViewRect,
     * so the next frame measures from the new state.
     */
    fun setImageMatrixWithRect(newMapImageViewRect: RectF) {
        val deltaX = newMapImageViewRect.centerX() - mMapImageViewRect.centerX()
        val deltaY = newMapImageViewRect.centerY() - mMapImageViewRect.centerY()
        mMatrix.postTranslate(deltaX, deltaY)
        if (newMapImageViewRect != mMapImageViewRect) {
            val scale = newMapImageViewRect.width() / mMapImageViewRect.width()
            mMatrix.postScale(
                scale, scale, mMapImageViewRect.centerX(),
                mMapImageViewRect.centerY()
            )
        }
        setScaleMatrix(mMatrix)
    }

    /**
     * Rebuilds the fit transform. Scaling about the drawable centre keeps that centre fixed, so
     * the translation moves it to the view's horizontal centre and to calcImageTop vertically.
     */
    fun resetBaseMatrix() {
        mMatrix.reset()
        mMatrix.setScale(
            mBaseScale, mBaseScale, mDrawableRect.centerX(),
            mDrawableRect.centerY()
        )
        val offsetY = calcImageTop(mDrawableRect.height(), mBaseScale) - mDrawableRect.centerY()
        mMatrix.postTranslate(
            mImageViewRect.centerX() - mDrawableRect.centerX(),
            offsetY
        )
    }

    /**
     * Derives all state from matrix. It also rescales matrix in place when the zoom falls below
     * the minimum, so callers passing mMatrix see the correction.
     */
    open fun setScaleMatrix(matrix: Matrix, checkMinScale: Boolean = true) {
        matrix.mapRect(mMapDrawableRect, mDrawableRect)
        formatRectF(mMapDrawableRect)
        mSumScaleSize = if (mBaseWidth) {
            mMapDrawableRect.width() / mDrawableRect.width()
        } else {
            mMapDrawableRect.height() / mDrawableRect.height()
        }
        mScaleSize = if (mBaseWidth) {
            mMapDrawableRect.width() / mImageViewRect.width()
        } else {
            mMapDrawableRect.height() / mImageViewRect.height()
        }
        // Snapping near-1 values matters because double tap, scroll and fling compare mScaleSize
        // with 1.0f exactly.
        if (abs(mScaleSize - 1.0f) < 0.001) {
            mScaleSize = 1.0f
        }
        // Computes the factor that brings the drawable back to the minimum. For example, view
        // width 1000, minimum 0.7 and mapped width 600 give 700/600, about 1.167. The recursive
        // call turns the check off, so it cannot loop.
        if (checkMinScale && mScaleSize < mMinScaleSize) {
            val scale = if (mBaseWidth) {
                mImageViewRect.width() * mMinScaleSize / mMapDrawableRect.width()
            } else {
                mImageViewRect.height() * mMinScaleSize / mMapDrawableRect.height()
            }
            matrix.preScale(scale, scale, mMapScaleCenterPoint.x, mMapScaleCenterPoint.y)
            setScaleMatrix(matrix, false)
            return
        }
        // The view rect is moved onto the drawable centre and grown by (scale-1)/2 of the view
        // size on each side. At scale 2 on a 1000-wide view, each side moves out by 500, giving
        // 2000.
        val deltaX: Float = mMapDrawableRect.centerX() - mImageViewRect.centerX()
        val deltaY: Float = mMapDrawableRect.centerY() - mImageViewRect.centerY()
        mMapImageViewRect.set(mImageViewRect)
        mMapImageViewRect.offset(deltaX, deltaY)
        mMapImageViewRect.inset(
            -(mScaleSize - 1.0f) * mImageViewRect.width() / 2.0f,
            -(mScaleSize - 1.0f) * mImageViewRect.height() / 2.0f
        )
        formatRectF(mMapImageViewRect)
        imageMatrix = matrix
    }

    /**
     * Animates the zoom so that mScaleSize reaches postScaleSize about mMapScaleCenterPoint.
     * callback runs once the follow-up resizeImageView settles.
     */
    fun autoScaleToSize(postScaleSize: Float, callback: (() -> Unit)? = null) {
        val targetScale = postScaleSize / mScaleSize
        if (targetScale == 1f) {
            DocScannerLog.debug(TAG,"autoScaleToSize postScaleSize==1")
            callback?.invoke()
            return
        }

        // offX and offY capture the current pan relative to the rest position, so each frame can
        // rebuild the matrix from scratch without drifting.
        val offX = formatValue(mMapImageViewRect.centerX() - mImageViewRect.centerX())
        val startScaleSize = mScaleSize

        val top = if (WindowUtils.isSmallScreen(context)) {
            mImageViewRect.centerY()
        } else {
            calcImageTop(mDrawableRect.height(), mBaseScale)
        }
        val offY = formatValue(mMapImageViewRect.centerY() - top)
        // The animation runs from 1 to the ratio. For example, a double tap at scale 1 with a
        // maximum of 4 asks for 2.5, so the ratio is 2.5.
        val animator = ValueAnimator.ofFloat(1.0f, targetScale)
        animator.duration = 300L
        animator.addUpdateListener { valueAnimator ->
            val animatedScale: Float = valueAnimator.animatedValue as Float
            // The order matters: the base fit, then the starting zoom about the drawable centre,
            // then the captured pan, then the animated zoom about the drawable-space pivot.
            resetBaseMatrix()
            mMatrix.preScale(
                startScaleSize, startScaleSize, mDrawableRect.centerX(),
                mDrawableRect.centerY()
            )
            mMatrix.postTranslate(offX, offY)
            mMatrix.preScale(
                animatedScale, animatedScale, mMapScaleCenterPoint.x,
                mMapScaleCenterPoint.y
            )
            setScaleMatrix(mMatrix)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            private val autoScaleCallback = AutoScaleCallback(callback)
            // Both cancel and end clamp the result into bounds and pass the caller's callback on.
            override fun onAnimationCancel(animation: Animator) {
                resizeImageView(autoScaleCallback)
            }

            override fun onAnimationEnd(animation: Animator) {
                resizeImageView(autoScaleCallback)
            }
        })
        animator.start()
        mAnim = animator
    }

    fun formatRectF(value: RectF, df: DecimalFormat = mDecimalFormatTwo) {
        value.left = formatValue(value.left, df)
        value.top = formatValue(value.top, df)
        value.right = formatValue(value.right, df)
        value.bottom = formatValue(value.bottom, df)
    }

    /**
     * Rounds through a string. If the locale's decimal separator makes the text unparseable, the
     * unrounded value is returned.
     */
    fun formatValue(value: Float, df: DecimalFormat = mDecimalFormatTwo): Float {
        return try {
            val v1 = df.format(value)
            v1.toFloat()
        } catch (e: NumberFormatException) {
            value
        }
    }

    /**
     * Bridges animator start and end events to an AnimationCallback.
     */
    private class CallbackAnimatorListener(private val callback: AnimationCallback) :
        AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            callback.onStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            callback.onFinish()
        }

    }

    interface AnimationCallback {
        fun onStart()
        fun onFinish()
    }

    /**
     * Scales relative to the matrix captured at gesture start, not cumulatively per event, so
     * rounding errors do not build up.
     */
    inner class ScaleController {
        private var mStartSpan = 0.0f
        private var mScale = 0.0f
        private val mStartMatrix = Matrix()
        private val mTempMatrix = Matrix()
        fun onScaleBegin4(span: Float) {
            mStartSpan = span
            mStartMatrix.set(mMatrix)
        }

        fun onScale4(span: Float) {
            // The span change is normalised by the larger view side. For example, on a 1000x2000
            // view a span that grows by 200 gives delta 0.1 and scale 1.4, while a span that
            // shrinks by 200 gives 0.9.
            val delta = (span - mStartSpan) / Math.max(mImageViewRect.width(), mImageViewRect.height())
            // Spreading the fingers zooms in four times faster than pinching zooms out
            mScale = if (delta > 0) {
                1.0f + delta * 4.0f
            } else {
                1.0f + delta
            }
            // A negative factor would mirror the image, so such events are ignored.
            if (mScale < 0.0f) {
                return
            }
            // At or below the minimum, only events that enlarge the image are applied.
            if (mScaleSize <= mMinScaleSize && mScale <= 1.0f) {
                return
            }
            mTempMatrix.set(mStartMatrix)
            mTempMatrix.preScale(mScale, mScale, mMapScaleCenterPoint.x, mMapScaleCenterPoint.y)
            mMatrix.set(mTempMatrix)
            setScaleMatrix(mMatrix)
        }

        fun onScaleEnd2(span: Float) {
            DocScannerLog.debug(TAG,"onEndScale")
        }
    }

    /**
     * Only values above 1 are accepted. Any other value leaves the current maximum in place.
     */
    fun setMaxScaleSize(maxSize: Float) {
        if (maxSize > 1.0f) {
            mMaxScaleSize = maxSize
        }
    }

    /**
     * Only values strictly between 0 and 1 are accepted.
     */
    fun setMinScaleSize(minSize: Float) {
        if (minSize > 0.0f && minSize < 1.0f) {
            mMinScaleSize = minSize
        }
    }

    fun setNotResponseTouch(notResponseTouch: Boolean) {
        mNotResponseTouch = notResponseTouch
    }

    fun setScrollEnableWhenNotScale(scrollEnable: Boolean) {
        mScrollEnableWhenNotScale = scrollEnable
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (mNotResponseTouch) {
                return false
            }
            val count = event.pointerCount
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A new gesture is refused while a snap-back or zoom animation runs.
                    if (mAnim != null && mAnim?.isRunning == true) {
                        return false
                    }
                    if (count == 1){
                        mIsScrollEnable = true
                        mFirstPointerDownPoint.set(event.getX(0), event.getY(0))
                        // Touching the image stops a fling in progress.
                        if (!mScroller.isFinished){
                            mScroller.forceFinished(true)
                        }
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // The pivot is the midpoint of the two down positions, converted to drawable
                    // coordinates. Panning stops for the rest of the gesture.
                    if (count == 2) {
                        mIsScrollEnable = false
                        mSecondPointerDownPoint[event.getX(1)] = event.getY(1)
                        setMapScaleCenter(
                            (mFirstPointerDownPoint.x + mSecondPointerDownPoint.x) / 2.0f,
                            (mFirstPointerDownPoint.y + mSecondPointerDownPoint.y) / 2.0f
                        )
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Posted so that it runs after this same UP has gone to the GestureDetector
                    // below, by which time any fling has already started the scroller.
                    post { this.resizeAfterFling() }
                }
            }
            // Events with three or more pointers go to the default ImageView handling.
            if (count == 1) {
                return mGestureDetector.onTouchEvent(event)
            } else if (count == 2) {
                return mScaleGestureDetector.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    override fun setScaleType(scaleType: ScaleType?) {
        super.setScaleType(ScaleType.MATRIX)
    }

    open fun setupDrawableRects(drawable: Drawable) {
        // Runs only once the view is measured and after resetRects has cleared the drawable rect,
        // so each measure or new drawable rebuilds the fit.
        if (!(measuredWidth == 0 && measuredHeight == 0) && mDrawableRect.isEmpty) {
            mImageViewRect.set(
                0.0f, 0.0f, measuredWidth.toFloat(),
                measuredHeight.toFloat()
            )
            mDrawableRect.set(
                0.0f, 0.0f, drawable.intrinsicWidth.toFloat(),
                drawable.intrinsicHeight.toFloat()
            )
            val widthScale = mImageViewRect.width() / mDrawableRect.width()
            val heightScale = mImageViewRect.height() / mDrawableRect.height()
            mBaseScale = Math.min(widthScale, heightScale)
            mBaseWidth = (mBaseScale == widthScale)
            resetBaseMatrix()
            setScaleMatrix(mMatrix)
        }
    }

    fun resetRects() {
        mImageViewRect.setEmpty()
        mDrawableRect.setEmpty()
    }

    override fun setImageMatrix(matrix: Matrix?) {
        super.setImageMatrix(matrix)
    }

    /**
     * Each measure resets the rects and the matrix to the base fit, so any zoom or pan is lost.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        resetRects()
        drawable?.let { setupDrawableRects(it) }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        resetRects()
        drawable?.let { setupDrawableRects(it) }
    }

    /**
     * onDown returns true so that the detector goes on to deliver scroll, fling and tap events.
     */
    open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // At fit scale, a double tap zooms in by 1.5 about the tap point, capped at the
            // maximum, so a maximum of 2 gives 2. At any other scale it animates back to the
            // default placement.
            if (mScaleSize == 1.0f) {
                if (mScaleSize >= mMaxScaleSize) {
                    return false
                }
                setMapScaleCenter(e.x, e.y)
                autoScaleToSize(min((mScaleSize + 1.5f).toDouble(), mMaxScaleSize.toDouble()).toFloat())
            } else {
                resizeImageView(null, true)
            }
            return super.onDoubleTap(e)
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (mIsScrollEnable &&
                (mScrollEnableWhenNotScale || mScaleSize != 1.0f)
            ) {
                val matrix = mMatrix
                // Scroll distances are the previous position minus the current one, so they are
                // negated to make the content follow the finger.
                matrix.postTranslate(-distanceX, -distanceY)
                setScaleMatrix(matrix)
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onFling(
            e1: MotionEvent?, e2: MotionEvent, velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (mIsScrollEnable &&
                (mScrollEnableWhenNotScale || mScaleSize != 1.0f)
            ) {
                // A fling is only handled when the virtual rectangle overhangs the view on all
                // four sides.
                if (mMapImageViewRect.width() >= mImageViewRect.width() &&
                    mMapImageViewRect.left < mImageViewRect.left &&
                    mMapImageViewRect.top < mImageViewRect.top &&
                    mMapImageViewRect.right > mImageViewRect.right &&
                    mMapImageViewRect.bottom > mImageViewRect.bottom
                ) {
                    // If a drawable edge has been dragged in by more than a fifth of the view, it
                    // snaps back instead of flinging. For a 1000-wide view that threshold is 200.
                    val minX = formatValue(mImageViewRect.width() / 5.0f).toInt()
                    val minY = formatValue(mImageViewRect.height() / 5.0f).toInt()
                    if (mMapDrawableRect.top > minY ||
                        mMapDrawableRect.bottom < mImageViewRect.bottom - minY
                    ) {
                        resizeImageView()
                        return super.onFling(e1, e2, velocityX, velocityY)
                    }

                    if (mMapDrawableRect.left > minX ||
                        mMapDrawableRect.right < mImageViewRect.right - minX
                    ) {
                        resizeImageView()
                        return super.onFling(e1, e2, velocityX, velocityY)
                    }
                    // Scroller coordinates are the virtual rectangle's left and top. The maximum x
                    // puts the drawable's left edge at 0, and the minimum x puts the right edge at
                    // the view's right for a wide drawable. minX and minY allow overscroll.
                    mStartFlingPoint.set(
                        mMapImageViewRect.left.toInt(),
                        mMapImageViewRect.top.toInt()
                    )
                    val offsetY: Float = if (mMapDrawableRect.height() < mImageViewRect.height()) {
                        (mImageViewRect.height() - mMapDrawableRect.height()) / 2
                    } else {
                        (mMapImageViewRect.height() - mMapDrawableRect.height()) / 2
                    }
                    val offsetX: Float = if (mMapDrawableRect.width() < mImageViewRect.width()) {
                        (mImageViewRect.width() - mMapDrawableRect.width()) / 2
                    } else {
                        (mMapImageViewRect.width() - mMapDrawableRect.width()) / 2
                    }
                    mScroller.fling(
                        mStartFlingPoint.x, mStartFlingPoint.y, velocityX.toInt(),
                        velocityY.toInt(),
                        (mImageViewRect.width() - mMapImageViewRect.width() + offsetX).toInt(),
                        (-(mMapImageViewRect.width() - mMapDrawableRect.width()) / 2.0f).toInt(),
                        (mImageViewRect.height() - mMapImageViewRect.height() + offsetY).toInt(),
                        (-(mMapImageViewRect.height() - mMapDrawableRect.height()) / 2.0f).toInt(),
                        minX, minY
                    )
                    postInvalidate()
                    return super.onFling(e1, e2, velocityX, velocityY)
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (mIsScrollEnable) {
                mImageStatusListener
            }
            return super.onSingleTapConfirmed(e)
        }
    }

    /**
     * Passes currentSpan from each scale phase to ScaleController.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            val span = detector.currentSpan
            mScaleController.onScaleBegin4(span)
            return super.onScaleBegin(detector)
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val span = detector.currentSpan
            mScaleController.onScale4(span)
            return super.onScale(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            val span = detector.currentSpan
            mScaleController.onScaleEnd2(span)
        }
    }

    /**
     * Linearly interpolates each edge and rounds the result to one decimal. A null endpoint yields
     * an empty rectangle.
     */
    inner class RectFEvaluator : TypeEvaluator<RectF?> {
        override fun evaluate(fraction: Float, startValue: RectF?, endValue: RectF?): RectF? {
            if (startValue == null || endValue == null) {
                mMeasureRect.set(0.0f, 0.0f, 0.0f, 0.0f)
            } else {
                mMeasureRect.set(
                    startValue.left + (endValue.left - startValue.left) * fraction,
                    startValue.top + (endValue.top - startValue.top) * fraction,
                    startValue.right + (endValue.right - startValue.right) * fraction,
                    startValue.bottom + (endValue.bottom - startValue.bottom) * fraction
                )
                formatRectF(mMeasureRect)
            }
            return mMeasureRect
        }
    }

    /**
     * Adapts an optional lambda to AnimationCallback and invokes it only when the animation
     * finishes.
     */
    private class AutoScaleCallback(private val callback: (() -> Unit)?) : AnimationCallback {
        override fun onStart() {
        }

        override fun onFinish() {
            callback?.invoke()
        }
    }
}
