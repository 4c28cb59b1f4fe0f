/*
 * Index ints and int arrays of attribute IDs, all non-final statics. Several indices share a
 * value, so comparing by value can't tell them apart.
 */
package app.resids.secondary;

public final class StyleableIds {
    public static int attrOne = 1;

    public static int attrTwo = 2;

    public static int attrThree = 3;

    public static int attrFour = 4;

    public static int attrFive = 5;

    public static int attrSix = 6;

    public static int attrSeven = 7;

    public static int attrEight = 8;

    public static int attrNine = 9;

    public static int attrTen = 10;

    /**
     * attrAlpha and attrDelta equal attrOne, attrBeta equals attrTwo, and attrBase, attrPivot and
     * attrGamma are all 0.
     */
    public static int attrAlpha = 1;

    public static int attrBeta = 2;

    public static int attrDelta = 1;

    /**
     * colorAttrs has nine entries, indices 0 to 8, and dimenAttrs eleven, 0 to 10; an index used
     * with an array must stay in its range.
     */
    public static int[] colorAttrs = {16842994, 2130968782, 2130968785, 2130969990, 2130970078, 2130970079, 2130970253, 2130970446, 2130970454};

    public static int[] dimenAttrs = {16842927, 2130968979, 2130968980, 2130969593, 2130969838, 2130969919, 2130969923, 2130969926, 2130969933, 2130969940, 2130970791};

    public static int[] shadowAttrs = {2130968872};

    public static int[] gradientAttrs = {2130968873, 2130970177, 2130970185};

    public static int[] panelAttrs = {2130968772, 2130968776, 2130969821, 2130970769};

    public static int attrBase = 0;

    public static int attrPivot = 0;

    public static int attrGamma = 0;
}
