package app.resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StyleResources {
    public static final int popupListTheme = com.coloros.ocrscanner.R.style.popupListTheme;
}
