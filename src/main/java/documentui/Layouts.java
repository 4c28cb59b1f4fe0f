package documentui;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Layouts {
    public static final int layout_track_rect = com.coloros.ocrscanner.R.layout.layout_track_rect;
}
