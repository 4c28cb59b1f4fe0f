package ocr;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class NoteMenuIds {
    public static final int bottomNavigator = com.coloros.ocrscanner.R.menu.bottom_navigator;
    public static final int menuCopy = com.coloros.ocrscanner.R.menu.menu_copy;
    public static final int menuNote = com.coloros.ocrscanner.R.menu.menu_note;
    public static final int menuRescan = com.coloros.ocrscanner.R.menu.menu_rescan;
    public static final int menuShare = com.coloros.ocrscanner.R.menu.menu_share;
    public static final int navigationView = com.coloros.ocrscanner.R.menu.navigation_view;
    public static final int resultText = com.coloros.ocrscanner.R.menu.result_text;
    public static final int scrollView = com.coloros.ocrscanner.R.menu.scroll_view;
    public static final int toolbar = com.coloros.ocrscanner.R.menu.toolbar;
}
