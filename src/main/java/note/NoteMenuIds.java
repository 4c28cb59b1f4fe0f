package note;

/**
 * Resource ids under the names that its callers use; each names an item of the super-text navigation menu.
 */
public final class NoteMenuIds {
    public static final int INSERT_ALL = com.coloros.ocrscanner.R.id.insert_all;
    public static final int REMAKE = com.coloros.ocrscanner.R.id.remake;
    public static final int TEXT_TOOL = com.coloros.ocrscanner.R.id.text_tool;
}
