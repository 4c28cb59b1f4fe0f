package documentui;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Ids {
    public static final int track_rect_view = com.coloros.ocrscanner.R.id.track_rect_view;
}
