package exportres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdRes {
    public static final int image_cover = com.coloros.ocrscanner.R.id.image_cover;
    public static final int item_arrow = com.coloros.ocrscanner.R.id.item_arrow;
    public static final int item_desc = com.coloros.ocrscanner.R.id.item_desc;
    public static final int item_icon = com.coloros.ocrscanner.R.id.item_icon;
    public static final int item_name = com.coloros.ocrscanner.R.id.item_name;
    public static final int menu_close = com.coloros.ocrscanner.R.id.menu_close;
    public static final int root_layout = com.coloros.ocrscanner.R.id.root_layout;
    public static final int share_item = com.coloros.ocrscanner.R.id.share_item;
    public static final int tab_layout = com.coloros.ocrscanner.R.id.tab_layout;
    public static final int text_pages = com.coloros.ocrscanner.R.id.text_pages;
    public static final int text_title = com.coloros.ocrscanner.R.id.text_title;
    public static final int view_pager = com.coloros.ocrscanner.R.id.view_pager;
}
