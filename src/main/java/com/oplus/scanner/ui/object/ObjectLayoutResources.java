package com.oplus.scanner.ui.object;

/** Resource id reference holder. */
public final class ObjectLayoutResources {
    /**
     * Non-final static, so callers read the value at run time rather than having it inlined into
     * their code.
     */
    public static int resId = 2131493249;

    /** The capture page's content: picture and subject marks. */
    public static final int captureContent = com.coloros.ocrscanner.R.layout.layout_capture_content;
}
