/*
 * Builds and sizes the bitmaps used as drag shadows. Text shadows are inflated from a layout,
 * measured, laid out and drawn into a bitmap, while image bitmaps are only wrapped; text shadows
 * carry type 1 and image shadows type 2. Multi-card drags get a stack of up to three shrinking
 * card rects plus their bounding size, and applyShadowPadding can enlarge a bounding rect and
 * shift such layer rects. scaleShadowSize picks the final shadow size, and the anchor helpers keep
 * the touch point at 50% of the width and 30% of the height of the shadow.
 */
package app.shadow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oplus.supertext.core.utils.DisplayHelper
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.ostatic.DimenRes
import com.oplus.supertext.ostatic.LayoutRes
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * 拖拽阴影工具类
 * 提供阴影图的创建、阴影尺寸的计算与位置调整
 */
internal object DragShadowUtils {
    private const val TAG = "DragShadowUtils"

    @JvmStatic
    fun captureViewBitmap(shadowView: View): Bitmap {
        // Uses the measured size, so the view must be measured and laid out first; a zero measured
        // width or height makes createBitmap throw IllegalArgumentException.
        val size = Point().apply { set(shadowView.measuredWidth, shadowView.measuredHeight) }
        val bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
        shadowView.draw(Canvas(bitmap))
        return bitmap
    }

    @JvmStatic
    fun wrapBitmapAsShadow(bitmap: Bitmap): LayersShadowBuilder.ShadowBitmap {
        // Image shadows are tagged type 2; startShareDrag checks this tag to pick the single-image
        // builder.
        return LayersShadowBuilder.ShadowBitmap(bitmap, 2)
    }

    /**
     * 按阴影边距扩大整体区域，并将各图层区域向内偏移
     */
    @JvmStatic
    fun applyShadowPadding(context: Context, global: Rect, list: List<RectF>) {
        val padding = context.resources.getDimensionPixelSize(DimenRes.shadowPadding)
        // Layers shift by one padding while the outer rect grows by two, which leaves an equal
        // margin on all four sides; both arguments are changed in place.
        global.right += padding * 2
        global.bottom += padding * 2
        list.forEach { it.offset(padding.toFloat(), padding.toFloat()) }
    }

