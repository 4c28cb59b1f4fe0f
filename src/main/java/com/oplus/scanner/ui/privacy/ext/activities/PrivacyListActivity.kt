/*
 * Shows a preference screen built from R.xml.privacy_list and connects its entries to Scanner
 * navigation calls and to the improvement-plan setting. Once the fragment view exists, click
 * listeners go on up to four link entries and a change listener goes on the switch. The switch is
 * kept in a field so onResume can refresh it from stored preferences. Each link handler first asks
 * ClickGuard whether the tap came too soon. The switch handler writes the new value both to
 * DI.settings and to the "improvement_plan_enable" key, which onResume reads back with a default
 * of false.
 */
package com.oplus.scanner.ui.privacy.ext.activities

import android.content.Context
import android.view.View
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.preference.h_2
import com.oplus.scanner.R
import com.oplus.scanner.common.base.activities.BasePreferenceActivity
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.PreferenceUtils
import res.ids.PreferenceIds
import res.ids.StringIds

class PrivacyListActivity : BasePreferenceActivity() {

    companion object {

        /**
         * On a rapid click this returns true, reporting the click as handled without navigating;
         * after a normal click it opens the screen and returns false. The three handlers below
         * follow the same pattern.
         */
        private fun onPrivacyClick(context: Context, preference: Preference): Boolean {
            if (ClickGuard.isRapidClick()) {
                return true
            }
            Scanner.startPrivacyDetail(context)
            return false
        }

        private fun onPrivacyCollectClick(context: Context, preference: Preference): Boolean {
            if (ClickGuard.isRapidClick()) {
                return true
            }
            Scanner.startPrivacyCollect(context)
            return false
        }

        private fun onPrivacyThirdClick(context: Context, preference: Preference): Boolean {
            if (ClickGuard.isRapidClick()) {
                return true
            }
            Scanner.startPrivacyThird(context)
            return false
        }

        private fun onWithdrawPrivacyClick(context: Context, preference: Preference): Boolean {
            if (ClickGuard.isRapidClick()) {
                return true
            }
            Scanner.startWithdrawPrivacy(context)
            return false
        }

        private fun onImprovementPlanChanged(
            context: Context,
            preference: Preference,
            newValue: Any?
        ): Boolean {
            // A switch preference delivers its new checked state as a Boolean, which is cast
            // directly here.
            val isChecked = newValue as Boolean
            DI.settings.setImprovementPlanEnabled(isChecked)
            // Mirroring the value into the preference store keeps onResume's later read in step
            // with the choice just made.
            PreferenceUtils.putPreference(
                context,
                "improvement_plan_enable",
                isChecked
            )
            // Returning true lets the switch accept the new state.
            return true
        }
    }

    /**
     * Held only for onResume. It stays null until onFragmentViewCreated finds the key, or for good
     * if the XML lacks that key.
     */
    private var improvementPlanPreference: COUISwitchPreference? = null

    override fun getPreferenceXmlResId(): Int = R.xml.privacy_list

    override fun getTitleResId(): Int = StringIds.privacyListTitle

    /**
     * A key absent from the XML is skipped by the ?. chain. An entry of another type would make
     * the cast throw.
     */
    override fun onFragmentViewCreated(rootView: View, fragment: h_2) {
        // All listeners capture this context. If it is null, nothing is wired, but
        // onPrivacyListShown still runs below.
        rootView.context?.let { context ->
            fragment.n("key_privacy")
                ?.let { it as COUIPreference }
                ?.setOnPreferenceClickListener { preference -> onPrivacyClick(context, preference) }

            fragment.n("key_privacy_collect")
                ?.let { it as COUIPreference }
                ?.setOnPreferenceClickListener { preference -> onPrivacyCollectClick(context, preference) }

            fragment.n("key_privacy_third")
                ?.let { it as COUIPreference }
                ?.setOnPreferenceClickListener { preference -> onPrivacyThirdClick(context, preference) }

            fragment.n("key_withdraw_privacy")
                ?.let { it as COUIPreference }
                ?.also { it.C0(PreferenceIds.withdrawPrivacyRes) }
                ?.setOnPreferenceClickListener { preference -> onWithdrawPrivacyClick(context, preference) }

            improvementPlanPreference = fragment.n("key_improvement_plan_enable")
                ?.let { it as COUISwitchPreference }
                ?.also { switchPref ->
                    switchPref.setOnPreferenceChangeListener { preference, newValue ->
                        onImprovementPlanChanged(context, preference, newValue)
                    }
                }
        }

        // Runs on every fragment view creation, outside the context check.
        DI.settings.onPrivacyListShown()
    }

    override fun onResume() {
        // The stored flag, default false, is passed to S0 before super.onResume, so changes saved
        // while away are picked up on return.
        improvementPlanPreference?.S0(
            PreferenceUtils.getPreference(
                this,
                "improvement_plan_enable",
                false
            )
        )
        super.onResume()
    }
}
