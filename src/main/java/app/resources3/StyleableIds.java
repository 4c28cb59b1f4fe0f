/*
 * Holds attribute-id arrays for obtainStyledAttributes, alongside int fields that each give a
 * position within the array sharing their name prefix. Position k of the returned TypedArray
 * corresponds to element k of the array. Inserting or removing an id therefore shifts every later
 * position, and the index fields must be renumbered to match. Every array here lists its ids in
 * ascending order, which obtainStyledAttributes expects.
 */
package app.resources3;

// Auto-generated class
public final class StyleableIds {
    /**
     * Twenty ids, reached through recyclerStyleableIndex1 to 19. For example,
     * recyclerStyleableIndex19 selects the last entry, 2130970671.
     */
    public static int[] recyclerStyleable = { 2130968717, 2130968718, 2130968720, 2130968860, 2130969903, 2130969904, 2130969905, 2130969906, 2130970090, 2130970283, 2130970284, 2130970285, 2130970286, 2130970287, 2130970288, 2130970667, 2130970668, 2130970669, 2130970670, 2130970671 };
    public static int dimenStyleableIndex2 = 2;
    /**
     * Has no initialiser, so Java sets it to 0, the first slot of textStyleable (16843288). The
     * same holds for the other uninitialised index fields.
     */
    public static int textStyleableIndex0;
    public static int frameStyleableIndex0;
    public static int frameStyleableIndex1 = 1;
    public static int frameStyleableIndex2 = 2;
    public static int frameStyleableIndex3 = 3;
    public static int frameStyleableIndex4 = 4;
    public static int frameStyleableIndex5 = 5;
    public static int frameStyleableIndex6 = 6;
    public static int frameStyleableIndex7 = 7;
    public static int frameStyleableIndex8 = 8;
    public static int frameStyleableIndex9 = 9;
    public static int frameStyleableIndex10 = 10;
    public static int frameStyleableIndex11 = 11;
    public static int frameStyleableIndex12 = 12;
    public static int frameStyleableIndex13 = 13;
    public static int frameStyleableIndex14 = 14;
    public static int frameStyleableIndex15 = 15;
    public static int frameStyleableIndex16 = 16;
    public static int frameStyleableIndex17 = 17;
    public static int frameStyleableIndex18 = 18;
    public static int frameStyleableIndex19 = 19;
    public static int frameStyleableIndex20 = 20;
    public static int gradientStyleableIndex0;
    public static int gradientStyleableIndex1 = 1;
    public static int alphaStyleableIndex0;
    public static int alphaStyleableIndex1 = 1;
    public static int layoutStyleableIndex1 = 1;
    public static int alphaStyleableIndex2 = 2;
    public static int layoutStyleableIndex2 = 2;
    public static int alphaStyleableIndex3 = 3;
    public static int layoutStyleableIndex3 = 3;
    public static int alphaStyleableIndex5 = 5;
    public static int layoutStyleableIndex4 = 4;
    public static int alphaStyleableIndex6 = 6;
    public static int alphaStyleableIndex7 = 7;
    public static int recyclerStyleableIndex1 = 1;
    public static int alphaStyleableIndex8 = 8;
    public static int recyclerStyleableIndex2 = 2;
    public static int alphaStyleableIndex9 = 9;
    public static int recyclerStyleableIndex3 = 3;
    public static int alphaStyleableIndex10 = 10;
    public static int recyclerStyleableIndex4 = 4;
    public static int alphaStyleableIndex12 = 12;
    public static int recyclerStyleableIndex5 = 5;
    public static int alphaStyleableIndex13 = 13;
    public static int recyclerStyleableIndex6 = 6;
    public static int alphaStyleableIndex14 = 14;
    public static int recyclerStyleableIndex7 = 7;
    public static int alphaStyleableIndex15 = 15;
    public static int recyclerStyleableIndex8 = 8;
    public static int alphaStyleableIndex17 = 17;
    public static int recyclerStyleableIndex9 = 9;
    public static int alphaStyleableIndex18 = 18;
    public static int recyclerStyleableIndex10 = 10;
    public static int alphaStyleableIndex19 = 19;
    public static int recyclerStyleableIndex11 = 11;
    public static int alphaStyleableIndex20 = 20;
    public static int recyclerStyleableIndex12 = 12;
    public static int recyclerStyleableIndex13 = 13;
    public static int colorStyleableIndex0;
    public static int recyclerStyleableIndex14 = 14;
    public static int colorStyleableIndex1 = 1;
    public static int recyclerStyleableIndex15 = 15;
    public static int colorStyleableIndex2 = 2;
    public static int recyclerStyleableIndex16 = 16;
    public static int recyclerStyleableIndex17 = 17;
    public static int dimenStyleableIndex0;
    public static int recyclerStyleableIndex18 = 18;
    public static int dimenStyleableIndex1 = 1;
    public static int recyclerStyleableIndex19 = 19;
    public static int layoutStyleableIndex0;
    public static int viewStyleableIndex0;
    public static int viewStyleableIndex1 = 1;
    public static int transitionStyleableIndex2 = 2;
    public static int transitionStyleableIndex3 = 3;

    /**
     * Twenty-one ids, so valid positions run from 0 to 20. For example, alphaStyleableIndex20
     * selects the last entry, 2130970509.
     */
    public static int[] alphaStyleable = { 16842904, 2130968638, 2130968639, 2130968766, 2130968859, 2130968886, 2130969382, 2130969620, 2130969630, 2130969660, 2130969663, 2130969724, 2130969924, 2130969938, 2130970091, 2130970261, 2130970352, 2130970353, 2130970394, 2130970508, 2130970509 };

    public static int[] colorStyleable = { 2130969284, 2130969861, 2130970770 };

    public static int[] dimenStyleable = { 2130969021, 2130969040, 2130969061 };

    /**
     * Twenty-one ids, with index fields 0 through 20, one per slot. For example,
     * frameStyleableIndex2 selects 2130968890.
     */
    public static int[] frameStyleable = { 16842906, 16843088, 2130968890, 2130968891, 2130969000, 2130969025, 2130969190, 2130969193, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969208, 2130969223, 2130969237, 2130969238, 2130969419, 2130969420, 2130970367, 2130970380 };

    public static int[] gradientStyleable = { 2130969308, 2130969309 };

    /**
     * Seven ids, with index fields for positions 0 to 4. For example, layoutStyleableIndex4
     * selects 2130969558.
     */
    public static int[] layoutStyleable = { 2130969027, 2130969232, 2130969233, 2130969381, 2130969558, 2130969928, 2130970459 };

    public static int[] textStyleable = { 16843288, 2130970071 };

    /**
     * 16843288 sits here at position 1 and in textStyleable at position 0. The same attribute is
     * therefore read through viewStyleableIndex1 or textStyleableIndex0, depending on which array
     * was passed.
     */
    public static int[] viewStyleable = { 16842804, 16843288 };

    /**
     * Seven ids. transitionStyleableIndex2 and transitionStyleableIndex3 select 2130969921 and
     * 2130969922.
     */
    public static int[] transitionStyleable = { 2130969212, 2130969278, 2130969921, 2130969922, 2130970494, 2130970799, 2130970800 };
}
