package markdown;

/**
 * Colour ids of rendered markdown.
 */
public final class SuperTextLayoutView {
    public static int codeBackgroundColor = com.coloros.ocrscanner.R.color.text_md_code_background;
    public static int codeBlockBackgroundColor = com.coloros.ocrscanner.R.color.text_md_code_block_background;
    public static int codeBlockTextColor = com.coloros.ocrscanner.R.color.text_md_code_block_text;
    public static int dividerColor = com.coloros.ocrscanner.R.color.text_md_divider;
    public static int tableBorderColor = com.coloros.ocrscanner.R.color.text_md_table_border;
    public static int tableHeaderBackgroundColor = com.coloros.ocrscanner.R.color.text_md_table_header_background;
    public static int tableOddRowColor = com.coloros.ocrscanner.R.color.text_md_table_odd_row;
    public static int tableEvenRowColor = com.coloros.ocrscanner.R.color.text_md_table_even_row;
}
