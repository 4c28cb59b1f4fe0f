package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Colors {
    public static final int detectStroke = com.coloros.ocrscanner.R.color.detectStroke;
}
