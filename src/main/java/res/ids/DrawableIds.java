package res.ids;

/**
 * Non-final ints; drawableE is declared last and also holds the largest value.
 */
public final class DrawableIds {
    public static int drawableA = 0x7f080279;
    public static int drawableB = 0x7f08027c;
    public static int drawableC = 0x7f080280;
    public static int drawableD = 0x7f080282;
    public static int drawableE = 0x7f08041b;
}
