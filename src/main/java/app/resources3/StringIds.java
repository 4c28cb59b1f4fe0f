/*
 * Holds ten string resource ids, type byte 0x12, as literal non-final static ints.
 */
package app.resources3;

// Auto-generated class
public final class StringIds {
    public static int string_7f120211 = 2131886609;
    public static int string_7f12041f = 2131887135;
    public static int string_7f12043a = 2131887162;
    public static int string_7f1205b7 = 2131887543;
    public static int string_7f1205c6 = 2131887558;
    /**
     * 0x7f120719 is 2131886080 (0x7f120000) plus 1817 (0x719), giving 2131887897.
     */
    public static int string_7f120719 = 2131887897;
    public static int string_7f12071a = 2131887898;
    public static int string_7f12071b = 2131887899;
    public static int string_7f12072d = 2131887917;
    public static int string_7f120730 = 2131887920;
}
