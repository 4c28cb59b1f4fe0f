/*
 * Holds the tuning numbers for text sizing; the constructor fills in defaults, and every field
 * stays public and writable.
 */
package app.scan.quad;

/**
 * Configuration for text sizing/fitting logic.
 */
public class TextFitConfig {
    public int offset;
    public int gutter;
    public double ratio;
    public double maxWidth;
    public double maxHeight;
    public int insetLeft;
    public int minTextSize;
    public int limit;
    public double minScale;
    public double scaleStep;
    public double maxTextSize;
    public double tolerance;
    public int charLimit;
    public int lineLimit;


    public TextFitConfig() {
        this.offset = 0;
        this.gutter = 2;
        this.ratio = 0.3;
        this.maxWidth = 300.0;

        this.maxHeight = 300.0;

        this.insetLeft = 4;

        // This is the floor, in pixels, for text sizes on both sizing paths.
        this.minTextSize = 8;

        this.limit = 300;
        this.minScale = 0.8;
        this.scaleStep = 0.8;
        // clampSizes never caps a group below this value.
        this.maxTextSize = 16.0;
        this.tolerance = 0.1;
        this.charLimit = 18;
        this.lineLimit = 3;

    }

}
