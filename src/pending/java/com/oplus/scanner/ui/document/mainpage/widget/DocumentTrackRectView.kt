/*
 * This view draws a stroked closed outline from eight integer coordinates and moves it from one
 * set of points to the next. setPointArray is the entry point: it stores incoming points in
 * targetPoints and then does one of three things. It snaps the outline into place, hands previous
 * and target values to the eight per-index c_2 objects, or schedules the outline to hide after 200
 * ms. Per-index callbacks write into currentPoints, and rebuildPath turns those into the path that
 * onDraw strokes. stopAll resets all buffers and hides the outline.
 */
package com.oplus.scanner.ui.document.mainpage.widget

import H.e_2
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.oplus.scanner.ui.document.rensalia.DocRectificationHelper
import i6.f_2
import k1.b_2
import k1.c_2
import k1.d_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DocumentTrackRectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
    }

    /**
     * Shared by rebuildPath, which rebuilds it, and onDraw, which only strokes it.
     */
    private val path by lazy { Path() }
    /**
     * Filled by DocRectificationHelper.rectifyWithBorder from currentPoints; each entry is read as
     * x at [0] and y at [1].
     */
    private val rectPoints = ArrayList<IntArray>()
    var clearJob: Job? = null
    private var animator: ValueAnimator? = null
    /**
     * One object per coordinate index 0 to 7, each built in initAnimations with a listener that
     * carries its own index.
     */
    private val animations = arrayOfNulls<c_2>(8)
    private val springConfigs = arrayOfNulls<d_2>(8)
    /**
     * Visibility is controlled through this paint's alpha, 0 or 255, rather than by emptying the
     * path.
     */
    private val paint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = context.resources.getDimension(f_2.e)
            color = context.getColor(i6.e_2.a)
            pathEffect = CornerPathEffect(
                context.resources.getDimension(p5.d_2.y)
            )
            isForceDarkAllowed = false
        }
    }
    /**
     * An all-zero buffer counts as "no outline": previousPoints is where the next move starts,
     * targetPoints is the latest request, and currentPoints is what gets drawn.
     */
    private val previousPoints: IntArray = IntArray(8)
    private val targetPoints: IntArray = IntArray(8)
    private val currentPoints: IntArray = IntArray(8)

    init {
        initAnimations()
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    private fun clearArray(arr: IntArray) {
        arr.forEachIndexed { index, _ -> arr[index] = 0 }
    }

    private fun copyArray(source: IntArray, target: IntArray) {
        System.arraycopy(source, 0, target, 0, 8)
    }

    private fun isInAnimation(): Boolean {
        val animatorRunning: Boolean = animator?.isRunning == true
        Log.i(
            "DocumentTrackRectView", "setPointArray isInAnim $animatorRunning ${
                hasRunningAnimation()
            }"
        )
        return animatorRunning || hasRunningAnimation()
    }

    private fun isAllZero(arr: IntArray): Boolean {
        return arr.all { it == 0 }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    private fun rebuildPath() {
        val points: IntArray = currentPoints
        path.reset()
        if (points.size == 8) {
            // Uses the current view width and height, so the result depends on layout having
            // happened.
            DocRectificationHelper.rectifyWithBorder(points, width, height, rectPoints)
            rectPoints.forEachIndexed { index, point ->
                if (index == 0) {
                    path.moveTo(point[0].toFloat(), point[1].toFloat())
                } else {
                    path.lineTo(point[0].toFloat(), point[1].toFloat())
                }
            }
            path.close()
        }
        // postInvalidate lets this run from callbacks off the UI thread and schedules onDraw.
        postInvalidate()
    }

    /**
     * Hiding keeps the geometry and only makes the stroke transparent; the path is still rebuilt.
     */
    private fun updateAlpha(visible: Boolean) {
        if (visible) {
            paint.alpha = 255
        } else {
            paint.alpha = 0
        }
        rebuildPath()
    }

    /**
     * For each index this passes its previousPoints value, then 0F, then its targetPoints value to
     * m, n and r, in that order.
     */
    private fun animateToTargets() {
        paint.alpha = 255
        if (previousPoints.size == animations.size && targetPoints.size == animations.size) {
            for (i in animations.indices) {
                animations[i]?.m(previousPoints[i].toFloat())
                animations[i]?.n(0F)
                animations[i]?.r(targetPoints[i].toFloat())
            }
        }
    }

    /**
     * isInAnimation uses this, so setPointArray only retargets while any of the eight h() calls
     * returns true.
     */
    fun hasRunningAnimation(): Boolean {
        for (i in animations.indices) {
            val animation = animations[i]
            if (animation?.h() == true) {
                return true
            }
        }
        return false
    }

    fun initAnimations() {
        for (i in animations.indices) {
            // Each index gets its own d_2 built with d(0F) and g(0.4F), kept in springConfigs.
            val spring = d_2().d(0F).g(0.4F)
            springConfigs[i] = spring
            animations[i] = c_2(e_2())
                .x(spring)

            animations[i]?.c(PointUpdateListener(i))
            animations[i]?.b(PointEndListener(i))
        }
    }

    fun setRadius(radius: Float) {
        paint.pathEffect = CornerPathEffect(radius)
    }

    private inner class PointUpdateListener(private val index: Int) : b_2.r_2 {
        override fun a(animation: b_2<*>, value: Float, velocity: Float) {
            onPointUpdate(index, animation, value)
        }
    }

    fun onPointUpdate(
        index: Int,
        couiDynamicAnimation: b_2<*>,
        value: Float
    ) {
        paint.alpha = 255
        // The guard drops any index past the eight-entry buffer.
        if (index < currentPoints.size) {
            currentPoints[index] = value.toInt()
        }
        if (index % 2 == 1) {//(x y)一组,y更新完就更新UI
            rebuildPath()
        }
    }

    private inner class PointEndListener(private val index: Int) : b_2.q_2 {
        override fun a(
            animation: b_2<*>,
            canceled: Boolean,
            value: Float,
            velocity: Float
        ) {
            // Only the callback for index 7 copies targetPoints into previousPoints, so the next
            // move starts from the last target. It also does this when canceled, since canceled is
            // not checked.
            if (index == animations.size - 1) {
                copyArray(targetPoints, previousPoints)
            }
        }
    }


    fun setPointArray(points: IntArray?) {
        // While running, non-null points only update the r targets and a null request is ignored.
        if (isInAnimation()) {
            Log.i("DocumentTrackRectView", "setPointArray isInAnim")
            if (points != null) {
                copyArray(points, targetPoints)
                if (previousPoints.size == animations.size && targetPoints.size == animations.size) {
                    for (i in animations.indices) {
                        animations[i]?.r(targetPoints[i].toFloat())
                    }
                }
            }
        } else {
            if (points == null) {
                // A repeated null with targets already zero returns early, so the hide delay is
                // not restarted.
                if (isAllZero(targetPoints)) {
                    return
                } else {
                    clearArray(targetPoints)
                }
            } else {
                copyArray(points, targetPoints)
            }

            cancelAnimator()

            // On first appearance there is no move: current and previous are both set straight to
            // the target.
            if (isAllZero(previousPoints)) {
                Log.i("DocumentTrackRectView", "setPointArray startAnim")
                updateAlpha(true)
                // Cancelling a pending hide stops it from blanking the new outline 200 ms later.
                clearJob?.cancel()
                copyArray(targetPoints, currentPoints)
                copyArray(targetPoints, previousPoints)
            } else if (!isAllZero(previousPoints) && !isAllZero(targetPoints)) {
                Log.i("DocumentTrackRectView", "setPointArray startMoveAnim")
                clearJob?.cancel()
                animateToTargets()
            } else if (isAllZero(targetPoints)) {
                Log.i("DocumentTrackRectView", "setPointArray clearPoint")
                clearJob?.cancel()
                clearJob = GlobalScope.launch(
                    Dispatchers.Main
                ) { //延迟后隐藏
                    delay(200)
                    updateAlpha(false)
                }
            }
        }
    }

    /**
     * Zeroing all three buffers makes the next setPointArray with points take the first-appearance
     * branch.
     */
    fun stopAll() {
        clearJob?.cancel()
        animator?.cancel()
        for (spring in animations) {
            spring?.d()
        }
        clearArray(targetPoints)
        clearArray(currentPoints)
        clearArray(previousPoints)
        updateAlpha(false)
    }
}
