/*
 * Holds layout resource ids as static ints: four literal values and four read from named layout
 * constants.
 */
package res.ids;

public final class LayoutIds {
    /**
     * layoutA to layoutD are consecutive ids, each one above the previous.
     */
    public static int layoutA = 0x7f0c0026;
    public static int layoutB = 0x7f0c0027;
    public static int layoutC = 0x7f0c0028;
    public static int layoutD = 0x7f0c0029;
    public static int toolbar = com.coloros.ocrscanner.R.layout.base_toolbar;
    public static int secondaryActivity = com.coloros.ocrscanner.R.layout.base_secondary_activity;
    public static int preferenceActivity = com.coloros.ocrscanner.R.layout.base_preference_activity;
    public static int percentWidthRecyclerView = com.coloros.ocrscanner.R.layout.percent_width_recycler_view;
}
