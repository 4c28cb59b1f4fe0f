package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DrawableResources {
    public static final int back = com.coloros.ocrscanner.R.drawable.back;
    public static final int backIcon = com.coloros.ocrscanner.R.drawable.back_icon;
    public static final int ic_deselect_all = com.coloros.ocrscanner.R.drawable.ic_deselect_all;
    public static final int ic_navigation_back = com.coloros.ocrscanner.R.drawable.ic_navigation_back;
    public static final int ic_select_all = com.coloros.ocrscanner.R.drawable.ic_select_all;
    public static final int pageIndexBackground = com.coloros.ocrscanner.R.drawable.page_index_background;
}
