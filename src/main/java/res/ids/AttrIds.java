/*
 * Holds resource ids as static ints: three consecutive literal attribute ids, and animation ids
 * for opening, leaving, staying and closing transitions.
 */
package res.ids;

public final class AttrIds {
    public static int attrA = 0x7f010011;
    public static int attrB = 0x7f010012;
    public static int attrC = 0x7f010013;

    // Page transitions that the router and the screens pass to overridePendingTransition.
    public static int enterStyle = com.coloros.ocrscanner.R.anim.open_enter;
    public static int exitStyle = com.coloros.ocrscanner.R.anim.exit;
    public static int sameExitStyle = com.coloros.ocrscanner.R.anim.stay;
    public static int closeEnterAnim = com.coloros.ocrscanner.R.anim.close_enter;
    public static int closeExitAnim = com.coloros.ocrscanner.R.anim.close_exit;
    /**
     * closeEnter and closeExit repeat the ids of closeEnterAnim and closeExitAnim, so either pair
     * of names gives the same animations.
     */
    public static int closeEnter = com.coloros.ocrscanner.R.anim.close_enter;
    public static int closeExit = com.coloros.ocrscanner.R.anim.close_exit;
}
