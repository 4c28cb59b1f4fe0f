/*
 * Attribute ids. colorAttr copies attr1's value once, at class initialisation, so a later change
 * to attr1 does not reach it.
 */
package com.oplus.supertext.ostatic;

public final class ExtraAttrs {
    public static int attr1 = 0x7f040245;
    public static int colorAttr = attr1;
    public static int guide_glow_color = com.coloros.ocrscanner.R.attr.text_guide_glow_color;
}
