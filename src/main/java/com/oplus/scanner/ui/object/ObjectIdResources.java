package com.oplus.scanner.ui.object;

/** Resource id reference holder. */
public final class ObjectIdResources {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined into
     * their code.
     */
    public static int resId1 = 2131296432;
    public static int resId2 = 2131296433;

    /** The capture page's picture and its subject marks (layout_capture_content). */
    public static final int previewImage = com.coloros.ocrscanner.R.id.capture_preview_image;
    public static final int subjectView = com.coloros.ocrscanner.R.id.capture_subject_view;
}
