package com.oplus.scanner.ui.card;

/**
 * The layouts of the business card page: its guide over the camera preview, its progress dialog.
 */
final class CardResources {
    static final int resId = com.coloros.ocrscanner.R.layout.card_main_page_guide;

    /** The progress dialog's content while a picture is handed to the contacts app. */
    static final int progressLayout = com.coloros.ocrscanner.R.layout.card_progress_dialog;

    private CardResources() {
    }
}
