package noteres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class NoteMenuIds {
    public static final int anchorView = com.coloros.ocrscanner.R.menu.anchor_view;
    public static final int secondaryView = com.coloros.ocrscanner.R.menu.secondary_view;
}
