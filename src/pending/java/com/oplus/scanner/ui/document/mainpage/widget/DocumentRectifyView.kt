/*
 * Animates a rectified document bitmap from its crop quadrilateral to a fitted rectangle, then
 * shrinks it into an icon rectangle. startRectifyAnim fills four eight-float corner sets: crop,
 * fitted, bitmap and icon. It then runs a 600 ms phase toward the fitted rectangle, waits 500 ms,
 * and runs a 400 ms shrink. Each frame interpolates the corners into currentPoints, maps the
 * bitmap onto them with a perspective matrix, and rebuilds the clip path; onDraw reads matrix,
 * path and cornerRadius. When interceptMinScaleAnim is set, the shrink is skipped and only runs
 * later through startMinScaleAminReplaceBitmap, which swaps in a new bitmap first.
 */
package com.oplus.scanner.ui.document.mainpage.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.oplus.scanner.common.utils.LogUtils2

import res.Dimens

import anim.EaseInterpolator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DocumentRectifyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "DocumentRectifyView"
    }

    /**
     * 矫正后的bitmap,如果没有bitmap则不绘制
     */
    private var rectifyBitmap: Bitmap? = null

    /**
     * 矫正动画绘制标志位
     */
    private var animating = false

    /**
     * 复位动画绘制标志位
     */
    private var resetting = false

    /**
     * 是否旋转180度的标志
     */
    private var rotated = false

    /**
     * 矩形圆角，用于最后复位时作为绘制区域的动画
     */
    private var cornerRadius = 0f

    /**
     * 矫正小图标记
     */
    private var interceptMinScaleAnim = false

    /**
     * 裁切图片数据数据
     */
    private val srcPoints = FloatArray(8)

    /**
     * 中间动画绘制点
     */
    private val currentPoints = FloatArray(8)

    /**
     * 到第一段拐点的绘制点
     */
    private val tagPoints = FloatArray(8)

    /**
     * 点缩小最终图标大小的绘制点
     */
    private val iconPoints = FloatArray(8)

    /**
     * 初始bitmap的绘制点
     */
    private val bitmapPoints = FloatArray(8)

    /**
     * Maps bitmapPoints onto currentPoints each frame; onDraw draws the bitmap through it.
     */
    private val matrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    /**
     * Clip shape for the shrink phase; the first phase resets it to empty on every frame.
     */
    private var path = Path()

    /**
     * SRC_IN keeps the bitmap only where the destination already has alpha, which the path fill
     * drawn just before supplies.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    interface RectifyAnimListener {

        /**
         * 重截开始
         */
        fun onRectifyStart()

        /**
         * 重截结束
         */
        fun onRectifyEnd()

        /**
         * 复位开始回调
         */
        fun onResetStart()

        /**
         * 复位结束回调
         */
        fun onResetEnd()
    }

    private var rectifyAnimListener: RectifyAnimListener? = null

    /**
     * 开始重截动画
     * @param srcRect 要矫正的点,[左上，右上，右下，左下]
     * @param rotation 图片的旋转角度
     * @param tagRect 矫正拐点
     * @param iconRect 缩小后view在卡片列表的位置
     * @param rectifyBitmap 矫正后的bitmap
     */
    fun startRectifyAnim(
        srcRect: IntArray,
        rotation: Int,
        tagRect: RectF,
        iconRect: RectF,
        rectifyBitmap: Bitmap
    ) {
        LogUtils2.logDebug(
            TAG, "startRectifyAnim tagRect=" + tagRect +
                    ",iconRect=" + iconRect
        )
        //点数据1,裁剪点
        srcPoints[0] = srcRect[0].toFloat()
        srcPoints[1] = srcRect[1].toFloat()
        srcPoints[2] = srcRect[2].toFloat()
        srcPoints[3] = srcRect[3].toFloat()
        srcPoints[4] = srcRect[4].toFloat()
        srcPoints[5] = srcRect[5].toFloat()
        srcPoints[6] = srcRect[6].toFloat()
        srcPoints[7] = srcRect[7].toFloat()
        //点数据2,拐点
        val rectRealMiddle = computeDisplayRect(tagRect, rectifyBitmap, rotation)
        // Corner order depends on rotation, so the bitmap's own top-left lands on the matching
        // rotated screen corner.
        rectToPoints(rectRealMiddle, tagPoints, rotation)
        this.rectifyBitmap = rectifyBitmap
        //点数据3，原图点
        bitmapPoints[0] = 0f
        bitmapPoints[1] = 0f
        bitmapPoints[2] = rectifyBitmap.width.toFloat()
        bitmapPoints[3] = 0f
        bitmapPoints[4] = rectifyBitmap.width.toFloat()
        bitmapPoints[5] = rectifyBitmap.height.toFloat()
        bitmapPoints[6] = 0f
        bitmapPoints[7] = rectifyBitmap.height.toFloat()
        //点数据4，最小点
        setIconPoints(iconRect, rotation)
        // rectToPoints leaves 180 in the default order, so the flip is applied later as a matrix
        // rotation.
        rotated = (rotation == 180) //是否旋转180度
        animateToTag(rotated)
    }

    /**
     * 设置最终图标的绘制点
     * @param endRect 缩小的点位
     * @param rotation 图片旋转角度
     */
    private fun setIconPoints(endRect: RectF, rotation: Int) {
        rectToPoints(endRect, iconPoints, rotation)
    }

    /**
     * 显示图片位置抠图
     */
    private fun computeDisplayRect(tagRect: RectF, bitmap: Bitmap, rotation: Int): RectF {
        // A rotation of 90 or 270 swaps width and height, so the fit uses the bitmap's on-screen
        // proportions.
        val tmpRect = if (rotation == 0 || rotation == 180) {
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        } else {
            RectF(0f, 0f, bitmap.height.toFloat(), bitmap.width.toFloat())
        }
        // Aspect-fits the bitmap into tagRect: it scales to tagRect's width, and if that is too
        // tall, scales down to its height. Example: bitmap 1000x2000 at rotation 0 into a 400x600
        // tag gives 400x800, then 600/800 = 0.75 gives 300x600.
        val scale = tagRect.width() / tmpRect.width()
        tmpRect.right = tmpRect.width() * scale
        tmpRect.bottom = tmpRect.height() * scale
        if (tmpRect.height() > tagRect.height()) {
            val scale2 = tagRect.height() / tmpRect.height()
            // left stays 0, so width() below still reads the first-step width before it is
            // rescaled.
            tmpRect.bottom = tagRect.height()
            tmpRect.right = tmpRect.width() * scale2
        }
        // Moves the top-left to tagRect's centre and then back by half the size, which centres the
        // fitted rect inside tagRect.
        tmpRect.offsetTo(tagRect.centerX(), tagRect.centerY())
        tmpRect.offset(-tmpRect.width() / 2, -tmpRect.height() / 2)
        LogUtils2.logDebug(
            TAG, "measureDisplayRect," +
                    "tagRect=" + tagRect + ", displayRect=" + tmpRect
        )
        return tmpRect
    }

    /**
     * rect转换成点形式
     */
    private fun rectToPoints(rect: RectF, points: FloatArray, rotation: Int) {
        // Rotation 90 puts the bitmap's top-left at the rect's left-bottom; 270 puts it at
        // right-top; any other value keeps the plain order.
        if (rotation == 90) {
            //left-bottom,left-top,right-top,right-bottom
            points[0] = rect.left
            points[1] = rect.bottom
            points[2] = rect.left
            points[3] = rect.top
            points[4] = rect.right
            points[5] = rect.top
            points[6] = rect.right
            points[7] = rect.bottom
        } else if (rotation == 270) {
            //right-top,right-bottom,left-bottom,left-top
            points[0] = rect.right
            points[1] = rect.top
            points[2] = rect.right
            points[3] = rect.bottom
            points[4] = rect.left
            points[5] = rect.bottom
            points[6] = rect.left
            points[7] = rect.top
        } else {
            //left-top,right-top,right-bottom,left-bottom
            points[0] = rect.left
            points[1] = rect.top
            points[2] = rect.right
            points[3] = rect.top
            points[4] = rect.right
            points[5] = rect.bottom
            points[6] = rect.left
            points[7] = rect.bottom
        }
    }

    /**
     * 动画设置到拐点
     * @param needRotate 是否需要旋转180度
     */
    private fun animateToTag(needRotate: Boolean) {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener { animation -> updateToTagFrame(needRotate, animation) }
        valueAnimator.addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) {
                LogUtils2.logDebug(TAG, "on anim start")
                rectifyAnimListener?.onRectifyStart()
                animating = true
            }

            // When intercepting, the sequence stops here and onRectifyEnd fires; this is the only
            // place it is called. animating stays true until setAnimating or a later shrink clears
            // it.
            override fun onAnimationEnd(animation: android.animation.Animator) {
                if (interceptMinScaleAnim) {
                    rectifyAnimListener?.onRectifyEnd()
                    return
                }
                // Holds the fitted frame for 500 ms before the shrink starts.
                postDelayed({
                    animateToIcon(needRotate)
                }, 500)
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
            }

            override fun onAnimationRepeat(animation: android.animation.Animator) {
            }

        })
        valueAnimator.duration = 600
        valueAnimator.interpolator = EaseInterpolator()
        valueAnimator.start()
    }

    /**
     * 更新动画到转换点
     */
    private fun updateToTagFrame(needRotate: Boolean, animation: ValueAnimator) {
        path.reset()
        val value = animation.animatedValue as Float
        for (i in currentPoints.indices) {
            // 计算每个点的中间值
            currentPoints[i] = srcPoints[i] + value * (tagPoints[i] - srcPoints[i])
        }
        // Shifting right by one gives 4 point pairs, the maximum setPolyToPoly accepts, which
        // allows a perspective warp.
        matrix.setPolyToPoly(bitmapPoints, 0, currentPoints, 0, bitmapPoints.size shr 1)
        if (needRotate) {
            // Midpoint of the fitted rect from its first two x values and its first and third y
            // values; the turn grows from 0 to 180 degrees with value.
            val centerX = (tagPoints[0] + tagPoints[2]) / 2
            val centerY = (tagPoints[1] + tagPoints[5]) / 2
            matrix.postRotate(180 * value, centerX, centerY)
        }
        postInvalidateOnAnimation()
    }

    /**
     * 动画缩小到图标点
     * @param needRotate 是否需要旋转180度
     */
    private fun animateToIcon(needRotate: Boolean) {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener { animation -> updateToIconFrame(needRotate, animation) }
        valueAnimator.addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) {
                rectifyAnimListener?.onResetStart()
                resetting = true
            }

            // The shrink is the step that clears both flags, so the state after intercepting
            // depends on the replayed shrink.
            override fun onAnimationEnd(animation: android.animation.Animator) {
                rectifyAnimListener?.onResetEnd()
                animating = false
                resetting = false
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
            }

            override fun onAnimationRepeat(animation: android.animation.Animator) {
            }

        })
        valueAnimator.duration = 400
        valueAnimator.interpolator = EaseInterpolator()
        valueAnimator.start()
    }

    /**
     * 更新动画到图标点
     */
    private fun updateToIconFrame(needRotate: Boolean, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        // The corner rounding grows from 0 to the full dimension as the shrink progresses.
        cornerRadius = context.resources.getDimensionPixelSize(Dimens.rectifyCornerRadius) * value
        for (i in currentPoints.indices) {
            // 计算每个点的中间值
            currentPoints[i] = tagPoints[i] + value * (iconPoints[i] - tagPoints[i])
        }
        path.reset()
        // The path traces the current quadrilateral; onDraw fills it with the rounded-corner
        // effect as the clip for the bitmap.
        path.moveTo(currentPoints[0], currentPoints[1])
        path.lineTo(currentPoints[2], currentPoints[3])
        path.lineTo(currentPoints[4], currentPoints[5])
        path.lineTo(currentPoints[6], currentPoints[7])
        path.close()
        matrix.setPolyToPoly(bitmapPoints, 0, currentPoints, 0, bitmapPoints.size shr 1)
        if (needRotate) {
            // At this point the flip is already complete, so the rotation is a fixed 180 degrees
            // around the moving quad's centre.
            val centerX = (currentPoints[0] + currentPoints[2]) / 2
            val centerY = (currentPoints[1] + currentPoints[5]) / 2
            matrix.postRotate(180f, centerX, centerY)
        }
        postInvalidateOnAnimation()
    }

    fun setRectifyAnimListener(rectifyAnimListener: RectifyAnimListener) {
        this.rectifyAnimListener = rectifyAnimListener
    }

    /**
     * 重截小图状态下，得到新bitmap后，在新bitmap上进行缩小动画
     */
    suspend fun startMinScaleAminReplaceBitmap(bitmap: Bitmap, rotation: Int, iconRect: RectF) {
        // Does nothing unless the shrink was intercepted earlier, so it only continues a sequence
        // that startRectifyAnim paused.
        if (!interceptMinScaleAnim) {
            return
        }
        LogUtils2.logDebug(TAG, "startMinScaleAminReplaceBitmap,iconRect=$iconRect")
        // The new rotation only reorders the icon corners; the flip still uses the rotated value
        // saved by startRectifyAnim.
        setIconPoints(iconRect, rotation)
        rectifyBitmap = createReplaceBitmap(bitmap)
        invalidate()
        postDelayed({
            // Waits 500 ms, as the normal sequence does, before shrinking with the new bitmap.
            replayResetAnim()
        }, 500)
    }

    /**
     * 创建和矫正bitmap同样尺寸的bitmap,防止position变换由于bitmap的size不同，产生变化
     */
    private suspend fun createReplaceBitmap(bitmap: Bitmap): Bitmap {
        // Scaling runs off the main thread. If there is no current bitmap, the input bitmap is
        // returned unscaled.
        return withContext(Dispatchers.Default) {
            val rectifyBitmap = this@DocumentRectifyView.rectifyBitmap
            val result = rectifyBitmap?.let {
                // Matches the old size so bitmapPoints, which were built from the old bitmap,
                // still map the new one correctly.
                Bitmap.createScaledBitmap(bitmap, it.width, it.height, true)
            } ?: bitmap
            result
        }
    }

    /**
     * 获取当前动画状态,只负责重截动画的状态获取
     */
    fun getAnimating(): Boolean {
        return animating
    }

    /**
     * 重放缩小动画
     */
    private fun replayResetAnim() {
        animateToIcon(rotated)
    }

    /**
     * 设置是否拦截小图缩小动画，拦截时禁用强制深色
     */
    fun setInterceptMinScaleAnim(interceptMinScaleAnim: Boolean) {
        this.interceptMinScaleAnim = interceptMinScaleAnim
        // Force dark is disabled while intercepting and enabled again when interception is turned
        // off.
        this@DocumentRectifyView.isForceDarkAllowed = !interceptMinScaleAnim
    }

    fun setAnimating(currentAnimating: Boolean) {
        // Only has an effect while intercepting, where the first phase leaves animating set.
        if (interceptMinScaleAnim) {
            animating = currentAnimating
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rectifyBitmap?.let { bitmap ->
            paint.reset()
            paint.isAntiAlias = true
            paint.isDither = true
            paint.style = Paint.Style.FILL
            paint.pathEffect = CornerPathEffect(cornerRadius)
            canvas.drawPath(path, paint)
            paint.xfermode = xfermode
            canvas.drawBitmap(bitmap, matrix, paint)
        }
    }

}
