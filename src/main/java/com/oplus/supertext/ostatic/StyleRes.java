/*
 * bottomSheetDialog points at the app's R.style.Theme_AppCompat_Light_Dialog, an AppCompat dialog
 * theme.
 */
package com.oplus.supertext.ostatic;

public final class StyleRes {
    public static int style1 = 0x7f12027a;
    public static int bottomSheetDialog = com.coloros.ocrscanner.R.style.Theme_AppCompat_Light_Dialog;
}
