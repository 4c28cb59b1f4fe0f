package app.resources3;

// Auto-generated class
public final class ViewIds {
    /**
     * Hex suffix equals value: 0x7f090128 = 2131296552.
     */
    public static int view_7f090128 = 2131296552;
    public static int view_7f090161 = 2131296609;
}
