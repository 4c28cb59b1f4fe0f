package cameraui;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Layouts {
    public static final int activity_document_camera = com.coloros.ocrscanner.R.layout.activity_document_camera;
}
