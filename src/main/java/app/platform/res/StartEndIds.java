/*
 * Holds two public, non-final static ints that any code may read or reassign.
 */
package app.platform.res;

public final class StartEndIds {
    public static int startId = 2131821051;
    public static int endId = 2131821052;
}
