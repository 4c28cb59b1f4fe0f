/*
 * Shows the preference screen from R.xml.use_process_info and makes its key_pictorial_information
 * entry open Scanner.startPictorialInfo when clicked.
 */
package com.oplus.scanner.ui.privacy.ext.activities

import android.content.Context
import android.view.View
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.h_2
import com.oplus.scanner.R
import com.oplus.scanner.common.base.activities.BasePreferenceActivity
import com.oplus.scanner.common.core.contract.Scanner
import res.ids.StringIds

class UseProcessInfoActivity : BasePreferenceActivity() {

    override fun getPreferenceXmlResId(): Int = R.xml.use_process_info

    override fun getTitleResId(): Int = StringIds.useProcessInfoTitle

    override fun onFragmentViewCreated(rootView: View, fragment: h_2) {
        // Wiring is skipped if the entry is absent from the XML.
        rootView.context?.let { context ->
            fragment.n("key_pictorial_information")
                ?.let { it as COUIPreference }
                ?.setOnPreferenceClickListener { preference -> onPictorialInfoClick(context, preference) }
        }
    }

    companion object {

        /**
         * There is no rapid-click check here. Returning false leaves the click unconsumed.
         */
        private fun onPictorialInfoClick(context: Context, preference: Preference): Boolean {
            Scanner.startPictorialInfo(context)
            return false
        }
    }
}
