package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class anim {
        public static final int capture_close_enter = com.coloros.ocrscanner.R.anim.capture_close_enter;
        public static final int capture_close_exit = com.coloros.ocrscanner.R.anim.capture_close_exit;
        public static final int finish_enter = com.coloros.ocrscanner.R.anim.finish_enter;
        public static final int page_view_bottom_leave = com.coloros.ocrscanner.R.anim.page_view_bottom_leave;
    }
    public static final class color {
        public static final int color_text_tracker_view_paint = com.coloros.ocrscanner.R.color.color_text_tracker_view_paint;
        public static final int formula_content_bg = com.coloros.ocrscanner.R.color.formula_content_bg;
        public static final int toolbar_background = com.coloros.ocrscanner.R.color.toolbar_background;
    }
    public static final class dimen {
        public static final int docs_loupe_dot_width = com.coloros.ocrscanner.R.dimen.docs_loupe_dot_width;
        public static final int extra_layout_space = com.coloros.ocrscanner.R.dimen.extra_layout_space;
        public static final int formula_menu_layout_height = com.coloros.ocrscanner.R.dimen.formula_menu_layout_height;
        public static final int formula_toolbar_padding_top = com.coloros.ocrscanner.R.dimen.formula_toolbar_padding_top;
        public static final int list_bottom_padding = com.coloros.ocrscanner.R.dimen.list_bottom_padding;
        public static final int navigation_height = com.coloros.ocrscanner.R.dimen.navigation_height;
        public static final int preview_padding_bottom = com.coloros.ocrscanner.R.dimen.preview_padding_bottom;
        public static final int preview_padding_left = com.coloros.ocrscanner.R.dimen.preview_padding_left;
        public static final int preview_padding_right = com.coloros.ocrscanner.R.dimen.preview_padding_right;
        public static final int preview_padding_top = com.coloros.ocrscanner.R.dimen.preview_padding_top;
        public static final int subject_icon_size = com.coloros.ocrscanner.R.dimen.subject_icon_size;
        public static final int text_tracker_view_base_outer_offset = com.coloros.ocrscanner.R.dimen.text_tracker_view_base_outer_offset;
        public static final int text_tracker_view_max_inner_offset = com.coloros.ocrscanner.R.dimen.text_tracker_view_max_inner_offset;
        public static final int text_tracker_view_max_stroke_width = com.coloros.ocrscanner.R.dimen.text_tracker_view_max_stroke_width;
        public static final int text_tracker_view_min_outer_offset = com.coloros.ocrscanner.R.dimen.text_tracker_view_min_outer_offset;
        public static final int text_tracker_view_min_stroke_width = com.coloros.ocrscanner.R.dimen.text_tracker_view_min_stroke_width;
        public static final int text_tracker_view_padding = com.coloros.ocrscanner.R.dimen.text_tracker_view_padding;
        public static final int toolbar_padding_top = com.coloros.ocrscanner.R.dimen.toolbar_padding_top;
    }
    public static final class drawable {
        public static final int formula_bottombar_bg = com.coloros.ocrscanner.R.drawable.formula_bottombar_bg;
        public static final int ic_back = com.coloros.ocrscanner.R.drawable.ic_back;
        public static final int ic_coui_back = com.coloros.ocrscanner.R.drawable.ic_coui_back;
        public static final int ic_logo_notification = com.coloros.ocrscanner.R.drawable.ic_logo_notification;
    }
    public static final class id {
        public static final int capture_desc = com.coloros.ocrscanner.R.id.capture_desc;
        public static final int card_image = com.coloros.ocrscanner.R.id.card_image;
        public static final int card_title = com.coloros.ocrscanner.R.id.card_title;
        public static final int check_box = com.coloros.ocrscanner.R.id.check_box;
        public static final int cl_mini_pad = com.coloros.ocrscanner.R.id.cl_mini_pad;
        public static final int cl_pad = com.coloros.ocrscanner.R.id.cl_pad;
        public static final int cl_phone = com.coloros.ocrscanner.R.id.cl_phone;
        public static final int content = com.coloros.ocrscanner.R.id.content;
        public static final int content_layout = com.coloros.ocrscanner.R.id.content_layout;
        public static final int coui_toolbar_container = com.coloros.ocrscanner.R.id.coui_toolbar_container;
        public static final int divider_line = com.coloros.ocrscanner.R.id.divider_line;
        public static final int document_preview_item_iv = com.coloros.ocrscanner.R.id.document_preview_item_iv;
        public static final int extraction_view_pager = com.coloros.ocrscanner.R.id.extraction_view_pager;
        public static final int formula_view = com.coloros.ocrscanner.R.id.formula_view;
        public static final int full_container = com.coloros.ocrscanner.R.id.full_container;
        public static final int header_toggle = com.coloros.ocrscanner.R.id.header_toggle;
        public static final int header_view = com.coloros.ocrscanner.R.id.header_view;
        public static final int menu_bar = com.coloros.ocrscanner.R.id.menu_bar;
        public static final int menu_crop = com.coloros.ocrscanner.R.id.menu_crop;
        public static final int menu_edit = com.coloros.ocrscanner.R.id.menu_edit;
        public static final int menu_save = com.coloros.ocrscanner.R.id.menu_save;
        public static final int nav_host_container = com.coloros.ocrscanner.R.id.nav_host_container;
        public static final int navigation_view = com.coloros.ocrscanner.R.id.navigation_view;
        public static final int normal_container = com.coloros.ocrscanner.R.id.normal_container;
        public static final int preview_image = com.coloros.ocrscanner.R.id.preview_image;
        public static final int recycler_view = com.coloros.ocrscanner.R.id.recycler_view;
        public static final int scanner_line_view = com.coloros.ocrscanner.R.id.scanner_line_view;
        public static final int subject_select_view = com.coloros.ocrscanner.R.id.subject_select_view;
        public static final int tv_subtitle = com.coloros.ocrscanner.R.id.tv_subtitle;
        public static final int webview_container = com.coloros.ocrscanner.R.id.webview_container;
    }
    public static final class integer {
        public static final int drag_sort_span_count = com.coloros.ocrscanner.R.integer.drag_sort_span_count;
    }
    public static final class layout {
        public static final int activity_capture = com.coloros.ocrscanner.R.layout.activity_capture;
        public static final int activity_document_compare_large_screen = com.coloros.ocrscanner.R.layout.activity_document_compare_large_screen;
        public static final int activity_document_preview = com.coloros.ocrscanner.R.layout.activity_document_preview;
        public static final int card_view_item = com.coloros.ocrscanner.R.layout.card_view_item;
        public static final int document_preview_item = com.coloros.ocrscanner.R.layout.document_preview_item;
        public static final int formula_activity_main = com.coloros.ocrscanner.R.layout.formula_activity_main;
        public static final int formula_content_view = com.coloros.ocrscanner.R.layout.formula_content_view;
        public static final int formula_nav = com.coloros.ocrscanner.R.layout.formula_nav;
        public static final int fragment_base_main_page = com.coloros.ocrscanner.R.layout.fragment_base_main_page;
        public static final int fragment_document_drag_sort = com.coloros.ocrscanner.R.layout.fragment_document_drag_sort;
        public static final int fragment_extraction_edit_picture = com.coloros.ocrscanner.R.layout.fragment_extraction_edit_picture;
        public static final int item_extraction_edit_preview = com.coloros.ocrscanner.R.layout.item_extraction_edit_preview;
        public static final int layout_capture_content = com.coloros.ocrscanner.R.layout.layout_capture_content;
    }
    public static final class plurals {
        public static final int added_pictures_count = com.coloros.ocrscanner.R.plurals.added_pictures_count;
    }
    public static final class string {
        public static final int ai_analysing = com.coloros.ocrscanner.R.string.ai_analysing;
        public static final int ai_service_error = com.coloros.ocrscanner.R.string.ai_service_error;
        public static final int cancel = com.coloros.ocrscanner.R.string.cancel;
        public static final int capture_desc_text = com.coloros.ocrscanner.R.string.capture_desc_text;
        public static final int error_toast_text = com.coloros.ocrscanner.R.string.error_toast_text;
        public static final int network_unavailable = com.coloros.ocrscanner.R.string.network_unavailable;
        public static final int no_code_detected = com.coloros.ocrscanner.R.string.no_code_detected;
        public static final int no_net_connection = com.coloros.ocrscanner.R.string.no_net_connection;
        public static final int no_picture_added = com.coloros.ocrscanner.R.string.no_picture_added;
        public static final int save_as_pdf = com.coloros.ocrscanner.R.string.save_as_pdf;
        public static final int save_as_picture = com.coloros.ocrscanner.R.string.save_as_picture;
        public static final int save_as_word = com.coloros.ocrscanner.R.string.save_as_word;
        public static final int save_dialog_title = com.coloros.ocrscanner.R.string.save_dialog_title;
        public static final int service_error = com.coloros.ocrscanner.R.string.service_error;
        public static final int survey_channel_name = com.coloros.ocrscanner.R.string.survey_channel_name;
        public static final int unknown_error = com.coloros.ocrscanner.R.string.unknown_error;
        public static final int valvono_toast_base_recognition_failure = com.coloros.ocrscanner.R.string.valvono_toast_base_recognition_failure;
    }
    public static final class style {
        public static final int ActivityDocumentCompare = com.coloros.ocrscanner.R.style.ActivityDocumentCompare;
        public static final int AppTheme = com.coloros.ocrscanner.R.style.AppTheme;
        public static final int AppTheme_FoldedDialog = com.coloros.ocrscanner.R.style.AppTheme_FoldedDialog;
        public static final int DialogTheme = com.coloros.ocrscanner.R.style.DialogTheme;
    }
}
