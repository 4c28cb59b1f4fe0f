/*
 * Draws a dimming overlay with one QR icon per detected subject, pulses the icons, and reports
 * taps to a listener. setQrSubject turns subject centres into icon rectangles in subjectRects.
 * onDraw, the pulse loop and the tap handling all read that map. show and hide fade the overlay
 * and the view alpha in or out, and start or stop the pulse. A shared scale value, changed by the
 * pulse animators, sizes every icon at once. A tap on an icon sets isClicked, which stops the
 * pulse from looping until the next show.
 */
package com.oplus.scanner.ui.qr.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import app.qr.DrawableIds
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.utils.LogUtils2
import res.ids.DimenIds
import java.util.concurrent.ConcurrentHashMap

class QrSignView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        private const val TAG = "QrSignView"
        /**
         * These are cubic Bezier easing curves for the scale animators. The second curve has a
         * smaller first control point, so it starts more steeply.
         */
        private val easeInOutInterpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        private val sharpEaseInOutInterpolator = PathInterpolator(0.17f, 0f, 0.67f, 1f)
    }

    private val qrIconLazy: Drawable by lazy { context.resources.getDrawable(DrawableIds.qrSignIcon) }
    private val iconQr: Drawable
        get() = qrIconLazy

    private val iconSizeLazy: Int by lazy {
        context.resources.getDimensionPixelSize(DimenIds.qrSignIconSize)
    }
    private val iconSize: Int
        get() = iconSizeLazy

    /**
     * Maps each icon hit rectangle, in view coordinates, to its subject index. Rects with equal
     * coordinates collapse into one entry, and the later index wins.
     */
    private val subjectRects = ConcurrentHashMap<Rect, Int>()

    /**
     * scale runs between 0.8 and 1 during a pulse and applies to all icons. overlayAlpha runs from
     * 0 to 102.
     */
    private var scale: Float = 1.0f
    private var overlayAlpha: Int = 0
    private val iconBounds = Rect()

    private var animatorSet: AnimatorSet? = null
    private var displayAnimator: ValueAnimator? = null
    private var isClicked = false // 用户确认后不再重复显示

    var qrSignClickListener: SignClickListener? = null

    interface SignClickListener {
        fun onIconTap(qrIndex: Int)
        fun onBlankTap()
    }

    private val gestureDetector = GestureDetector(context, TapListener())

    /**
     * Listeners are removed before cancel because cancelling also ends the set. Otherwise the end
     * listener would schedule a restart.
     */
    private fun cancelAnimatorSet() {
        animatorSet?.run {
            removeAllListeners()
            if (isRunning) {
                cancel()
            }
        }
    }

    /**
     * Each update writes the shared scale and redraws. startDelay places the animator on the pulse
     * timeline.
     */
    private fun createScaleAnimator(
        scaleUp: Boolean,
        interpolator: Interpolator,
        duration: Long,
        startDelay: Long
    ): ValueAnimator {
        return (if (scaleUp) ValueAnimator.ofFloat(0.8f, 1f) else ValueAnimator.ofFloat(1f, 0.8f))
            .apply {
                this.duration = duration
                this.interpolator = interpolator
                this.startDelay = startDelay
                addUpdateListener { scale = it.animatedValue as Float; postInvalidate() }
            }
    }

    /**
     * One pulse runs as follows: shrink from 0 to 317 ms, grow from 317 to 634 ms, a sharper
     * shrink from 634 to 967 ms, then grow from 967 to 1317 ms.
     */
    private fun startPulseAnimation() {
        cancelAnimatorSet()
        animatorSet = AnimatorSet().apply {
            playTogether(
                createScaleAnimator(false, easeInOutInterpolator, 317L, 0L),
                createScaleAnimator(true, easeInOutInterpolator, 317L, 317L),
                createScaleAnimator(false, sharpEaseInOutInterpolator, 333L, 634L),
                createScaleAnimator(true, easeInOutInterpolator, 350L, 967L)
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // With more than one subject and no icon tapped, the same set restarts 1500 ms
                    // after it ends. Otherwise the child listeners are stripped, and scale stays
                    // at the 1 left by the last grow.
                    if (subjectRects.size > 1 && !isClicked) {
                        postDelayed({ animatorSet?.start() }, 1500)
                        return
                    }

                    animatorSet?.childAnimations?.forEach { childAnimator ->
                        childAnimator.removeAllListeners()
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * A running dim animation is cancelled first so that two never write overlayAlpha at once.
     * Showing restarts from 0 even if a hide was halfway done.
     */
    private fun setDisplay(show: Boolean) {
        displayAnimator?.run {
            if (isRunning) cancel()
        }

        displayAnimator = (if (show) {
            overlayAlpha = 0
            ValueAnimator.ofInt(0, 102)
        } else ValueAnimator.ofInt(102, 0)).apply {
            duration = 300
            interpolator = LinearInterpolator()
            addUpdateListener {
                overlayAlpha = it.animatedValue as Int
                postInvalidate()
            }
            start()
        }

        (if (show) {
            ValueAnimator.ofFloat(0f, 1f)
        } else {
            ValueAnimator.ofFloat(1f, 0f)
        }).apply {
            interpolator = LinearInterpolator()
            duration = 100
            addUpdateListener { alpha = it.animatedValue as Float }
            start()
        }
    }

    fun hide() {
        setDisplay(false)
        // The pulse only starts or stops while the view is attached. isClicked is cleared after
        // show so that a new set of subjects can loop again.
        if (isAttachedToWindow) {
            cancelAnimatorSet()
        }
    }

    fun show() {
        setDisplay(true)
        if (isAttachedToWindow) {
            startPulseAnimation()
        }
        isClicked = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This keeps the system's forced dark mode from recolouring the overlay and the icons.
        setForceDarkAllowed(false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimatorSet()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // overlayAlpha fills the alpha byte of black. For example, 102 gives 0x66000000, which is
        // about 40 percent black.
        canvas.drawColor(overlayAlpha shl 24)
        subjectRects.forEach { (rect, _) ->
            iconQr.apply {
                // The same Drawable is reused for every icon, so its bounds are reset before each
                // draw. For example, a 64x64 rect at scale 0.8 becomes 51x51 (51.2 truncated),
                // centred on the rect's centre.
                val newWidth = (rect.width() * scale).toInt()
                val newHeight = (rect.height() * scale).toInt()
                iconBounds.set(
                    rect.centerX(), rect.centerY(),
                    rect.centerX(), rect.centerY()
                )
                iconBounds.inset(-newWidth / 2, -newHeight / 2)
                bounds = iconBounds
            }.draw(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event falls back to super; otherwise the gesture detector's result decides
        // whether the view keeps the gesture.
        return event?.run {
            gestureDetector.onTouchEvent(this)
        } ?: super.onTouchEvent(null)
    }

    /**
     * The old rects are cleared first, so an empty list removes every icon. For example, a centre
     * of (200, 300) with zoomRatio 1.5 and iconSize 64 gives the rect (268, 418)-(332, 482).
     */
    fun setQrSubject(subjectInfoList: List<SubjectInfo>) {
        subjectRects.clear()
        for (subjectInfo in subjectInfoList) {
            val iconRect = Rect(
                (subjectInfo.subjectRect.centerX() * PreviewObservable.zoomRatio).toInt(),
                (subjectInfo.subjectRect.centerY() * PreviewObservable.zoomRatio).toInt(),
                (subjectInfo.subjectRect.centerX() * PreviewObservable.zoomRatio).toInt(),
                (subjectInfo.subjectRect.centerY() * PreviewObservable.zoomRatio).toInt()
            ).apply {
                inset(-iconSize / 2, -iconSize / 2)
            }
            subjectRects[iconRect] = subjectInfo.subjectIndex
        }
        postInvalidate()
    }

    private inner class TapListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning false for a down outside every icon makes the view decline that gesture, so
         * the rest of that touch goes to the views beneath.
         */
        override fun onDown(e: MotionEvent): Boolean {
            val x = e.x.toInt()
            val y = e.y.toInt()
            LogUtils2.logDebug(TAG, "on down($x,$y)")
            for (rect in subjectRects) {
                if (rect.key.contains(x, y)) {
                    LogUtils2.logDebug(TAG, "on down icon")
                    return true
                }
            }
            return false
        }

        /**
         * Map iteration order decides which of two overlapping icons is reported. A hit sets
         * isClicked, so the pulse does not restart when it next ends.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val x = e.x.toInt()
            val y = e.y.toInt()
            for ((iconRect, index) in subjectRects) {
                if (iconRect.contains(x, y)) {
                    qrSignClickListener?.onIconTap(index)
                    isClicked = true
                    return true
                }
            }
            qrSignClickListener?.onBlankTap()
            return true
        }

    }
}
