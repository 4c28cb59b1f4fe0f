/*
 * Holds dimension resource ids as non-final static ints. Most are literal ids with type byte 0x07
 * whose decimal values match their hex suffixes, and two named fields copy ids from the app's R
 * class. An id is not a size: callers turn it into pixels with Resources.getDimension,
 * getDimensionPixelSize or getDimensionPixelOffset. Because the fields are not final, they are not
 * constant expressions and cannot be switch case labels.
 */
package app.resources3;

// Auto-generated class
public final class DimenIds {
    /**
     * 0x7f07006c is 2131165184 (0x7f070000) plus 108 (0x6c), giving 2131165292.
     */
    public static int dimen_7f07006c = 2131165292;
    public static int dimen_7f070081 = 2131165313;
    public static int dimen_7f07010b = 2131165451;
    public static int dimen_7f070130 = 2131165488;
    public static int dimen_7f070131 = 2131165489;
    public static int dimen_7f070132 = 2131165490;
    public static int dimen_7f070133 = 2131165491;
    public static int dimen_7f070134 = 2131165492;
    public static int dimen_7f070135 = 2131165493;
    public static int dimen_7f07013d = 2131165501;
    public static int dimen_7f070148 = 2131165512;
    public static int dimen_7f07015a = 2131165530;
    public static int dimen_7f07021d = 2131165725;
    public static int dimen_7f07021e = 2131165726;
    public static int dimen_7f070244 = 2131165764;
    public static int dimen_7f070245 = 2131165765;
    public static int dimen_7f070246 = 2131165766;
    public static int dimen_7f070247 = 2131165767;
    public static int dimen_7f070248 = 2131165768;
    public static int dimen_7f0702c4 = 2131165892;
    public static int dimen_7f0702c6 = 2131165894;
    public static int dimen_7f0702fb = 2131165947;
    public static int dimen_7f0702ff = 2131165951;
    public static int dimen_7f070412 = 2131166226;
    public static int dimen_7f070416 = 2131166230;
    public static int dimen_7f070417 = 2131166231;
    public static int dimen_7f07041a = 2131166234;
    public static int dimen_7f07041f = 2131166239;
    public static int dimen_7f070423 = 2131166243;
    public static int dimen_7f070427 = 2131166247;
    public static int dimen_7f070428 = 2131166248;
    public static int dimen_7f070429 = 2131166249;
    /**
     * Entries 0x47d through 0x48d run without gaps. Entries 0x48e through 0x493 continue that run
     * after the three 0x3xx ids placed between them.
     */
    public static int dimen_7f07047d = 2131166333;
    public static int dimen_7f07047e = 2131166334;
    public static int dimen_7f07047f = 2131166335;
    public static int dimen_7f070480 = 2131166336;
    public static int dimen_7f070481 = 2131166337;
    public static int dimen_7f070482 = 2131166338;
    public static int dimen_7f070483 = 2131166339;
    public static int dimen_7f070484 = 2131166340;
    public static int dimen_7f070485 = 2131166341;
    public static int dimen_7f070486 = 2131166342;
    public static int dimen_7f070487 = 2131166343;
    public static int dimen_7f070488 = 2131166344;
    public static int dimen_7f070489 = 2131166345;
    public static int dimen_7f07048a = 2131166346;
    public static int dimen_7f07048b = 2131166347;
    public static int dimen_7f07048c = 2131166348;
    public static int dimen_7f07048d = 2131166349;
    /**
     * These three ids sit out of numeric order, between 0x7f07048d and 0x7f07048e. Field order has
     * no effect on lookups, so search by name or value rather than by position.
     */
    public static int dimen_7f070336 = 2131166006;
    public static int dimen_7f070337 = 2131166007;
    public static int dimen_7f07033d = 2131166013;
    public static int dimen_7f07048e = 2131166350;
    public static int dimen_7f07048f = 2131166351;
    public static int dimen_7f070490 = 2131166352;
    public static int dimen_7f070491 = 2131166353;
    public static int dimen_7f070492 = 2131166354;
    public static int dimen_7f070493 = 2131166355;
    public static int dimen_7f07049b = 2131166363;
    public static int dimen_7f0704f2 = 2131166450;
    public static int dimen_7f070514 = 2131166484;
    public static int dimen_7f070515 = 2131166485;
    public static int dimen_7f070516 = 2131166486;
    public static int dimen_7f070517 = 2131166487;
    public static int dimen_7f070581 = 2131166593;
    public static int dimen_7f070715 = 2131166997;
    public static int dimen_7f070a88 = 2131167880;
    public static int dimen_7f070a89 = 2131167881;
    public static int dimen_7f070a8b = 2131167883;
    public static int dimen_7f070a8c = 2131167884;
    public static int dimen_7f070a8d = 2131167885;
    public static int dimen_7f070a8e = 2131167886;
    public static int dimen_7f070a8f = 2131167887;
    public static int dimen_7f070aa2 = 2131167906;
    public static int dimen_7f070aa3 = 2131167907;

    // Dimensions under the names their callers use.
    public static int popupShadowOffset = com.coloros.ocrscanner.R.dimen.popup_shadow_offset;
    /**
     * popupShadowOffset, just above, and popupShadowRadius are read from the app's R class rather
     * than written as literals, so they track that class if its ids change.
     */
    public static int popupShadowRadius = com.coloros.ocrscanner.R.dimen.popup_shadow_radius;
}
