/*
 * Holds six layout resource ids under type byte 0x0a, with consecutive entries 0x17 to 0x1c, as
 * literal non-final static ints.
 */
package app.resources3;

// Auto-generated class
public final class LayoutIds {
    public static int layout_7f0a0017 = 2131361815;
    public static int layout_7f0a0018 = 2131361816;
    public static int layout_7f0a0019 = 2131361817;
    public static int layout_7f0a001a = 2131361818;
    public static int layout_7f0a001b = 2131361819;
    public static int layout_7f0a001c = 2131361820;
}
