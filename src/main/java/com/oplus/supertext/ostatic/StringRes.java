package com.oplus.supertext.ostatic;

/**
 * Names are ordered as text, so string10 follows string1 and string2 comes after string19. Find
 * entries by name, not by position. Fields are not final, so a runtime assignment changes every
 * later read.
 */
public final class StringRes {
    public static int string1 = 0x7f110042;
    public static int string10 = 0x7f11026b;
    public static int string11 = 0x7f11026c;
    public static int string12 = 0x7f1102d5;
    public static int string13 = 0x7f1102dd;
    public static int string14 = 0x7f1102e9;
    public static int string15 = 0x7f1102f9;
    public static int string16 = 0x7f1102fb;
    public static int string17 = 0x7f1102fc;
    public static int string18 = 0x7f11035e;
    public static int string19 = 0x7f11038e;
    public static int string2 = 0x7f110068;
    public static int string20 = 0x7f11038f;
    public static int string21 = 0x7f110390;
    public static int string22 = 0x7f110392;
    public static int string23 = 0x7f110393;
    public static int string24 = 0x7f110397;
    public static int string25 = 0x7f1103a9;
    public static int string26 = 0x7f1103e0;
    public static int string27 = 0x7f1103e1;
    public static int string28 = 0x7f1103e2;
    public static int string29 = 0x7f110408;
    public static int string3 = 0x7f110069;
    public static int string30 = 0x7f110419;
    public static int string4 = 0x7f11006a;
    public static int string5 = 0x7f1100ab;
    public static int string6 = 0x7f110198;
    public static int string7 = 0x7f110240;
    public static int string8 = 0x7f11025e;
    public static int string9 = 0x7f110260;
}
