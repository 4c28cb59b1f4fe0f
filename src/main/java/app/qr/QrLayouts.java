package app.qr;

/**
 * Layouts of the QR page.
 */
public final class QrLayouts {
    private QrLayouts() {
    }

    /** The overlay put over the preview: stuck frame, scan line and code icons. */
    public static int qrMainPage = com.coloros.ocrscanner.R.layout.qr_main_page;
}
