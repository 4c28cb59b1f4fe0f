package note;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class NoteMenuIds {
    public static final int INSERT_ALL = com.coloros.ocrscanner.R.menu.insert_all;
    public static final int REMAKE = com.coloros.ocrscanner.R.menu.remake;
    public static final int TEXT_TOOL = com.coloros.ocrscanner.R.menu.text_tool;
}
