/*
 * Builds the drag shadow for a single image: it starts at the image's on-screen position and crop,
 * then animates to a scaled copy of the whole bitmap centered under the finger.
 * onProvideShadowMetrics must run first, because it fills the mapped, padded, target and crop
 * rects that both animations read, and it sets drawRect and showRect. onDrawShadow paints the
 * showRect part of the bitmap into drawRect. onDragStart animates toward the target rect and the
 * full bitmap, and onDragEnd animates back toward the mapped rect and the crop; every frame
 * rewrites drawRect and showRect and asks the view to redraw the shadow.
 */
package app.shadow

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.oplus.supertext.core.data.ImageItem
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.view.supertext.SuperTextView2
import com.oplus.supertext.ostatic.ColorRes
import com.oplus.supertext.ostatic.DimenRes
import anim.ShadowInterpolator
import kotlin.math.roundToInt
import app.shadow.DragShadowUtils.scaleShadowSize
import app.shadow.DragShadowUtils.positionShadowAtTouch
import shape.CornerSizes
import shape.RoundedDrawable

class SingleImageShadowBuilder(
    private val shadowBitmap: LayersShadowBuilder.ShadowBitmap,
    private val item: ImageItem,
    private val touchPoint: PointF,
    private val view: View,
    private val matrix: Matrix
) : View.DragShadowBuilder(), DragShadowCallback {
    companion object {
        private const val TAG = "SingleImageShadowBuilder"
    }

    private var animator: ValueAnimator? = null
    /**
     * Destination of the bitmap and bounds of the stroked frame in shadow coordinates, changed by
     * onProvideShadowMetrics and by each animation frame.
     */
    private val drawRect = Rect()
    /**
     * Source region of the bitmap that is scaled into drawRect.
     */
    private val showRect = Rect()
    private val paint = Paint().apply {
        isAntiAlias = true
        alpha = 216
    }

    private val shadowShape = CornerSizes().setAllCorners(0f)
    /**
     * Transparent fill with a stroke and square corners, drawn under the bitmap as its frame.
     */
    private val shadowDrawable = RoundedDrawable(view.context, shadowShape).apply {
        setTint(Color.TRANSPARENT)
        setStrokeColor(view.context.resources.getColor(ColorRes.drag_shadow_stroke_color, null))
        constantState.setPaintStyle(Paint.Style.FILL)
        setStrokeWidth(view.context.resources.getDimension(DimenRes.drag_shadow_stroke_width))
    }

    private val originalRect = Rect(item.imageRect)
    private val itemRect = Rect(item.imageRealRect)
    /**
     * imageRect placed relative to imageRealRect's top-left, used as the crop of the bitmap.
     */
    private val relativeRect = Rect()
    private val sizeRect = Rect()
    private val mappedRect = Rect()
    private val paddedRect = Rect()
    private val targetRect = Rect()

    /**
     * Linear blend: fraction 0 gives start and fraction 1 gives end. Example: left 0 to 100 at
     * 0.25 gives 25.
     */
    private fun interpolateRect(result: Rect, start: Rect, end: Rect, fraction: Float) {
        result.set(
            (start.left + (end.left - start.left) * fraction).roundToInt(),
            (start.top + (end.top - start.top) * fraction).roundToInt(),
            (start.right + (end.right - start.right) * fraction).roundToInt(),
            (start.bottom + (end.bottom - start.bottom) * fraction).roundToInt()
        )
    }

    private fun playTouchPointMoveAnim(toTop: Boolean) {
        val animator = ValueAnimator.ofFloat(0f, 1f)

        val startRect = Rect(drawRect)
        val startSize = Rect(showRect)

        val transformDrawRect = Rect(drawRect)
        val endRect = Rect()
        val transformShowRect = Rect(showRect)
        val endSize = Rect()

        // Start from the fraction of the way the current rect has already moved
        val animPercentage: Float
        if (toTop) {
            endRect.set(mappedRect)
            endSize.set(relativeRect)
            animPercentage = (transformDrawRect.left - targetRect.left).toFloat() / (paddedRect.left - targetRect.left)
        } else {
            endRect.set(targetRect)
            endSize.set(sizeRect)
            // Progress is measured on the left edge only: with paddedRect.left 40, targetRect.left
            // 0 and drawRect.left 40, the fraction is (40 - 40) / (0 - 40) = 0, so a fresh drag
            // starts from the beginning.
            animPercentage = (transformDrawRect.left - paddedRect.left).toFloat() / (targetRect.left - paddedRect.left)
        }
        SuperTextLog.info(
            TAG,
            "playTouchPointMoveAnim with $toTop from $startRect($startSize) to $endRect($endSize)"
        )
        animator.duration = 350
        animator.interpolator = ShadowInterpolator()
        animator.setCurrentFraction(animPercentage)
        animator.addUpdateListener { ani ->
            val fraction = ani.animatedValue as? Float

            // Interpolate both rects
            if (fraction != null) {
                interpolateRect(transformDrawRect, startRect, endRect, fraction)
                interpolateRect(transformShowRect, startSize, endSize, fraction)
            }

            this.drawRect.set(transformDrawRect)
            this.showRect.set(transformShowRect)
            // Makes the system call onDrawShadow again with the rects just written.
            view.updateDragShadow(this)
        }
        // Set by onAnimationCancel, which Android calls before onAnimationEnd, so a cancelled run
        // keeps its last frame instead of jumping to the end rects.
        var isCancelled = false
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                (view as SuperTextView2).refreshView()
                if (isCancelled) {
                    return
                }

                this@SingleImageShadowBuilder.drawRect.set(endRect)
                this@SingleImageShadowBuilder.showRect.set(endSize)
            }

            override fun onAnimationCancel(animation: Animator) {
                isCancelled = true
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
        this.animator = animator
    }


    override fun onDragStart() {
        if (animator?.isRunning == true) {
            // Cancelling an earlier run, such as the one from onDragEnd, stops it from writing its
            // end rects over the new animation.
            animator?.cancel()
        }
        playTouchPointMoveAnim(false)
    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        /*
         * Step 1: Preprocess touch point
         */
        val values = FloatArray(9)
        matrix.getValues(values)
        // Removes the matrix translation from the touch point; the caller's PointF is changed in
        // place.
        touchPoint.x -= values[Matrix.MTRANS_X]
        touchPoint.y -= values[Matrix.MTRANS_Y]

        /*
         * Step 2: Calculate rect related to the drag shadow builder
         */
        val bitmapSize = Point(shadowBitmap.width, shadowBitmap.height)
        relativeRect.set(originalRect)
        // Keeps the size and moves the rect: imageRect (120,80,220,180) inside an imageRealRect
        // starting at (100,50) becomes (20,30,120,130).
        relativeRect.offsetTo(originalRect.left - itemRect.left, originalRect.top - itemRect.top)
        sizeRect.set(0, 0, bitmapSize.x, bitmapSize.y)

        // mapped rect
        val mappedRecF = RectF(originalRect)
        matrix.mapRect(mappedRecF)
        mappedRecF.roundOut(mappedRect)
        // Takes the translation back out so mappedRect uses the same coordinates as the adjusted
        // touch point.
        mappedRect.offset(-values[Matrix.MTRANS_X].toInt(), -values[Matrix.MTRANS_Y].toInt())

        // padded rect
        paddedRect.set(mappedRect)
        // Adds 2.5% of the size on each side, 5% in all: a 200 px wide rect gets 5 px per side and
        // becomes 210 wide.
        val paddingHorizontal = (paddedRect.width() * 0.05f / 2).toInt()
        val paddingVertical = (paddedRect.height() * 0.05f / 2).toInt()
        paddedRect.left -= paddingHorizontal
        paddedRect.top -= paddingVertical
        paddedRect.right += paddingHorizontal
        paddedRect.bottom += paddingVertical

        // target rect
        val targetSize = scaleShadowSize(view.context, bitmapSize)
        targetRect.set(0, 0, targetSize.x, targetSize.y)

        // union of the padded rect and the target rect, both moved to (0, 0)
        val toPaddedRect = Rect(paddedRect)
        toPaddedRect.offsetTo(0, 0)
        toPaddedRect.union(targetRect)

        // the shadow area is three times that size, its center is the touch point
        toPaddedRect.right = toPaddedRect.right * 3
        toPaddedRect.bottom = toPaddedRect.bottom * 3
        val shadowCenter = Point(toPaddedRect.centerX(), toPaddedRect.centerY())

        /*
         * Move the mapped and padded rects so that the touch point lands on the shadow center:
         *
         * offset = center - touch point;
         */
        mappedRect.offsetTo(
            shadowCenter.x - touchPoint.x.toInt() + mappedRect.left,
            shadowCenter.y - touchPoint.y.toInt() + mappedRect.top
        )
        // Shifting by center minus touch puts the point that was under the finger at shadowCenter:
        // touch (60,40) with center (150,120) shifts the rect by (90,80).
        paddedRect.offsetTo(
            shadowCenter.x - touchPoint.x.toInt() + paddedRect.left,
            shadowCenter.y - touchPoint.y.toInt() + paddedRect.top
        )
        positionShadowAtTouch(shadowCenter, targetRect)

        /*
         * Step 3: Provide info
         */
        outShadowSize.set(toPaddedRect.width(), toPaddedRect.height())
        // The system keeps this point under the finger, so the shadow's center follows the touch.
        outShadowTouchPoint.set(shadowCenter.x, shadowCenter.y)

        drawRect.set(paddedRect)
        showRect.set(relativeRect)
    }

    override fun onDrawShadow(canvas: Canvas) {
        // The stroked frame goes first, then the bitmap at alpha 216 of 255 on top, scaled from
        // showRect into drawRect.
        shadowDrawable.bounds = drawRect
        shadowDrawable.draw(canvas)
        canvas.drawBitmap(this.shadowBitmap.bitmap, this.showRect, this.drawRect, paint)
    }

    override fun onDragEnd() {
        // Returns to mappedRect, the image's size on screen without the padding, and to the
        // image's crop of the bitmap.
        playTouchPointMoveAnim(true)
    }
}
