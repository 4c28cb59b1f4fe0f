/*
 * Paints soft shadows around a shape. drawCorner fills a radial-gradient sector for a rounded
 * corner, and drawEdge fills a linear-gradient strip along a straight side, each under a matrix
 * the caller supplies. initColors derives three alpha levels of one shadow colour, and both
 * gradients use them; the constructor calls it, so drawing works straight away. The gradient
 * colour and position arrays live in the companion object, so every instance shares them, and each
 * draw call refills them before use.
 */
package shape

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.graphics.ColorUtils

//绘制路径相关渲染类
class ShadowRenderer(shadowColor: Int = -0x1000000) {
    companion object {
        private val LINEAR_GRADIENT_COLORS = IntArray(3)
        /**
         * Entry 0 of each position array stays fixed; drawCorner rewrites radial positions 1 and 2
         * on every call.
         */
        private val LINEAR_GRADIENT_POSITIONS = floatArrayOf(0f, 0.5f, 1f)
        private val RADIAL_GRADIENT_COLORS = IntArray(4)
        private val RADIAL_GRADIENT_POSITIONS = floatArrayOf(0f, 0f, 0.5f, 1f)
    }

    private var startColor = 0
    private var middleColor = 0
    private var endColor = 0

    val shadowPaint = Paint()
    private val shadowPath = Path()
    /**
     * Uses CLEAR mode, so anything drawn with it erases the covered pixels to transparent instead
     * of painting.
     */
    private val cornerPaint: Paint
    private val clearPaint = Paint()
    private val cornerShadowPaint: Paint
    private val edgeShadowPaint: Paint

    init {
        cornerPaint = Paint().apply {
            color = -1
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        initColors(shadowColor)
        clearPaint.color = 0
        cornerShadowPaint = Paint(Paint.DITHER_FLAG).apply {
            style = Paint.Style.FILL
        }
        // Copies the dither flag and fill style from cornerShadowPaint; the two shaders are then
        // set independently.
        edgeShadowPaint = Paint(cornerShadowPaint)
    }

    //绘制圆角
    fun drawCorner(
        canvas: Canvas,
        matrix: Matrix?, //角坐标的转换矩阵，已旋转相应的角度角返回
        bounds: RectF, //边界
        shadowElevation: Int,
        startAngle: Float, //绘制开始的角度
        sweepAngle: Float, //绘制扫过的角度
    ) {
        // A negative sweep reverses the colour order and skips building the sector path and
        // growing the bounds, so nothing is clipped out below.
        val sweepAngleNegative = sweepAngle < 0//角度是否为负数
        if (sweepAngleNegative) {
            RADIAL_GRADIENT_COLORS[0] = 0
            RADIAL_GRADIENT_COLORS[1] = endColor
            RADIAL_GRADIENT_COLORS[2] = middleColor
            RADIAL_GRADIENT_COLORS[3] = startColor
        } else { //正常度数的绘制
            //绘制圆阴影
            shadowPath.rewind()
            //起点为圆心
            shadowPath.moveTo(bounds.centerX(), bounds.centerY())
            //绘制指定圆弧的路径，
            shadowPath.arcTo(bounds, startAngle, sweepAngle)
            shadowPath.close()


            //为了使阴影可以跑出圆外 边界应该在x，y上转换负阴影
            val offset = -shadowElevation.toFloat()
            // A negative inset grows the caller's RectF in place. For example, bounds 0..20 with
            // elevation 4 become -4..24, giving a radius of 14.
            bounds.inset(offset, offset)

            //阴影颜色 为 从透明到非透明
            RADIAL_GRADIENT_COLORS[0] = 0
            RADIAL_GRADIENT_COLORS[1] = startColor
            RADIAL_GRADIENT_COLORS[2] = middleColor
            RADIAL_GRADIENT_COLORS[3] = endColor
        }
        //半径
        val radius = bounds.width() / 2
        // Avoids dividing by zero on the next line; RadialGradient also rejects a radius that is
        // not positive.
        if (radius <= 0) return
        //阴影起始位置（相对半径的比例）
        val shadowRadius = 1f - shadowElevation / radius
        RADIAL_GRADIENT_POSITIONS[1] = shadowRadius
        RADIAL_GRADIENT_POSITIONS[2] = shadowRadius + (1f - shadowRadius) / 2f
        cornerShadowPaint.shader = RadialGradient(
            bounds.centerX(),
            bounds.centerY(),
            radius,
            RADIAL_GRADIENT_COLORS,
            RADIAL_GRADIENT_POSITIONS,
            Shader.TileMode.CLAMP
        )
        // save/restore keeps the matrix, scale and clip from leaking into later drawing on the
        // same canvas.
        canvas.save()
        canvas.concat(matrix)
        // Squashes the circular gradient into an ellipse when the bounds are not square.
        canvas.scale(1f, bounds.height() / bounds.width())
        // The clip is set before the arcs are drawn, so the shadow lands only outside the corner
        // sector.
        if (!sweepAngleNegative) {
            //如果传过来角度为正，意思是这个画阴影，那么就要剪裁掉绘制区不画，也就是透明。
            canvas.clipOutPath(shadowPath)
            //用清除模式绘制扇形路径区域
            canvas.drawPath(shadowPath, cornerPaint)
        }
        //根据传过来的参数画一个透明的圆弧（都是在透明区域），最后那个true 表示的 是从圆心画到圆弧末尾，就是isUseCenter
        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerPaint)
        if (!sweepAngleNegative) {
            canvas.drawPath(shadowPath, clearPaint)
        }
        //画阴影扇形
        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerShadowPaint)
        canvas.restore()
    }

    //绘制边的阴影
    fun drawEdge(canvas: Canvas, matrix: Matrix?, bounds: RectF, shadowElevation: Int) {
        //设置边上界在范围内 可以不用把阴影限定在实际的边内
        bounds.bottom += shadowElevation.toFloat()
        bounds.offset(0f, -shadowElevation.toFloat())
        //阴影颜色 渐变为透明
        LINEAR_GRADIENT_COLORS[0] = endColor
        LINEAR_GRADIENT_COLORS[1] = middleColor
        LINEAR_GRADIENT_COLORS[2] = startColor
        // Equal x values at both ends make the gradient run vertically only.
        val x = bounds.left
        edgeShadowPaint.shader = LinearGradient(
            x,
            bounds.top,
            x,
            bounds.bottom,
            LINEAR_GRADIENT_COLORS,
            LINEAR_GRADIENT_POSITIONS,
            Shader.TileMode.CLAMP
        )
        canvas.save()
        canvas.concat(matrix)
        canvas.drawRect(bounds, edgeShadowPaint)
        canvas.restore()
    }

    /**
     * Alphas on the 0–255 scale: 41 at the shape, 12 midway, 0 at the outer edge; shadowPaint
     * takes the strongest.
     */
    fun initColors(shadowColor: Int) {
        //透明差值
        startColor = ColorUtils.setAlphaComponent(shadowColor, 41)
        middleColor = ColorUtils.setAlphaComponent(shadowColor, 12)
        endColor = ColorUtils.setAlphaComponent(shadowColor, 0)
        shadowPaint.color = startColor
    }
}
