/*
 * Maps dimension fields to resource ids, each turned into a size through Resources before use. The
 * numbered fields hold fixed literals, and the named fields point at the app's R.dimen entries
 * with a text_ prefix. All are public, static and non-final, so they are not compile-time
 * constants: code reads their current value each time, and reassigning one changes it for every
 * caller.
 */
package com.oplus.supertext.ostatic;

public final class DimenRes {
    /**
     * dimen1 to dimen29 sort as text, so dimen10 follows dimen1 and dimen2 sits after dimen19;
     * find a field by name, not by its place in the list. These literals are not linked to the R
     * class and stay the same when the resource table is rebuilt.
     */
    public static int dimen1 = 0x7f070087;
    public static int dimen10 = 0x7f070090;
    public static int dimen11 = 0x7f070091;
    public static int dimen12 = 0x7f070092;
    public static int dimen13 = 0x7f07061f;
    public static int dimen14 = 0x7f07062f;
    public static int dimen15 = 0x7f07064c;
    public static int dimen16 = 0x7f070666;
    public static int dimen17 = 0x7f070667;
    public static int dimen18 = 0x7f070678;
    public static int dimen19 = 0x7f070681;
    public static int dimen2 = 0x7f070088;
    public static int dimen20 = 0x7f07068a;
    public static int dimen21 = 0x7f070697;
    public static int dimen22 = 0x7f07069c;
    public static int dimen23 = 0x7f0706a1;
    public static int dimen24 = 0x7f0706a2;
    public static int dimen25 = 0x7f0706b4;
    public static int dimen26 = 0x7f0706d4;
    public static int dimen27 = 0x7f0706e0;
    public static int dimen28 = 0x7f070725;
    public static int dimen29 = 0x7f070a30;
    public static int dimen3 = 0x7f070089;
    public static int dimen4 = 0x7f07008a;
    public static int dimen5 = 0x7f07008b;
    public static int dimen6 = 0x7f07008c;
    public static int dimen7 = 0x7f07008d;
    public static int dimen8 = 0x7f07008e;
    public static int dimen9 = 0x7f07008f;
    /**
     * From here on, each id follows the app's R class, so it tracks the built resource table.
     */
    public static int listWindowMaxHeight = com.coloros.ocrscanner.R.dimen.text_list_window_max_height;
    /**
     * handleSize/handleMargin and handle_view_size/handle_view_margin are separate pairs pointing
     * at separate dimension entries, so changing one pair leaves the other untouched.
     */
    public static int handleSize = com.coloros.ocrscanner.R.dimen.text_handle_size;
    public static int handleMargin = com.coloros.ocrscanner.R.dimen.text_handle_margin;
    public static int handle_view_size = com.coloros.ocrscanner.R.dimen.text_handle_view_size;
    public static int handle_view_margin = com.coloros.ocrscanner.R.dimen.text_handle_view_margin;
    public static int handle_line_extra_length = com.coloros.ocrscanner.R.dimen.text_handle_line_extra_length;
    public static int linkGap = com.coloros.ocrscanner.R.dimen.text_link_gap;
    public static int magnifierOffset = com.coloros.ocrscanner.R.dimen.text_magnifier_offset;
    public static int maxSwipeDistance = com.coloros.ocrscanner.R.dimen.text_max_swipe_distance;
    public static int toolBarHeight = com.coloros.ocrscanner.R.dimen.text_tool_bar_height;
    /**
     * minStrokeWidth, borderStrokeWidth and dashStrokeWidth point at three distinct entries, not
     * one shared width.
     */
    public static int minStrokeWidth = com.coloros.ocrscanner.R.dimen.text_min_stroke_width;
    public static int borderStrokeWidth = com.coloros.ocrscanner.R.dimen.text_border_stroke_width;
    public static int dashStrokeWidth = com.coloros.ocrscanner.R.dimen.text_dash_stroke_width;
    public static int dashOnLength = com.coloros.ocrscanner.R.dimen.text_dash_on_length;
    public static int dashOffLength = com.coloros.ocrscanner.R.dimen.text_dash_off_length;
    /**
     * The guide_ fields map one to one onto text_guide_ dimension entries.
     */
    public static int guide_blur_size = com.coloros.ocrscanner.R.dimen.text_guide_blur_size;
    public static int guide_dot_size = com.coloros.ocrscanner.R.dimen.text_guide_dot_size;
    public static int guide_handle_size = com.coloros.ocrscanner.R.dimen.text_guide_handle_size;
    public static int guide_margin_small = com.coloros.ocrscanner.R.dimen.text_guide_margin_small;
    public static int guide_middle_circle_size = com.coloros.ocrscanner.R.dimen.text_guide_middle_circle_size;
    public static int guide_outer_circle_size = com.coloros.ocrscanner.R.dimen.text_guide_outer_circle_size;
    /**
     * Three extraction icon entries: one size and two margins, end and bottom.
     */
    public static int extraction_icon_size = com.coloros.ocrscanner.R.dimen.text_extraction_icon_size;
    public static int extraction_icon_margin_end = com.coloros.ocrscanner.R.dimen.text_extraction_icon_margin_end;
    public static int extraction_icon_margin_bottom = com.coloros.ocrscanner.R.dimen.text_extraction_icon_margin_bottom;
    public static int formula_border_width = com.coloros.ocrscanner.R.dimen.text_formula_border_width;
    /**
     * Drag shadow dimensions whose field names differ from their entries; for example,
     * shadowPadding points at text_drag_shadow_padding and multiCardWidth at
     * text_drag_multi_card_width.
     */
    public static int shadowPadding = com.coloros.ocrscanner.R.dimen.text_drag_shadow_padding;
    public static int multiCardWidth = com.coloros.ocrscanner.R.dimen.text_drag_multi_card_width;
    public static int multiCardHeight = com.coloros.ocrscanner.R.dimen.text_drag_multi_card_height;
    public static int multiCardOffset = com.coloros.ocrscanner.R.dimen.text_drag_multi_card_offset;
    /**
     * Four shadow size steps, each a separate dimension entry: tiny, small, medium and large.
     */
    public static int shadowSizeTiny = com.coloros.ocrscanner.R.dimen.text_drag_shadow_size_tiny;
    public static int shadowSizeSmall = com.coloros.ocrscanner.R.dimen.text_drag_shadow_size_small;
    public static int shadowSizeMedium = com.coloros.ocrscanner.R.dimen.text_drag_shadow_size_medium;
    public static int shadowSizeLarge = com.coloros.ocrscanner.R.dimen.text_drag_shadow_size_large;
    public static int drag_shadow_corner_radius = com.coloros.ocrscanner.R.dimen.text_drag_shadow_corner_radius;
    public static int drag_shadow_stroke_width = com.coloros.ocrscanner.R.dimen.text_drag_shadow_stroke_width;
    public static int drag_count_height = com.coloros.ocrscanner.R.dimen.text_drag_count_height;
    public static int drag_count_offset = com.coloros.ocrscanner.R.dimen.text_drag_count_offset;
}
