package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutIds {
    public static final int documentCameraConfirm = com.coloros.ocrscanner.R.layout.document_camera_confirm;
}
