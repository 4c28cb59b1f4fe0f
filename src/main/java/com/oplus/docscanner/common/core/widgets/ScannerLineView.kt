/*
 * Draws a scan line that sweeps down a scan area again and again, fading in near the top and out
 * near the bottom. The host sets the area with setScanBounds and then toggles scanning. Turning it
 * on scales the line drawable to the area width and starts an endless linear ValueAnimator from
 * the area top to its bottom. On each frame updateLinePosition moves the drawable and sets its
 * alpha, and onDraw paints it only while the view is visible and scanning. Hiding or detaching the
 * view cancels the animator; showing it again restarts it if scanning is still on.
 */
package com.oplus.docscanner.common.core.widgets

import resources.DrawableResources
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat

class ScannerLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var lineDrawable: Drawable? = null
    private var visible = false
    /**
     * Turning scanning on reads scanBounds, so setScanBounds must be called first; with an empty
     * area the scale is 0 and the line has zero size.
     */
    var scanning = false
        set(value) {
            if (field != value) {
                field = value
                if (!value) {  // 停止扫描，取消动画
                    cancelAnimator()
                } else {  // 开始扫描，启动扫描动画
                    needsReset = false
                    // Scales the drawable evenly so it spans the scan width: a 500x20 drawable
                    // over a 1000-pixel-wide area gets scale 2 and line bounds of 1000x40.
                    val scale = 1f * scanBounds.width() / intrinsicBounds.width()
                    lineBounds.set(0, 0, (intrinsicBounds.width() * scale).toInt(), (intrinsicBounds.height() * scale).toInt())
                    // A new animator is made and stored on every start. Each sweep takes 2000 ms
                    // and then restarts from the top with no end, so only a cancel stops it.
                    val animator = ValueAnimator.ofInt(scanBounds.top, scanBounds.bottom).also {
                        this.animator = it
                        it.duration = 2000
                        it.interpolator = LinearInterpolator()
                        it.repeatCount = ValueAnimator.INFINITE
                        it.repeatMode = ValueAnimator.RESTART
                        it.addUpdateListener { valueAnimator -> updateLinePosition(this@ScannerLineView, valueAnimator) }
                        it.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationCancel(animation: Animator) {
                                onAnimationReset()
                                onAnimationFinished()
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                onAnimationReset()
                                onAnimationFinished()
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                                onAnimationReset()
                            }

                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                // Forces the view visible so the visible check in onDraw can pass.
                                visibility = VISIBLE
                            }
                        })
                    }
                    animator.start()
                }
            }
        }
    private var animator: ValueAnimator? = null
    private var needsReset = false
    private var lineAlpha = 0f
    private var scanBounds = Rect()
    private val lineBounds = Rect()
    private val intrinsicBounds = Rect()

    init {
        loadDrawable(context)
    }

    /**
     * Only a running animator is cancelled; the reference is kept so onVisibilityChanged can start
     * it again.
     */
    private fun cancelAnimator() {
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    private fun loadDrawable(context: Context) {
        visible = false
        scanBounds = Rect()
        lineDrawable = ContextCompat.getDrawable(context, DrawableResources.scanLine)
        lineDrawable?.let {
            intrinsicBounds.set(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }
    }

    @Suppress(names = ["KotlinConstantConditions"])
    fun setScanBounds(width: Int, height: Int, l: Int, r: Int, t: Int, b: Int) {
        scanBounds.also {
            it.left = l
            it.top = t
            it.right = width - r
            it.bottom = height - b
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (visible && scanning) {
            lineDrawable?.also {
                it.alpha = (255 * lineAlpha).toInt()
                it.draw(canvas)
            }
        }
    }

    private fun onAnimationReset() {
    }

    private fun onAnimationFinished() {
    }

    /**
     * Takes each spec's size whatever its mode, so wrap_content still fills the space the parent
     * offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    /**
     * Hiding the view cancels the sweep; becoming visible restarts the stored animator from the
     * top, but only while scanning is on.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        visible = visibility == VISIBLE
        if (visibility != VISIBLE) {
            cancelAnimator()
        } else if (scanning) {
            animator?.start()
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onDetachedFromWindow() {
        cancelAnimator()
        super.onDetachedFromWindow()
    }

    fun setOnAnimListener(listener: OnAnimListener?) {}

    interface OnAnimListener;

    companion object {
        /**
         * fraction is the line's progress through the area; alpha rises over the first 20% and
         * falls over the last 20%. For top 100 and bottom 600, value 150 gives fraction 0.1 and
         * alpha 0.5 (drawn as 127), and value 575 gives 0.95 and alpha 0.25.
         */
        private fun updateLinePosition(view: ScannerLineView, animation: ValueAnimator) {
            val animatedValue = animation.animatedValue as Int
            val variance = (animatedValue - view.scanBounds.top).toFloat()
            val fraction = variance * 1.0f / view.scanBounds.height()
            val alphaFactor: Float = if (fraction > 0 && fraction < 0.2f) {
                fraction / 0.2f
            } else if (fraction > 0.8f && fraction < 1.0f) {
                (1.0f - fraction) / 0.2f
            } else {
                1.0f
            }
            view.lineAlpha = alphaFactor
            // Puts the line's bottom edge at the animated value, aligned with the area's left
            // edge; only the area is then redrawn.
            view.lineBounds.offsetTo(view.scanBounds.left, animatedValue)
            view.lineBounds.offset(0, -view.lineBounds.height())
            view.lineDrawable?.bounds = view.lineBounds
            view.postInvalidate(view.scanBounds.left, view.scanBounds.top, view.scanBounds.right, view.scanBounds.bottom)
        }
    }
}
