package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Xmls {
    public static final int privacy_list_preference = com.coloros.ocrscanner.R.xml.privacy_list_preference;
}
