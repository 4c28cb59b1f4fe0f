/*
 * Shows the preference screen from R.xml.collect_personal_info. Once its fragment view exists, it
 * hands the key_use_process_info preference's F0 a lambda that calls Scanner.startProcessInfo with
 * the view's context and returns false.
 */
package com.oplus.scanner.ui.privacy.ext.activities

import android.view.View
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.h_2
import com.oplus.scanner.R
import com.oplus.scanner.common.base.activities.BasePreferenceActivity
import com.oplus.scanner.common.core.contract.Scanner
import res.ids.StringIds

class CollectPersonalInfoActivity : BasePreferenceActivity() {

    companion object {
        private const val KEY_USE_PROCESS_INFO = "key_use_process_info"
    }

    override fun getPreferenceXmlResId(): Int? = R.xml.collect_personal_info

    override fun getTitleResId(): Int? = StringIds.collectPersonalInfoTitle

    override fun onFragmentViewCreated(view: View, preferenceFragment: h_2) {
        val ctx = view.context ?: return
        // The cast is nullable, so a missing key leaves nothing attached.
        val preference = preferenceFragment.n(KEY_USE_PROCESS_INFO) as COUIPreference?
        preference?.F0 {
            Scanner.startProcessInfo(ctx)
            false
        }
    }
}
