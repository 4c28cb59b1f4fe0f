/*
 * Draws a closed, rounded-corner stroke outline of a quadrilateral described by eight ints and
 * animates it between successive positions. setPointArray is the entry point: the first non-zero
 * set is shown at once, later sets spring each of the eight coordinates from previousPointArray
 * toward targetPointArray, and a null input hides the outline after 200 ms. Spring updates write
 * into pointArray, rebuild the path through DocRectificationHelper.buildRenderList and request a
 * redraw, while onDraw only strokes that path. Showing and hiding work through the paint alpha,
 * and reset2 cancels all pending work and zeroes every array.
 */
package com.oplus.docscanner.ui.document.mainpage.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import res.ColorResources
import res.DimenResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

class DocumentTrackRectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // 绘制区域对象
    private val path by lazy {
        Path()
    }

    // path要绘制的顶点坐标集合
    private val pathPoints = ArrayList<IntArray>()
    private var animator: ValueAnimator? = null

    /** 8个点的动画效果 */
    private val pointAnimations = arrayOfNulls<SpringAnimation>(8)

    /** 8个点的动画物理模型 */
    private val springForces = arrayOfNulls<SpringForce>(8)

    // 绘制区域的画笔
    private val paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = context.resources.getDimension(DimenResources.trackRectStrokeWidth)
            color = context.getColor(ColorResources.trackRectColor)
            pathEffect =
                CornerPathEffect(context.resources.getDimension(DimenResources.trackRectCornerRadius))
            setForceDarkAllowed(false)
        }
    }

    /**
     * Last settled position and the start value of each move animation; all zeros means nothing
     * has been shown yet, which makes the next input snap instead of animate.
     */
    private val previousPointArray = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    /**
     * Position the springs are heading to; it is zeroed by a null input and by reset2.
     */
    private val targetPointArray = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    // 当前pointArray保存的是动画实时计算出来的结果，显示的时候以该Path为依据。
    private val pointArray = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    var clearJob: Job? = null

    /**
     * True while the ValueAnimator or any of the eight springs is running; each read also writes a
     * log line.
     */
    private val isInAnimation: Boolean
        get() {
            val isInAnim = animator?.isRunning ?: false
            Log.i(TAG, "setPointArray isInAnim $isInAnim ${hasRunning()}")
            return isInAnim || hasRunning()
        }

    init {
        initAnimators()
    }

    class PointAnimationUpdateListener(
        private val index: Int, private val view: DocumentTrackRectView
    ) :
        DynamicAnimation.OnAnimationUpdateListener {

        override fun onAnimationUpdate(couiDynamicAnimation: DynamicAnimation<*>, value: Float, velocity: Float) {
            view.onPointAnimationUpdate(index, couiDynamicAnimation, value)
        }
    }

    /** 每个点的动画结束监听 */
    class PointAnimationEndListener(
        private val index: Int, private val view: DocumentTrackRectView
    ) :
        DynamicAnimation.OnAnimationEndListener {
        override fun onAnimationEnd(
            couiDynamicAnimation: DynamicAnimation<*>,
            canceled: Boolean,
            value: Float,
            velocity: Float
        ) {
            // Only the end of the spring at index 7 commits targetPointArray into
            // previousPointArray, whether it finished or was canceled, so the next move starts
            // from the committed target.
            if (index == view.pointAnimations.size - 1) {
                view.copyArray(view.targetPointArray, view.previousPointArray)
            }
        }
    }

    /**
     * 重置状态
     */
    fun reset2() {
        // Cancels the pending hide job and all animations before zeroing, so no late update or end
        // callback writes stale values back into the cleared arrays.
        clearJob?.cancel()
        animator?.apply {
            cancel()
        }
        pointAnimations.forEach {
            it?.cancel()
        }
        clearArray(targetPointArray)
        clearArray(pointArray)
        clearArray(previousPointArray)
        updateVisibility(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    /**
     * 为8个点创建弹簧动画，设置最终值和阻尼系数，并添加更新与结束监听。
     */
    fun initAnimators() {
        for (i in pointAnimations.indices) {
            // The final position of 0 is replaced by animateToFinalPosition on every move.
            springForces[i] = SpringForce().setFinalPosition(0f).setDampingRatio(0.4f) // 阻尼系数：1无反弹，小于1会回弹，这里设置0.4
            pointAnimations[i] = SpringAnimation(FloatValueHolder()).setSpring(springForces[i])
            pointAnimations[i]?.addUpdateListener(PointAnimationUpdateListener(i, this))
            pointAnimations[i]?.addEndListener(PointAnimationEndListener(i, this))
        }
    }

    /**
     * 重置路径位置信息，重新生成2D图形对象。将绘制内容加载到2D图形里
     */
    private fun reset() {
        // 初始化路径-后续绘图中在此路径上进行操作
        val points = pointArray
        path.reset()
        if (points.size == 8) {
            // Fills pathPoints from the eight ints and the current view size; each entry is read
            // as an x, y pair below.
            DocRectificationHelper.buildRenderList(points, width, height, pathPoints)

            pathPoints.forEachIndexed { index, intArray ->
                if (index == 0) {
                    //将画笔移到此位置
                    path.moveTo(intArray[0].toFloat(), intArray[1].toFloat())
                } else {
                    //从上一个点的位置绘制直线到此点
                    path.lineTo(intArray[0].toFloat(), intArray[1].toFloat())
                }
            }
            // 封闭一下
            path.close()
        }
        // postInvalidate lets this rebuild be requested from a non-UI thread as well.
        postInvalidate()
    }

    fun onPointAnimationUpdate(
        index: Int, couiDynamicAnimation: DynamicAnimation<*>, value: Float
    ) {
        // Any spring frame makes the outline fully opaque again, even after an earlier hide.
        paint.alpha = 255
        if (index < pointArray.size) {
            pointArray[index] = value.toInt()
        }
        // The path is rebuilt after each y value (indices 1, 3, 5, 7), so one animation frame
        // triggers up to four rebuilds.
        if (index % 2 == 1) {
            reset()
        }
    }

    /**
     * 设置投放点集合，开启动画，或者添加覆盖清除动画内容的点
     */
    fun setPointArray(pointArray: IntArray?) {
        // While animating, the new points only retarget the running springs; a null input is
        // ignored here and previousPointArray is left unchanged.
        if (isInAnimation) {
            Log.i(TAG, "setPointArray isInAnim")
            // 如果动画正在播放，则将传入的pointArray复制到targetPointArray，
            // 并更新各点动画的终点位置。
            pointArray?.let { point ->
                copyArray(point, targetPointArray)
                if (previousPointArray.size == pointAnimations.size && targetPointArray.size == pointAnimations.size) {
                    for (i in pointAnimations.indices) {
                        pointAnimations[i]?.animateToFinalPosition(targetPointArray[i].toFloat())
                    }
                }
            }
        } else {  // 否则创建新的动画，动画的内容是2个pointArray之间的区别
            // A null input zeroes the target once; later null calls return early because the
            // target is already all zero.
            if (pointArray == null) { // 清除动画，初次变为空，后续都已经为空
                if (isAllZero(targetPointArray)) {
                    return
                }
                clearArray(targetPointArray) // 点坐标清零
            } else {
                copyArray(pointArray, targetPointArray)
            }
            cancelAnimator()
            // First display: pointArray and previousPointArray both take the target at once, with
            // no animation.
            if (isAllZero(previousPointArray)) {
                Log.i(TAG, "setPointArray startAnim") // 初次显示，直接放到目标位置
                updateVisibility(true)
                clearJob?.cancel()
                copyArray(targetPointArray, this.pointArray)
                copyArray(targetPointArray, previousPointArray)
            } else if (!isAllZero(previousPointArray) && !isAllZero(targetPointArray)) {
                Log.i(TAG, "setPointArray startMoveAnim") // 所有点移动动画
                clearJob?.cancel()
                startMoveAnimation()
            } else if (isAllZero(targetPointArray)) { // 延迟200ms后隐藏
                Log.i(TAG, "setPointArray clearPoint")
                clearJob?.cancel()
                // The job is kept so that any later call, or reset2, can cancel the pending hide
                // before it runs.
                clearJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(200)
                    updateVisibility(false)
                }
            }
        }
    }

    private fun isAllZero(pointArray: IntArray): Boolean {
        return pointArray.all { it == 0 }
    }

    private fun clearArray(pointArray: IntArray) {
        pointArray.fill(0)
    }

    private fun copyArray(src: IntArray, dst: IntArray) {
        // Copies exactly eight elements; a shorter src makes System.arraycopy throw.
        System.arraycopy(src, 0, dst, 0, 8)
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    fun hasRunning(): Boolean {
        return pointAnimations.any { it?.isRunning == true }
    }

    /**
     * 创建动画，将 8个弹簧动画的起点设定为前一个targetPointArray，终点设定为新的targetPointArray
     */
    private fun startMoveAnimation() {
        paint.alpha = 255
        if (previousPointArray.size != pointAnimations.size || targetPointArray.size != pointAnimations.size) {
            return
        }
        for (i in pointAnimations.indices) {
            pointAnimations[i]?.setStartValue(previousPointArray[i].toFloat())
            // Each move starts from rest, so velocity left over from a canceled move is not
            // carried on.
            pointAnimations[i]?.setStartVelocity(0f)
            pointAnimations[i]?.animateToFinalPosition(targetPointArray[i].toFloat())
        }
    }

    private fun updateVisibility(visible: Boolean) {
        // Alpha 0 hides the stroke while the view keeps its visibility; the path is still rebuilt
        // from pointArray.
        paint.alpha = if (visible) 255 else 0
        reset()
    }

    fun setRadius(radius: Float) {
        // The new corner radius is not invalidated here and shows on the next draw.
        paint.pathEffect = CornerPathEffect(radius)
    }

    companion object {
        private const val TAG = "DocumentTrackRectView"
    }
}
