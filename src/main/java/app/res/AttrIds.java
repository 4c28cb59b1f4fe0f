/*
 * Gathers attribute resource ids as public static int fields that other code reads by name; the
 * class has no methods, and its only state is these values.
 */
package app.res;

/**
 * Attribute resource ids.
 */
public final class AttrIds {

    /**
     * Each field is static but not final, so it is not a compile-time constant: it cannot serve as
     * a switch case label, any code can reassign it, and a reader sees whatever value it holds at
     * that moment. Values rise strictly from the first field to the last, so no two fields share
     * an id.
     */
    public static int attrSet01 = 2130968584;
    public static int attrSet02 = 2130968585;
    public static int attrSet03 = 2130968587;
    public static int attrSet04 = 2130968589;
    public static int attrSet05 = 2130968590;
    public static int attrSet06 = 2130968591;
    public static int attrSet07 = 2130968592;
    public static int attrSet08 = 2130968594;
    public static int attrSet09 = 2130968606;
    public static int attrSet10 = 2130968610;
    public static int attrSet11 = 2130968613;
    public static int attrSet12 = 2130968614;
    public static int attrSet13 = 2130968625;
    public static int attrSet14 = 2130968626;
    public static int attrSet15 = 2130968627;
    public static int attrSet16 = 2130968680;
    public static int attrSet17 = 2130968786;
    public static int attrSet18 = 2130968822;
    public static int attrSet19 = 2130968833;
    public static int attrSet20 = 2130968901;
    public static int attrSet21 = 2130968903;
    public static int attrSet22 = 2130968905;
    public static int attrSet23 = 2130968906;
    public static int attrSet24 = 2130968907;
    public static int attrSet25 = 2130968933;
    public static int attrSet26 = 2130968956;
    public static int attrSet27 = 2130969627;
    public static int attrSet28 = 2130969674;
    public static int attrSet29 = 2130969682;
    public static int attrSet30 = 2130969888;
    public static int attrSet31 = 2130970080;
    public static int attrSet32 = 2130970081;
    public static int attrSet33 = 2130970306;
    public static int attrSet34 = 2130970333;
    public static int attrSet35 = 2130970335;
    public static int attrSet36 = 2130970368;
    public static int attrSet37 = 2130970370;
    public static int attrSet38 = 2130970407;
    public static int attrSet39 = 2130970412;
    public static int attrSet40 = 2130970471;
    public static int attrSet41 = 2130970561;
    public static int attrSet42 = 2130970642;
    public static int attrSet43 = 2130970724;
    public static int attrSet44 = 2130970725;
}
