/*
 * Draws a soft, blurred, rounded-rectangle shadow behind an ImageView's image before the image
 * itself is painted. onDraw works out where the drawable lands when it is scaled to fit and
 * centred inside the padding, and stores that in contentRect. drawShadow then paints two layered
 * shadows around that rectangle. Strength and spread come from shadowElevation, which setElevation
 * and setShadowElevation both update and which triggers a redraw. A zero or negative elevation
 * draws no shadow.
 */
package com.oplus.docscanner.ui.document.scandoc.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import res.DimenResources

/**
 * 带自定义阴影效果的ImageView
 * 用于给图片加上阴影
 */
class ShadowImageView(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    // 阴影相关参数
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.argb(10, 0, 0, 0)
        maskFilter = BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL)
    }

    // 阴影矩形（用于绘制阴影）
    private val shadowRect = RectF()

    // 图片实际内容矩形（用于计算阴影位置）
    private val contentRect = RectF()

    // 阴影高度
    private var shadowElevation: Float = 0f

    // 圆角半径（px）
    private var cornerRadius: Float = 0f

    // 绘制阴影
    private fun drawShadow(canvas: Canvas) {
        // 获取圆角半径
        cornerRadius = resources.getDimensionPixelSize(DimenResources.cornerRadiusDimen).toFloat()

        // 设置阴影模糊半径
        val shadowBlurRadius = shadowElevation.coerceAtLeast(8f).coerceAtMost(16f)

        // 底部阴影扩散更大
        val paddingLeft = shadowBlurRadius * 0.6f
        // Each spread is a fraction of the clamped blur radius. With elevation 4, the blur clamps
        // up to 8, giving 4.8 on the left and right, about 0.1 on top and 1.92 at the bottom.
        val paddingTop = shadowBlurRadius * 0.6f * 0.02f
        val paddingRight = shadowBlurRadius * 0.6f
        val paddingBottom = shadowBlurRadius * 0.6f * 0.4f

        shadowRect.set(
            contentRect.left - paddingLeft,
            contentRect.top - paddingTop,
            contentRect.right + paddingRight,
            contentRect.bottom + paddingBottom
        )

        // 绘制主阴影
        val shadowAlpha = (shadowElevation / 20f * 255).toInt()
        // shadowAlpha maps elevation 20 to 255, and only a small fraction of that reaches the
        // paint. Elevation 10 gives 127, so this pass gets alpha 1 and the contour gets 3. Setting
        // alpha here replaces the alpha from the paint's initial colour.
        shadowPaint.alpha = (shadowAlpha * 0.01f).toInt()
        // The mask filter is rebuilt on every draw so it follows the current blur radius, which is
        // why onDraw suppresses the DrawAllocation lint.
        shadowPaint.maskFilter = BlurMaskFilter(shadowBlurRadius, BlurMaskFilter.Blur.NORMAL)
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint)

        // 添加浅色外阴影轮廓模拟高度
        val contour = RectF(
            contentRect.left - paddingBottom,
            contentRect.top - paddingTop,
            contentRect.right + paddingBottom,
            contentRect.bottom + paddingBottom
        )
        // The second, tighter pass uses half the blur and widens the left and right edges by the
        // bottom spread rather than the side spread.
        shadowPaint.alpha = (shadowAlpha * 0.03f).toInt()
        shadowPaint.maskFilter = BlurMaskFilter(shadowBlurRadius * 0.5f, BlurMaskFilter.Blur.NORMAL)
        canvas.drawRoundRect(contour, cornerRadius, cornerRadius, shadowPaint)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val drawable = drawable
        // Without a drawable there is nothing to frame, so only the default drawing runs.
        if (drawable == null) {
            super.onDraw(canvas)
            return
        }

        // 绘制阴影（在内容之前）
        if (shadowElevation > 0) {
            // 获取 ImageView 的内容区域（考虑 padding）
            val paddingLeft = paddingLeft
            val paddingTop = paddingTop
            val paddingRight = paddingRight
            val paddingBottom = paddingBottom
            
            val contentLeft = paddingLeft.toFloat()
            val contentTop = paddingTop.toFloat()
            val contentRight = (width - paddingRight).toFloat()
            val contentBottom = (height - paddingBottom).toFloat()
            val contentWidth = contentRight - contentLeft
            val contentHeight = contentBottom - contentTop

            if (contentWidth > 0 && contentHeight > 0) {
                // 获取图片的固有尺寸
                val imageWidth = drawable.intrinsicWidth.toFloat()
                val imageHeight = drawable.intrinsicHeight.toFloat()

                // The shadow is skipped for drawables with no intrinsic size, which report -1 or
                // 0, because the fitted rectangle cannot be computed.
                if (imageWidth > 0 && imageHeight > 0) {
                    // 计算图片等比缩放比例
                    val scale = kotlin.math.min(contentWidth / imageWidth, contentHeight / imageHeight)
                    val scaledImageWidth = imageWidth * scale
                    val scaledImageHeight = imageHeight * scale
                    
                    // 计算图片实际绘制位置（居中对齐）
                    val imageLeft = contentLeft + (contentWidth - scaledImageWidth) / 2f
                    val imageTop = contentTop + (contentHeight - scaledImageHeight) / 2f
                    
                    contentRect.set(
                        imageLeft,
                        imageTop,
                        imageLeft + scaledImageWidth,
                        imageTop + scaledImageHeight
                    )
                    drawShadow(canvas)
                }
            }
        }

        // 绘制内容
        super.onDraw(canvas)
    }

    /**
     * 设置阴影高度
     */
    override fun setElevation(elevation: Float) {
        // Calling super keeps the platform elevation too, so one value drives both the view's
        // elevation and the custom shadow.
        super.setElevation(elevation)
        setShadowElevation(elevation)
    }

    fun setShadowElevation(elevation: Float) {
        this.shadowElevation = elevation
        invalidate()
    }
}
