package app.shadow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.TextView
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.ostatic.ColorRes
import com.oplus.supertext.ostatic.DimenRes
import com.oplus.supertext.ostatic.LayoutRes
import kotlin.math.roundToInt
import app.shadow.DragShadowUtils.scaleShadowSize
import app.shadow.DragShadowUtils.applyShadowPadding
import app.shadow.DragShadowUtils.computeTouchAnchor
import app.shadow.DragShadowUtils.createMultiCardShadowSize
import shape.CornerSizes
import shape.RoundedDrawable
import kotlin.math.max
import kotlin.math.pow

/**
 * Draws up to several bitmaps as a stacked drag shadow. onProvideShadowMetrics must fill drawRects
 * with one rect per bitmap, or onDrawShadow draws nothing.
 */
class LayersShadowBuilder(
    private val bitmaps: List<ShadowBitmap>,
    private val count: Int,
    private val context: Context
) : View.DragShadowBuilder(), DragShadowCallback {

    companion object {
        private const val TAG = "LayersShadowBuilder"
    }

    // Bounds of the overall shadow area
    private val bounds = Rect()

    // Rectangles where each bitmap will actually be drawn
    private val drawRects = mutableListOf<RectF>()

    // Reusable Path for corner clipping
    private val clipPath = Path()

    // Paint used for bitmap drawing
    private val paint = Paint().apply {
        isAntiAlias = true
        // 216 of 255 is about 85% opacity, applied to every card bitmap.
        alpha = 216
    }

    // A single bitmap of type 2 is drawn without rounded corners
    private var singleBitmap = false

    // Shared styling values from resources
    private val cornerRadius: Float
    private val strokeWidth: Float

    init {
        val res = context.resources
        // This holds only when there is exactly one bitmap of type 2. Such a card is drawn with
        // radius 0.
        if (bitmaps.size == 1 && bitmaps.first().type == 2) {
            singleBitmap = true
        }
        // Pull corner radius and stroke width
        cornerRadius = res.getDimension(DimenRes.drag_shadow_corner_radius)
        strokeWidth = res.getDimension(DimenRes.drag_shadow_stroke_width)
    }

    /**
     * Crop a source Rect to fit dstRect’s aspect ratio, returning the crop region.
     */
    private fun centerCropRect(src: Rect, dst: RectF): Rect {
        val result = Rect()
        // Example: a 400x200 source (aspect 2) into a 100x100 rect (aspect 1) keeps the full
        // height. halfWidth is 100 around centre x 200, so columns 100..300 are kept. top and left
        // are set to 0, so the source is assumed to start at the origin.
        val srcAspect = src.width().toFloat() / src.height()
        val dstAspect = dst.width() / dst.height()
        if (srcAspect > dstAspect) {
            // Source is wider: trim horizontally
            result.top = 0
            result.bottom = src.bottom
            val halfWidth = src.height() * dstAspect / 2f
            result.left = (src.exactCenterX() - halfWidth).roundToInt()
            result.right = (src.exactCenterX() + halfWidth).roundToInt()
        } else {
            // Source is taller: trim vertically
            result.left = 0
            result.right = src.right
            val halfHeight = src.width() / dstAspect / 2f
            result.top = (src.exactCenterY() - halfHeight).roundToInt()
            result.bottom = (src.exactCenterY() + halfHeight).roundToInt()
        }
        return result
    }

    /**
     * Draws a single bitmap into the precomputed draw rectangle on the canvas.
     */
    private fun drawBitmap(index: Int, drawRect: RectF, canvas: Canvas) {
        val shadowBitmap = bitmaps[index]
        val srcRect = Rect(0, 0, shadowBitmap.width, shadowBitmap.height)
        SuperTextLog.debug(TAG, "drawBitmap: $srcRect in $drawRect")

        // Other types pass the whole bitmap as the source, so they stretch when the aspect ratios
        // differ.
        if (shadowBitmap.type == 2) {
            // Type 2 bitmaps are center-cropped to the target aspect ratio
            val cropped = centerCropRect(srcRect, drawRect)
            canvas.drawBitmap(shadowBitmap.bitmap, cropped, drawRect, paint)
        } else {
            // Scale bitmaps directly to fit
            canvas.drawBitmap(shadowBitmap.bitmap, srcRect, drawRect, paint)
        }
    }


    private fun drawBitmapWithShadow(index: Int, drawRect: RectF, canvas: Canvas) {
        // This is paired with the restore below, so one card's clip never limits the next card.
        canvas.save()
        // Calculate radius: smaller for later cards
        val radius = if (singleBitmap) {
            0f
        } else {
            // Example: with cornerRadius 20, index 0 gets 20, index 1 gets 18 and index 2 gets
            // 16.2.
            val scale = 0.9.pow(index.toDouble())
            SuperTextLog.debug(TAG, "drawBitmapAndShadow: $scale $drawRect")
            (cornerRadius * scale).toFloat()
        }
        // Draw background shadow
        drawShadowBackground(radius, drawRect, canvas)
        // Clip to rounded rect
        clipPath.reset()
        // The clip is set after the outline is drawn, so the stroke is not clipped. The bitmap's
        // corners follow the same radius as the outline.
        clipPath.addRoundRect(drawRect, radius, radius, Path.Direction.CCW)
        canvas.clipPath(clipPath)
        // Draw the bitmap on top
        drawBitmap(index, drawRect, canvas)
        canvas.restore()
    }

    /**
     * Renders a rounded rect with fill and stroke for shadow background.
     */
    private fun drawShadowBackground(radius: Float, drawRect: RectF, canvas: Canvas) {
        // A new drawable is built per card because the radius depends on the card's index.
        val shapeModel = CornerSizes().setAllCorners(radius)
        val shapeDrawable = RoundedDrawable(context, shapeModel)
        // Fully transparent base fill
        shapeDrawable.setTint(Color.TRANSPARENT)
        shapeDrawable.setStrokeColor(context.resources.getColor(ColorRes.drag_shadow_stroke_color, null))
        shapeDrawable.constantState.setPaintStyle(Paint.Style.FILL)
        shapeDrawable.setStrokeWidth(strokeWidth)

        val bounds = Rect()
        // roundOut grows fractional edges outward so the outline covers the whole draw rect.
        drawRect.roundOut(bounds)
        shapeDrawable.bounds = bounds
        shapeDrawable.draw(canvas)
    }

    /**
     * Paints a badge with the total count in the top-right corner.
     */
    private fun drawCountBadge(canvas: Canvas) {
        // Inflate styled TextView for badge
        val badge = View.inflate(context, LayoutRes.drag_count_badge, null) as TextView
        // The badge shows count, which can differ from the number of bitmaps drawn.
        badge.text = count.toString()
        val badgeHeight = context.resources.getDimensionPixelSize(DimenRes.drag_count_height)
        // Measure & layout to natural size
        val hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val vSpec = View.MeasureSpec.makeMeasureSpec(badgeHeight, View.MeasureSpec.EXACTLY)
        badge.measure(hSpec, vSpec)
        // Force minimum width
        val minWidth = View.MeasureSpec.makeMeasureSpec(max(badge.measuredWidth, badgeHeight), View.MeasureSpec.EXACTLY)
        // A second measure makes the width at least the height, so short numbers are never
        // narrower than tall.
        badge.measure(minWidth, vSpec)
        // Layout is needed before draw, or the badge renders at zero size.
        badge.layout(0, 0, badge.measuredWidth, badge.measuredHeight)
        badge.invalidate()

        // Render badge to a bitmap
        val bmpRect = Rect(0, 0, badge.measuredWidth, badge.measuredHeight)
        val bmp = Bitmap.createBitmap(bmpRect.width(), bmpRect.height(), Bitmap.Config.ARGB_8888)
        badge.draw(Canvas(bmp))

        // Compute badge position: offset from top-right of the first card
        val offset = context.resources.getDimensionPixelSize(DimenRes.drag_count_offset).toFloat()
        val left = drawRects.first().right - bmpRect.width()
        val top = drawRects.first().top - offset
        // Example: first card right 300, top 50, badge width 40, offset 10 gives a badge at (270,
        // 40). It overhangs the card corner by 10 to the right and above.
        bmpRect.offsetTo((left + offset).toInt(), top.toInt())
        SuperTextLog.debug(TAG, "drawCount: in $bmpRect")

        // A null source draws the whole badge bitmap, and a null paint draws it at full opacity.
        canvas.drawBitmap(bmp, null, bmpRect, null)
    }

    override fun onDragEnd() {}

    override fun onDragStart() {}

    override fun onDrawShadow(canvas: Canvas) {
        // Bail if no bitmaps
        if (bitmaps.isEmpty()) {
            SuperTextLog.error(TAG, "onDrawShadow: empty bitmap")
            return
        }

        // Validate draw rectangles
        if (bitmaps.size != drawRects.size) {
            SuperTextLog.error(TAG, "onDrawShadow: not same size with bitmap and drawRect")
            return
        }

        // Draw each bitmap with its shadow, last one first so the first ends up on top
        for (i in drawRects.indices.reversed()) {
            drawBitmapWithShadow(i, drawRects[i], canvas)
        }

        // Overlay badge if multiple items
        if (count > 1) drawCountBadge(canvas)
    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        if (bitmaps.isEmpty()) return

        // The branch depends on bitmaps.size, while the multi-card size depends on count.
        if (bitmaps.size == 1) {
            // Single-bitmap shadow
            val bmp = bitmaps.first()
            val size = Point(bmp.width, bmp.height)
            val scaled = scaleShadowSize(context, size)
            // Set draw area and add padding
            bounds.set(0, 0, scaled.x, scaled.y)
            // drawRects gets the unpadded area before applyShadowPadding receives both it and
            // bounds.
            drawRects.add(RectF(bounds))
            applyShadowPadding(context, bounds, drawRects)
            // Compute touch point
            val touch = computeTouchAnchor(drawRects.first())
            // The size is read after padding, so it includes the padding.
            outShadowSize.set(bounds.width(), bounds.height())
            outShadowTouchPoint.set(touch.x, touch.y)
        } else {
            // Multi-bitmap stack
            val panelSize = createMultiCardShadowSize(context, count, drawRects)
            bounds.set(0, 0, panelSize.x, panelSize.y)
            applyShadowPadding(context, bounds, drawRects)
            // Compute touch point
            val touch = computeTouchAnchor(drawRects.first())
            outShadowSize.set(bounds.width(), bounds.height())
            outShadowTouchPoint.set(touch.x, touch.y)
        }
    }

    data class ShadowBitmap(val bitmap: Bitmap, val type: Int) {
        val width: Int
            get() = bitmap.width
        val height: Int
            get() = bitmap.height
    }
}
