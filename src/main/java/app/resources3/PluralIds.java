/*
 * Holds two consecutive plural resource ids, type byte 0x10, as literal static ints.
 */
package app.resources3;

// Auto-generated class
public final class PluralIds {
    public static int plural_7f100005 = 2131755013;
    public static int plural_7f100006 = 2131755014;
}
