package drawables;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DrawableIds {
    public static final int subjectIconLabel = com.coloros.ocrscanner.R.drawable.subject_icon_label;
}
