package baseres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class BaseStyles {
    public static final int panel_theme = com.coloros.ocrscanner.R.style.panel_theme;
}
