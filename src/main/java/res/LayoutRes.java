package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutRes {
    public static final int activityDragSort = com.coloros.ocrscanner.R.layout.activity_drag_sort;
    public static final int activity_document_camera_confirm = com.coloros.ocrscanner.R.layout.activity_document_camera_confirm;
    public static final int activity_document_extract_loading = com.coloros.ocrscanner.R.layout.activity_document_extract_loading;
    public static final int activity_scan_copy_result = com.coloros.ocrscanner.R.layout.activity_scan_copy_result;
    public static final int documentViewPicture = com.coloros.ocrscanner.R.layout.document_view_picture;
    public static final int fragmentOriginal = com.coloros.ocrscanner.R.layout.fragment_original;
    public static final int fragmentSydeNiaList = com.coloros.ocrscanner.R.layout.fragment_syde_nia_list;
    public static final int fragment_compare = com.coloros.ocrscanner.R.layout.fragment_compare;
    public static final int fragment_secondary_main_page = com.coloros.ocrscanner.R.layout.fragment_secondary_main_page;
    public static final int fragment_view_picture_activity = com.coloros.ocrscanner.R.layout.fragment_view_picture_activity;
    public static final int itemSydeNiaList = com.coloros.ocrscanner.R.layout.item_syde_nia_list;
    public static final int item_correction_preview = com.coloros.ocrscanner.R.layout.item_correction_preview;
    public static final int item_edit_tool = com.coloros.ocrscanner.R.layout.item_edit_tool;
    public static final int scan_copy_result_view = com.coloros.ocrscanner.R.layout.scan_copy_result_view;
    public static final int tab_bar = com.coloros.ocrscanner.R.layout.tab_bar;
    public static final int tab_bar_compact = com.coloros.ocrscanner.R.layout.tab_bar_compact;
    public static final int tab_button = com.coloros.ocrscanner.R.layout.tab_button;
    public static final int view_compare_content = com.coloros.ocrscanner.R.layout.view_compare_content;
    public static final int x = com.coloros.ocrscanner.R.layout.x;
    public static final int documentEditPictureFragment = com.coloros.ocrscanner.R.layout.fragment_document_edit_picture;
    public static final int documentEditPicturePreviewItem = com.coloros.ocrscanner.R.layout.docedit_picture_add_item;
    public static final int viewPictureItem = com.coloros.ocrscanner.R.layout.docedit_view_picture_item;
}
