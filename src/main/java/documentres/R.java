package documentres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class dimen {
        public static final int apply_all_compare_spacing = com.coloros.ocrscanner.R.dimen.apply_all_compare_spacing;
    }
    public static final class drawable {
        public static final int ic_effect_black_white = com.coloros.ocrscanner.R.drawable.ic_effect_black_white;
        public static final int ic_effect_original = com.coloros.ocrscanner.R.drawable.ic_effect_original;
        public static final int ic_effect_remove_screen_lines = com.coloros.ocrscanner.R.drawable.ic_effect_remove_screen_lines;
        public static final int ic_effect_remove_shadows = com.coloros.ocrscanner.R.drawable.ic_effect_remove_shadows;
    }
    public static final class id {
        public static final int apply_all_checkbox = com.coloros.ocrscanner.R.id.apply_all_checkbox;
        public static final int apply_all_layout = com.coloros.ocrscanner.R.id.apply_all_layout;
        public static final int back_button = com.coloros.ocrscanner.R.id.back_button;
        public static final int compare_button = com.coloros.ocrscanner.R.id.compare_button;
        public static final int compare_layout = com.coloros.ocrscanner.R.id.compare_layout;
        public static final int edit_image = com.coloros.ocrscanner.R.id.edit_image;
        public static final int effect_image = com.coloros.ocrscanner.R.id.effect_image;
        public static final int effect_tool_list = com.coloros.ocrscanner.R.id.effect_tool_list;
        public static final int loading_stub = com.coloros.ocrscanner.R.id.loading_stub;
        public static final int save_button = com.coloros.ocrscanner.R.id.save_button;
        public static final int title_text = com.coloros.ocrscanner.R.id.title_text;
        public static final int tools_layout = com.coloros.ocrscanner.R.id.tools_layout;
    }
    public static final class layout {
        public static final int activity_document_edit_effect = com.coloros.ocrscanner.R.layout.activity_document_edit_effect;
    }
}
