/*
 * Two layout IDs, main and detail, two apart in value.
 */
package app.resids.secondary;

public final class LayoutIds {
    public static int layoutMain = 2131231381;
    public static int layoutDetail = 2131231383;
}
