package markdown;

/**
 * Dimension ids of rendered markdown.
 */
public final class MarkdownDimens {
    public static int bulletWidth = com.coloros.ocrscanner.R.dimen.text_md_bullet_width;
    public static int paragraphMarginTop = com.coloros.ocrscanner.R.dimen.text_md_paragraph_margin_top;
    public static int paragraphMarginBottom = com.coloros.ocrscanner.R.dimen.text_md_paragraph_margin_bottom;
    public static int listItemSpacing = com.coloros.ocrscanner.R.dimen.text_md_list_item_spacing;
    public static int spanOffset = com.coloros.ocrscanner.R.dimen.text_md_span_offset;
}
