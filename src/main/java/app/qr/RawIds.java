package app.qr;

/**
 * Raw resources of the QR page.
 */
public final class RawIds {
    private RawIds() {
    }

    /** The sound played when a code is found. */
    public static int scanSound = com.coloros.ocrscanner.R.raw.qr_scan_sound;
}
