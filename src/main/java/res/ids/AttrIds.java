package res.ids;

/**
 * Static but not final, so these are not compile-time constants and cannot be switch case labels.
 */
public final class AttrIds {
    public static int attrA = 0x7f010011;
    public static int attrB = 0x7f010012;
    public static int attrC = 0x7f010013;
}
