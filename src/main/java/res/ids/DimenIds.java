package res.ids;

/**
 * Cap entries are declared first, yet every Low value is smaller than every Cap value. For
 * example, dimenLowZ 0x7f0706af is below dimenCapA 0x7f0706b9. Position in the list says nothing
 * about value order. Being non-final, these cannot be used as switch case labels.
 */
public final class DimenIds {
    public static int dimenCapA = 0x7f0706b9;
    public static int dimenCapB = 0x7f0706bf;
    public static int dimenCapC = 0x7f0706c0;
    public static int dimenCapD = 0x7f0706c2;
    public static int dimenCapE = 0x7f0706c4;
    public static int dimenCapF = 0x7f0706c5;
    public static int dimenCapG = 0x7f0706c8;
    public static int dimenCapH = 0x7f0706cb;
    public static int dimenCapI = 0x7f0706cc;
    public static int dimenCapJ = 0x7f0706d2;
    public static int dimenCapK = 0x7f0706d4;
    public static int dimenCapL = 0x7f0706d5;
    public static int dimenCapM = 0x7f0706d6;
    public static int dimenCapN = 0x7f0706dd;
    public static int dimenCapO = 0x7f0706e1;
    public static int dimenCapP = 0x7f0706e9;
    /**
     * The only Cap value outside the 0x7f0706xx range.
     */
    public static int dimenCapQ = 0x7f070a14;
    public static int dimenLowA = 0x7f070615;
    public static int dimenLowB = 0x7f07061b;
    public static int dimenLowC = 0x7f07061f;
    public static int dimenLowD = 0x7f070620;
    public static int dimenLowE = 0x7f070624;
    public static int dimenLowF = 0x7f070625;
    public static int dimenLowG = 0x7f070626;
    public static int dimenLowH = 0x7f07062f;
    public static int dimenLowI = 0x7f070639;
    public static int dimenLowJ = 0x7f070648;
    public static int dimenLowK = 0x7f07064c;
    public static int dimenLowL = 0x7f070667;
    public static int dimenLowM = 0x7f070668;
    public static int dimenLowN = 0x7f07066e;
    public static int dimenLowO = 0x7f070678;
    public static int dimenLowP = 0x7f07067d;
    public static int dimenLowQ = 0x7f070682;
    public static int dimenLowR = 0x7f07068a;
    public static int dimenLowS = 0x7f07068b;
    public static int dimenLowT = 0x7f07068e;
    public static int dimenLowU = 0x7f070693;
    public static int dimenLowV = 0x7f070698;
    public static int dimenLowW = 0x7f0706a1;
    public static int dimenLowX = 0x7f0706a2;
    public static int dimenLowY = 0x7f0706a9;
    public static int dimenLowZ = 0x7f0706af;
    public static int subjectIconSize = com.coloros.ocrscanner.R.dimen.subject_icon_size;
}
