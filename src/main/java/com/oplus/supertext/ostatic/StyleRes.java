package com.oplus.supertext.ostatic;

/**
 * Field is not final, so a runtime assignment changes every later read.
 */
public final class StyleRes {
    public static int style1 = 0x7f12027a;
}
