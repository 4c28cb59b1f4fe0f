/*
 * Animates a document bitmap from a detected quadrilateral onto a fitted display rectangle and
 * then, optionally, down onto an icon rectangle, drawing it through a perspective Matrix. Each
 * start entry point loads corner sets for the source quad, the fitted rect, the icon rect and the
 * bitmap's own corners, then starts eight springs, one per coordinate. Every spring writes into
 * currentPoints, and each y-coordinate update rebuilds the Matrix from the bitmap corners to
 * currentPoints and posts a redraw. When the last max spring ends, the view either reports
 * completion or starts the min springs after 500 ms; the min springs also grow a rounded clip, and
 * their last spring's end reports completion and clears the animating flags.
 */
package com.oplus.docscanner.ui.document.mainpage.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.log.DocScannerLog
import res.Dimens
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import kotlin.math.abs

class DocumentRectifyView
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // Phase callbacks. Start callbacks fire before the springs start. End callbacks fire from the
    // end listener of the spring at lastIndex.
    interface RectifyAnimListener {
        fun onMaxAnimationStart()

        fun onMaxAnimationEnd()

        fun onMinAnimationStart()

        fun onMinAnimationEnd()
    }

    // Bitmap drawn by onDraw; while it is null nothing is drawn.
    private var rectifyBitmap: Bitmap? = null
    // True from the start of the max phase until the last min spring ends. Outside code can change
    // it only through setAnimating, and only while interceptMinScaleAnim is set.
    private var animating = false

    // When true, the max phase ends with onMaxAnimationEnd instead of chaining into the min phase.
    private var interceptMinScaleAnim = false
    private var minAnimating = false

    private var rectifyAnimListener: RectifyAnimListener? = null
    private var rotated180 = false

    // Corner arrays hold four x,y pairs in the corner order of rectifyPoints, so index i is the
    // same coordinate of the same corner in each. This one is the start quad of the max phase,
    // copied from srcRect.
    private val srcPoints = FloatArray(8)

    // Live destination quad, written by both spring sets and read by the Matrix and the clip
    // rectangle.
    private val currentPoints = FloatArray(8)

    // Fitted display rectangle: the end of the max phase and the start of the min phase.
    private val maxPoints = FloatArray(8)

    private val iconPoints = FloatArray(8)

    // The bitmap's own corners (0,0), (w,0), (w,h), (0,h), used as the source side of
    // setPolyToPoly.
    private val rectifyPoints = FloatArray(8);

    // Zero throughout the max phase; onDraw clips only when it is nonzero.
    private var cornerRadius: Float = 0f
    private var clipPath: Path = Path()
    private val tempRect = RectF()

    // One spring per coordinate, index-aligned with the corner arrays.
    private val maxSprings = arrayOfNulls<SpringAnimation>(8)
    private val maxSpringConfigs = arrayOfNulls<SpringForce>(8)

    private val minSprings = arrayOfNulls<SpringAnimation>(8)
    private val minSpringConfigs = arrayOfNulls<SpringForce>(8)
    // Index 7, the y of the fourth corner; only this spring's end triggers the phase callbacks.
    private val lastIndex = maxSprings.size - 1

    private val transform = Matrix()
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG);

    init {
        initMaxSprings()
        initMinSprings()
    }

    // Stores the coordinate and drops any rounded clip left over from a min phase. The index check
    // passes for every index from 0 to 7.
    private fun applyMaxSpringUpdate(index: Int, animation: DynamicAnimation<*>, value: Float) {
        if (index < maxSprings.size) {
            cornerRadius = 0f
            clipPath.reset()
            currentPoints[index] = value
        }
        // 在动画更新时更新 Matrix
        if (index % 2 == 1) {
            // Rebuilding only on odd (y) indices runs setPolyToPoly once per corner update.
            // Passing rectifyPoints.size shr 1 gives four point pairs, which yields a full
            // perspective map.
            transform.setPolyToPoly(rectifyPoints, 0, currentPoints, 0, rectifyPoints.size shr 1)
            postInvalidateOnAnimation()
        }
    }

    private fun applyMinSpringUpdate(index: Int, animation: DynamicAnimation<*>, value: Float) {
        if (index < maxSprings.size) {
            if (index >= 0) {
                // This coordinate's progress, from 0 at maxPoints to 1 at iconPoints, scales the
                // radius. Example: max 100, icon 20, value 60 gives 40/80 = 0.5, half the
                // dimension. A zero diff skips the clip update and so avoids dividing by zero.
                // Each coordinate's update overwrites the radius, so the latest one wins.
                val diff = abs(maxPoints[index] - iconPoints[index])
                if (diff > 0) {
                    val percent = abs(maxPoints[index] - value) / diff
                    cornerRadius =
                        context.resources.getDimensionPixelSize(Dimens.rectifyCornerRadius) * percent

                    clipPath.reset()
                    // Spans corner 0 to corner 2, read before this update's value is stored.
                    tempRect.set(
                        currentPoints[0],
                        currentPoints[1],
                        currentPoints[4],
                        currentPoints[5]
                    )
                    clipPath.addRoundRect(tempRect, cornerRadius, cornerRadius, Path.Direction.CW)
                }
            }

            currentPoints[index] = value
        }
        // 在动画更新时更新 Matrix
        if (index % 2 == 1) {
            transform.setPolyToPoly(rectifyPoints, 0, currentPoints, 0, rectifyPoints.size shr 1)
            postInvalidateOnAnimation()
        }
    }

    // Orders the rect's corners to match rectifyPoints for 90, 180 or 270; any other value uses
    // the unrotated order. For 90, the bitmap's top-left lands at (left,bottom) and its top-right
    // at (left,top), so its top edge lies along the rect's left side.
    private fun mapRectToPoints(rect: RectF, points: FloatArray, rotation: Int) {
        when (rotation) {
            90 -> {
                points[0] = rect.left
                points[1] = rect.bottom
                points[2] = rect.left
                points[3] = rect.top
                points[4] = rect.right
                points[5] = rect.top
                points[6] = rect.right
                points[7] = rect.bottom
            }

            270 -> {
                points[0] = rect.right
                points[1] = rect.top
                points[2] = rect.right
                points[3] = rect.bottom
                points[4] = rect.left
                points[5] = rect.bottom
                points[6] = rect.left
                points[7] = rect.top
            }

            180 -> {
                points[0] = rect.right
                points[1] = rect.bottom
                points[2] = rect.left
                points[3] = rect.bottom
                points[4] = rect.left
                points[5] = rect.top
                points[6] = rect.right
                points[7] = rect.top
            }

            else -> {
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
    }

    // Each coordinate springs from rest at srcPoints toward maxPoints; the listener hears about it
    // before any frame runs.
    private fun startMaxSpringAnimations() {
        DocScannerLog.debug(TAG, "on startMaxSpringAnimations")

        rectifyAnimListener?.onMaxAnimationStart()
        animating = true
        for (i in maxSprings.indices) {
            maxSprings[i]?.setStartValue(srcPoints[i])
            maxSprings[i]?.setStartVelocity(0f)
            maxSprings[i]?.animateToFinalPosition(maxPoints[i])
        }
    }

    // Springs from maxPoints to iconPoints. Reached after the 500 ms delay or directly from
    // startMultiPicMinAnimation.
    private fun startMinSpringAnimations() {
        DocScannerLog.debug(TAG, "on startMinSpringAnimations")
        rectifyAnimListener?.onMinAnimationStart()
        minAnimating = true
        for (i in minSprings.indices) {
            minSprings[i]?.setStartValue(maxPoints[i])
            minSprings[i]?.setStartVelocity(0f)
            minSprings[i]?.animateToFinalPosition(iconPoints[i])
        }
    }


    // postInvalidate allows calls from any thread. Running springs are not stopped and keep moving
    // the Matrix, but nothing is drawn.
    fun clearBitmap() {
        rectifyBitmap = null
        postInvalidate()
    }

    // Runs from init. The final position of 0 is replaced once animateToFinalPosition runs. A
    // damping ratio of 0.3, below the min springs' 0.4, makes this phase overshoot more.
    fun initMaxSprings() {
        for (i in maxSprings.indices) {
            // spring force config
            maxSpringConfigs[i] = SpringForce().setFinalPosition(0f).setDampingRatio(0.3f)
            // spring bigger
            maxSprings[i] = SpringAnimation(FloatValueHolder()).setSpring(maxSpringConfigs[i])
            // update listener
            maxSprings[i]?.addUpdateListener { animation, value, _ -> applyMaxSpringUpdate(i, animation, value) }
            // end listener
            maxSprings[i]?.addEndListener { _, _, _, _ ->
                if (i == lastIndex) {
                    // When intercepted, animating stays true, because only the min end listener
                    // clears it; callers reset it through setAnimating.
                    if (interceptMinScaleAnim) {
                        rectifyAnimListener?.onMaxAnimationEnd()
                    } else {
                        // start minimize animation
                        postDelayed({ startMinSpringAnimations() }, 500)
                    }
                }
            }
        }
    }

    // Runs from init; its end listener is the only place that clears both animating flags.
    fun initMinSprings() {
        for (i in minSprings.indices) {
            // spring force config
            minSpringConfigs[i] = SpringForce().setFinalPosition(0f).setDampingRatio(0.4f)
            // spring animation
            minSprings[i] = SpringAnimation(FloatValueHolder()).setSpring(minSpringConfigs[i])
            // update listener
            minSprings[i]?.addUpdateListener { animation, value, _ -> applyMinSpringUpdate(i, animation, value) }
            minSprings[i]?.addEndListener { _, _, _, _ ->
                if (i == lastIndex) {
                    rectifyAnimListener?.onMinAnimationEnd()
                    animating = false
                    minAnimating = false
                }
            }
        }
    }

    // giám sát liệu có đang chạy animation không
    fun isAnimating(): Boolean {
        return animating
    }

    // chỉ cập nhật khi đang chặn animation thu nhỏ
    fun setAnimating(animating: Boolean) {
        if (interceptMinScaleAnim) {
            this.animating = animating
        }
    }

    // Tính toán hiển thị hình chữ nhật dựa trên tỷ lệ của hai hình chữ nhật
    fun measureDisplayRect(tagRect: RectF, rectifyBitmap: Bitmap, rotation: Int): RectF {
        DocScannerLog.debug(
            TAG,
            "measureDisplayRect,rectifyBitmap width=${rectifyBitmap.width}, height=${rectifyBitmap.height}"
        )

        // For 90 or 270 the bitmap is shown sideways, so its width and height swap.
        val displayRect = if (rotation == 0 || rotation == 180) {
            RectF(
                0f, 0f, rectifyBitmap.width.toFloat(),
                rectifyBitmap.height.toFloat()
            )
        } else {
            RectF(
                0f, 0f, rectifyBitmap.height.toFloat(),
                rectifyBitmap.width.toFloat()
            )
        }

        // Fits to the width first, then to the height if too tall. Example: a 1000x2000 bitmap at
        // rotation 0 into a 500x800 target scales by 0.5 to 500x1000. Since 1000 exceeds 800, it
        // scales again by 0.8 to 400x800.
        val scale = tagRect.width() / displayRect.width()
        displayRect.right = displayRect.width() * scale
        displayRect.bottom = displayRect.height() * scale
        if (displayRect.height() > tagRect.height()) {
            val scale = tagRect.height() / displayRect.height()
            displayRect.bottom = tagRect.height()
            displayRect.right = displayRect.width() * scale
        }

        // Centres the rect on tagRect: offsetTo moves its top-left to the centre, then it shifts
        // back by half its size. For example, 400x800 in (0,0,500,800) ends at (50,0,450,800).
        displayRect.offsetTo(tagRect.centerX(), tagRect.centerY())
        displayRect.offset(-displayRect.width() / 2, -displayRect.height() / 2)

        DocScannerLog.debug(TAG, "measureDisplayRect displayRect=$displayRect")
        return displayRect
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rectifyBitmap?.let {
            // save and restore keep the clip from reaching later drawing on the canvas.
            canvas.save()
            if (cornerRadius != 0f) {
                canvas.clipPath(clipPath)
            }
            // Vẽ bitmap theo ma trận tùy chỉnh
            canvas.drawBitmap(it, transform, bitmapPaint)
            canvas.restore()
        }

    }

    // Also controls whether the max phase chains into the min phase; see the max end listener.
    fun setInterceptMinScaleAnim(intercept: Boolean) {
        interceptMinScaleAnim = intercept
        // khi intercept animation thu nhỏ, không sử dụng force dark
        isForceDarkAllowed = !intercept
    }

    // Đăng ký listener quan sát trạng thái animation, có thể theo dõi khi nào animation bắt đầu phóng to và thu nhỏ
    fun setRectifyAnimListener(listener: RectifyAnimListener) {
        this.rectifyAnimListener = listener
    }

    // Same setup as startRectifyAnimation, but starts directly with the min phase, from the fitted
    // rect to the icon rect.
    fun startMultiPicMinAnimation(
        srcRect: IntArray,
        rotation: Int,
        maxRect: RectF,
        iconRect: RectF,
        bitmap: Bitmap
    ) {
        DocScannerLog.debug(TAG, "startMultiPicMinAnim srcRect=${srcRect.contentToString()}")
        DocScannerLog.debug(TAG, "startMultiPicMinAnim maxRect=${maxRect}")
        DocScannerLog.debug(TAG, "startMultiPicMinAnim iconRect=${iconRect}")

        // srcRect needs at least eight values, as x,y pairs in corner order.
        srcPoints[0] = srcRect[0].toFloat()
        srcPoints[1] = srcRect[1].toFloat()
        srcPoints[2] = srcRect[2].toFloat()
        srcPoints[3] = srcRect[3].toFloat()
        srcPoints[4] = srcRect[4].toFloat()
        srcPoints[5] = srcRect[5].toFloat()
        srcPoints[6] = srcRect[6].toFloat()
        srcPoints[7] = srcRect[7].toFloat()

        val displayRect = measureDisplayRect(maxRect, bitmap, rotation)
        mapRectToPoints(displayRect, maxPoints, rotation)
        rectifyBitmap = bitmap

        rectifyPoints[0] = 0f
        rectifyPoints[1] = 0f
        rectifyPoints[2] = bitmap.width.toFloat()
        rectifyPoints[3] = 0f
        rectifyPoints[4] = bitmap.width.toFloat()
        rectifyPoints[5] = bitmap.height.toFloat()
        rectifyPoints[6] = 0f
        rectifyPoints[7] = bitmap.height.toFloat()

        mapRectToPoints(iconRect, iconPoints, rotation)

        rotated180 = rotation == 180
        startMinSpringAnimations()
    }

    // Full sequence: source quad to fitted rect, then to the icon rect unless
    // interceptMinScaleAnim is set.
    fun startRectifyAnimation(
        srcRect: IntArray,
        rotation: Int,
        maxRect: RectF,
        iconRect: RectF,
        bitmap: Bitmap
    ) {
        DocScannerLog.debug(TAG, "startRectifyAnim srcRect=${srcRect.contentToString()}")
        DocScannerLog.debug(TAG, "startRectifyAnim maxRect=${maxRect}")
        DocScannerLog.debug(TAG, "startRectifyAnim iconRect=${iconRect}")

        srcPoints[0] = srcRect[0].toFloat()
        srcPoints[1] = srcRect[1].toFloat()
        srcPoints[2] = srcRect[2].toFloat()
        srcPoints[3] = srcRect[3].toFloat()
        srcPoints[4] = srcRect[4].toFloat()
        srcPoints[5] = srcRect[5].toFloat()
        srcPoints[6] = srcRect[6].toFloat()
        srcPoints[7] = srcRect[7].toFloat()

        // Fits maxRect to the bitmap's aspect ratio, then orders its corners for the rotation.
        val displayRect = measureDisplayRect(maxRect, bitmap, rotation)
        mapRectToPoints(displayRect, maxPoints, rotation)
        rectifyBitmap = bitmap

        // Source corners of the perspective map, which the Matrix maps onto currentPoints.
        rectifyPoints[0] = 0f
        rectifyPoints[1] = 0f
        rectifyPoints[2] = bitmap.width.toFloat()
        rectifyPoints[3] = 0f
        rectifyPoints[4] = bitmap.width.toFloat()
        rectifyPoints[5] = bitmap.height.toFloat()
        rectifyPoints[6] = 0f
        rectifyPoints[7] = bitmap.height.toFloat()

        mapRectToPoints(iconRect, iconPoints, rotation)

        rotated180 = rotation == 180
        startMaxSpringAnimations()
    }

    companion object {
        private const val TAG = "DocumentRectifyView"
    }
}
