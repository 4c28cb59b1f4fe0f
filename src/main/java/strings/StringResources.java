package strings;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringResources {
    public static final int formulaSubtitle = com.coloros.ocrscanner.R.string.formulaSubtitle;
    public static final int formulaTitle = com.coloros.ocrscanner.R.string.formulaTitle;
    public static final int string_loading = com.coloros.ocrscanner.R.string.string_loading;
    public static final int string_mark_successfully = com.coloros.ocrscanner.R.string.string_mark_successfully;
}
