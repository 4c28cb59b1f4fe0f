package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class MenuRes {
    public static final int base_toolbar_menu = com.coloros.ocrscanner.R.menu.base_toolbar_menu;
    public static final int bottomNavigation = com.coloros.ocrscanner.R.menu.bottom_navigation;
    public static final int compare_bottom_menu = com.coloros.ocrscanner.R.menu.compare_bottom_menu;
    public static final int document_view_picture_menu = com.coloros.ocrscanner.R.menu.document_view_picture_menu;
    public static final int editNavigation = com.coloros.ocrscanner.R.menu.edit_navigation;
    public static final int toolbarEdit = com.coloros.ocrscanner.R.menu.toolbar_edit;
    public static final int toolbarGrid = com.coloros.ocrscanner.R.menu.toolbar_grid;
    public static final int toolbarList = com.coloros.ocrscanner.R.menu.toolbar_list;
}
