/*
 * Thirteen static int IDs, eight labels and five hints, each group in ascending value order; as
 * non-final fields they are read at run time rather than inlined into callers.
 */
package app.resids.primary;

public final class StringIds {
    public static int labelOne = 2131166767;
    public static int labelTwo = 2131166796;
    public static int labelThree = 2131166823;
    public static int labelFour = 2131166840;
    public static int labelFive = 2131166858;
    public static int labelSix = 2131166862;
    public static int labelSeven = 2131166872;
    public static int labelEight = 2131166932;
    public static int hintOne = 2131167771;
    public static int hintTwo = 2131167772;
    public static int hintThree = 2131167790;
    public static int hintFour = 2131167791;
    public static int hintFive = 2131167955;
}
