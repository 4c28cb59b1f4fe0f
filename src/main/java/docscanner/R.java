package docscanner;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class dimen {
        public static final int cover_corner_radius = com.coloros.ocrscanner.R.dimen.cover_corner_radius;
    }
    public static final class drawable {
        public static final int ic_doc_export2pdf = com.coloros.ocrscanner.R.drawable.ic_doc_export2pdf;
        public static final int ic_doc_export2ppt = com.coloros.ocrscanner.R.drawable.ic_doc_export2ppt;
        public static final int ic_doc_export2word = com.coloros.ocrscanner.R.drawable.ic_doc_export2word;
        public static final int ic_export2picture = com.coloros.ocrscanner.R.drawable.ic_export2picture;
        public static final int placeholder = com.coloros.ocrscanner.R.drawable.placeholder;
    }
    public static final class id {
        public static final int action_close = com.coloros.ocrscanner.R.id.action_close;
        public static final int arrow = com.coloros.ocrscanner.R.id.arrow;
        public static final int divider = com.coloros.ocrscanner.R.id.divider;
        public static final int icon = com.coloros.ocrscanner.R.id.icon;
        public static final int image_cover = com.coloros.ocrscanner.R.id.image_cover;
        public static final int item_export_large_picture = com.coloros.ocrscanner.R.id.item_export_large_picture;
        public static final int item_export_pdf = com.coloros.ocrscanner.R.id.item_export_pdf;
        public static final int item_export_picture = com.coloros.ocrscanner.R.id.item_export_picture;
        public static final int item_export_ppt = com.coloros.ocrscanner.R.id.item_export_ppt;
        public static final int item_export_word = com.coloros.ocrscanner.R.id.item_export_word;
        public static final int item_share = com.coloros.ocrscanner.R.id.item_share;
        public static final int scroll_hint = com.coloros.ocrscanner.R.id.scroll_hint;
        public static final int scroll_view = com.coloros.ocrscanner.R.id.scroll_view;
        public static final int tab_layout = com.coloros.ocrscanner.R.id.tab_layout;
        public static final int text_pages = com.coloros.ocrscanner.R.id.text_pages;
        public static final int text_title = com.coloros.ocrscanner.R.id.text_title;
        public static final int title = com.coloros.ocrscanner.R.id.title;
        public static final int view_pager = com.coloros.ocrscanner.R.id.view_pager;
    }
    public static final class layout {
        public static final int fragment_document_export = com.coloros.ocrscanner.R.layout.fragment_document_export;
        public static final int fragment_smart_extraction_share_export = com.coloros.ocrscanner.R.layout.fragment_smart_extraction_share_export;
    }
    public static final class menu {
        public static final int menu_panel_close = com.coloros.ocrscanner.R.menu.menu_panel_close;
    }
    public static final class plurals {
        public static final int page_count = com.coloros.ocrscanner.R.plurals.page_count;
    }
    public static final class string {
        public static final int export_category_pdf = com.coloros.ocrscanner.R.string.export_category_pdf;
        public static final int export_category_picture = com.coloros.ocrscanner.R.string.export_category_picture;
        public static final int export_category_ppt = com.coloros.ocrscanner.R.string.export_category_ppt;
        public static final int export_category_word = com.coloros.ocrscanner.R.string.export_category_word;
        public static final int export_share = com.coloros.ocrscanner.R.string.export_share;
        public static final int tab_export = com.coloros.ocrscanner.R.string.tab_export;
    }
}
