package res.ids;

/**
 * Non-final ints in ascending order; viewH and viewI sit well above the 0x7f0900xx run.
 */
public final class ViewIds {
    public static int viewA = 0x7f0900e6;
    public static int viewB = 0x7f0900e7;
    public static int viewC = 0x7f0900e8;
    public static int viewD = 0x7f0900ec;
    public static int viewE = 0x7f0900ef;
    public static int viewF = 0x7f0900f7;
    public static int viewG = 0x7f0900fa;
    public static int viewH = 0x7f0903cc;
    public static int viewI = 0x7f0904d8;
}
