/*
 * Twenty-seven view IDs as literals, idViewOne to idViewTwentySix then idBigA, in ascending value
 * order, plus two fields copied from the app's R id entries.
 */
package app.resids.secondary;

public final class IdIds {
    /**
     * idViewOne to idViewThree are consecutive, as are Seven and Eight, Nine and Ten, Eleven to
     * Thirteen, and Twenty and TwentyOne.
     */
    public static int idViewOne = 2131296346;

    public static int idViewTwo = 2131296347;

    public static int idViewThree = 2131296348;

    public static int idViewFour = 2131296412;

    public static int idViewFive = 2131296451;

    public static int idViewSix = 2131296525;

    public static int idViewSeven = 2131296544;

    public static int idViewEight = 2131296545;

    public static int idViewNine = 2131296585;

    public static int idViewTen = 2131296586;

    public static int idViewEleven = 2131296588;

    public static int idViewTwelve = 2131296589;

    public static int idViewThirteen = 2131296590;

    public static int idViewFourteen = 2131296862;

    public static int idViewFifteen = 2131296916;

    public static int idViewSixteen = 2131296945;

    public static int idViewSeventeen = 2131297152;

    /**
     * Distinct from idview_eighteen below, which differs in case and holds an R id entry instead
     * of a literal.
     */
    public static int idViewEighteen = 2131297204;

    public static int idViewNineteen = 2131297207;

    public static int idViewTwenty = 2131297215;

    public static int idViewTwentyOne = 2131297216;

    public static int idViewTwentyTwo = 2131297259;

    public static int idViewTwentyThree = 2131297282;

    public static int idViewTwentyFour = 2131297405;

    public static int idViewTwentyFive = 2131297464;

    public static int idViewTwentySix = 2131297486;

    /**
     * idBigA holds the largest value here, 14 above idViewTwentySix.
     */
    public static int idBigA = 2131297500;

    /** The progress bar of the progress dialog. */
    public static int idview_eighteen = com.coloros.ocrscanner.R.id.dialog_progress;

    // The loading dialog text.
    public static int loadingText = com.coloros.ocrscanner.R.id.loading_text;
}
