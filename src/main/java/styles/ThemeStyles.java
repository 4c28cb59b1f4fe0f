package styles;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ThemeStyles {
    public static final int bottomSheetDialogStyle = com.coloros.ocrscanner.R.style.bottomSheetDialogStyle;
}
