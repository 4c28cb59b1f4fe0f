package com.oplus.scanner.sdk.detect;

/** Resource id reference holder. */
public final class DetectResourcesSecondary {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined, and
     * they can be reassigned.
     */
    public static int resId1 = 2131167763;
    public static int resId2 = 2131167765;

    /** Size of a subject sign's touch area on the object page (SubjectResultBuilder). */
    public static final int svg_width_composable_detect_rect_anim_617599 =
            com.coloros.ocrscanner.R.dimen.svg_width_composable_detect_rect_anim_617599;
}
