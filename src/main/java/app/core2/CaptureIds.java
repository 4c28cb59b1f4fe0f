package app.core2;

/** View ids of the capture page (activity_capture) under the names CaptureActivity uses. */
public final class CaptureIds {
    public static final int fullRoot = com.coloros.ocrscanner.R.id.capture_full_root;
    public static final int normalRoot = com.coloros.ocrscanner.R.id.capture_normal_root;
    public static final int tipsText = com.coloros.ocrscanner.R.id.capture_tips_text;
    public static final int contentArea = com.coloros.ocrscanner.R.id.capture_content_area;
}
