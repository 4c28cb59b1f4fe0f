/*
 * Thirteen plural IDs as literals, plus two style fields copied from the same R style entry, so
 * those two always hold equal values.
 */
package app.resids.secondary;

public final class PluralIds {
    public static int pluralOne = 2131886089;
    /**
     * Value order differs from name order: pluralTwo, pluralFour, pluralFive, then pluralThree run
     * consecutively.
     */
    public static int pluralTwo = 2131886112;
    public static int pluralThree = 2131886115;
    public static int pluralFour = 2131886113;
    public static int pluralFive = 2131886114;
    public static int pluralSix = 2131886426;
    public static int pluralSeven = 2131886428;
    public static int pluralEight = 2131886432;
    public static int pluralNine = 2131886439;
    public static int pluralTen = 2131886441;
    public static int pluralEleven = 2131886442;
    public static int pluralTwelve = 2131886720;
    public static int pluralThirteen = 2131887136;

    /** The progress dialog's theme. */
    public static int string_set_ok2 = com.coloros.ocrscanner.R.style.ProgressDialogTheme;

    // A dialog theme.
    public static int dialogTheme = com.coloros.ocrscanner.R.style.ProgressDialogTheme;
}
