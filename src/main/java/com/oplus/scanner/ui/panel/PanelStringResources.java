package com.oplus.scanner.ui.panel;

/** Resource id reference holder. */
public final class PanelStringResources {
    /**
     * Non-final statics, so callers read these at run time rather than having them inlined into
     * their code.
     */
    public static int resId1 = 2132017160;
    public static int resId2 = 2132017161;
}
