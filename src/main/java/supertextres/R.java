package supertextres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class id {
        public static final int action_translate = com.coloros.ocrscanner.R.id.action_translate;
        public static final int extraction_icon_view = com.coloros.ocrscanner.R.id.extraction_icon_view;
        public static final int navigation_view = com.coloros.ocrscanner.R.id.navigation_view;
        public static final int super_text_image_view = com.coloros.ocrscanner.R.id.super_text_image_view;
        public static final int super_text_layout = com.coloros.ocrscanner.R.id.super_text_layout;
        public static final int text_content_container = com.coloros.ocrscanner.R.id.text_content_container;
    }
    public static final class layout {
        public static final int activity_start = com.coloros.ocrscanner.R.layout.activity_start;
    }
}
