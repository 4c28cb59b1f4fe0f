package dialogres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Ids {
    public static final int loading_text = com.coloros.ocrscanner.R.id.loading_text;
    public static final int progress = com.coloros.ocrscanner.R.id.progress;
}
