package app.scan.quad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.List;

/**
 * Abstract class that renders detected text blocks on top of a bitmap.
 */
public abstract class TextRenderer {
    /**
     * Configuration options for the renderer.
     */
    public static class RenderOptions {

        public TextFitConfig metrics;
        public Typeface typeface;
        public int lineCount;
        public boolean antiAlias;
        public boolean outline;
        public boolean shadow;
        public boolean underline;
        public boolean fillBackground;
        public String locale;
        public boolean drawBorders;
        public boolean drawText;
        public boolean debug;

        /**
         * Join the texts of merged regions without a separating space
         */
        public boolean joinWithoutSpace;

        /**
         * Defaults: anti-aliased, filled, with borders and text drawn, four lines, no typeface or
         * locale, and merged texts joined with a space.
         */
        public RenderOptions() {
            this.typeface = null;
            this.antiAlias = true;
            this.outline = false;
            this.shadow = false;
            this.underline = false;
            this.fillBackground = true;
            this.debug = false;

            this.drawBorders = true;
            this.drawText = true;

            this.joinWithoutSpace = false;

            this.metrics = new TextFitConfig();

            this.lineCount = 4;
            this.locale = null;
        }
    }

    /**
     * Create an instance of TextRenderer for the supplied background.
     */
    public static TextRenderer create(Bitmap backgroundColor, RenderOptions options) {
        return new RendererImpl(backgroundColor,options);
    }

    /**
     * Builds a new renderer on every call and returns what its drawBlocks produces.
     */
    public static Bitmap render(Bitmap image,List<DetectedBox> textRegions,
                                Context context, RenderOptions options) {
        TextRenderer renderer = create(image, options);
        return renderer.drawBlocks(context, textRegions);
    }

    /**
     * Render the given blocks on top of the image.
     */
    public abstract Bitmap drawBlocks(
            Context context,
            List<DetectedBox> blockList);
}
