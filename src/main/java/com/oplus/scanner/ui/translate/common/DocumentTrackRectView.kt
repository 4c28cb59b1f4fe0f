/*
 * Strokes a closed outline through four corners, given as eight ints (x, y pairs), and moves it
 * smoothly between successive detections. setPointArray is the entry point: it stores new corners
 * in targetPoints. If nothing was shown before, it seeds the state; if both old and new corners
 * exist, it springs each coordinate from lastPoints to the targets; if the input is empty, it
 * hides the outline after 200 ms. Spring updates write animatedPoints and rebuild path through
 * DocRectificationHelper.buildRenderList, and onDraw strokes that path. When the last spring ends,
 * the targets are copied into lastPoints, which the next move starts from.
 */
package com.oplus.scanner.ui.translate.common

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.oplus.scanner.ui.translate.TranslateColorIds
import com.oplus.scanner.ui.translate.TranslateDimenIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * 文档矫正布局绘制
 */
class DocumentTrackRectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Rebuilt from animatedPoints on every update and stroked by onDraw.
     */
    private val path by lazy { Path() }
    /**
     * Output list that buildRenderList refills on each rebuild; reused so no list is made per
     * frame.
     */
    private val points = ArrayList<IntArray>()

    private var animator: ValueAnimator? = null
    /**
     * Pending delayed hide; any new non-empty box, another hide request or reset cancels it.
     */
    var clearJob: Job? = null

    /**
     * Stroke width, colour and corner radius come from resources; force dark is off so dark mode
     * does not alter the colour.
     */
    private val paint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = context.resources.getDimension(TranslateDimenIds.idOne)
            color = context.getColor(TranslateColorIds.id)
            pathEffect = CornerPathEffect(context.resources.getDimension(TranslateDimenIds.idTwo))
            isForceDarkAllowed = false
        }
    }

    // 平滑动画相关
    private val pointAnimators = arrayOfNulls<SpringAnimation>(8) // 8个坐标点的动画
    private val springs = arrayOfNulls<SpringForce>(8) // 八个坐标弹簧动画
    /**
     * Start values for the next spring run; set on first display or when the last spring ends.
     */
    private val lastPoints = IntArray(8) // 上一次的坐标
    private val targetPoints = IntArray(8) // 目标坐标
    private val animatedPoints = IntArray(8) // 当前插值动画的坐标

    /**
     * Springs exist from construction, so setPointArray can use them at once.
     */
    init {
        initAnimators()
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    private fun clearArray(array: IntArray) {
        repeat(array.size) {
            array[it] = 0
        }
    }

    private fun copyPoints(src: IntArray, target: IntArray) {
        // Always copies exactly 8 entries; a source with fewer makes System.arraycopy throw.
        System.arraycopy(src, 0, target, 0, 8)
    }

    /**
     * True while the ValueAnimator or any of the eight springs is running.
     */
    private fun isInAnimation(): Boolean {
        val isRunningAnim = animator?.isRunning ?: false
        Log.i(TAG, "setPointArray isInAnim $isRunningAnim ${hasRunningAnimation()}")
        return isRunningAnim || hasRunningAnimation()
    }

    /**
     * An all-zero array means "no box" in every check below.
     */
    private fun isAllZero(array: IntArray): Boolean {
        return array.all { it == 0 }
    }

    /**
     * 重新生成Path
     */
    private fun rebuildPath() {
        path.reset()
        if (animatedPoints.size == 8) {
            // buildRenderList fills points from the eight coordinates and the view size; the path
            // moves to the first entry, draws a line to each next one, and close joins it back to
            // the start.
            DocRectificationHelper.buildRenderList(animatedPoints, width, height, points)
            var firstPoint = true
            points.forEach {
                if (firstPoint) {
                    firstPoint = false
                    path.moveTo(it[0].toFloat(), it[1].toFloat())
                } else {
                    path.lineTo(it[0].toFloat(), it[1].toFloat())
                }
            }
            path.close()
        }
        // postInvalidate lets this run from a non-UI thread.
        postInvalidate()
    }

    /**
     * Hiding sets alpha to 0 and leaves the path geometry in place.
     */
    private fun setPaintVisible(isVisible: Boolean) {
        if (isVisible) {
            paint.alpha = 255
        } else {
            paint.alpha = 0
        }
        rebuildPath()
    }

    private fun animateToTargets() {
        paint.alpha = 255
        if (lastPoints.size != pointAnimators.size || targetPoints.size != pointAnimators.size) {
            return
        }

        // Each coordinate restarts from lastPoints at zero velocity; for example, an x that moves
        // from 100 to 160 springs there in about 0.4 s.
        for (i in pointAnimators.indices) {
            pointAnimators[i]?.setStartValue(lastPoints[i].toFloat())
            pointAnimators[i]?.setStartVelocity(0f)
            pointAnimators[i]?.animateToFinalPosition(targetPoints[i].toFloat())
        }
    }

    fun hasRunningAnimation(): Boolean {
        return pointAnimators.any { it?.isRunning == true }
    }

    fun initAnimators() {
        for (i in pointAnimators.indices) {
            // no bounce, settling in about 0.4 s: stiffness (2π / 0.4)², damping ratio 1
            springs[i] = SpringForce().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY).setStiffness(246.74f)
            pointAnimators[i] = SpringAnimation(FloatValueHolder()).setSpring(springs[i])
            // The index i is captured, so each spring writes its own coordinate.
            pointAnimators[i]?.addUpdateListener { couiDynamicAnimation: DynamicAnimation<*>, value: Float, _: Float ->
                onPointAnimationUpdate(i, couiDynamicAnimation, value)
            }
            // Only index 7 copies the targets into lastPoints; DynamicAnimation also calls end
            // listeners on cancel.
            pointAnimators[i]?.addEndListener { _: DynamicAnimation<*>, _: Boolean, _: Float, _: Float ->
                if (i == pointAnimators.size - 1) {
                    copyPoints(targetPoints, lastPoints)
                }
            }
        }
    }

    /**
     * Everything is cancelled before the arrays are cleared, so the copy done by the cancel's end
     * listener is wiped as well.
     */
    fun reset() {
        clearJob?.cancel()
        animator?.cancel()
        pointAnimators.forEach { it?.cancel() }
        clearArray(targetPoints)
        clearArray(animatedPoints)
        clearArray(lastPoints)
        setPaintVisible(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    /**
     * Keeps alpha at 255 during motion, undoing a hide that ran mid-animation.
     */
    fun onPointAnimationUpdate(index: Int, couiDynamicAnimation: DynamicAnimation<*>, value: Float) {
        paint.alpha = 255
        if (index < animatedPoints.size) animatedPoints[index] = value.toInt()
        // Odd indices are y values (1, 3, 5, 7), so the path is rebuilt once per corner instead of
        // once per coordinate.
        if (index % 2 == 1) {
            // 每个点的y坐标更新后才生成Path，避免重复生成Path
            rebuildPath()
        }
    }

    /**
     * 执行坐标数组更新，自带了数组的比较
     *
     * @param pointArray    坐标数组
     */
    fun setPointArray(pointArray: IntArray?) {
        // 动画中，仅限更新终点坐标，需要保证数据刷新到动画
        if (isInAnimation()) {
            Log.i(TAG, "setPointArray isInAnim")
            // During motion, a null input is ignored and the box keeps moving to its current
            // targets.
            pointArray?.let {
                copyPoints(it, targetPoints)
                if (lastPoints.size != pointAnimators.size || targetPoints.size != pointAnimators.size) {
                    return
                }
                for (i in pointAnimators.indices) {
                    // Calling animateToFinalPosition on a running spring changes its end point and
                    // keeps its velocity, so the motion does not restart.
                    pointAnimators[i]?.animateToFinalPosition(targetPoints[i].toFloat())
                }
            }
            return
        }

        // 执行坐标刷新
        if (pointArray == null) {
            // Repeated nulls return here, so they do not restart the hide timer.
            if (isAllZero(targetPoints)) {
                // 如果已经为空，不用重复去刷新
                return
            } else {
                // 坐标置空
                clearArray(targetPoints)
            }
        } else {
            // 交换数据（避免频繁创建数组）
            copyPoints(pointArray, targetPoints)
        }

        // 避免影响到上一次的动画
        cancelAnimator()

        // 优先以上一次的矫正框判断，有值就启动一次绘制
        if (isAllZero(lastPoints)) { // 上一次没值
            // 明确上一次数据是空的，为新界面

            // 启动动画
            Log.i(TAG, "setPointArray startAnim")
            // On first display no spring runs; targets are copied into animatedPoints and
            // lastPoints so the next update animates from here.
            setPaintVisible(true)
            clearJob?.cancel()
            copyPoints(targetPoints,animatedPoints)
            copyPoints(targetPoints,lastPoints)
        } else if (!isAllZero(lastPoints) && !isAllZero(targetPoints)) {
            // 上一次数据有值 且目标数据有值 则更新动画移到新位置

            // 启动动画
            Log.i(TAG, "setPointArray startMoveAnim")
            clearJob?.cancel()
            animateToTargets()
        } else if (isAllZero(targetPoints)) { // 目标数据为空
            // lastPoints is kept, so a box that arrives after the hide springs from the old
            // corners.
            Log.i(TAG, "setPointArray clearPoint")

            // 延迟关闭矩形框
            clearJob?.cancel()
            // Hides after 200 ms on the main thread. A non-empty array within that window cancels
            // the job, and so does reset.
            clearJob = GlobalScope.launch(Dispatchers.Main) {
                delay(200)
                setPaintVisible(false)
            }
        }
    }

    /**
     * Replaces the corner rounding; it takes effect on the next draw, since nothing here
     * invalidates the view.
     */
    fun setRadius(radius:Float)
    {
        paint.pathEffect= CornerPathEffect(radius)
    }

    companion object {
        private const val TAG = "DocumentTrackRectView"
    }
}
