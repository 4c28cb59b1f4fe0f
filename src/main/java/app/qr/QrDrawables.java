package app.qr;

/**
 * Drawables of the QR page's overlay.
 */
public final class QrDrawables {
    private QrDrawables() {
    }

    /** Set on the stuck-frame image when the frame is let go. */
    public static int stickIcon = com.coloros.ocrscanner.R.drawable.qr_sign_icon;
}
