/*
 * Fifty-six dimension IDs as non-final static ints. Within each letter run the values ascend, and
 * every plain dimenSmall value lies below every dimenBig value.
 */
package app.resids.secondary;

public final class DimenIds {
    /**
     * dimenBigA to dimenBigG hold seven consecutive values; gaps open from dimenBigH on, so a
     * letter's value can't be worked out from its neighbours.
     */
    public static int dimenBigA = 2131165453;
    public static int dimenBigB = 2131165454;
    public static int dimenBigC = 2131165455;
    public static int dimenBigD = 2131165456;
    public static int dimenBigE = 2131165457;
    public static int dimenBigF = 2131165458;
    public static int dimenBigG = 2131165459;
    public static int dimenBigH = 2131165465;
    public static int dimenBigI = 2131165466;
    public static int dimenBigJ = 2131165467;
    public static int dimenBigK = 2131165469;
    public static int dimenBigL = 2131165470;
    public static int dimenBigM = 2131165472;
    public static int dimenBigN = 2131165478;
    public static int dimenBigO = 2131165479;
    public static int dimenBigP = 2131165480;
    public static int dimenBigQ = 2131165526;
    public static int dimenBigR = 2131165675;
    public static int dimenBigS = 2131165677;
    public static int dimenBigT = 2131165698;
    public static int dimenBigU = 2131165699;
    public static int dimenBigV = 2131165700;
    public static int dimenBigW = 2131165701;
    public static int dimenBigX = 2131165705;
    public static int dimenBigY = 2131165708;
    public static int dimenBigZ = 2131165709;
    public static int dimenSmallA = 2131165272;
    /**
     * The four 2-suffixed entries ascend among themselves but sit above the whole dimenBig run,
     * e.g. dimenSmallA2 at 2131166045 against dimenBigZ at 2131165709.
     */
    public static int dimenSmallA2 = 2131166045;
    public static int dimenSmallB = 2131165274;
    public static int dimenSmallB2 = 2131166046;
    public static int dimenSmallC = 2131165275;
    public static int dimenSmallC2 = 2131166429;
    public static int dimenSmallD = 2131165298;
    public static int dimenSmallD2 = 2131166499;
    public static int dimenSmallE = 2131165299;
    public static int dimenSmallF = 2131165364;
    public static int dimenSmallG = 2131165366;
    public static int dimenSmallH = 2131165368;
    public static int dimenSmallI = 2131165371;
    public static int dimenSmallJ = 2131165373;
    public static int dimenSmallK = 2131165375;
    public static int dimenSmallL = 2131165380;
    public static int dimenSmallM = 2131165381;
    public static int dimenSmallN = 2131165382;
    public static int dimenSmallO = 2131165384;
    public static int dimenSmallP = 2131165385;
    public static int dimenSmallQ = 2131165387;
    public static int dimenSmallR = 2131165390;
    public static int dimenSmallS = 2131165393;
    public static int dimenSmallT = 2131165401;
    public static int dimenSmallU = 2131165402;
    public static int dimenSmallV = 2131165405;
    public static int dimenSmallW = 2131165406;
    public static int dimenSmallX = 2131165409;
    public static int dimenSmallY = 2131165419;
    /**
     * dimenSmallZ at 2131165452 is one below dimenBigA at 2131165453.
     */
    public static int dimenSmallZ = 2131165452;
}
