/*
 * Maps color fields to resource ids, which drawing code resolves through a Context or Resources.
 * Every field is public, static and non-final, so code reads its current value each time, and a
 * reassignment is seen by every later reader.
 */
package com.oplus.supertext.ostatic;

public final class ColorRes {
    /**
     * color1 to color9 are fixed literal ids that are not linked to the R class, so a rebuilt
     * resource table does not change them.
     */
    public static int color1 = 0x7f06000c;
    public static int color2 = 0x7f06009a;
    public static int color3 = 0x7f0600c7;
    public static int color4 = 0x7f0600c8;
    public static int color5 = 0x7f060798;
    public static int color6 = 0x7f0608e8;
    public static int color7 = 0x7f0608f3;
    public static int color8 = 0x7f0608f4;
    public static int color9 = 0x7f060bb4;
    /**
     * Each named field points at a text_-prefixed R.color entry of the app, so it follows the
     * built resource table.
     */
    public static int panelBackground = com.coloros.ocrscanner.R.color.text_map_panel_background;
    public static int backgroundColor = com.coloros.ocrscanner.R.color.text_overlay_background;
    public static int guide_primary = com.coloros.ocrscanner.R.color.text_guide_primary;
    public static int guide_secondary = com.coloros.ocrscanner.R.color.text_guide_secondary;
    public static int guide_gradient_start = com.coloros.ocrscanner.R.color.text_guide_gradient_start;
    public static int guide_gradient_end = com.coloros.ocrscanner.R.color.text_guide_gradient_end;
    public static int formula_mask = com.coloros.ocrscanner.R.color.text_formula_mask;
    public static int formula_selected = com.coloros.ocrscanner.R.color.text_formula_selected;
    public static int drag_shadow_stroke_color = com.coloros.ocrscanner.R.color.text_drag_shadow_stroke_color;
}
