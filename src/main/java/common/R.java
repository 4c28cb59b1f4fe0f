package common;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class bool {
        public static final int is_light_status_bar = com.coloros.ocrscanner.R.bool.is_light_status_bar;
    }
    public static final class dimen {
        public static final int content_top_margin = com.coloros.ocrscanner.R.dimen.content_top_margin;
        public static final int toolbar_bottom_padding = com.coloros.ocrscanner.R.dimen.toolbar_bottom_padding;
    }
    public static final class string {
        public static final int document_process_error = com.coloros.ocrscanner.R.string.document_process_error;
        public static final int drag_sort_subtitle = com.coloros.ocrscanner.R.string.drag_sort_subtitle;
        public static final int drag_sort_title = com.coloros.ocrscanner.R.string.drag_sort_title;
        public static final int loading_restore = com.coloros.ocrscanner.R.string.loading_restore;
        public static final int network_unavailable = com.coloros.ocrscanner.R.string.network_unavailable;
    }
}
