/*
 * Gathers layout resource ids in public static int fields; they are not final, so any code may
 * reassign them.
 */
package app.res;

/**
 * Layout resource ids.
 */
public final class LayoutIds {

    /**
     * Ids rise from the first field to the last, with a wide gap before layoutSet19.
     */
    public static int layoutSet01 = 2131492864;
    public static int layoutSet02 = 2131492866;
    public static int layoutSet03 = 2131492867;
    public static int layoutSet04 = 2131492869;
    public static int layoutSet05 = 2131492875;
    public static int layoutSet06 = 2131492876;
    public static int layoutSet07 = 2131492877;
    public static int layoutSet08 = 2131492878;
    public static int layoutSet09 = 2131492879;
    public static int layoutSet10 = 2131492880;
    public static int layoutSet11 = 2131492881;
    public static int layoutSet12 = 2131492882;
    public static int layoutSet13 = 2131492883;
    public static int layoutSet14 = 2131492885;
    public static int layoutSet15 = 2131492886;
    public static int layoutSet16 = 2131492887;
    public static int layoutSet17 = 2131492888;
    public static int layoutSet18 = 2131492889;
    public static int layoutSet19 = 2131493239;
}
