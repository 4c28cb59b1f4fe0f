/*
 * Draws a document outline as a closed, round-cornered four-corner shape from eight ints holding
 * x,y pairs, and animates the changes between shapes. setPointArray is the only entry: it sets
 * targetPoints, then fades the outline in, moves its corners, or fades it out. The animators write
 * displayPoints and alpha, and updatePath rebuilds the path from displayPoints before a redraw.
 * currentPoints holds the last settled shape, and an all-zero array counts as no shape.
 */
package com.oplus.scanner.ui.document.mainpage.widget

import android.animation.Animator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import resources.Colors
import resources.Dimens

/**
 * @usage 文档矫正的边缘绘制动画
 */
@Suppress("DEPRECATION")
class DocumentDetectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object

    private val path by lazy { Path() }
    private val paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = context.resources.getDimension(Dimens.detectStrokeWidth)
            color = context.getColor(Colors.detectStroke)
            pathEffect = CornerPathEffect(context.resources.getDimension(Dimens.detectCornerRadius))
            isForceDarkAllowed = false
        }
    }
    /**
     * Corners in order x0,y0,x1,y1,x2,y2,x3,y3.
     */
    private val currentPoints = IntArray(8)
    private val targetPoints = IntArray(8)
    private val displayPoints = IntArray(8) // 用于 updatePath 的中间变量，避免频繁申请 IntArray

    private var animator: ValueAnimator? = null

    /**
     * Non-null points must hold at least eight values, and only the first eight are read; null
     * clears the outline.
     */
    fun setPointArray(points: IntArray?) {
        // 1. 动画中直接忽略坐标更新
        if (isAnimating) return

        // 更新目标坐标
        if (points == null) {
            // Nothing is shown, so there is nothing to fade out.
            if (targetPoints.isAllZero()) return
            targetPoints.clearArray()
        } else {
            targetPoints.copyArray(points)
        }

        // 取消可能存在的旧动画
        cancelAnimator()

        // 状态流转
        when {
            // No shape yet, so the new shape appears at once and only its alpha animates.
            currentPoints.isAllZero() -> {
                animateAlpha(fadeIn = true)
                displayPoints.copyArray(targetPoints) // 立即同步最初形状
                currentPoints.copyArray(targetPoints)
            }

            !currentPoints.isAllZero() && !targetPoints.isAllZero() -> {
                animatePoints()
            }

            // currentPoints is cleared now, but displayPoints keeps the old shape, so the fade-out
            // still draws it.
            targetPoints.isAllZero() -> {
                animateAlpha(fadeIn = false)
                currentPoints.clearArray()
            }
        }
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    private fun IntArray.clearArray() {
        for (i in indices) {
            this[i] = 0
        }
    }

    private fun IntArray.copyArray(other: IntArray) {
        System.arraycopy(other, 0, this, 0, 8)
    }

    /**
     * This is false once cancelAnimator has nulled the animator, so the next update goes through.
     */
    private val isAnimating: Boolean
        get() = animator?.isRunning == true

    /**
     * A real shape with every coordinate at zero is treated the same as no shape.
     */
    private fun IntArray.isAllZero(): Boolean {
        for (i in this) {
            if (i != 0) return false
        }
        return true
    }

    private fun updatePath() {
        path.reset()
        val p = displayPoints
        if (p.size == 8) {
            path.moveTo(p[0].toFloat(), p[1].toFloat())
            path.lineTo(p[2].toFloat(), p[3].toFloat())
            path.lineTo(p[4].toFloat(), p[5].toFloat())
            path.lineTo(p[6].toFloat(), p[7].toFloat())
            path.close()
        }
        postInvalidate()
    }

    private inner class IntArrayEvaluator : TypeEvaluator<IntArray> {
        override fun evaluate(
            fraction: Float,
            startValue: IntArray,
            endValue: IntArray
        ): IntArray {
            // 直接将插值计算结果存入 displayPoints，不额外创建对象
            for (i in 0 until 8) {
                // Linear blend per coordinate: start 100, end 200, fraction 0.25 gives 125; toInt
                // truncates toward zero.
                displayPoints[i] = (startValue[i] + (endValue[i] - startValue[i]) * fraction).toInt()
            }
            // The same shared array is returned every frame, so updatePath can read displayPoints
            // directly.
            return displayPoints
        }
    }

    /**
     * Alpha runs from 0 to 255 or back over 250 ms, and the path is rebuilt each frame.
     */
    private fun animateAlpha(fadeIn: Boolean) {
        animator = if (fadeIn) {
            ValueAnimator.ofInt(0, 255)
        } else {
            ValueAnimator.ofInt(255, 0)
        }.apply {
            duration = 250
            interpolator = LinearInterpolator() // 使用线性插值
            addUpdateListener {
                paint.alpha = it.animatedValue as Int
                updatePath()
            }
            start()
        }
    }

    private fun animatePoints() {
        // The evaluator reads currentPoints and targetPoints live; setPointArray skips updates
        // while this runs, so both arrays stay fixed.
        animator = ValueAnimator.ofObject(
            IntArrayEvaluator(), currentPoints, targetPoints
        ).apply {
            duration = 250
            interpolator = LinearInterpolator()
            addUpdateListener {
                // Restores full opacity in case an earlier fade left alpha lower.
                paint.alpha = 255
                updatePath()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // 动画播放完毕，将目标值固化到当前值
                    currentPoints.copyArray(targetPoints)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    fun setRadius(radius: Float) {
        // The new corner radius shows on the next redraw.
        paint.pathEffect = CornerPathEffect(radius)
    }
}
