package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class anim {
        public static final int panel_close_enter = com.coloros.ocrscanner.R.anim.panel_close_enter;
        public static final int panel_close_exit = com.coloros.ocrscanner.R.anim.panel_close_exit;
    }
    public static final class dimen {
        public static final int contentPadding = com.coloros.ocrscanner.R.dimen.contentPadding;
        public static final int document_image_view_padding = com.coloros.ocrscanner.R.dimen.document_image_view_padding;
        public static final int document_replace_photo_hint_margin_top = com.coloros.ocrscanner.R.dimen.document_replace_photo_hint_margin_top;
        public static final int document_toolbar_padding_top = com.coloros.ocrscanner.R.dimen.document_toolbar_padding_top;
        public static final int document_ui_camera_detect_hint_tips_margin_top = com.coloros.ocrscanner.R.dimen.document_ui_camera_detect_hint_tips_margin_top;
        public static final int extract_result_content_padding = com.coloros.ocrscanner.R.dimen.extract_result_content_padding;
    }
    public static final class drawable {
        public static final int document_toolbar_navigation_icon = com.coloros.ocrscanner.R.drawable.document_toolbar_navigation_icon;
    }
    public static final class id {
        public static final int back = com.coloros.ocrscanner.R.id.back;
        public static final int bottom_btn_copy = com.coloros.ocrscanner.R.id.bottom_btn_copy;
        public static final int bottom_btn_export = com.coloros.ocrscanner.R.id.bottom_btn_export;
        public static final int common_full = com.coloros.ocrscanner.R.id.common_full;
        public static final int common_function_menu = com.coloros.ocrscanner.R.id.common_function_menu;
        public static final int content_container = com.coloros.ocrscanner.R.id.content_container;
        public static final int document_camera_album_entry = com.coloros.ocrscanner.R.id.document_camera_album_entry;
        public static final int document_camera_detect_hint_tips = com.coloros.ocrscanner.R.id.document_camera_detect_hint_tips;
        public static final int document_camera_detect_track_rect = com.coloros.ocrscanner.R.id.document_camera_detect_track_rect;
        public static final int footer_container = com.coloros.ocrscanner.R.id.footer_container;
        public static final int image_compare = com.coloros.ocrscanner.R.id.image_compare;
        public static final int loading_button = com.coloros.ocrscanner.R.id.loading_button;
        public static final int loading_button_container = com.coloros.ocrscanner.R.id.loading_button_container;
        public static final int page_indicator = com.coloros.ocrscanner.R.id.page_indicator;
        public static final int rl_document_camera_detect_container = com.coloros.ocrscanner.R.id.rl_document_camera_detect_container;
        public static final int screenRelativeLayout = com.coloros.ocrscanner.R.id.screenRelativeLayout;
        public static final int title = com.coloros.ocrscanner.R.id.title;
        public static final int titleImage = com.coloros.ocrscanner.R.id.titleImage;
        public static final int web_view = com.coloros.ocrscanner.R.id.web_view;
    }
    public static final class layout {
        public static final int document_activity_camera = com.coloros.ocrscanner.R.layout.document_activity_camera;
        public static final int document_camera_track_view_layout = com.coloros.ocrscanner.R.layout.document_camera_track_view_layout;
        public static final int oplusscan_doc_extract_result_activity = com.coloros.ocrscanner.R.layout.oplusscan_doc_extract_result_activity;
        public static final int oplusscan_layout_pdf_loading_animator = com.coloros.ocrscanner.R.layout.oplusscan_layout_pdf_loading_animator;
        public static final int tv_item_drag_preview = com.coloros.ocrscanner.R.layout.tv_item_drag_preview;
    }
    public static final class string {
        public static final int copy_success = com.coloros.ocrscanner.R.string.copy_success;
        public static final int document_camera_ai_detect_tip = com.coloros.ocrscanner.R.string.document_camera_ai_detect_tip;
        public static final int document_camera_unbroken_formula_tip = com.coloros.ocrscanner.R.string.document_camera_unbroken_formula_tip;
        public static final int document_ui_camera_detect_hint_tips = com.coloros.ocrscanner.R.string.document_ui_camera_detect_hint_tips;
        public static final int excel_mode = com.coloros.ocrscanner.R.string.excel_mode;
        public static final int excel_tips = com.coloros.ocrscanner.R.string.excel_tips;
        public static final int extract_all_pages = com.coloros.ocrscanner.R.string.extract_all_pages;
        public static final int extract_current_page = com.coloros.ocrscanner.R.string.extract_current_page;
        public static final int extract_export_title = com.coloros.ocrscanner.R.string.extract_export_title;
        public static final int extract_loading_text = com.coloros.ocrscanner.R.string.extract_loading_text;
        public static final int extract_menu_copy = com.coloros.ocrscanner.R.string.extract_menu_copy;
        public static final int extract_menu_select_all = com.coloros.ocrscanner.R.string.extract_menu_select_all;
        public static final int extract_menu_translate = com.coloros.ocrscanner.R.string.extract_menu_translate;
        public static final int extract_no_network_description = com.coloros.ocrscanner.R.string.extract_no_network_description;
        public static final int extract_no_network_go_settings = com.coloros.ocrscanner.R.string.extract_no_network_go_settings;
        public static final int extract_no_network_title = com.coloros.ocrscanner.R.string.extract_no_network_title;
        public static final int extract_pages_not_ready = com.coloros.ocrscanner.R.string.extract_pages_not_ready;
        public static final int extract_service_error_description = com.coloros.ocrscanner.R.string.extract_service_error_description;
        public static final int extract_service_error_retry = com.coloros.ocrscanner.R.string.extract_service_error_retry;
        public static final int extract_service_error_title = com.coloros.ocrscanner.R.string.extract_service_error_title;
        public static final int latex_doc_error = com.coloros.ocrscanner.R.string.latex_doc_error;
        public static final int latex_doc_loading_fail = com.coloros.ocrscanner.R.string.latex_doc_loading_fail;
        public static final int latex_doc_loading_title = com.coloros.ocrscanner.R.string.latex_doc_loading_title;
        public static final int latex_doc_network = com.coloros.ocrscanner.R.string.latex_doc_network;
    }
}
