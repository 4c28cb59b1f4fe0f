/*
 * Shows a dialog built from the withdraw-privacy string resources as soon as the activity is
 * created, and decides what to do when that dialog is dismissed. The dialog is created lazily on
 * first access and has this activity as its dismiss listener. One callback object sets
 * withdrawConfirmed before dismissing, and onDismiss reads that flag: when set, it stores a
 * preference and removes every app task; otherwise it only finishes this activity. Configuration
 * changes are passed on to the dialog, and onDestroy dismisses it.
 */
package com.oplus.scanner.ui.privacy.activities

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle

import com.garberex.appcompat.statement.a_2
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.utils.PreferenceHelper

import linktext.ClickAction
import linktext.LinkSpanFactory
import linktext.PrivacyTextUtils

import privacy.PrivacyManager

import privacyres.AnimRes
import privacyres.StringRes

@SuppressLint("PrivateResource")
class WithdrawPrivacyActivity : BaseActivity(), DialogInterface.OnDismissListener {

    /**
     * Set only in the confirming callback and never reset; onDismiss reads it to choose between
     * removing all app tasks and finishing only this activity.
     */
    private var withdrawConfirmed: Boolean = false
    /**
     * Built on first access, which is showPrivacyDialog in onCreate; onConfigurationChanged and
     * onDestroy reach the same instance through this property.
     */
    private val privacyDialog: a_2 by lazy {
        a_2(this).apply {
            f2(false)
            r4(getString(StringRes.withdraw_privacy_title))
            j4(getString(StringRes.withdraw_privacy_button))
            l4(getString(StringRes.withdraw_privacy_exit))
            val privacyLabel = getString(StringRes.withdraw_privacy_statement_format)
            val policyLabel = getString(StringRes.withdraw_privacy_policy_label)
            // The !! below makes a null result from formatString throw NullPointerException while
            // the dialog is being built.
            val informationLabel = PrivacyTextUtils.formatString(
                this@WithdrawPrivacyActivity,
                StringRes.withdraw_privacy_protocol_format,
                StringRes.withdraw_privacy_link
            )
            // privacyLabel is a format string that policyLabel fills; for example "Read %s" with
            // "the policy" gives "Read the policy".
            val allPrivacyContent = String.format(privacyLabel, policyLabel)
            p4(allPrivacyContent)
            // Gets the whole label, the link string and a click action that opens the policy
            // through PrivacyManager with this activity as context.
            val message =
                LinkSpanFactory.buildClickableText(
                    this@WithdrawPrivacyActivity,
                    informationLabel!!,
                    getString(StringRes.withdraw_privacy_link),
                    object : ClickAction {
                        override fun onClick() {
                            PrivacyManager.openPolicyLink(this@WithdrawPrivacyActivity)
                        }
                    }
                )

            o4(message)

            n4(
                object : a_2.e_2 {

                    // The flag is set before dismissing so that it is already true when onDismiss
                    // runs.
                    override fun a() {
                        withdrawConfirmed = true
                        privacyDialog.dismiss()
                    }

                    // Dismisses without setting the flag, so onDismiss only finishes this
                    // activity.
                    override fun b() {
                        privacyDialog.dismiss()
                    }
                }
            )

            // Every dismissal of this dialog ends in onDismiss below.
            setOnDismissListener(this@WithdrawPrivacyActivity)
        }
    }

    private fun showPrivacyDialog() {
        privacyDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showPrivacyDialog()
    }

    /**
     * The close animation pair is applied on every finish, including the one called from
     * onDismiss.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(AnimRes.close_enter, AnimRes.close_exit)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        privacyDialog.K2(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the dialog from outliving the activity's window.
        privacyDialog.dismiss()
    }

    override fun onDismiss(di: DialogInterface?) {
        if (withdrawConfirmed) {
            // The preference is written before the tasks are removed, so the stored value does not
            // depend on the process staying alive.
            PreferenceHelper.put(this, "show_privacy_policy_alert", false)

            val activityManager: ActivityManager? =
                applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // If the ActivityManager lookup yields null, nothing is removed; otherwise each of the
            // app's tasks is finished and removed from the recents list.
            activityManager?.appTasks?.forEach(ActivityManager.AppTask::finishAndRemoveTask)
        } else {
            // Any dismissal without confirmation closes only this activity, using the close
            // animation from finish.
            finish()
        }
    }
}
