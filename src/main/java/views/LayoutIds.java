package views;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutIds {
    public static final int languageSwitcher = com.coloros.ocrscanner.R.layout.language_switcher;
    public static final int layout_dialog_privacy = com.coloros.ocrscanner.R.layout.layout_dialog_privacy;
}
