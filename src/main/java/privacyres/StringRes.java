package privacyres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringRes {
    public static final int third_party_info_content_format = com.coloros.ocrscanner.R.string.third_party_info_content_format;
    public static final int third_party_info_list_title = com.coloros.ocrscanner.R.string.third_party_info_list_title;
    public static final int third_party_info_policy_name = com.coloros.ocrscanner.R.string.third_party_info_policy_name;
    public static final int third_party_info_title = com.coloros.ocrscanner.R.string.third_party_info_title;
    public static final int withdraw_privacy_button = com.coloros.ocrscanner.R.string.withdraw_privacy_button;
    public static final int withdraw_privacy_exit = com.coloros.ocrscanner.R.string.withdraw_privacy_exit;
    public static final int withdraw_privacy_link = com.coloros.ocrscanner.R.string.withdraw_privacy_link;
    public static final int withdraw_privacy_policy_label = com.coloros.ocrscanner.R.string.withdraw_privacy_policy_label;
    public static final int withdraw_privacy_protocol_format = com.coloros.ocrscanner.R.string.withdraw_privacy_protocol_format;
    public static final int withdraw_privacy_statement_format = com.coloros.ocrscanner.R.string.withdraw_privacy_statement_format;
    public static final int withdraw_privacy_title = com.coloros.ocrscanner.R.string.withdraw_privacy_title;
}
