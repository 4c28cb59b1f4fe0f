/*
 * Holds theme attribute resource ids as non-final static ints. The hex-suffixed fields carry
 * literal ids, and the named fields copy framework and AppCompat attribute ids under the names
 * their callers use. No field is final, so none is a constant expression or can serve as a switch
 * case label. An attribute id is not a value itself: callers must resolve it against a theme to
 * reach the colour or other value it points to.
 */
package app.resources3;

// Auto-generated class
public final class AttrIds {
    /**
     * Each literal id matches its hex suffix. For example, 0x7f0401e6 is 2130706432 (0x7f000000)
     * plus 262144 (0x040000) plus 486 (0x1e6), giving 2130969062. Keep the name and the value in
     * step if either changes.
     */
    public static int attr_7f0401e6 = 2130969062;
    public static int attr_7f040207 = 2130969095;
    public static int attr_7f040211 = 2130969105;
    public static int attr_7f040215 = 2130969109;
    public static int attr_7f040220 = 2130969120;
    public static int attr_7f040224 = 2130969124;
    public static int attr_7f040227 = 2130969127;
    public static int attr_7f040228 = 2130969128;
    public static int attr_7f040229 = 2130969129;
    public static int attr_7f04022a = 2130969130;
    public static int attr_7f04022b = 2130969131;
    public static int attr_7f04022e = 2130969134;
    public static int attr_7f04022f = 2130969135;
    public static int attr_7f040232 = 2130969138;
    public static int attr_7f040233 = 2130969139;
    public static int attr_7f040236 = 2130969142;
    public static int attr_7f040237 = 2130969143;
    public static int attr_7f040239 = 2130969145;
    public static int attr_7f04023a = 2130969146;
    public static int attr_7f04023b = 2130969147;
    public static int attr_7f040243 = 2130969155;
    public static int attr_7f040244 = 2130969156;
    public static int attr_7f040245 = 2130969157;
    public static int attr_7f040246 = 2130969158;
    public static int attr_7f040247 = 2130969159;
    public static int attr_7f04024e = 2130969166;
    public static int attr_7f04024f = 2130969167;
    public static int attr_7f040250 = 2130969168;
    public static int attr_7f040252 = 2130969170;
    public static int attr_7f040253 = 2130969171;
    public static int attr_7f040267 = 2130969191;
    public static int attr_7f040310 = 2130969360;
    public static int attr_7f040312 = 2130969362;
    public static int attr_7f040313 = 2130969363;
    public static int attr_7f040314 = 2130969364;
    public static int attr_7f040315 = 2130969365;
    public static int attr_7f040316 = 2130969366;
    public static int attr_7f040317 = 2130969367;
    public static int attr_7f040319 = 2130969369;
    public static int attr_7f04031c = 2130969372;
    public static int attr_7f04031d = 2130969373;
    public static int attr_7f04031e = 2130969374;
    public static int attr_7f04031f = 2130969375;
    public static int attr_7f040322 = 2130969378;
    public static int attr_7f040323 = 2130969379;
    public static int attr_7f040324 = 2130969380;
    public static int attr_7f040352 = 2130969426;
    public static int attr_7f0403ad = 2130969517;
    public static int attr_7f0403e4 = 2130969572;
    public static int attr_7f0403e8 = 2130969576;

    // Theme colours under the names their callers use, resolved from the platform and AppCompat
    // theme attributes.
    public static int linkColor = android.R.attr.textColorLink;
    public static int navBarColor = android.R.attr.navigationBarColor;
    /**
     * tabTextColor and listItemColor name the same attribute, as do maskStrokeColor and
     * tab_selected_color below, so retargeting one alias leaves its twin unchanged.
     */
    public static int tabTextColor = android.R.attr.textColorPrimary;
    public static int panelBackgroundColor = android.R.attr.colorBackground;
    public static int codeTextColor = android.R.attr.textColorSecondary;
    public static int listItemColor = android.R.attr.textColorPrimary;
    /**
     * These two copy AppCompat's attribute ids, which resolve only under a theme that defines
     * them, such as an AppCompat theme.
     */
    public static int maskStrokeColor = androidx.appcompat.R.attr.colorAccent;
    public static int tab_selected_color = androidx.appcompat.R.attr.colorAccent;
}
