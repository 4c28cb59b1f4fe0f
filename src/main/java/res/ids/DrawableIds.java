/*
 * Holds drawable ids as static ints: five literal values rising from drawableA to drawableE, and
 * six read from named drawable constants.
 */
package res.ids;

public final class DrawableIds {
    public static int drawableA = 0x7f080279;
    public static int drawableB = 0x7f08027c;
    public static int drawableC = 0x7f080280;
    public static int drawableD = 0x7f080282;
    public static int drawableE = 0x7f08041b;

    // Ids under the names their callers use.
    public static int appIcon = com.coloros.ocrscanner.R.drawable.app_icon;
    public static int ic_camera_shortcut = com.coloros.ocrscanner.R.drawable.ic_camera_shortcut;
    /**
     * ic_toolbar_back and ic_toolbar_overflow read the constants ic_back and ic_overflow; the
     * toolbar part appears only in these field names.
     */
    public static int ic_toolbar_back = com.coloros.ocrscanner.R.drawable.ic_back;
    public static int ic_toolbar_overflow = com.coloros.ocrscanner.R.drawable.ic_overflow;
    public static int navigationBack = com.coloros.ocrscanner.R.drawable.navigation_back;
    public static int pictureDefault = com.coloros.ocrscanner.R.drawable.picture_default;
}
