package views;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ViewIds {
    public static final int fromLanguage = com.coloros.ocrscanner.R.id.fromLanguage;
    public static final int languageLayout = com.coloros.ocrscanner.R.id.languageLayout;
    public static final int layout = com.coloros.ocrscanner.R.id.layout;
    public static final int shortcut_checkbox = com.coloros.ocrscanner.R.id.shortcut_checkbox;
    public static final int shortcut_text = com.coloros.ocrscanner.R.id.shortcut_text;
    public static final int statement_hint = com.coloros.ocrscanner.R.id.statement_hint;
    public static final int statement_image = com.coloros.ocrscanner.R.id.statement_image;
    public static final int statement_summary = com.coloros.ocrscanner.R.id.statement_summary;
    public static final int statement_title = com.coloros.ocrscanner.R.id.statement_title;
    public static final int switchLanguage = com.coloros.ocrscanner.R.id.switchLanguage;
    public static final int toLanguage = com.coloros.ocrscanner.R.id.toLanguage;
}
