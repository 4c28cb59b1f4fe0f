package com.oplus.scanner.sdk.detect;

/** Resource id reference holder. */
public final class DetectResourcesPrimary {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined, and
     * they can be reassigned.
     */
    public static int resId1 = 2131099828;
    public static int resId2 = 2131102632;
}
