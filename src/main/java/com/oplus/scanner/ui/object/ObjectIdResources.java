package com.oplus.scanner.ui.object;

/** Resource id reference holder. */
public final class ObjectIdResources {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined into
     * their code.
     */
    public static int resId1 = 2131296432;
    public static int resId2 = 2131296433;
}
