package commonres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Styles {
    public static final int base_theme = com.coloros.ocrscanner.R.style.base_theme;
    public static final int panel_theme = com.coloros.ocrscanner.R.style.panel_theme;
    public static final int window_animation = com.coloros.ocrscanner.R.style.window_animation;
}
