/*
 * Gathers drawable ids for the translate screens, plus one color id, in public static fields that
 * other code can reassign. They are resolved from this package's R class, since none is imported.
 */
package com.oplus.scanner.ui.translate;

public final class TranslateDrawableIds {
    /**
     * The numbered icon names follow no pattern tied to the resource; only the assigned R.drawable
     * shows which image each one is.
     */
    public static int iconOne = R.drawable.ic_keyboard_icon;

    public static int iconTwo = R.drawable.ic_speeker_mic_icon;

    public static int iconThree = R.drawable.ic_translate_collection;

    public static int iconFour = R.drawable.ic_translate_collection_fill;

    public static int iconFive = R.drawable.ic_ai_translate_icon;

    public static int iconSix = R.drawable.ic_words_translate_icon;

    public static int iconSeven = R.drawable.ic_translate_pop_background_ic_translate_result_background;

    public static int iconEight = R.drawable.ic_translate_circular_reading;

    public static int iconNine = R.drawable.ic_translate_share;

    public static int iconTen = R.drawable.ic_translate_import;

    public static int iconEleven = R.drawable.ic_translate_read_aloud;

    public static int triangleDown = R.drawable.translate_triangle_down;

    /**
     * A color resource kept among the drawables, so it must be loaded as a color, not as a
     * drawable.
     */
    public static int languageTextColor = R.color.translate_language_text;

    public static int languageBackground = R.drawable.translate_language_background;

    public static int switchActive = R.drawable.translate_swap_active;

    public static int switchInactive = R.drawable.translate_swap_normal;

    public static int iconExpand = R.drawable.translate_expand;

    public static int iconCollapse = R.drawable.translate_collapse;
}
