/*
 * Holds index constants and two ten-element int arrays with equal contents but separate
 * identities, so writing into one leaves the other unchanged.
 */
package app.platform.res;

public final class StyleableIds {
    /**
     * Every index here, from 0 to 9, is a valid position in both ten-element arrays.
     */
    public static int indexZero = 0;
    public static int indexOne = 1;
    public static int indexFour = 4;
    public static int indexFive = 5;
    public static int indexSix = 6;
    public static int indexSeven = 7;
    public static int indexNine = 9;

    public static int[] attrIds = {2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649, 2130969650,
            2130969651, 2130969652, 2130970736};

    public static int[] secondaryAttrIds = {2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649, 2130969650,
            2130969651, 2130969652, 2130970736};
}
