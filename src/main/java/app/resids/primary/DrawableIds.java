/*
 * Four static int IDs: three consecutive literals, and one copied from a color entry of the app's
 * R class.
 */
package app.resids.primary;

public final class DrawableIds {
    public static int iconPrimary = 2131102645;

    public static int iconSecondary = 2131102646;

    public static int iconTertiary = 2131102647;

    public static int toolbarIconColorDefaultWhite = com.coloros.ocrscanner.R.color.toolbar_white;
}