    @JvmStatic
    fun createTextShadow(context: Context, textStr: CharSequence, enableMultiShadow: Boolean): LayersShadowBuilder.ShadowBitmap {
        val shadowView = View.inflate(context, LayoutRes.dragTextShadow, null) as TextView
        shadowView.text = textStr
        // Multi-item drags render text as a fixed-size card matching the multi-card dimensions,
        // cut to four lines with a trailing ellipsis.
        if (enableMultiShadow) {
            shadowView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            shadowView.ellipsize = TextUtils.TruncateAt.END
            shadowView.maxLines = 4
            val width = context.resources.getDimensionPixelSize(DimenRes.multiCardWidth)
            val height = context.resources.getDimensionPixelSize(DimenRes.multiCardHeight)
            shadowView.layoutParams = ViewGroup.LayoutParams(width, height)
            shadowView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
        } else {
            // Single-item text wraps its content, capped at 20 ems wide, and is measured without
            // size constraints.
            shadowView.maxEms = 20
            shadowView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val spec = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
            )
            shadowView.measure(spec, spec)
        }
        // Layout and invalidate follow measure so that draw in captureViewBitmap renders the text
        // at the measured size.
        shadowView.layout(0, 0, shadowView.measuredWidth, shadowView.measuredHeight)
        shadowView.invalidate()
        // Text shadows are tagged type 1, so they never take the single-image path.
        return LayersShadowBuilder.ShadowBitmap(captureViewBitmap(shadowView), 1)
    }

    @JvmStatic
    fun computeTouchAnchor(r: RectF) = Point().apply {
        // The anchor sits at the horizontal center and 30% down the rect; positionShadowAtTouch
        // uses the same ratios, so the touch lands on this anchor.
        x = (r.left + r.width() * 0.5f).roundToInt()
        y = (r.top + r.height() * 0.3f).roundToInt()
    }

    @JvmStatic
    fun positionShadowAtTouch(touchPoint: Point, r: Rect) {
        // Example: a 100x200 rect with touch (500, 800) moves to left 450, top 740 and keeps its
        // size.
        r.offsetTo((touchPoint.x - r.width() * 0.5f).toInt(), (touchPoint.y - r.height() * 0.3f).toInt())
    }

    /**
     * 多卡拖拽框大小
     */
    @JvmStatic
    fun createMultiCardShadowSize(context: Context, count: Int, list: MutableList<RectF>): Point {
        // A single item or none needs no stack: the method returns (0, 0) and leaves the list
        // untouched.
        if (count <= 1) {
            SuperTextLog.debug(TAG, "getMultiSize: count($count) too few")
            return Point()
        }
        // At most three cards are produced, however many items are dragged.
        val realCount = minOf(3, count)
        val width = context.resources.getDimension(DimenRes.multiCardWidth)
        val height = context.resources.getDimension(DimenRes.multiCardHeight)
        val marginTop = context.resources.getDimension(DimenRes.multiCardOffset)
        val frontRect = RectF(0f, 0f, width, height)
        for (i in 0 until realCount) {
            val r = RectF(frontRect)
            // Cards shrink by a factor of 0.9 per step, giving scales 1, 0.9 and 0.81.
            val scale = 0.9.pow(i).toFloat()
            scaleRectAroundCenter(r, scale)
            // Shifts each card so its bottom sits i * marginTop below the front card's bottom.
            // Example with 300x200 and marginTop 20: card 1 scales to (15, 10, 285, 190), then
            // moves down 30 to (15, 40, 285, 220).
            r.offset(0f, i * marginTop + frontRect.bottom - r.bottom)
            list.add(r)
        }
        return Point().apply {
            x = frontRect.right.roundToInt()
            // Height covers the front card plus one marginTop per extra card: 200 + 20 * 2 = 240
            // for three cards in the example above.
            y = (frontRect.bottom + marginTop * (realCount - 1)).roundToInt()
        }
    }

    /**
     * 超出屏幕高度时按屏幕高度缩小，否则按面积分档缩放阴影尺寸
     */
    @JvmStatic
    fun scaleShadowSize(context: Context, size: Point): Point {
        // Works on a copy, so the input point is not changed.
        val shadow = Point(size)
        val displayHeight = DisplayHelper.getDisplayBounds(context).height()
        if (size.y > displayHeight) {
            // Taller than the display: scales to a fifth of the fit-to-height ratio. For example,
            // display height 2000 and size 1000x4000 give scale 0.1 and a 100x400 shadow.
            val scale = 0.2f * (displayHeight.toFloat() / size.y)
            shadow.x = (size.x * scale).roundToInt()
            shadow.y = (size.y * scale).roundToInt()
            return shadow
        }
        // Otherwise the pixel area is compared against squared thresholds in order; the first
        // threshold met picks the factor, from 1.1 for tiny down to 0.3 above large.
        val value = size.x * size.y
        val tinySize = context.resources.getDimensionPixelSize(DimenRes.shadowSizeTiny)
        if (value <= tinySize * tinySize) {
            shadow.x = (size.x * 1.1f).roundToInt()
            shadow.y = (size.y * 1.1f).roundToInt()
            return shadow
        }
        val smallSize = context.resources.getDimensionPixelSize(DimenRes.shadowSizeSmall)
        if (value <= smallSize * smallSize) {
            shadow.x = (size.x * 0.85f).roundToInt()
            shadow.y = (size.y * 0.85f).roundToInt()
            return shadow
        }
        val mediumSize = context.resources.getDimensionPixelSize(DimenRes.shadowSizeMedium)
        if (value <= mediumSize * mediumSize) {
            shadow.x = (size.x * 0.6f).roundToInt()
            shadow.y = (size.y * 0.6f).roundToInt()
            return shadow
        }
        val largeSize = context.resources.getDimensionPixelSize(DimenRes.shadowSizeLarge)
        if (value <= largeSize * largeSize) {
            shadow.x = (size.x * 0.4f).roundToInt()
            shadow.y = (size.y * 0.4f).roundToInt()
            return shadow
        }
        shadow.x = (size.x * 0.3f).roundToInt()
        shadow.y = (size.y * 0.3f).roundToInt()
        return shadow
    }

    /**
     * Keeps the center and multiplies both sides by scale; newW and newH are half-extents.
     * Example: (0, 0, 300, 200) at 0.9 becomes (15, 10, 285, 190).
     */
    private fun scaleRectAroundCenter(rect: RectF, scale: Float) {
        val centerX = rect.centerX()
        val centerY = rect.centerY()
        val newW = rect.width() * scale / 2f
        val newH = rect.height() * scale / 2f
        rect.set(centerX - newW, centerY - newH, centerX + newW, centerY + newH)
    }
}
