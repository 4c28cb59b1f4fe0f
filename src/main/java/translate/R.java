package translate;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class drawable {
        public static final int ic_language_switch_disabled = com.coloros.ocrscanner.R.drawable.ic_language_switch_disabled;
        public static final int ic_language_switch_enabled = com.coloros.ocrscanner.R.drawable.ic_language_switch_enabled;
    }
    public static final class id {
        public static final int language_choose = com.coloros.ocrscanner.R.id.language_choose;
        public static final int language_divider = com.coloros.ocrscanner.R.id.language_divider;
        public static final int language_header_title = com.coloros.ocrscanner.R.id.language_header_title;
        public static final int language_item_layout = com.coloros.ocrscanner.R.id.language_item_layout;
        public static final int language_list = com.coloros.ocrscanner.R.id.language_list;
        public static final int language_menu_close = com.coloros.ocrscanner.R.id.language_menu_close;
        public static final int language_menu_confirm = com.coloros.ocrscanner.R.id.language_menu_confirm;
        public static final int language_radio = com.coloros.ocrscanner.R.id.language_radio;
        public static final int language_selected_item = com.coloros.ocrscanner.R.id.language_selected_item;
        public static final int language_title = com.coloros.ocrscanner.R.id.language_title;
        public static final int language_toolbar = com.coloros.ocrscanner.R.id.language_toolbar;
    }
    public static final class layout {
        public static final int language_footer = com.coloros.ocrscanner.R.layout.language_footer;
        public static final int language_footer_omni = com.coloros.ocrscanner.R.layout.language_footer_omni;
        public static final int language_header = com.coloros.ocrscanner.R.layout.language_header;
        public static final int language_item = com.coloros.ocrscanner.R.layout.language_item;
        public static final int language_picker = com.coloros.ocrscanner.R.layout.language_picker;
    }
}
