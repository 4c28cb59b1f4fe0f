/*
 * Holds translate dimension ids, including icon size and switcher end margin, resolved from this
 * package's R class.
 */
package com.oplus.scanner.ui.translate;

public final class TranslateDimenIds {

    public static int idOne = R.dimen.dp_12;

    public static int idTwo = R.dimen.dp_44;

    public static int idThree = R.dimen.dp_8;

    public static int idFour = R.dimen.divider_size;

    public static int translateIconSize = R.dimen.translate_icon_size;

    public static int switcherMarginEnd = R.dimen.translate_switcher_margin_end;
}
