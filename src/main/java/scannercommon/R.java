package scannercommon;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class color {
        public static final int secondary_tab_unselected = com.coloros.ocrscanner.R.color.secondary_tab_unselected;
    }
    public static final class dimen {
        public static final int secondary_tab_edge_space = com.coloros.ocrscanner.R.dimen.secondary_tab_edge_space;
        public static final int secondary_tab_height = com.coloros.ocrscanner.R.dimen.secondary_tab_height;
        public static final int secondary_tab_margin_horizontal = com.coloros.ocrscanner.R.dimen.secondary_tab_margin_horizontal;
    }
}
