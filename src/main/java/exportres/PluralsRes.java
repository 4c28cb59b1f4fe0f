package exportres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PluralsRes {
    public static final int export_page_count = com.coloros.ocrscanner.R.plurals.export_page_count;
}
