/*
 * Holds a mutable style resource id that other code can read or reassign.
 */
package app.resources2;

public final class ResourceIds {
    public static int styleResId = 2131820608;
}
