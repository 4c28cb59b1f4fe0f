package app.qr;

/**
 * View ids of the QR page's overlay.
 */
public final class QrIds {
    private QrIds() {
    }

    public static int signView = com.coloros.ocrscanner.R.id.qr_sign_view;
    public static int scanLine = com.coloros.ocrscanner.R.id.qr_scan_line;
    public static int stickImage = com.coloros.ocrscanner.R.id.qr_stick_image;
}
