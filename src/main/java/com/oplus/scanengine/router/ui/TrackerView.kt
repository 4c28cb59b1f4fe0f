/*
 * Draws an animated tracking frame as four corner brackets around a Rect passed to showCropRect,
 * which decides whether to show, hide or move the frame. Showing stores the rect and computes its
 * corners in animToView. It then runs an AnimatorSet that fades the paint in while an offset pulls
 * the corners in and back out, and a looping breathing animation follows. Each offset change goes
 * through measurePointsToDraw, which pushes the corners outward, rotates them about the center and
 * invalidates. onDraw then cuts the brackets out of that outline. While mDisplayAnim runs, new
 * rects are ignored.
 */
package com.oplus.scanengine.router.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import com.oplus.scanengine.router.ResourceIds
import kotlin.math.cos
import kotlin.math.sin

class TrackerView(context: Context?) : View(context) {

    companion object {
        /**
         * Easing curves shared by the animators: PATH_1 drives the offset, PATH_2 the fade-in and
         * PATH_3 the fade-out.
         */
        private val PATH_1 = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        private val PATH_2 = PathInterpolator(0.3f, 0f, 1f, 1f)
        private val PATH_3 = PathInterpolator(0.54f, 0.03f, 0.67f, 1f)

        /**
         * Durations in milliseconds.
         */
        private const val TIME_500 = 500L
        private const val TIME_250 = 250L
        private const val TIME_150 = 150L

        /**
         * A null rect leaves the view unchanged; otherwise it replaces mRect and recomputes the
         * corner points, which also repaints.
         */
        private fun filledDataToRect(mRect: Rect?, view: TrackerView) {
            mRect?.let {
                view.mRect = it
                view.animToView()
            }
        }
    }

    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mPath: Path = Path()
    private var mRect: Rect = Rect()

    private val mDrawPath: Path = Path()
    /**
     * Unrotated outline after the offset is applied; onDraw takes its side lengths from it.
     */
    private var mDrawRect = Rect()
    private var mTagCenterPoint = PointF()
    /**
     * Pivot for the rotation in measurePointsToDraw; animToView sets it to the rect center.
     */
    private var mCurrentCenterPoint = PointF()
    private var mPathMeasure = PathMeasure()
    private var mIsEnableTracker = true

    /**
     * Corners are kept clockwise from top-left; the sign choices in measurePointsToDraw and the
     * distances in onDraw rely on this order.
     */
    private val mRectCorners = Array(4) { PointF() } //  0------1
    private val mBreathPoints = Array(4) { PointF() } //  3------2
    private val mRotatedPoints = Array(4) { PointF() }

    /**
     * mCornerLength is how far each bracket arm reaches from its corner; the three breath sizes
     * are offsets in pixels.
     */
    private var mCornerLength = 0f
    private var mMaxBreathSize = 0f
    private var mCenterBreathSize = 0f
    private var mBreathSize = 0f
    /**
     * Pixels by which every side is pushed outward from the rect.
     */
    private var mCurrentBreatheOffset = 0
    private var mRunningBreathAnimator: ValueAnimator? = null

    /**
     * Last non-null rect given to showCropRect; hiding does not clear it, so getTrackedRotatedRect
     * still returns it afterwards.
     */
    private var mTrackedRotatedRect: Rect? = null

    /**
     * Traced Rect, may Rotated
     */
    var mCurrentRotatedRect: Rect? = null

    /**
     * Rotation angle in radians, fed to cos and sin in measurePointsToDraw.
     */
    private var mCurrentRotateValue = 0.0
    /**
     * Non-null only while a show or hide set runs; showCropRect drops calls during that time.
     */
    var mDisplayAnim: AnimatorSet? = null

    init {
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.alpha
        mPaint.style = Paint.Style.STROKE

        // With a null context the sizes stay 0 and the paint keeps its defaults.
        context?.resources?.let {
            mCornerLength = it.getDimension(ResourceIds.dimen.dp_14)
            mMaxBreathSize = it.getDimension(ResourceIds.dimen.dp_20)
            mCenterBreathSize = it.getDimension(ResourceIds.dimen.dp_10)
            mBreathSize = it.getDimension(ResourceIds.dimen.dp_5)

            mPaint.color = it.getColor(ResourceIds.color.select_color)
            mPaint.strokeWidth = it.getDimension(ResourceIds.dimen.dp_2)
        }
    }


