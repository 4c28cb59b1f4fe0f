package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringRes {
    public static final int excel_mode_title = com.coloros.ocrscanner.R.string.excel_mode_title;
    public static final int formulaFileName = com.coloros.ocrscanner.R.string.formulaFileName;
    public static final int formulaTips = com.coloros.ocrscanner.R.string.formulaTips;
    public static final int formulaTitle = com.coloros.ocrscanner.R.string.formulaTitle;
    public static final int networkErrorTip = com.coloros.ocrscanner.R.string.networkErrorTip;
    public static final int pdf_default_name = com.coloros.ocrscanner.R.string.pdf_default_name;
    public static final int restoreFailedTip = com.coloros.ocrscanner.R.string.restoreFailedTip;
    public static final int shopping_price_format = com.coloros.ocrscanner.R.string.shopping_price_format;
    public static final int shut_document_message = com.coloros.ocrscanner.R.string.shut_document_message;
}
