package app.qr;

/**
 * Drawables of the QR page.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    /** The icon drawn on each code found in the preview. */
    public static int qrSignIcon = com.coloros.ocrscanner.R.drawable.qr_sign_icon;
}
