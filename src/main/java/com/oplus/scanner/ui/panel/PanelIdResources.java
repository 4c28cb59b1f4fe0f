/*
 * Collects result panel view ids as public static, non-final ints: fifty numbered literal values,
 * then four ids for the QR result pages and twenty-four for the object result cards, each copied
 * from the generated R.id class when the class is first initialized. Callers read them by field
 * name, so the field names, not the R names, are what other code depends on. Since none are final,
 * a reassignment anywhere changes the value for every later reader.
 */
package com.oplus.scanner.ui.panel;

/** Resource id reference holder. */
public final class PanelIdResources {
    /**
     * The numbered literals are in ascending order and are not tied to any R entry, so they keep
     * these exact values even if the generated id table is rebuilt with other numbers.
     */
    public static int resId1 = 2131296485;
    public static int resId2 = 2131296491;
    public static int resId3 = 2131296493;
    public static int resId4 = 2131296496;
    public static int resId5 = 2131296497;
    public static int resId6 = 2131296498;
    public static int resId7 = 2131296499;
    public static int resId8 = 2131296502;
    public static int resId9 = 2131296505;
    public static int resId10 = 2131296624;
    public static int resId11 = 2131296625;
    public static int resId12 = 2131296626;
    public static int resId13 = 2131296634;
    public static int resId14 = 2131296739;
    public static int resId15 = 2131296870;
    public static int resId16 = 2131296926;
    public static int resId17 = 2131296929;
    public static int resId18 = 2131296958;
    public static int resId19 = 2131296959;
    public static int resId20 = 2131296960;
    public static int resId21 = 2131297047;
    public static int resId22 = 2131297076;
    public static int resId23 = 2131297131;
    public static int resId24 = 2131297132;
    public static int resId25 = 2131297138;
    public static int resId26 = 2131297139;
    /**
     * Holds the same literal as BridgeIdResources.resId; the two are separate fields, so
     * reassigning one leaves the other unchanged.
     */
    public static int resId27 = 2131297140;
    public static int resId28 = 2131297142;
    public static int resId29 = 2131297143;
    public static int resId30 = 2131297144;
    public static int resId31 = 2131297145;
    public static int resId32 = 2131297146;
    public static int resId33 = 2131297149;
    public static int resId34 = 2131297171;
    public static int resId35 = 2131297208;
    public static int resId36 = 2131297212;
    public static int resId37 = 2131297213;
    public static int resId38 = 2131297236;
    public static int resId39 = 2131297237;
    public static int resId40 = 2131297238;
    public static int resId41 = 2131297240;
    public static int resId42 = 2131297241;
    public static int resId43 = 2131297242;
    public static int resId44 = 2131297243;
    public static int resId45 = 2131297244;
    public static int resId46 = 2131297245;
    public static int resId47 = 2131297306;
    public static int resId48 = 2131297318;
    public static int resId49 = 2131297398;
    public static int resId50 = 2131297537;

    // qr: the QR result pages (ui/panel/result/qr)
    public static int qbResultTxtCar = com.coloros.ocrscanner.R.id.qb_result_txt_car;
    /**
     * Each QR field reads an R.id entry with the qb_result prefix; renaming that entry breaks
     * compilation here rather than at the page that uses it.
     */
    public static int qbResultMenu = com.coloros.ocrscanner.R.id.qb_result_menu;
    public static int qbResultMenuCopy = com.coloros.ocrscanner.R.id.qb_result_menu_copy;
    public static int qbResultMenuSearch = com.coloros.ocrscanner.R.id.qb_result_menu_search;
    // Object part: the views of the result panel's search and mall cards, by the names their users read.
    public static int answerText = com.coloros.ocrscanner.R.id.panel_answer_text;
    /**
     * Several field names differ from their R names, such as contentLayout reading
     * panel_answer_content, so a search for the R name alone will not find the callers.
     */
    public static int contentLayout = com.coloros.ocrscanner.R.id.panel_answer_content;
    public static int answerTitle = com.coloros.ocrscanner.R.id.panel_answer_title;
    public static int answerDivider = com.coloros.ocrscanner.R.id.panel_answer_divider;
    /**
     * The short names title, subTitle, divider and badge refer to panel_card ids, distinct from
     * answerTitle and answerDivider, which refer to panel_answer ids.
     */
    public static int title = com.coloros.ocrscanner.R.id.panel_card_title;
    public static int subTitle = com.coloros.ocrscanner.R.id.panel_card_sub_title;
    public static int imageContainer = com.coloros.ocrscanner.R.id.panel_card_image_container;
    public static int thumbnail = com.coloros.ocrscanner.R.id.panel_card_thumbnail;
    public static int thumbnailBorder = com.coloros.ocrscanner.R.id.panel_card_thumbnail_border;
    public static int badge = com.coloros.ocrscanner.R.id.panel_card_badge;
    public static int subtitleLabel = com.coloros.ocrscanner.R.id.panel_card_subtitle_label;
    public static int abstractText = com.coloros.ocrscanner.R.id.panel_card_abstract;
    public static int kvText = com.coloros.ocrscanner.R.id.panel_card_kv;
    public static int divider = com.coloros.ocrscanner.R.id.panel_card_divider;
    /**
     * The two animation fields and the scroll and recycler fields are separate ids, so a card
     * layout must declare each one it is looked up by.
     */
    public static int noResultAnimation = com.coloros.ocrscanner.R.id.panel_no_result_animation;
    public static int rejectedAnimation = com.coloros.ocrscanner.R.id.panel_rejected_animation;
    public static int resultScrollView = com.coloros.ocrscanner.R.id.panel_result_scroll;
    public static int resultRecyclerView = com.coloros.ocrscanner.R.id.panel_result_recycler;
    public static int mallContentStub = com.coloros.ocrscanner.R.id.panel_mall_content_stub;
    public static int retryButton = com.coloros.ocrscanner.R.id.panel_retry_button;
    public static int mallContainer = com.coloros.ocrscanner.R.id.panel_mall_container;
    public static int mallWebView = com.coloros.ocrscanner.R.id.panel_mall_web_view;
    public static int mallSnapshot = com.coloros.ocrscanner.R.id.panel_mall_snapshot;
    public static int mallLabel = com.coloros.ocrscanner.R.id.panel_mall_label;
}
