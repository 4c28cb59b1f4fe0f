/*
 * Gathers color resource ids in static fields that are not final, so any code may reassign them
 * and none can be a switch case label.
 */
package app.res;

/**
 * Color resource ids.
 */
public final class ColorIds {

    public static int colorSet01 = 2131099776;
    public static int colorSet02 = 2131099777;
    public static int colorSet03 = 2131099790;
    public static int colorSet04 = 2131099791;
    public static int colorSet05 = 2131099792;
    public static int colorSet06 = 2131099793;
    public static int colorSet07 = 2131099794;
    public static int colorSet08 = 2131099795;
}
