package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ColorResources {
    public static final int document_background_color = com.coloros.ocrscanner.R.color.document_background_color;
    public static final int maskFillColor = com.coloros.ocrscanner.R.color.maskFillColor;
    public static final int pageBackground = com.coloros.ocrscanner.R.color.pageBackground;
    public static final int tab_unselected_color = com.coloros.ocrscanner.R.color.tab_unselected_color;
    public static final int toolbarTitle = com.coloros.ocrscanner.R.color.toolbarTitle;
    public static final int trackRectColor = com.coloros.ocrscanner.R.color.trackRectColor;
}
