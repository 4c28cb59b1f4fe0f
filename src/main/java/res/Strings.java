package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Strings {
    public static final int cancelLabel = com.coloros.ocrscanner.R.string.cancelLabel;
    public static final int collect_personal_detail_arg = com.coloros.ocrscanner.R.string.collect_personal_detail_arg;
    public static final int collect_personal_detail_format = com.coloros.ocrscanner.R.string.collect_personal_detail_format;
    public static final int collect_personal_header = com.coloros.ocrscanner.R.string.collect_personal_header;
    public static final int collect_personal_notice = com.coloros.ocrscanner.R.string.collect_personal_notice;
    public static final int confirmLabel = com.coloros.ocrscanner.R.string.confirmLabel;
    public static final int document_file_prefix = com.coloros.ocrscanner.R.string.document_file_prefix;
    public static final int document_open_action = com.coloros.ocrscanner.R.string.document_open_action;
    public static final int document_saved_tips = com.coloros.ocrscanner.R.string.document_saved_tips;
    public static final int guideTips = com.coloros.ocrscanner.R.string.guideTips;
    public static final int privacy_list_title = com.coloros.ocrscanner.R.string.privacy_list_title;
    public static final int renameHint = com.coloros.ocrscanner.R.string.renameHint;
    public static final int renameTitle = com.coloros.ocrscanner.R.string.renameTitle;
}
