package cameraui;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Ids {
    public static final int control_container = com.coloros.ocrscanner.R.id.control_container;
    public static final int overlay_container = com.coloros.ocrscanner.R.id.overlay_container;
    public static final int preview_container = com.coloros.ocrscanner.R.id.preview_container;
}
