package noteres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class NoteLayoutIds {
    public static final int layoutSuperTextPanel = com.coloros.ocrscanner.R.layout.layout_super_text_panel;
}
