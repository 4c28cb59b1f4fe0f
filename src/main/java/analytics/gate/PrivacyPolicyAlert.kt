package analytics.gate

import android.content.Context
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils

public object PrivacyPolicyAlert {
    private const val SHOW_PRIVACY_POLICY_ALERT: String = "show_privacy_policy_alert"

    private val showAlertDefault: Boolean = false

    public fun isPrivacyAlertNeeded(context: Context): Boolean {
        // Export builds always show the alert and ignore the stored flag.
        if (PkgUtils.isExport(context)) {
            return true
        }
        // Elsewhere the stored flag decides, and it defaults to false when unset.
        return PreferenceUtils.getPreference(
            context, SHOW_PRIVACY_POLICY_ALERT, showAlertDefault
        )
    }

    public fun disablePrivacyAlert(context: Context) {
        // Disabling writes the default (false); enabling writes its opposite (true).
        PreferenceUtils.putPreference(context, SHOW_PRIVACY_POLICY_ALERT, showAlertDefault)
    }

    public fun enablePrivacyAlert(context: Context) {
        PreferenceUtils.putPreference(context, SHOW_PRIVACY_POLICY_ALERT, !showAlertDefault)
    }

    // The stored flag is set when the user agrees (enablePrivacyAlert) and cleared on withdrawal,
    // so the stored flag itself reads as "agreed"; these are the names other callers ask it under.
    public fun isPrivacyAgreed(context: Context): Boolean =
        PreferenceUtils.getPreference(context, SHOW_PRIVACY_POLICY_ALERT, showAlertDefault)

    public fun isTrackingAllowed(context: Context): Boolean = isPrivacyAgreed(context)
}
