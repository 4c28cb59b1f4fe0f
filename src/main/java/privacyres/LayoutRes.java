package privacyres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutRes {
    public static final int activity_third_party_info = com.coloros.ocrscanner.R.layout.activity_third_party_info;
}
