/*
 * Draws a scan-line drawable that sweeps repeatedly from the top to the bottom of a configured
 * scan rectangle. setScanBounds must run before setScanning(true), because the line size and the
 * animator range are read from scanBounds at that moment. The animator's update listener moves and
 * fades the drawable and invalidates the scan area. onDraw paints it only while the view is
 * visible, scanning is on and appPreviewStick is false. Hiding or detaching cancels the animator,
 * and becoming visible or attached again restarts it while scanning is on.
 */
package com.oplus.scanner.common.core.widgets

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
import app.core2.ResourceIds
import com.oplus.scanner.common.utils.AnimationUtils2

class ScannerLineView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    private var animator: ValueAnimator? = null
    private var indicatorDrawable: Drawable? = null
    private var scanBounds = Rect()
    private var lineAlpha = 0.0f
    private var visible = false
    private var resetFrame = false
    private val drawableRect = Rect()
    private val lineRect = Rect()
    private var scanning = false

    @Volatile
    private var appPreviewStick = false

    /**
     * Only gates drawing in onDraw; the animator keeps running while this is true.
     */
    fun setAppPreviewStick(appPreviewStick: Boolean) {
        this.appPreviewStick = appPreviewStick
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        visible = visibility == VISIBLE
        if (!visible) {
            cancelAnimator()
        } else if (scanning) {
            // start() replays the sweep from scanBounds.top rather than resuming where it was
            // cancelled.
            animator?.start()
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (scanning && visible && animator?.isRunning == false) {
            animator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        cancelAnimator()
        super.onDetachedFromWindow()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the spec sizes whatever their mode, so wrap_content takes all the space the parent
        // offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (visible && scanning && !appPreviewStick) {
            indicatorDrawable?.let {
                it.alpha = ((255 * lineAlpha).toInt());
                it.draw(canvas);
            }
        }
    }

    fun setOnAnimListener(listener: OnAnimListener?) {
    }

    private fun cancelAnimator() {
        val current = animator
        if (current != null && current.isRunning) {
            current.cancel()
        }
    }

    interface OnAnimListener

    private fun initView(context: Context) {
        visible = false
        scanBounds = Rect()
        indicatorDrawable = ContextCompat.getDrawable(context, ResourceIds.scanLineDrawable)
        indicatorDrawable?.let {
            drawableRect.set(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }

    }

    fun setScanning(scanning: Boolean) {
        // Repeated calls with the same value return here, so turning scanning on twice does not
        // build a second animator.
        if (this.scanning == scanning) return
        this.scanning = scanning
        if (!scanning) {
            cancelAnimator()
            return
        }
        val scale: Float
        resetFrame = false
        // The line is scaled to the scan width, keeping its aspect ratio: a 100x20 drawable over a
        // 1000-pixel-wide area gives scale 10 and a 1000x200 line.
        scale = 1.0f * scanBounds.width() / drawableRect.width()
        lineRect.set(
            0, 0, (drawableRect.width() * scale).toInt(),
            (drawableRect.height() * scale).toInt()
        )
        animator = ValueAnimator.ofInt(
            scanBounds.top,
            scanBounds.bottom
        )
        animator?.let {
            if (!ValueAnimator.areAnimatorsEnabled()) {
                AnimationUtils2.setDurationScale(it)
            }
            it.setDuration(2000L);
            it.setInterpolator(LinearInterpolator());
            it.setRepeatCount(ValueAnimator.INFINITE);
            it.setRepeatMode(ValueAnimator.RESTART);
            it.addUpdateListener { animation: ValueAnimator ->
                val f: Float
                val value = animation.animatedValue as Int
                var sectionHeight = value - scanBounds.top
                // Fraction of the sweep covered: with top 100 and height 1000, value 200 gives f
                // 0.1 and alpha 0.5, value 1000 gives f 0.9 and alpha 0.5, and any f from 0.2 to
                // 0.8 stays fully opaque.
                f = sectionHeight * 1.0f / scanBounds.height()

                // fade in over the first 20% and fade out over the last 20% of the scan area
                lineAlpha =
                    if (f <= 0.0f || f >= 0.2f) if (f <= 0.8f || f >= 1.0f) 1.0f else (1.0f - f) / 0.2f else f / 0.2f
                lineRect.offsetTo(scanBounds.left, value)
                // Shifting up by the line height puts the line's bottom edge, not its top, on the
                // animated value.
                lineRect.offset(0, -lineRect.height())
                indicatorDrawable?.setBounds(lineRect)
                // Only the scan rectangle is invalidated, and the post form can be called from any
                // thread.
                postInvalidate(
                    scanBounds.left,
                    scanBounds.top,
                    scanBounds.right,
                    scanBounds.bottom
                )
            }
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    setVisibility(VISIBLE)
                }

                override fun onAnimationEnd(animation: Animator) {
                    onScanRepeat()
                    onScanEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                    onScanRepeat()
                    onScanEnd()
                }

                override fun onAnimationRepeat(animation: Animator) {
                    onScanRepeat()
                }
            })
            it.start()
        }
    }


    fun setScanBounds(
        last: Int,
        bottom: Int,
        left: Int,
        right: Int,
        top: Int,
        bottom1: Int
    ) {
        scanBounds.left = left
        scanBounds.top = top
        // right and bottom are insets taken from last and bottom, while left and top are used as
        // given: last 1080 with right 40 gives scanBounds.right 1040.
        scanBounds.right = last - right
        scanBounds.bottom = bottom - bottom1
    }

    private fun onScanRepeat() {

    }

    private fun onScanEnd() {

    }

    companion object {}

    /**
     * Placed after the property declarations, so drawableRect and the other fields are already
     * initialized when initView writes to them.
     */
    init {
        initView(context)
    }
}
