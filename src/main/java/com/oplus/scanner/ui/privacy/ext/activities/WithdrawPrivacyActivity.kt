/*
 * Shows one withdraw-consent dialog as soon as the activity is created, and closes the activity
 * when that dialog goes away. privacyDialog builds the dialog lazily from string resources and a
 * linked protocol statement. Its listener and link callback each keep a reference back to the
 * activity. PrivacyDialogListener sets the confirmed flag before it dismisses the dialog, and
 * onDismiss reads that flag to choose between finishing only this activity and removing every task
 * of the app.
 */
package com.oplus.scanner.ui.privacy.ext.activities

import analytics.gate.PrivacyPolicyAlert
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import com.garberex.appcompat.statement.a_2
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.StringUtils3
import com.oplus.scanner.common.utils.TaskListener
import com.oplus.scanner.common.utils.XliffUtils
import res.ids.AttrIds
import res.ids.StringIds

@SuppressLint("PrivateResource")
class WithdrawPrivacyActivity : BaseActivity(), DialogInterface.OnDismissListener {

    /**
     * This must be set before the dialog is dismissed, because onDismiss reads it to pick its exit
     * path.
     */
    private var confirmed: Boolean = false

    /**
     * The dialog is first built by the show call in onCreate. The activity registers itself as the
     * dismiss listener, so closing the dialog is handled in onDismiss.
     */
    private val privacyDialog: a_2 by lazy {
        a_2(this).apply {
            setIsShowInMaxHeight(false)
            K0(getString(StringIds.withdrawTitle))
            C0(getString(StringIds.withdrawConfirm))
            E0(getString(StringIds.withdrawCancel))
            val statementFormat = getString(StringIds.withdrawStatement)
            val appName = getString(StringIds.appName)
            // protocolText must not be null, because the !! below throws if formatting returns
            // null.
            val protocolText = XliffUtils.getFormattedString(
                this@WithdrawPrivacyActivity,
                StringIds.withdrawProtocol,
                StringIds.privacyDetailLink
            )
            I0(String.format(statementFormat, appName))
            H0(
                StringUtils3.createLinkSpannable(
                    this@WithdrawPrivacyActivity,
                    protocolText!!,
                    getString(StringIds.privacyDetailLink),
                    ExitCallback(this@WithdrawPrivacyActivity)
                )
            )
            G0(PrivacyDialogListener(this@WithdrawPrivacyActivity))
            setOnDismissListener(this@WithdrawPrivacyActivity)
        }
    }

    private fun exitApp() {
        Scanner.startPrivacyDetail(this)
    }

    /**
     * The transition is set after super.finish so that this closing animation pair replaces the
     * default one.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(AttrIds.closeEnter, AttrIds.closeExit)
    }

    /**
     * Dismissing here routes through onDismiss, so an unconfirmed dialog ends the activity on a
     * configuration change instead of outliving it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        privacyDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        privacyDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        privacyDialog.dismiss()
    }

    /**
     * When confirmed, each task in appTasks is finished and removed, then finishAffinity closes
     * the rest of this task; a null ActivityManager skips the task removal. Otherwise only this
     * activity finishes.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (confirmed) {
            val activityManager = applicationContext.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as? ActivityManager
            activityManager?.appTasks?.forEach { task -> task.finishAndRemoveTask() }
            finishAffinity()
        } else {
            finish()
        }
    }


    private class ExitCallback(private val activity: WithdrawPrivacyActivity) : TaskListener {

        override fun onFinished() {
            activity.exitApp()
        }
    }


    private class PrivacyDialogListener(private val activity: WithdrawPrivacyActivity) : a_2.f_2 {

        /**
         * confirmed is set before dismiss so that onDismiss takes the remove-all-tasks path.
         * disablePrivacyAlert runs only after the dismiss call.
         */
        override fun a() {
            DI.other.record("1")
            activity.confirmed = true
            activity.privacyDialog.dismiss()
            PrivacyPolicyAlert.disablePrivacyAlert(activity)
        }

        /**
         * This leaves confirmed false, so onDismiss only finishes this activity.
         */
        override fun b() {
            activity.privacyDialog.dismiss()
        }
    }


}
