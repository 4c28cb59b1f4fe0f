package com.oplus.scanner.ui.card;

/** Resource id reference holder. */
public final class CardResources {
    /**
     * Non-final static, so callers read the value at run time rather than having it inlined into
     * their code.
     */
    public static int resId = 2131493250;
}
