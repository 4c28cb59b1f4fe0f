/*
 * Runs the privacy settings list. Once the preference view is created, it wires click handlers for
 * the policy, collected-data, third-party and withdraw entries and a change handler for the
 * improvement-plan switch, then reports a page-show event. Each click handler delegates to
 * PrivacyManager and returns false. The switch value lives in PreferenceHelper under
 * improvement_plan_enable: the change handler writes new values there and reports them, and
 * onResume reads the stored value back for the switch.
 */
package com.oplus.scanner.ui.privacy.activities

import android.content.Context
import android.view.View
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.preference.h_2
import com.oplus.scanner.common.base.activities.BasePreferenceActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.PreferenceHelper
import privacy.PrivacyManager
import res.Layouts
import res.Strings
import res.Xmls

/**
 * 隐私的子设置页面
 */
class PrivacyListActivity : BasePreferenceActivity() {

    private var improvementPlanPreference: COUISwitchPreference? = null

    override fun getPreferenceXmlId(): Int? {
        return Xmls.privacy_list_preference
    }

    override fun getTitleResId(): Int? {
        return Strings.privacy_list_title
    }

    override fun onPreferenceViewCreated(rootView: View, pref: h_2) {
        // A null context skips all wiring, and an entry whose key is not found is skipped; the
        // non-null casts throw if an entry is not a COUIPreference.
        rootView.context?.let { context ->
            pref.c(PREF_KEY_PRIVACY_AGREEMENT)?.let {
                (it as COUIPreference).setOnPreferenceClickListener {
                    onPrivacyClick(context, it)
                }
            }
            pref.c(PREF_KEY_PRIVACY_COLLECT)?.let {
                (it as COUIPreference).setOnPreferenceClickListener {
                    onPrivacyCollectClick(context, it)
                }
            }
            pref.c(PREF_KEY_PRIVACY_THIRD)?.let {
                (it as COUIPreference).setOnPreferenceClickListener {
                    onThirdPartyClick(context, it)
                }
            }
            (pref.c(PREF_KEY_PRIVACY_WITHDRAW) as COUIPreference?)?.apply {
                y0(Layouts.withdraw_preference_layout)
                setOnPreferenceClickListener {
                    onWithdrawClick(context, it)
                }
            }
            // The switch is kept in a field so onResume can refresh it; it stays null when its key
            // is absent or the context is null.
            improvementPlanPreference = (pref.c(PREF_KEY_IMPROVEMENT_PLAN) as COUISwitchPreference?)?.also {
                it.setOnPreferenceChangeListener { preference, newValue -> onImprovementPlanChanged(context, preference, newValue) }
            }
        }
        DI.getStatistics().onPrivacyListPageShow()
    }

    private fun onImprovementPlanChanged(context: Context, it: Preference, newValue: Any?): Boolean {
        // The cast assumes the switch supplies a Boolean; returning true accepts the change so the
        // switch takes the new state.
        val newState = newValue as Boolean
        DI.getStatistics().onImprovementPlanSwitch(newState)
        PreferenceHelper.putValue(context, KEY_IMPROVEMENT_PLAN, newState)
        return true
    }

    override fun onResume() {
        // The default of false means the plan reads as off until it is turned on, and reading on
        // every resume picks up a value changed while this page was hidden.
        improvementPlanPreference?.O0(PreferenceHelper.getValue(this, KEY_IMPROVEMENT_PLAN, false))
        super.onResume()
    }

    /**
     * The PREF_KEY_ values are keys of the preference XML, while KEY_IMPROVEMENT_PLAN is the
     * storage key, so the switch value is stored under a different name than its preference key.
     */
    companion object{
        private const val PREF_KEY_PRIVACY_AGREEMENT = "key_privacy"
        private const val PREF_KEY_PRIVACY_COLLECT = "key_privacy_collect"
        private const val PREF_KEY_PRIVACY_THIRD = "key_privacy_third"
        private const val PREF_KEY_PRIVACY_WITHDRAW = "key_withdraw_privacy"
        private const val PREF_KEY_IMPROVEMENT_PLAN = "key_improvement_plan_enable"
        private const val KEY_IMPROVEMENT_PLAN = "improvement_plan_enable"

        /**
         * Returning false reports the click as not handled, so the Preference's own click
         * handling, such as a set intent, still runs after PrivacyManager is called.
         */
        private fun onWithdrawClick(context: Context, it: Preference): Boolean {
            PrivacyManager.withdrawPrivacy(context)
            return false
        }

        private fun onThirdPartyClick(context: Context, it: Preference): Boolean {
            PrivacyManager.openThirdPartySharing(context)
            return false
        }

        private fun onPrivacyCollectClick(context: Context, it: Preference): Boolean {
            PrivacyManager.openCollectPersonal(context)
            return false
        }

        private fun onPrivacyClick(context: Context, it: Preference): Boolean {
            PrivacyManager.openPrivacyPolicy(context)
            return false
        }
    }

}
