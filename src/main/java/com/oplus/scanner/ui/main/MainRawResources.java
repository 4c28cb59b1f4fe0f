package com.oplus.scanner.ui.main;

/** Resource id reference holder. */
public final class MainRawResources {
    /**
     * Non-final static, so callers read the value at run time rather than having it inlined into
     * their code.
     */
    public static int resId = 2131623955;
}
