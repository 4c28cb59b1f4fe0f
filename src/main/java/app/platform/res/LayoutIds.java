/*
 * Holds one public, non-final static int that any code may read or reassign.
 */
package app.platform.res;

public final class LayoutIds {
    public static int layoutId = 2131689474;
}
