package uires;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StyleResources {
    public static final int progress_dialog_style = com.coloros.ocrscanner.R.style.progress_dialog_style;
}
