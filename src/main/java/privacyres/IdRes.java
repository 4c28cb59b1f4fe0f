package privacyres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdRes {
    public static final int scroll_view = com.coloros.ocrscanner.R.id.scroll_view;
    public static final int third_party_content = com.coloros.ocrscanner.R.id.third_party_content;
    public static final int third_party_item_alipay = com.coloros.ocrscanner.R.id.third_party_item_alipay;
    public static final int third_party_item_bd = com.coloros.ocrscanner.R.id.third_party_item_bd;
    public static final int third_party_item_jd = com.coloros.ocrscanner.R.id.third_party_item_jd;
    public static final int third_party_item_pdd = com.coloros.ocrscanner.R.id.third_party_item_pdd;
    public static final int third_party_item_tb = com.coloros.ocrscanner.R.id.third_party_item_tb;
    public static final int third_party_item_tencent = com.coloros.ocrscanner.R.id.third_party_item_tencent;
    public static final int third_party_list_title = com.coloros.ocrscanner.R.id.third_party_list_title;
    public static final int third_party_title = com.coloros.ocrscanner.R.id.third_party_title;
}
