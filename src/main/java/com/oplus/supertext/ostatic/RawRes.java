package com.oplus.supertext.ostatic;

/**
 * Field is not final, so a runtime assignment changes every later read.
 */
public final class RawRes {
    public static int raw1 = 0x7f0e0000;
}
