package com.oplus.scanner.ui.panel;

/** Resource id reference holder. */
public final class PanelRawResources {
    /**
     * Non-final static, so callers read the value at run time rather than having it inlined into
     * their code.
     */
    public static int resId = 2131755018;
}
