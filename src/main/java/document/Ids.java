package document;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Ids {
    public static final int view_pager = com.coloros.ocrscanner.R.id.view_pager;
}
