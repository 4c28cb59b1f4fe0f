package dialogres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Styles {
    public static final int loading_dialog = com.coloros.ocrscanner.R.style.loading_dialog;
    public static final int progress_dialog = com.coloros.ocrscanner.R.style.progress_dialog;
}
