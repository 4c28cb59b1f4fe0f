package commonres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class CommonStrings {
    public static final int loading = com.coloros.ocrscanner.R.string.loading;
}
