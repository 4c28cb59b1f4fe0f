package panelres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PanelStrings {
    public static final int window_title = com.coloros.ocrscanner.R.string.window_title;
}
