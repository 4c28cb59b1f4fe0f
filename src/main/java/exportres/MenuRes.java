package exportres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class MenuRes {
    public static final int menu_share_and_export = com.coloros.ocrscanner.R.menu.menu_share_and_export;
}
