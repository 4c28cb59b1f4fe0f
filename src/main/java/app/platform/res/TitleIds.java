/*
 * Holds two public, non-final static ints that any code may read or reassign.
 */
package app.platform.res;

public final class TitleIds {
    public static int titleId = 2131887522;
    public static int subtitleId = 2131887523;
}
