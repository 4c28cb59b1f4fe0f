package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ColorResources {
    public static final int correct_highlight = com.coloros.ocrscanner.R.color.correct_highlight;
    public static final int correct_lighting = com.coloros.ocrscanner.R.color.correct_lighting;
    public static final int correct_line = com.coloros.ocrscanner.R.color.correct_line;
    public static final int correct_outside = com.coloros.ocrscanner.R.color.correct_outside;
    public static final int correct_shadow = com.coloros.ocrscanner.R.color.correct_shadow;
    public static final int drag_highlight = com.coloros.ocrscanner.R.color.drag_highlight;
    public static final int drag_highlight_night = com.coloros.ocrscanner.R.color.drag_highlight_night;
    public static final int formulaMask = com.coloros.ocrscanner.R.color.formulaMask;
    public static final int formulaOutline = com.coloros.ocrscanner.R.color.formulaOutline;
}
