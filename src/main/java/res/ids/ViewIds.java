/*
 * Holds view ids as static ints, nine literal values followed by ids read from named view id
 * constants, for callers that look views up by id.
 */
package res.ids;

public final class ViewIds {
    /**
     * viewA to viewI rise in value with the letter.
     */
    public static int viewA = 0x7f0900e6;
    public static int viewB = 0x7f0900e7;
    public static int viewC = 0x7f0900e8;
    public static int viewD = 0x7f0900ec;
    public static int viewE = 0x7f0900ef;
    public static int viewF = 0x7f0900f7;
    public static int viewG = 0x7f0900fa;
    public static int viewH = 0x7f0903cc;
    public static int viewI = 0x7f0904d8;
    /**
     * This toolbar is a view id, while LayoutIds.toolbar is a layout id; the class a caller names
     * decides which one it gets.
     */
    public static int toolbar = com.coloros.ocrscanner.R.id.toolbar;
    public static int appBarLayout = com.coloros.ocrscanner.R.id.app_bar_layout;
    public static int contentContainer = com.coloros.ocrscanner.R.id.content_container;
    public static int divider = com.coloros.ocrscanner.R.id.divider;
    public static int fragmentContainer = com.coloros.ocrscanner.R.id.fragment_container;

    // Ids under the names their callers use.
    public static int guideContainer = com.coloros.ocrscanner.R.id.guide_container;
    public static int headerView = com.coloros.ocrscanner.R.id.header_view;
    public static int preferenceContent = com.coloros.ocrscanner.R.id.preference_content;
    public static int rootContainer = com.coloros.ocrscanner.R.id.root_container;
}
