/*
 * Gathers string resource ids in public static int fields that are not final, so they are not
 * compile-time constants and cannot be switch case labels.
 */
package app.res;

/**
 * String resource ids.
 */
public final class StringIds {

    public static int stringSet01 = 2131820548;
    public static int stringSet02 = 2131820549;
    public static int stringSet03 = 2131820553;
    public static int stringSet04 = 2131820554;
    public static int stringSet05 = 2131820555;
    public static int stringSet06 = 2131820556;
    public static int stringSet07 = 2131820557;
    public static int stringSet08 = 2131820558;
    public static int stringSet09 = 2131820559;
    public static int stringSet10 = 2131820560;
    public static int stringSet11 = 2131820561;
    public static int stringSet12 = 2131820562;
    public static int stringSet13 = 2131820563;
    public static int stringSet14 = 2131820564;
    public static int stringSet15 = 2131820568;
}
