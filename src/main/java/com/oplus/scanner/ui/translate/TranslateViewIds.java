/*
 * Gathers view ids for the translate screens, their toolbar menu and panels in public static
 * fields. They are resolved from this package's R class, since no R class is imported.
 */
package com.oplus.scanner.ui.translate;

public final class TranslateViewIds {
    /**
     * The numbered fields follow declaration order, not any property of the view; check the
     * assigned R.id before reusing one.
     */
    public static int idOne = R.id.translate_dialog;

    public static int idTwo = R.id.dialog_denoise_scroll;

    public static int idThree = R.id.epsilon_limit_checkbox;

    public static int idFour = R.id.divider_tv;

    public static int idFive = R.id.edittext_translate;

    public static int idSix = R.id.tv_input_char_limit;

    public static int idSeven = R.id.language_text_to;

    public static int idEight = R.id.scanner_viewfinder_view;

    public static int idNine = R.id.translate_show_original;

    public static int idTen = R.id.translate_show_result;

    public static int idEleven = R.id.espThreadNumber;

    public static int idTwelve = R.id.tv_toolbar_title;

    public static int idThirteen = R.id.translate_image_input;

    public static int idFourteen = R.id.translate_img_collection;

    public static int idFifteen = R.id.enableEspTemp;

    public static int idSixteen = R.id.shutter_button_fab;

    public static int idSeventeen = R.id.open_album_view;

    public static int idEighteen = R.id.language_text_from;

    /**
     * The named fields from here on cover the toolbar, its menu actions, and the compare and
     * tracking views.
     */
    public static int toolbar = R.id.toolbar;

    public static int menuConfirm = R.id.menu_confirm;

    public static int menuCancel = R.id.menu_cancel;

    public static int menuCopy = R.id.menu_copy;

    public static int menuExport = R.id.menu_export;

    public static int menuClose = R.id.menu_close;

    public static int expandIcon = R.id.expand_icon;

    public static int navigationView = R.id.navigation_view;

    public static int originText = R.id.origin_text;

    public static int translateText = R.id.translate_text;

    public static int inputBox = R.id.input_box;

    public static int coeView = R.id.coe_view;

    public static int documentTrackRectView = R.id.document_track_rect_view;
}
