package textres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringRes {
    public static final int loading_message = com.coloros.ocrscanner.R.string.loading_message;
    public static final int progress_title = com.coloros.ocrscanner.R.string.progress_title;
}
