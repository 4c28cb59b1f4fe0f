package res.ids;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PreferenceIds {
    // The withdraw row of the privacy list takes this as its layout (COUIPreference.C0).
    public static final int withdrawPrivacyRes = com.coloros.ocrscanner.R.layout.withdraw_preference_layout;
}
