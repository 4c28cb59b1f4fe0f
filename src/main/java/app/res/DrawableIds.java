/*
 * Gathers drawable resource ids as public static int fields read by name from elsewhere; there are
 * no methods, and the fields are the class's only state.
 */
package app.res;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {

    /**
     * Fields are static but not final, so they are not compile-time constants and any code may
     * overwrite them. Values climb strictly from first to last but with gaps, for example between
     * drawableSet20 and drawableSet21, so the numbering in the names does not match consecutive
     * ids and neither can be derived from the other.
     */
    public static int drawableSet01 = 2131231237;
    public static int drawableSet02 = 2131231239;
    public static int drawableSet03 = 2131231240;
    public static int drawableSet04 = 2131231241;
    public static int drawableSet05 = 2131231244;
    public static int drawableSet06 = 2131231245;
    public static int drawableSet07 = 2131231246;
    public static int drawableSet08 = 2131231247;
    public static int drawableSet09 = 2131231252;
    public static int drawableSet10 = 2131231253;
    public static int drawableSet11 = 2131231254;
    public static int drawableSet12 = 2131231256;
    public static int drawableSet13 = 2131231257;
    public static int drawableSet14 = 2131231258;
    public static int drawableSet15 = 2131231261;
    public static int drawableSet16 = 2131231263;
    public static int drawableSet17 = 2131231264;
    public static int drawableSet18 = 2131231266;
    public static int drawableSet19 = 2131231267;
    public static int drawableSet20 = 2131231268;
    public static int drawableSet21 = 2131231274;
    public static int drawableSet22 = 2131231285;
    public static int drawableSet23 = 2131231286;
    public static int drawableSet24 = 2131231287;
    public static int drawableSet25 = 2131231288;
    public static int drawableSet26 = 2131231289;
    public static int drawableSet27 = 2131231295;
    public static int drawableSet28 = 2131231296;
    public static int drawableSet29 = 2131231297;
    public static int drawableSet30 = 2131231298;
    public static int drawableSet31 = 2131231299;
    public static int drawableSet32 = 2131231300;
    public static int drawableSet33 = 2131231301;
    public static int drawableSet34 = 2131231302;
    public static int drawableSet35 = 2131231303;
    public static int drawableSet36 = 2131231304;
    public static int drawableSet37 = 2131231306;
    public static int drawableSet38 = 2131231307;
    public static int drawableSet39 = 2131231308;
    public static int drawableSet40 = 2131231309;
    public static int drawableSet41 = 2131231310;
    public static int drawableSet42 = 2131231311;
    public static int drawableSet43 = 2131231312;
    public static int drawableSet44 = 2131231313;
    public static int drawableSet45 = 2131231314;
}
