package strings;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringRes {
    public static final int cancel = com.coloros.ocrscanner.R.string.cancel;
    public static final int delete = com.coloros.ocrscanner.R.string.delete;
    public static final int delete_title = com.coloros.ocrscanner.R.string.delete_title;
    public static final int networkError = com.coloros.ocrscanner.R.string.networkError;
    public static final int requestFailed = com.coloros.ocrscanner.R.string.requestFailed;
}
