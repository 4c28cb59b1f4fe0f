/*
 * Builds a FrameLayout holding one TextView for a text region, measured and laid out to the
 * region's expanded quad so the auto-sized text size is settled before it returns; TextAutoSizer
 * finds the TextView again through its tag.
 */
package app.scan.quad;

import org.opencv.core.Size;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Factory that builds the text label FrameLayout for a region.
 */
class LabelFactory {

    protected static FrameLayout createLabel(Context context, TextRegion region, TextRenderer.RenderOptions options) {
        FrameLayout frameLayout = new FrameLayout(context);
        // Without a mask, the frame gets a solid background made from the first three charHeights
        // entries used as red, green and blue, so that array then needs at least three entries.
        if (region.mask == null) {
            frameLayout.setBackgroundColor(Color.rgb(region.charHeights[0], region.charHeights[1], region.charHeights[2]));
        }

        TextView textView = new TextView(context);
        textView.setVisibility(View.VISIBLE);
        // Text color comes from charWidths in the same way; when that array is null, the TextView
        // keeps its default color.
        if (region.charWidths != null) {
            textView.setTextColor(Color.rgb(region.charWidths[0], region.charWidths[1], region.charWidths[2]));
        }

        if (region.skipped) {
            textView.setMaxLines(2);
            textView.setLineSpacing(0.0f, 0.75f);
        }

        Size size = QuadGeometry.quadSize(region.geometry.expanded);

        // Auto-size between half the region's scale and the full scale
        int maxTextSize = (int) (region.scale);
        // Unit 0 is pixels: a scale of 21.7 gives an auto-size range of 10 to 21 px in steps of 2.
        textView.setAutoSizeTextTypeUniformWithConfiguration((int) (maxTextSize * 0.5), maxTextSize, 2, 0);

        if (region.typeface != null) {
            textView.setTypeface(region.typeface);
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(region.text);
        textView.setTag("textview");


        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.setMargins(0, 0, 0, 0);
        // With the default config (insetLeft 4, gutter 2), the padding is 6 px on the left and 1
        // px on the other sides.
        textView.setPadding(options.metrics.insetLeft + options.metrics.gutter, options.metrics.gutter / 2, options.metrics.gutter / 2, options.metrics.gutter / 2);

        frameLayout.addView(textView, params);

        // Exact measure specs force the quad's size, so auto-sizing runs without the view being
        // attached to a window.
        frameLayout.measure(
                View.MeasureSpec.makeMeasureSpec((int) size.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) size.height, View.MeasureSpec.EXACTLY)
        );
        frameLayout.layout(0, 0, (int) size.width, (int) size.height);

        return frameLayout;
    }
}
