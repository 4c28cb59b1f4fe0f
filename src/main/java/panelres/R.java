package panelres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class id {
        public static final int bottom_bar = com.coloros.ocrscanner.R.id.bottom_bar;
        public static final int content_anchor = com.coloros.ocrscanner.R.id.content_anchor;
    }
    public static final class layout {
        public static final int panel_content = com.coloros.ocrscanner.R.layout.panel_content;
    }
}