    /**
     * Example: if dp_20 resolves to 40 px, the offset falls from 40 to 0 over the first 500 ms,
     * then rises to the dp_10 size over the next 500 ms, while alpha goes from 0 to 255 in the
     * first 250 ms. Hiding only fades alpha from 255 to 0 in 150 ms.
     */
    private fun animDisplayAnim(display: Boolean) {
        // Float offsets from the show animators are truncated to Int.
        val onOffsetUpdate = { value: Float ->
            mCurrentBreatheOffset = value.toInt()
            measurePointsToDraw()
        }
        val onAlphaUpdate = { value: Int ->
            mPaint.alpha = value
            postInvalidate()
        }
        val animSet = AnimatorSet()
        if (display) {
            val animator1 = createAnim(
                mMaxBreathSize, 0f,
                interpolator = PATH_1,
                TIME_500, 0, onOffsetUpdate
            )
            val animator2 = createAnim(
                0f, mCenterBreathSize,
                interpolator = PATH_1,
                TIME_500, TIME_500, onOffsetUpdate
            )
            val animator3 = createAnim(
                0, 255,
                interpolator = PATH_2,
                TIME_250, 0
            ) { onAlphaUpdate(it) }
            animSet.playTogether(animator1, animator2, animator3)
        } else {
            val animator = createAnim(
                255, 0,
                interpolator = PATH_3,
                TIME_150, 0
            ) { onAlphaUpdate(it) }
            animSet.playTogether(animator)
        }
        // After a show the breathing loop takes over; after a hide breathing stops and
        // mCurrentRotatedRect is cleared, so the next non-null rect shows the frame again.
        animSet.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (display) {
                    startBreatheAnim()
                } else {
                    stopBreatheAnim()
                    mCurrentRotatedRect = null
                }

                // Clearing this lets showCropRect act again.
                mDisplayAnim = null
            }
        })
        animSet.start()
        mDisplayAnim = animSet
    }


    /**
     * Corners are rebuilt from the center plus or minus half the size; with an odd width the Int
     * center shifts them half a pixel, e.g. left 0 and right 5 give x -0.5 and 4.5.
     */
    private fun animToView() {
        val cX = mRect.centerX().toFloat()
        val cY = mRect.centerY().toFloat()
        mTagCenterPoint.set(cX, cY)

        val width = mRect.width().toFloat()
        val height = mRect.height().toFloat()
        mRectCorners[0].set(cX - width / 2, cY - height / 2)
        mRectCorners[1].set(cX + width / 2, cY - height / 2)
        mRectCorners[2].set(cX + width / 2, cY + height / 2)
        mRectCorners[3].set(cX - width / 2, cY + height / 2)

        // Breath points start at the plain corners, so offsets never accumulate into them.
        mRectCorners.forEachIndexed { index, pointF ->
            mBreathPoints[index].set(pointF)
        }
        mCurrentCenterPoint.set(mTagCenterPoint)
        measurePointsToDraw()
    }


    /**
     * Builds a float or int animator from matching start and end types; mixed or other Number
     * types give null. The update cast back to T relies on that match.
     */
    private fun <T : Number> createAnim(
        start: T, end: T,
        interpolator: Interpolator,
        duration: Long,
        delay: Long,
        onUpdate: (T) -> Unit = {}
    ): ValueAnimator? {
        var valueAnimator: ValueAnimator?
        when {
            start is Float && end is Float -> {
                valueAnimator = ValueAnimator.ofFloat(start.toFloat(), end.toFloat())
            }
            start is Int && end is Int -> {
                valueAnimator = ValueAnimator.ofInt(start.toInt(), end.toInt())
            }
            else -> return null
        }
        valueAnimator?.apply {
            this.interpolator = interpolator
            this.duration = duration
            startDelay = delay
            addUpdateListener {
                onUpdate(it.animatedValue as T)
            }
            return this
        }
        return null
    }

    /**
     * 1. calculate breath scope points
     * 2. rotate created BreathRect to display screen
     */
    private fun measurePointsToDraw() {
        val cx = mCurrentCenterPoint.x
        val cy = mCurrentCenterPoint.y

        // Left corners (0, 3) move left and top corners (0, 1) move up, the others right and down,
        // so the outline grows on every side; e.g. offset 10 turns (100,100)-(200,160) into
        // (90,90)-(210,170).
        var i = 0
        mBreathPoints.forEach {
            val px =
                if (i == 0 || i == 3) {
                    it.x - mCurrentBreatheOffset
                } else {
                    it.x + mCurrentBreatheOffset
                }

            val py =
                if (i == 0 || i == 1) {
                    it.y - mCurrentBreatheOffset
                } else {
                    it.y + mCurrentBreatheOffset
                }

            // The top-left and bottom-right corners alone define mDrawRect.
            when (i) {
                0 -> {
                    mDrawRect.left = px.toInt()
                    mDrawRect.top = py.toInt()
                }
                2 -> {
                    mDrawRect.right = px.toInt()
                    mDrawRect.bottom = py.toInt()
                }
            }

            // 2D rotation about (cx, cy); at angle 0 the rotated point equals (px, py).
            mRotatedPoints[i].x = (cx + (px - cx) * cos(mCurrentRotateValue) - (py - cy) * sin(mCurrentRotateValue)).toFloat()
            mRotatedPoints[i].y = (cy + (px - cx) * sin(mCurrentRotateValue) + (py - cy) * cos(mCurrentRotateValue)).toFloat()

            i++
        }
        postInvalidate()
    }

    private fun startBreatheAnim() {
        // Cancelling first keeps at most one breathing animator, so the null check below always
        // passes.
        stopBreatheAnim()
        if (null == mRunningBreathAnimator) {
            // The offset swings between the dp_10 and dp_5 sizes, 500 ms each way, until
            // cancelled.
            val animator = ValueAnimator.ofInt(mCenterBreathSize.toInt(), mBreathSize.toInt()).apply {
                duration = TIME_500
                repeatCount = ValueAnimator.INFINITE
                interpolator = PATH_1
                repeatMode = ValueAnimator.REVERSE
                addUpdateListener {
                    mCurrentBreatheOffset = it.animatedValue as Int
                    measurePointsToDraw()
                }
                start()
            }
            mRunningBreathAnimator = animator
        }
    }

    private fun stopBreatheAnim() {
        mRunningBreathAnimator?.let {
            it.cancel()
            mRunningBreathAnimator = null
        }
    }

    fun getTrackedRotatedRect(): Rect? {
        return mTrackedRotatedRect
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The outline goes 0, 1, 2, 3, 0 and on to 1 again so that the segment around corner 0 can
        // run past it along the top edge.
        mPath.reset()
        mPath.moveTo(mRotatedPoints[0].x, mRotatedPoints[0].y)
        mPath.lineTo(mRotatedPoints[1].x, mRotatedPoints[1].y)
        mPath.lineTo(mRotatedPoints[2].x, mRotatedPoints[2].y)
        mPath.lineTo(mRotatedPoints[3].x, mRotatedPoints[3].y)
        mPath.lineTo(mRotatedPoints[0].x, mRotatedPoints[0].y)
        mPath.lineTo(mRotatedPoints[1].x, mRotatedPoints[1].y)
        val width = mDrawRect.width().toFloat()
        val height = mDrawRect.height().toFloat()
        // Corner distances: i=0 gives width (corner 1), i=1 width+height (corner 2), i=2
        // 2·width+height (corner 3), i=3 2·width+2·height (corner 0); width 100 and height 60 give
        // 100, 160, 260, 320. Each segment spans mCornerLength on both sides, forming an L-shaped
        // bracket.
        for (i in 0..3) {
            mDrawPath.reset()
            mPathMeasure.apply {
                setPath(mPath, false)

                // distance along the closed outline to the corner after point 0
                val index = i / 2
                val pos = (index + 1) * width + (index + if (i % 2 == 1) {
                    1
                } else 0) * height
                getSegment(
                    pos - mCornerLength, pos + mCornerLength,
                    mDrawPath, true
                )
            }
            canvas.drawPath(mDrawPath, mPaint)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Acts only while a rect is shown; breathing restarts from the dp_10 offset.
        mCurrentRotatedRect?.let {
            if (visibility == View.VISIBLE) {
                startBreatheAnim()
            } else {
                stopBreatheAnim()
            }
        }
    }

    fun setTrackerEnable(trackerEnable: Boolean) {
        if (mIsEnableTracker != trackerEnable) {
            // The hide runs before the flag is cleared because showCropRect ignores calls once
            // disabled; it is dropped if a show or hide set is running.
            if (!trackerEnable) {
                showCropRect(null)
            }
            mIsEnableTracker = trackerEnable
        }
    }

    fun showCropRect(rect: Rect?) {
        if (mIsEnableTracker) {
            mDisplayAnim?.let {
                if (it.isRunning) {
                    return //ignore
                }
            }

            // A new rect while nothing is shown is stored and animated in.
            if (rect != null && mCurrentRotatedRect == null) {
                mCurrentRotatedRect = rect
                mTrackedRotatedRect = rect
                filledDataToRect(rect, this)
                animDisplayAnim(true)
            } else if (rect == null && mCurrentRotatedRect != null) {
                animDisplayAnim(false)
            } else if (rect != null || mCurrentRotatedRect != null) {
                mTrackedRotatedRect = rect
                filledDataToRect(rect, this)
            }
        }
    }


}
