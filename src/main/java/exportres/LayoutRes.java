package exportres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutRes {
    public static final int fragment_share_and_export = com.coloros.ocrscanner.R.layout.fragment_share_and_export;
}
