package common;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringRes {
    public static final int cancel = com.coloros.ocrscanner.R.string.cancel;
    public static final int confirm = com.coloros.ocrscanner.R.string.confirm;
    public static final int delete = com.coloros.ocrscanner.R.string.delete;
    public static final int deleteDialogTitle = com.coloros.ocrscanner.R.string.deleteDialogTitle;
    public static final int document_clip_title = com.coloros.ocrscanner.R.string.document_clip_title;
}
