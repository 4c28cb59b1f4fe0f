package res.ids;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PreferenceIds {
    public static final int withdrawPrivacyRes = com.coloros.ocrscanner.R.id.withdrawPrivacyRes;
}
