package com.oplus.scanner.ui.main;

/** Resource id reference holder. */
public final class MainDrawableResources {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined into
     * their code.
     */
    public static int resId1 = 2131231879;
    public static int resId2 = 2131231880;
}
