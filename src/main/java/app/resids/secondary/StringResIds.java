/*
 * Three text IDs; textTwo and textThree hold consecutive values.
 */
package app.resids.secondary;

public final class StringResIds {
    public static int textOne = 2131492919;
    public static int textTwo = 2131493052;
    public static int textThree = 2131493053;
}
