/*
 * Holds one public, non-final static int that any code may read or reassign.
 */
package app.platform.res;

public final class AttrIds {
    public static int attrId = 2130969330;
}
