package scannercore;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class id {
        public static final int content_container = com.coloros.ocrscanner.R.id.content_container;
        public static final int header_container = com.coloros.ocrscanner.R.id.header_container;
        public static final int secondary_tab_container = com.coloros.ocrscanner.R.id.secondary_tab_container;
        public static final int secondary_tab_line = com.coloros.ocrscanner.R.id.secondary_tab_line;
        public static final int secondary_tab_scroll_view = com.coloros.ocrscanner.R.id.secondary_tab_scroll_view;
    }
    public static final class layout {
        public static final int secondary_tab_button = com.coloros.ocrscanner.R.layout.secondary_tab_button;
        public static final int secondary_tabs = com.coloros.ocrscanner.R.layout.secondary_tabs;
        public static final int secondary_tabs_header = com.coloros.ocrscanner.R.layout.secondary_tabs_header;
    }
}
