package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringResources {
    public static final int P1 = com.coloros.ocrscanner.R.string.P1;
    public static final int STR_COM_SHARE = com.coloros.ocrscanner.R.string.STR_COM_SHARE;
    public static final int STR_SCAN_COPY_OPEN_IN_READER = com.coloros.ocrscanner.R.string.STR_SCAN_COPY_OPEN_IN_READER;
    public static final int STR_SCAN_COPY_RESULT_DESC = com.coloros.ocrscanner.R.string.STR_SCAN_COPY_RESULT_DESC;
    public static final int STR_SCAN_COPY_RESULT_TITLE = com.coloros.ocrscanner.R.string.STR_SCAN_COPY_RESULT_TITLE;
    public static final int appName = com.coloros.ocrscanner.R.string.appName;
    public static final int cancel = com.coloros.ocrscanner.R.string.cancel;
    public static final int cancelButton = com.coloros.ocrscanner.R.string.cancelButton;
    public static final int cancel_button = com.coloros.ocrscanner.R.string.cancel_button;
    public static final int defaultDocumentName = com.coloros.ocrscanner.R.string.defaultDocumentName;
    public static final int delete = com.coloros.ocrscanner.R.string.delete;
    public static final int delete_button = com.coloros.ocrscanner.R.string.delete_button;
    public static final int delete_page_message = com.coloros.ocrscanner.R.string.delete_page_message;
    public static final int deselectAll = com.coloros.ocrscanner.R.string.deselectAll;
    public static final int deselect_all = com.coloros.ocrscanner.R.string.deselect_all;
    public static final int doc_cancel = com.coloros.ocrscanner.R.string.doc_cancel;
    public static final int doc_continue = com.coloros.ocrscanner.R.string.doc_continue;
    public static final int doc_dialog_export_long_image_title = com.coloros.ocrscanner.R.string.doc_dialog_export_long_image_title;
    public static final int doc_formula_error_no_memory = com.coloros.ocrscanner.R.string.doc_formula_error_no_memory;
    public static final int doc_formula_error_server = com.coloros.ocrscanner.R.string.doc_formula_error_server;
    public static final int doc_formula_error_timeout = com.coloros.ocrscanner.R.string.doc_formula_error_timeout;
    public static final int doc_formula_request_to_server = com.coloros.ocrscanner.R.string.doc_formula_request_to_server;
    public static final int doc_help_export_failed = com.coloros.ocrscanner.R.string.doc_help_export_failed;
    public static final int doc_saving = com.coloros.ocrscanner.R.string.doc_saving;
    public static final int doc_sharing = com.coloros.ocrscanner.R.string.doc_sharing;
    public static final int documentAppMissingMessage = com.coloros.ocrscanner.R.string.documentAppMissingMessage;
    public static final int document_main_page_title = com.coloros.ocrscanner.R.string.document_main_page_title;
    public static final int dragSortSubtitle = com.coloros.ocrscanner.R.string.dragSortSubtitle;
    public static final int dragSortTitle = com.coloros.ocrscanner.R.string.dragSortTitle;
    public static final int export_all_pages = com.coloros.ocrscanner.R.string.export_all_pages;
    public static final int export_file_name = com.coloros.ocrscanner.R.string.export_file_name;
    public static final int export_single_page = com.coloros.ocrscanner.R.string.export_single_page;
    public static final int formulaDirName = com.coloros.ocrscanner.R.string.formulaDirName;
    public static final int import_loading_text = com.coloros.ocrscanner.R.string.import_loading_text;
    public static final int installButton = com.coloros.ocrscanner.R.string.installButton;
    public static final int installDialogTitle = com.coloros.ocrscanner.R.string.installDialogTitle;
    public static final int l = com.coloros.ocrscanner.R.string.l;
    public static final int landscape_dimension_ratio = com.coloros.ocrscanner.R.string.landscape_dimension_ratio;
    public static final int loading = com.coloros.ocrscanner.R.string.loading;
    public static final int network_unavailable = com.coloros.ocrscanner.R.string.network_unavailable;
    public static final int p = com.coloros.ocrscanner.R.string.p;
    public static final int pageLimitReached = com.coloros.ocrscanner.R.string.pageLimitReached;
    public static final int portrait_dimension_ratio = com.coloros.ocrscanner.R.string.portrait_dimension_ratio;
    public static final int process_loading_active_retry = com.coloros.ocrscanner.R.string.process_loading_active_retry;
    public static final int process_photos_failed = com.coloros.ocrscanner.R.string.process_photos_failed;
    public static final int process_photos_failed_without_network = com.coloros.ocrscanner.R.string.process_photos_failed_without_network;
    public static final int q = com.coloros.ocrscanner.R.string.q;
    public static final int reinstallFailed = com.coloros.ocrscanner.R.string.reinstallFailed;
    public static final int remove_handwriting_failed = com.coloros.ocrscanner.R.string.remove_handwriting_failed;
    public static final int restoreLoadingTitle = com.coloros.ocrscanner.R.string.restoreLoadingTitle;
    public static final int selectAll = com.coloros.ocrscanner.R.string.selectAll;
    public static final int selectItems = com.coloros.ocrscanner.R.string.selectItems;
    public static final int select_all = com.coloros.ocrscanner.R.string.select_all;
    public static final int smart_extraction_title = com.coloros.ocrscanner.R.string.smart_extraction_title;
    public static final int updateButton = com.coloros.ocrscanner.R.string.updateButton;
    public static final int updateDialogMessage = com.coloros.ocrscanner.R.string.updateDialogMessage;
    public static final int updateDialogTitle = com.coloros.ocrscanner.R.string.updateDialogTitle;
    public static final int view_pictures = com.coloros.ocrscanner.R.string.view_pictures;
    public static final int errorToast = com.coloros.ocrscanner.R.string.document_edit_error_toast;
    public static final int networkErrorToast = com.coloros.ocrscanner.R.string.document_edit_network_error_toast;
}
