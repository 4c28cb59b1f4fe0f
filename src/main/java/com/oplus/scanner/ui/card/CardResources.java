package com.oplus.scanner.ui.card;

/**
 * The layout that the business card page shows over the camera preview.
 */
final class CardResources {
    static final int resId = com.coloros.ocrscanner.R.layout.card_main_page_guide;

    private CardResources() {
    }
}
