package commonres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class anim {
        public static final int activity_close_exit = com.coloros.ocrscanner.R.anim.activity_close_exit;
        public static final int activity_hold = com.coloros.ocrscanner.R.anim.activity_hold;
        public static final int activity_open_enter = com.coloros.ocrscanner.R.anim.activity_open_enter;
        public static final int finish_enter = com.coloros.ocrscanner.R.anim.finish_enter;
        public static final int finish_exit = com.coloros.ocrscanner.R.anim.finish_exit;
    }
    public static final class color {
        public static final int image_background = com.coloros.ocrscanner.R.color.image_background;
    }
    public static final class dimen {
        public static final int divider_margin = com.coloros.ocrscanner.R.dimen.divider_margin_left_right;
        public static final int extraction_icon_margin_bottom = com.coloros.ocrscanner.R.dimen.extraction_icon_margin_bottom;
        public static final int navigation_height = com.coloros.ocrscanner.R.dimen.navigation_height;
        public static final int toolbar_top_padding = com.coloros.ocrscanner.R.dimen.toolbar_top_padding;
        public static final int toolbar_top_padding_small_window = com.coloros.ocrscanner.R.dimen.toolbar_top_padding_small_window;
    }
    public static final class drawable {
        public static final int navigation_background = com.coloros.ocrscanner.R.drawable.navigation_background;
        public static final int navigation_icon = com.coloros.ocrscanner.R.drawable.navigation_icon;
    }
    public static final class id {
        public static final int header_view = com.coloros.ocrscanner.R.id.header_view;
    }
    public static final class string {
        public static final int apply_all_loading = com.coloros.ocrscanner.R.string.apply_all_loading;
        public static final int black_and_white = com.coloros.ocrscanner.R.string.black_and_white;
        public static final int cancel = com.coloros.ocrscanner.R.string.cancel;
        public static final int complete = com.coloros.ocrscanner.R.string.complete;
        public static final int edit_effect_title = com.coloros.ocrscanner.R.string.edit_effect_title;
        public static final int effect_process_failed = com.coloros.ocrscanner.R.string.effect_process_failed;
        public static final int network_unavailable = com.coloros.ocrscanner.R.string.network_unavailable;
        public static final int ocr_error = com.coloros.ocrscanner.R.string.ocr_error;
        public static final int ocr_text_empty = com.coloros.ocrscanner.R.string.ocr_text_empty;
        public static final int original_image = com.coloros.ocrscanner.R.string.original_image;
        public static final int remove_screen_lines = com.coloros.ocrscanner.R.string.remove_screen_lines;
        public static final int remove_shadows = com.coloros.ocrscanner.R.string.remove_shadows;
    }
}
