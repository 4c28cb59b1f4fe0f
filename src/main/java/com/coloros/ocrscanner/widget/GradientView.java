/*
 * Paints a rounded rectangle with a two-color gradient, then composites a mask bitmap over it with
 * DST_IN, so the gradient shows only where the mask is opaque. setPercentage slides the mask from
 * the end edge toward the start edge. onMeasure rebuilds the gradient and swaps its colors in RTL.
 * The mask is decoded in init, recycled on detach and decoded again on attach, so onDraw relies on
 * the view being attached.
 */
package com.coloros.ocrscanner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.coloros.ocrscanner.R;

public class GradientView extends View {
    /**
     * Null until the first measure, since onMeasure builds it from the measured size.
     */
    private LinearGradient gradient;
    private Paint paint;
    private int cornerRadius;
    private RectF viewRect;
    private PorterDuffXfermode maskXfermode;
    private Bitmap maskBitmap;
    private Rect maskSrcRect;
    private RectF maskDstRect;
    private float percentage;
    private int startColor;
    private int endColor;

    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        final Context context = getContext();
        startColor =
                context.getColor(R.color.color_delete_view_start_color);
        endColor = context.getColor(R.color.color_delete_view_end_color);
        cornerRadius =
                context.getResources()
                        .getDimensionPixelSize(R.dimen.color_tool_navigation_radius);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        viewRect = new RectF();
        maskSrcRect = new Rect();
        maskDstRect = new RectF();
        // DST_IN keeps the already drawn gradient scaled by the mask's alpha and drops the mask's
        // own colors.
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // Copied to a mutable ARGB_8888 bitmap so it has an alpha channel for the mask.
        maskBitmap =
                BitmapFactory.decodeResource(getResources(), R.drawable.gradient_mask)
                        .copy(Bitmap.Config.ARGB_8888, true);
        // A hardware layer makes DST_IN combine with this view's own pixels rather than with what
        // lies behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (maskBitmap == null) {
            maskBitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.gradient_mask)
                            .copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setShader(gradient);
        viewRect.set(0, 0, width, height);
        canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, paint);
        paint.setShader(null);
        maskSrcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        // In LTR the mask's right edge sits at width x (1 - percentage), e.g. width 1000,
        // percentage 0.25 and mask width 200 give left 550 and right 750. RTL mirrors this from
        // the left, and the mask is centered vertically.
        maskDstRect.set(
                isRtl() ? (width * percentage) : (width * (1 - percentage)) - maskBitmap.getWidth(),
                height / 2 - maskBitmap.getHeight() / 2,
                isRtl()
                        ? maskBitmap.getWidth() + (width * percentage)
                        : width * (1 - percentage),
                height / 2 + maskBitmap.getHeight() / 2);
        paint.setXfermode(maskXfermode);
        canvas.drawBitmap(maskBitmap, maskSrcRect, maskDstRect, paint);
        paint.setXfermode(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Rebuilt on every measure, so size or direction changes are picked up.
        gradient =
                new LinearGradient(
                        0,
                        0,
                        measuredWidth,
                        measuredHeight,
                        new int[] {isRtl() ? endColor : startColor, isRtl() ? startColor : endColor},
                        null,
                        Shader.TileMode.CLAMP);
    }

    /**
     * 设置遮罩位置比例，大于等于 1 时按 1 处理
     *
     * @param percentage 位置比例
     */
    @Keep
    public void setPercentage(float percentage) {
        // Values of 1 or more become 1; values below 1, negatives included, are stored as given.
        if (percentage >= 1) {
            this.percentage = 1.0f;
        } else {
            this.percentage = percentage;
        }
        invalidate();
    }
}
