package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutRes {
    public static final int activityDocumentClip = com.coloros.ocrscanner.R.layout.activity_document_clip;
    public static final int activity_scan_copy_list = com.coloros.ocrscanner.R.layout.activity_scan_copy_list;
    public static final int fragment_compare_parent = com.coloros.ocrscanner.R.layout.fragment_compare_parent;
    public static final int item_drag_sort = com.coloros.ocrscanner.R.layout.item_drag_sort;
}
