package com.oplus.scanner;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class anim {
        public static final int page_enter = com.coloros.ocrscanner.R.anim.page_enter;
        public static final int page_exit = com.coloros.ocrscanner.R.anim.page_exit;
        public static final int page_stay = com.coloros.ocrscanner.R.anim.page_stay;
    }
    public static final class id {
        public static final int back_button = com.coloros.ocrscanner.R.id.back_button;
        public static final int block_code = com.coloros.ocrscanner.R.id.block_code;
        public static final int block_doc = com.coloros.ocrscanner.R.id.block_doc;
        public static final int block_object = com.coloros.ocrscanner.R.id.block_object;
        public static final int block_shop = com.coloros.ocrscanner.R.id.block_shop;
        public static final int block_trans = com.coloros.ocrscanner.R.id.block_trans;
        public static final int compare_layout = com.coloros.ocrscanner.R.id.compare_layout;
        public static final int compare_text = com.coloros.ocrscanner.R.id.compare_text;
        public static final int complete_button = com.coloros.ocrscanner.R.id.complete_button;
        public static final int content_scroll = com.coloros.ocrscanner.R.id.content_scroll;
        public static final int coordinatorLayout = com.coloros.ocrscanner.R.id.coordinatorLayout;
        public static final int edit_image = com.coloros.ocrscanner.R.id.edit_image;
        public static final int first_text = com.coloros.ocrscanner.R.id.first_text;
        public static final int hand_writing_check_box = com.coloros.ocrscanner.R.id.hand_writing_check_box;
        public static final int image_scale_view = com.coloros.ocrscanner.R.id.image_scale_view;
        public static final int ll_container = com.coloros.ocrscanner.R.id.ll_container;
        public static final int loading_stub = com.coloros.ocrscanner.R.id.loading_stub;
        public static final int moire_check_box = com.coloros.ocrscanner.R.id.moire_check_box;
        public static final int origin_image = com.coloros.ocrscanner.R.id.origin_image;
        public static final int root_layout = com.coloros.ocrscanner.R.id.root_layout;
        public static final int second_text = com.coloros.ocrscanner.R.id.second_text;
        public static final int shadow_check_box = com.coloros.ocrscanner.R.id.shadow_check_box;
        public static final int third_text = com.coloros.ocrscanner.R.id.third_text;
        public static final int title_text = com.coloros.ocrscanner.R.id.title_text;
        public static final int tool_container = com.coloros.ocrscanner.R.id.tool_container;
        public static final int tool_scroll_view = com.coloros.ocrscanner.R.id.tool_scroll_view;
        public static final int webView = com.coloros.ocrscanner.R.id.webView;
        public static final int web_view = com.coloros.ocrscanner.R.id.web_view;
        public static final int rootView = com.coloros.ocrscanner.R.id.rootView;
        public static final int lav_progress = com.coloros.ocrscanner.R.id.lav_progress;
        public static final int progress_msg = com.coloros.ocrscanner.R.id.progress_msg;
    }
    public static final class layout {
        public static final int activity_collect_personal = com.coloros.ocrscanner.R.layout.activity_collect_personal;
        public static final int activity_document_edit_repair = com.coloros.ocrscanner.R.layout.activity_document_edit_repair;
        public static final int activity_personal_privacy = com.coloros.ocrscanner.R.layout.activity_personal_privacy;
        public static final int activity_third_party_info = com.coloros.ocrscanner.R.layout.activity_third_party_info;
        public static final int activity_user_agreement = com.coloros.ocrscanner.R.layout.activity_user_agreement;
        public static final int document_edit_item_image_page_scale_preview = com.coloros.ocrscanner.R.layout.document_edit_item_image_page_scale_preview;
    }
    public static final class string {
        public static final int complete = com.coloros.ocrscanner.R.string.complete;
        public static final int repair_failed_tip = com.coloros.ocrscanner.R.string.repair_failed_tip;
        public static final int repair_title = com.coloros.ocrscanner.R.string.repair_title;
        public static final int repair_unavailable_tip = com.coloros.ocrscanner.R.string.repair_unavailable_tip;
        public static final int card_hint = com.coloros.ocrscanner.R.string.card_hint;
        public static final int card_span_count = com.coloros.ocrscanner.R.string.card_span_count;
        public static final int card_title = com.coloros.ocrscanner.R.string.card_title;
        public static final int card_progress_message = com.coloros.ocrscanner.R.string.card_progress_message;
    }
    public static final class style {
        public static final int transparent_progress_dialog_theme = com.coloros.ocrscanner.R.style.transparent_progress_dialog_theme;
    }
    public static final class xml {
        public static final int collect_personal_info = com.coloros.ocrscanner.R.xml.collect_personal_info;
        public static final int pictorial_info = com.coloros.ocrscanner.R.xml.pictorial_info;
        public static final int privacy_list = com.coloros.ocrscanner.R.xml.privacy_list;
        public static final int use_process_info = com.coloros.ocrscanner.R.xml.use_process_info;
    }
}
