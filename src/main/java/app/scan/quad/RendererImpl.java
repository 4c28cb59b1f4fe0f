package app.scan.quad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;

import java.util.List;

/**
 * The renderer that TextRenderer.create hands out: it lays the translated blocks over a copy of
 * the picture. Blocks become regions (merged per paragraph), each region's outline is filled with
 * its background colour, and its text is drawn as a label fitted to the region's quad.
 */
class RendererImpl extends TextRenderer {
    static {
        // OpenCV's Java API (used when the blocks of a paragraph are merged) needs its native
        // library; the openpnp build carries it for this host.
        nu.pattern.OpenCV.loadLocally();
    }

    private final Bitmap background;
    private final RenderOptions options;

    RendererImpl(Bitmap background, RenderOptions options) {
        this.background = background;
        this.options = options;
    }

    @Override
    public Bitmap drawBlocks(Context context, List<DetectedBox> blockList) {
        Size size = new Size(background.getWidth(), background.getHeight());
        List<TextRegion> regions = TextRegion.mergeRegions(
                TextRegion.createRegions(blockList, size, options), size, options);
        for (TextRegion region : regions) {
            takeColors(region);
        }
        TextAutoSizer.sizeAll(regions, context, options);

        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint fill = new Paint(options.antiAlias ? Paint.ANTI_ALIAS_FLAG : 0);
        fill.setStyle(Paint.Style.FILL);
        for (TextRegion region : regions) {
            if (options.fillBackground) {
                int[] bg = region.charHeights;
                fill.setColor(Color.rgb(bg[0], bg[1], bg[2]));
                canvas.drawPath(toPath(region.geometry.padded), fill);
            }
            if (options.drawText) {
                drawLabel(canvas, context, region);
            }
        }
        return result;
    }

    /**
     * A region without given colours takes the mean colour of the picture around its outline as
     * background, and black or white text, whichever reads better on it.
     */
    private void takeColors(TextRegion region) {
        if (region.charHeights == null) {
            region.charHeights = meanBorderColor(region.geometry.bounds);
        }
        if (region.charWidths == null) {
            int[] bg = region.charHeights;
            double luminance = 0.299 * bg[0] + 0.587 * bg[1] + 0.114 * bg[2];
            region.charWidths = luminance > 128 ? new int[]{0, 0, 0} : new int[]{255, 255, 255};
        }
    }

    private int[] meanBorderColor(Rect r) {
        long red = 0, green = 0, blue = 0, n = 0;
        int right = Math.min(r.x + r.width, background.getWidth()) - 1;
        int bottom = Math.min(r.y + r.height, background.getHeight()) - 1;
        int left = Math.max(r.x, 0), top = Math.max(r.y, 0);
        for (int x = left; x <= right; x++) {
            for (int y : new int[]{top, bottom}) {
                int c = background.getPixel(x, y);
                red += Color.red(c); green += Color.green(c); blue += Color.blue(c); n++;
            }
        }
        for (int y = top; y <= bottom; y++) {
            for (int x : new int[]{left, right}) {
                int c = background.getPixel(x, y);
                red += Color.red(c); green += Color.green(c); blue += Color.blue(c); n++;
            }
        }
        if (n == 0) {
            return new int[]{255, 255, 255};
        }
        return new int[]{(int) (red / n), (int) (green / n), (int) (blue / n)};
    }

    /**
     * The label is laid out at the quad's size and mapped onto the quad's corners, so it follows
     * the text's slant and perspective.
     */
    private void drawLabel(Canvas canvas, Context context, TextRegion region) {
        FrameLayout label = LabelFactory.createLabel(context, region, options);
        if (region.skipped && region.angle != null) {
            // short texts keep the size that TextAutoSizer fitted to the quad
            TextView textView = label.findViewWithTag("textview");
            textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, region.angle);
            label.measure(
                    android.view.View.MeasureSpec.makeMeasureSpec(label.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(label.getHeight(), android.view.View.MeasureSpec.EXACTLY));
            label.layout(0, 0, label.getWidth(), label.getHeight());
        }
        if (label.getWidth() <= 0 || label.getHeight() <= 0) {
            return;
        }
        List<Point> quad = region.geometry.expanded;
        float w = label.getWidth(), h = label.getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        float[] dst = new float[8];
        for (int i = 0; i < 4; i++) {
            dst[i * 2] = (float) quad.get(i).x;
            dst[i * 2 + 1] = (float) quad.get(i).y;
        }
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        label.draw(canvas);
        canvas.restore();
    }

    private static Path toPath(List<Point> outline) {
        Path path = new Path();
        for (int i = 0; i < outline.size(); i++) {
            Point p = outline.get(i);
            if (i == 0) {
                path.moveTo((float) p.x, (float) p.y);
            } else {
                path.lineTo((float) p.x, (float) p.y);
            }
        }
        path.close();
        return path;
    }
}
