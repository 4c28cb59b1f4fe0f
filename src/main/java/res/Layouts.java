package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Layouts {
    public static final int activity_collect_personal = com.coloros.ocrscanner.R.layout.activity_collect_personal;
    public static final int activity_personal_privacy = com.coloros.ocrscanner.R.layout.activity_personal_privacy;
    public static final int withdraw_preference_layout = com.coloros.ocrscanner.R.layout.withdraw_preference_layout;
}
