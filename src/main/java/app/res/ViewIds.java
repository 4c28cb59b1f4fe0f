/*
 * Gathers view resource ids in public static int fields: most hold literal numbers, and the last
 * three copy ids from another package's generated R.id class under local names. None are final, so
 * any code can reassign them.
 */
package app.res;

/**
 * View resource ids.
 */
public final class ViewIds {

    /**
     * Values rise from first to last, so no two of these literal ids are equal.
     */
    public static int viewSet01 = 2131296315;
    public static int viewSet02 = 2131296316;
    public static int viewSet03 = 2131296317;
    public static int viewSet04 = 2131296320;
    public static int viewSet05 = 2131296321;
    public static int viewSet06 = 2131296325;
    public static int viewSet07 = 2131296331;
    public static int viewSet08 = 2131296333;
    public static int viewSet09 = 2131296334;
    public static int viewSet10 = 2131296346;
    public static int viewSet11 = 2131296412;
    public static int viewSet12 = 2131296524;
    public static int viewSet13 = 2131296525;
    public static int viewSet14 = 2131296585;
    public static int viewSet15 = 2131296589;
    public static int viewSet16 = 2131296599;
    public static int viewSet17 = 2131296732;
    public static int viewSet18 = 2131296806;
    public static int viewSet19 = 2131297152;
    public static int viewSet20 = 2131297280;
    public static int viewSet21 = 2131297281;
    public static int viewSet22 = 2131297282;
    public static int viewSet23 = 2131297293;
    public static int viewSet24 = 2131297294;
    public static int viewSet25 = 2131297295;
    public static int viewSet26 = 2131297296;
    public static int viewSet27 = 2131297297;
    public static int viewSet28 = 2131297299;
    public static int viewSet29 = 2131297300;
    public static int viewSet30 = 2131297302;
    public static int viewSet31 = 2131297334;
    public static int viewSet32 = 2131297372;
    public static int viewSet33 = 2131297378;
    public static int viewSet34 = 2131297400;
    public static int viewSet35 = 2131297401;
    public static int viewSet36 = 2131297450;
    public static int viewSet37 = 2131297451;
    public static int viewSet38 = 2131297481;
    public static int viewSet39 = 2131297482;
    public static int viewSet40 = 2131297486;
    public static int viewSet41 = 2131297500;

    // View ids under the names their callers use.
    public static int collapsibleView = com.coloros.ocrscanner.R.id.collapsible_view;
    /**
     * This field and its neighbours take their values from the matching R.id fields when ViewIds
     * is initialized, rather than from literal numbers.
     */
    public static int resizableContent = com.coloros.ocrscanner.R.id.resizable_content;
    public static int resizablePanel = com.coloros.ocrscanner.R.id.resizable_panel;
}
