// Stand-in for the text-render SDK's TextRenderer (the SDK is not served here): draws each
// translated line over its source text on a copy of the picture. In render mode the source text is
// covered with the picture's own colour there and the translation takes the contrasting colour;
// otherwise each line gets a dark backing with white text.
package com.quabenex.textrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.List;

public final class TextRenderer {
    private static final int BACKING = 0xB0000000;

    public static class Config {
        public boolean useRenderMode;
    }

    private TextRenderer() {
    }

    public static Bitmap render(Bitmap origin, List<RenderData> lines, Context context, Config config) {
        Bitmap out = origin.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (RenderData line : lines) {
            int[][] p = line.bounding;
            Path quad = new Path();
            quad.moveTo(p[0][0], p[0][1]);
            for (int i = 1; i < 4; i++) {
                quad.lineTo(p[i][0], p[i][1]);
            }
            quad.close();
            int background = line.backgroundColor != null ? line.backgroundColor
                    : config.useRenderMode ? averageColor(origin, p) : BACKING;
            fill.setColor(background);
            canvas.drawPath(quad, fill);
            int color = line.textColor != null ? line.textColor
                    : config.useRenderMode && luminance(background) > 0.5f ? Color.BLACK : Color.WHITE;
            drawText(canvas, text, line, color);
        }
        return out;
    }

    /** The text along the box's top edge, sized to the box's height and narrowed to its width. */
    private static void drawText(Canvas canvas, Paint paint, RenderData line, int color) {
        int[][] p = line.bounding;
        double width = Math.hypot(p[1][0] - p[0][0], p[1][1] - p[0][1]);
        double height = Math.hypot(p[3][0] - p[0][0], p[3][1] - p[0][1]);
        if (width < 1 || height < 1 || line.text == null) {
            return;
        }
        paint.setColor(color);
        paint.setTextSize(line.textSize > 0 ? line.textSize : (float) (height * 0.8));
        float measured = paint.measureText(line.text);
        if (measured > width) {
            paint.setTextSize(paint.getTextSize() * (float) (width / measured));
        }
        canvas.save();
        canvas.rotate((float) Math.toDegrees(Math.atan2(p[1][1] - p[0][1], p[1][0] - p[0][0])), p[0][0], p[0][1]);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (float) (p[0][1] + height / 2 - (metrics.ascent + metrics.descent) / 2);
        canvas.drawText(line.text, p[0][0], baseline, paint);
        canvas.restore();
    }

    /** The mean colour of the picture inside the box's bounds. */
    private static int averageColor(Bitmap bitmap, int[][] p) {
        Rect r = new Rect(p[0][0], p[0][1], p[0][0], p[0][1]);
        for (int[] corner : p) {
            r.union(corner[0], corner[1]);
        }
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) {
            return Color.WHITE;
        }
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        int step = Math.max(1, Math.max(r.width(), r.height()) / 32);
        for (int y = r.top; y < r.bottom; y += step) {
            for (int x = r.left; x < r.right; x += step) {
                int c = bitmap.getPixel(x, y);
                red += Color.red(c);
                green += Color.green(c);
                blue += Color.blue(c);
                count++;
            }
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    private static float luminance(int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
    }
}
