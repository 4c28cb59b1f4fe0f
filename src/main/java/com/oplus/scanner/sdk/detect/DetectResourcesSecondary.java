package com.oplus.scanner.sdk.detect;

/** Resource id reference holder. */
public final class DetectResourcesSecondary {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined, and
     * they can be reassigned.
     */
    public static int resId1 = 2131167763;
    public static int resId2 = 2131167765;
}
