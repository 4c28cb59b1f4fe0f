package com.oplus.supertext.ostatic;

/**
 * Fields are not final, so a runtime assignment changes every later read.
 */
public final class ThemeAttrs {
    public static int attr1 = 0x7f010035;
    public static int attr2 = 0x7f010043;
    public static int attr3 = 0x7f010045;
}
