package couitheme;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class attr {
        public static final int tabSelectedColor = com.coloros.ocrscanner.R.attr.tabSelectedColor;
    }
}
