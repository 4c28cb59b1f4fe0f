package app.core2;

/** Layouts of the capture page under the names CaptureActivity uses. */
public final class CaptureLayouts {
    public static final int activityCapture = com.coloros.ocrscanner.R.layout.activity_capture;
}
