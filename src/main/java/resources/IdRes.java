package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdRes {
    public static final int action_close = com.coloros.ocrscanner.R.id.action_close;
    public static final int appbar_layout = com.coloros.ocrscanner.R.id.appbar_layout;
    public static final int bottom_bar = com.coloros.ocrscanner.R.id.bottom_bar;
    public static final int cancel = com.coloros.ocrscanner.R.id.cancel;
    public static final int compare_container = com.coloros.ocrscanner.R.id.compare_container;
    public static final int complete = com.coloros.ocrscanner.R.id.complete;
    public static final int coui_img = com.coloros.ocrscanner.R.id.coui_img;
    public static final int coui_remove_btn = com.coloros.ocrscanner.R.id.coui_remove_btn;
    public static final int editPreIvContainer = com.coloros.ocrscanner.R.id.editPreIvContainer;
    public static final int fragment_container = com.coloros.ocrscanner.R.id.fragment_container;
    public static final int original_container = com.coloros.ocrscanner.R.id.original_container;
    public static final int pageIndex = com.coloros.ocrscanner.R.id.pageIndex;
    public static final int page_num = com.coloros.ocrscanner.R.id.page_num;
    public static final int previewPager = com.coloros.ocrscanner.R.id.previewPager;
    public static final int root_layout = com.coloros.ocrscanner.R.id.root_layout;
    public static final int title = com.coloros.ocrscanner.R.id.title;
    public static final int toolbar = com.coloros.ocrscanner.R.id.toolbar;
}
