/*
 * Holds layout ids for translate dialogs, history, compare result, edit panel and document
 * tracking.
 */
package com.oplus.scanner.ui.translate;

public final class TranslateLayoutIds {

    public static int idOne = R.layout.dialog_translate_result;

    public static int idTwo = R.layout.layout_translate_text_dialog_view;

    public static int idThree = R.layout.layout_translate_history_bottom_sheet_dialog;

    public static int idFour = R.layout.layout_translate_history;

    public static int translateCompareResult = R.layout.translate_compare_result;

    public static int originTextEditPanel = R.layout.translate_origin_text_edit_panel;

    public static int documentTrackLayout = R.layout.translate_document_track;
}
