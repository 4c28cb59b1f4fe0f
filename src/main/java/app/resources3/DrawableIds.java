/*
 * Holds drawable resource ids as non-final static ints: sixteen literal ids with type byte 0x08,
 * and three named fields copied from the app's R class under the names their callers use.
 */
package app.resources3;

// Auto-generated class
public final class DrawableIds {
    public static int drawable_7f0802a3 = 2131231395;
    public static int drawable_7f0802b2 = 2131231410;
    public static int drawable_7f0802b3 = 2131231411;
    public static int drawable_7f0802b4 = 2131231412;
    public static int drawable_7f0802b5 = 2131231413;
    public static int drawable_7f0802c2 = 2131231426;
    public static int drawable_7f0802c4 = 2131231428;
    public static int drawable_7f0802c5 = 2131231429;
    public static int drawable_7f0802d8 = 2131231448;
    public static int drawable_7f080311 = 2131231505;
    public static int drawable_7f08034c = 2131231564;
    public static int drawable_7f080382 = 2131231618;
    public static int drawable_7f08049c = 2131231900;
    public static int drawable_7f08049d = 2131231901;
    public static int drawable_7f08049e = 2131231902;
    public static int drawable_7f08049f = 2131231903;
    public static int navigationIcon = com.coloros.ocrscanner.R.drawable.navigation_icon;

    // Drawables under the names their callers use.
    public static int ic_item_arrow = com.coloros.ocrscanner.R.drawable.item_arrow;
    /**
     * item_arrow and ic_item_arrow hold the same drawable id, so both names load one image, and
     * changing one field leaves the other as it was.
     */
    public static int item_arrow = com.coloros.ocrscanner.R.drawable.item_arrow;
}
