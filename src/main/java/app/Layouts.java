package app;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Layouts {
    public static final int item_drag_sort = com.coloros.ocrscanner.R.layout.item_drag_sort;
}
