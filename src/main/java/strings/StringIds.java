package strings;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringIds {
    public static final int objectHint = com.coloros.ocrscanner.R.string.objectHint;
    public static final int objectTitle = com.coloros.ocrscanner.R.string.objectTitle;
}
