package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringResources {
    public static final int FOLD_AI_DOCUMENT_DEFAULT_MAX_SIZE_WARNING = com.coloros.ocrscanner.R.string.FOLD_AI_DOCUMENT_DEFAULT_MAX_SIZE_WARNING;
    public static final int FOLD_AI_DOCUMENT_MAX_SIZE_WARNING = com.coloros.ocrscanner.R.string.FOLD_AI_DOCUMENT_MAX_SIZE_WARNING;
    public static final int backText = com.coloros.ocrscanner.R.string.backText;
    public static final int bottom_panel_save_path = com.coloros.ocrscanner.R.string.bottom_panel_save_path;
    public static final int cancel = com.coloros.ocrscanner.R.string.cancel;
    public static final int clarity_color_text = com.coloros.ocrscanner.R.string.clarity_color_text;
    public static final int clipTitle = com.coloros.ocrscanner.R.string.clipTitle;
    public static final int compare_title = com.coloros.ocrscanner.R.string.compare_title;
    public static final int complete = com.coloros.ocrscanner.R.string.complete;
    public static final int copy_success = com.coloros.ocrscanner.R.string.copy_success;
    public static final int default_black_and_white = com.coloros.ocrscanner.R.string.default_black_and_white;
    public static final int default_grayscale = com.coloros.ocrscanner.R.string.default_grayscale;
    public static final int default_original_image_text = com.coloros.ocrscanner.R.string.default_original_image_text;
    public static final int default_save_ink = com.coloros.ocrscanner.R.string.default_save_ink;
    public static final int dialog_message_disable_to_new_document = com.coloros.ocrscanner.R.string.dialog_message_disable_to_new_document;
    public static final int dialog_option_cancel = com.coloros.ocrscanner.R.string.dialog_option_cancel;
    public static final int dialog_option_install = com.coloros.ocrscanner.R.string.dialog_option_install;
    public static final int dialog_option_to_update = com.coloros.ocrscanner.R.string.dialog_option_to_update;
    public static final int dialog_title_install_document = com.coloros.ocrscanner.R.string.dialog_title_install_document;
    public static final int documentShutFailed = com.coloros.ocrscanner.R.string.documentShutFailed;
    public static final int document_app_name = com.coloros.ocrscanner.R.string.document_app_name;
    public static final int document_export_task_fail_text = com.coloros.ocrscanner.R.string.document_export_task_fail_text;
    public static final int document_export_task_loading_text = com.coloros.ocrscanner.R.string.document_export_task_loading_text;
    public static final int document_export_task_success_text = com.coloros.ocrscanner.R.string.document_export_task_success_text;
    public static final int document_title = com.coloros.ocrscanner.R.string.document_title;
    public static final int eps_protection_method_de_blur = com.coloros.ocrscanner.R.string.eps_protection_method_de_blur;
    public static final int eps_protection_method_de_reflection = com.coloros.ocrscanner.R.string.eps_protection_method_de_reflection;
    public static final int eps_protection_method_demoire = com.coloros.ocrscanner.R.string.eps_protection_method_demoire;
    public static final int eps_protection_method_deshadow = com.coloros.ocrscanner.R.string.eps_protection_method_deshadow;
    public static final int exportFileNameLegacy = com.coloros.ocrscanner.R.string.exportFileNameLegacy;
    public static final int exportFileNameWps = com.coloros.ocrscanner.R.string.exportFileNameWps;
    public static final int export_file_prefix = com.coloros.ocrscanner.R.string.export_file_prefix;
    public static final int export_word_failed = com.coloros.ocrscanner.R.string.export_word_failed;
    public static final int extract_text = com.coloros.ocrscanner.R.string.extract_text;
    public static final int image_scanner_view = com.coloros.ocrscanner.R.string.image_scanner_view;
    public static final int install_document_select_export = com.coloros.ocrscanner.R.string.install_document_select_export;
    public static final int installingApp = com.coloros.ocrscanner.R.string.installingApp;
    public static final int loadingTitle = com.coloros.ocrscanner.R.string.loadingTitle;
    public static final int networkError = com.coloros.ocrscanner.R.string.networkError;
    public static final int networkUnavailable = com.coloros.ocrscanner.R.string.networkUnavailable;
    public static final int no_selection_tip = com.coloros.ocrscanner.R.string.no_selection_tip;
    public static final int outputFileName = com.coloros.ocrscanner.R.string.outputFileName;
    public static final int page_thumbnail = com.coloros.ocrscanner.R.string.page_thumbnail;
    public static final int pdfFileName = com.coloros.ocrscanner.R.string.pdfFileName;
    public static final int quickPhotoShutTip = com.coloros.ocrscanner.R.string.quickPhotoShutTip;
    public static final int remove = com.coloros.ocrscanner.R.string.remove;
    public static final int remove_dialog_title = com.coloros.ocrscanner.R.string.remove_dialog_title;
    public static final int requestTimeout = com.coloros.ocrscanner.R.string.requestTimeout;
    public static final int restoreFailed = com.coloros.ocrscanner.R.string.restoreFailed;
    public static final int saveFailed = com.coloros.ocrscanner.R.string.saveFailed;
    public static final int saveText = com.coloros.ocrscanner.R.string.saveText;
    public static final int setting_dialog_doc_upgrade = com.coloros.ocrscanner.R.string.setting_dialog_doc_upgrade;
    public static final int title_continue_add = com.coloros.ocrscanner.R.string.title_continue_add;
    public static final int title_correction = com.coloros.ocrscanner.R.string.title_correction;
    public static final int title_reshoot = com.coloros.ocrscanner.R.string.title_reshoot;
    public static final int title_rotate = com.coloros.ocrscanner.R.string.title_rotate;
}
