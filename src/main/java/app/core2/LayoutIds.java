package app.core2;

/**
 * Layout ids under the names that the main-page classes use.
 */
public final class LayoutIds {
    public static int mainpage_fragment_main = com.coloros.ocrscanner.R.layout.mainpage_fragment_main;
}
