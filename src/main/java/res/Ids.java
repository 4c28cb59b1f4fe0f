package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Ids {
    public static final int renameInput = com.coloros.ocrscanner.R.id.renameInput;
    public static final int root_layout = com.coloros.ocrscanner.R.id.root_layout;
    public static final int scroll_content = com.coloros.ocrscanner.R.id.scroll_content;
    public static final int tv_block_code = com.coloros.ocrscanner.R.id.tv_block_code;
    public static final int tv_block_doc = com.coloros.ocrscanner.R.id.tv_block_doc;
    public static final int tv_block_object = com.coloros.ocrscanner.R.id.tv_block_object;
    public static final int tv_block_shop = com.coloros.ocrscanner.R.id.tv_block_shop;
    public static final int tv_block_trans = com.coloros.ocrscanner.R.id.tv_block_trans;
    public static final int tv_detail = com.coloros.ocrscanner.R.id.tv_detail;
    public static final int tv_header = com.coloros.ocrscanner.R.id.tv_header;
    public static final int tv_notice = com.coloros.ocrscanner.R.id.tv_notice;
    public static final int web_view = com.coloros.ocrscanner.R.id.web_view;
}
