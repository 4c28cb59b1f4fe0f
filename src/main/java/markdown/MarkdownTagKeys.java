package markdown;

/**
 * View tag keys of rendered markdown: ownerViewKey holds the view that owns a markdown TextView.
 */
public final class MarkdownTagKeys {
    public static int ownerViewKey = com.coloros.ocrscanner.R.id.text_md_owner_view;
}
