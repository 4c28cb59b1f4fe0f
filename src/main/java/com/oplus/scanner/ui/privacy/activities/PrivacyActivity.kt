/*
 * Shows a privacy statement dialog at startup and routes the user onward depending on the answer
 * and on how the activity was started. onCreate reads launch flags from the intent extras, may
 * lock portrait orientation, then builds the dialog, whose callback object sets the agreed flag,
 * may add a home-screen shortcut and dismisses the dialog. The dismiss listener, the back callback
 * and the decline callback all lead into finishSelf. finishSelf persists consent, then either
 * returns a result when a nonzero request_code was given, or starts the launch, settings or bridge
 * screen and closes the task.
 */
package com.oplus.scanner.ui.privacy.activities

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.statement.a_2
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import com.oplus.scanner.common.utils.ShortcutUtils
import com.oplus.scanner.common.utils.StringUtils3
import com.oplus.scanner.common.utils.TaskListener
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.XliffUtils
import com.oplus.scanner.router.api.init.ComponentInit
import analytics.gate.PrivacyPolicyAlert
import app.ui.compat.CompatResources
import res.ids.AttrIds
import res.ids.DrawableIds
import res.ids.StringIds
import views.LayoutIds
import views.ViewIds
import java.lang.ref.WeakReference

@SuppressLint("PrivateResource")
class PrivacyActivity : BaseActivity(), DialogInterface.OnDismissListener {

    companion object {
        private const val TAG = "PrivacyActivity"
    }

    /**
     * Read once, on first use; 0, which is also the value when the extra or the intent is missing,
     * means no result is reported and finishSelf takes the routing path instead.
     */
    private val requestCode by lazy {
        intent?.getIntExtra("request_code", 0) ?: 0
    }

    /**
     * Filled in by readExtras; with no extras, fromSelf stays true, so agreeing simply finishes
     * with result 6001.
     */
    private var fromSelf = true
    private var fromLaunch = false
    private var fromSetting = false

    private var launchExtras: Bundle? = null

    /**
     * Held weakly, so every access goes through get() and copes with the dialog being gone.
     */
    private var statementDialogRef: WeakReference<a_2>? = null
    /**
     * Set to true only by the accept callback b(), and it decides which branch finishSelf and
     * onDismiss take.
     */
    private var agreed = false
    private var shortcutCheckBox: COUICheckBox? = null

    /**
     * Guards unregisterReceiver in onDestroy, which throws for a receiver that was never
     * registered.
     */
    private var receiverRegistered = false

    // Closes the dialog once the shortcut broadcast arrives.
    private val shortcutReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                AppLog.logDebug(TAG, "onReceive shortcut")
                ThreadUtils.postToMain {
                    // The receiver is registered only after agreement, so this dismissal reaches
                    // onDismiss with agreed already true and thus runs finishSelf.
                    statementDialogRef?.get()?.dismiss()
                }
            }
        }
    }

    private fun finishSelf() {
        // Once finish() has been called, isFinishing is true, so repeated calls from onDismiss,
        // the back callback or the decline callback do nothing.
        if (!isFinishing && !isDestroyed) {
            if (agreed) {
                // Consent is stored before any branch is chosen, so every agreed exit persists it.
                PreferenceUtils.putPreference(
                    this@PrivacyActivity,
                    "improvement_plan_enable",
                    true
                )
                PrivacyPolicyAlert.enablePrivacyAlert(this)
            }
            if (requestCode != 0) {
                // Started for a result: report the user's choice to the caller.
                if (agreed) {
                    val data = Intent().putExtra("is_privacy_agree", true)
                    // 6001 with is_privacy_agree true on agreement, 6002 with false otherwise; the
                    // launch flags are ignored on this path.
                    setResult(6001, data)
                } else {
                    val data = Intent().putExtra("is_privacy_agree", false)
                    setResult(6002, data)
                }
                finish()
                return
            }

            // fromLaunch wins over fromSetting, which wins over fromSelf; for example, extras with
            // both from_launch and from_setting true start the launch screen.
            if (agreed) {
                if (fromLaunch) {
                    Scanner.startLaunch(this)
                    // finishAndRemoveTask closes the whole task instead of returning to a caller.
                    finishAndRemoveTask()
                } else if (fromSetting) {
                    Scanner.startSettings(
                        this@PrivacyActivity, false, intent.action, launchExtras
                    )
                    finishAndRemoveTask()
                } else {
                    if (fromSelf) {
                        setResult(6001)
                        finish()
                    } else {
                        // If a later intent without extras cleared launchExtras but left fromSelf
                        // false, nothing is started, yet the task is still removed.
                        launchExtras?.let {
                            Scanner.startBridge(this@PrivacyActivity, it, this@PrivacyActivity.intent?.action)
                        }
                        finishAndRemoveTask()
                    }
                }
            } else {
                // Declining without a request code always ends with result 6002, whatever the
                // launch flags say.
                setResult(6002)
                finish()
            }
        }
    }

    /**
     * launchExtras is overwritten on every call, but the flags change only when extras exist, so
     * an intent without extras keeps the previous flags.
     */
    private fun readExtras(intent: Intent?) {
        launchExtras = intent?.extras
        launchExtras?.let {
            fromSelf = it.getBoolean("from_self", true)
            fromLaunch = it.getBoolean("from_launch", false)
            fromSetting = it.getBoolean("from_setting", false)
        }
    }

    private fun launchScanner() {
        Scanner.startPrivacyDetail(this)
    }

    private fun registerShortcutReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_MAIN)
        // Any ACTION_MAIN broadcast delivered to this receiver closes the dialog.
        registerReceiver(shortcutReceiver, filter, Context.RECEIVER_EXPORTED)
        receiverRegistered = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flags must be read before the dialog is built, because every exit from it ends in
        // finishSelf, which routes on them.
        readExtras(intent)
        setAlignMode()
        showPrivacyDialog()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        statementDialogRef?.get()?.apply {
            K2(newConfig)
        }
    }

    /**
     * Registered on the dialog's dispatcher and unregistered in onDismiss and onDestroy; a back
     * gesture before agreeing ends like a decline.
     */
    private val backCallback = OnBackInvokedCallback { finishSelf() }

    private fun showPrivacyDialog() {
        // A still-showing earlier dialog is closed and finishSelf runs with the current agreed
        // value before a fresh dialog replaces the reference.
        statementDialogRef?.get()?.let { s ->
            if (s.isShowing) {
                s.dismiss()
                finishSelf()
            }
        }

        val statementDialog = PrivacyDialog(this)
        statementDialogRef = WeakReference(statementDialog)
        statementDialog.apply {

            F0(CompatResources.getDrawable(context, DrawableIds.appIcon))
            B0(context.getString(StringIds.appName))

            // When PkgUtils.isLight is true, the light variant of the statement text is used; both
            // formats take the same single argument.
            val contentFormat = if (PkgUtils.isLight(this@PrivacyActivity)) {
                getString(StringIds.statementContentLight)
            } else {
                getString(StringIds.statementContent)
            }
            val content = String.format(
                contentFormat,
                getString(StringIds.statementFormatArg)
            )
            val linkText = getString(StringIds.privacyLinkText)
            val details = XliffUtils.getFormattedString(
                this@PrivacyActivity, StringIds.privacyDetailsFormat, StringIds.privacyLinkText
            )


            J0(StringIds.okButtonText)
            C0(context.getString(StringIds.cancelButtonText))
            E0(context.getString(StringIds.statementExtraText))

            I0(content)

            // Checkbox for adding a shortcut; its state is kept in the preferences.
            val customView = View.inflate(context, LayoutIds.layout_dialog_privacy, null)
            val shortcutCheckTV = customView.findViewById<View>(ViewIds.shortcut_text) as TextView
            shortcutCheckBox = customView.findViewById<COUICheckBox>(ViewIds.shortcut_checkbox)
            // Defaults to checked when no preference has been stored yet.
            shortcutCheckBox?.isChecked = PreferenceUtils.getPreference(
                context,
                "pref_shortcut_check", true
            )
            shortcutCheckTV.text = context.getString(StringIds.shortcutCheckText)
            // A tap anywhere on the custom view toggles the box and saves the new state at once,
            // so the choice is kept even if the user then declines.
            customView.setOnClickListener {
                shortcutCheckBox?.apply {
                    isChecked = !isChecked
                    PreferenceUtils.putPreference(
                        statementDialog.context,
                        "pref_shortcut_check",
                        isChecked
                    )
                }
            }
            D0(customView)

            // Link to the privacy details, left out on export builds.
            if (!PkgUtils.isExport(this@PrivacyActivity)) {
                H0(StringUtils3.createLinkSpannable(this@PrivacyActivity,
                    details,
                    linkText,
                    object : TaskListener {
                        // Opening the details screen leaves the dialog open and agreed unchanged.
                        override fun onFinished() {
                            launchScanner()
                        }
                    }))
            }

            G0(object : a_2.f_2 {
                // Decline path: agreed is still false here, so finishSelf reports 6002 or the
                // false result.
                override fun a() {
                    statementDialogRef?.get()?.dismiss()
                    finishSelf()
                }

                override fun b() {
                    // Records the agreement through DI.other before the local flag is set.
                    DI.other.setPrivacyState("0")

                    agreed = true

                    val checkBox = shortcutCheckBox
                    // The shortcut is added only when the box is ticked and no shortcut exists
                    // yet; then the dialog stays open until the shortcut receiver dismisses it,
                    // otherwise it is dismissed at once, and either way onDismiss runs finishSelf.
                    if (checkBox != null && checkBox.isChecked && !ShortcutUtils.hasShortcuts(this@PrivacyActivity)) {
                        registerShortcutReceiver()
                        ShortcutUtils.addShortcut(
                            this@PrivacyActivity,
                            ComponentInit.findRouterClass("activity_camera"),
                            Intent.ACTION_MAIN,
                            StringIds.appName,
                            DrawableIds.appIcon,
                            true
                        )
                    } else {
                        statementDialogRef?.get()?.dismiss()
                    }
                }
            })
        }.apply {
            // Not cancelable, so the dialog is left only through its callbacks or the registered
            // back callback.
            setCancelable(false)
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback
            )
            if (!isShowing) {
                show()
            }

            // Set last; later dismissals, including those from the callbacks above, reach
            // onDismiss.
            setOnDismissListener(this@PrivacyActivity)
        }
    }

    private fun setAlignMode() {
        // Devices that ActivityUtils does not support are locked to portrait; supported ones keep
        // their current orientation setting.
        if (!ActivityUtils.isSupportedDevice()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both cleanup steps are skipped quietly when the dialog has already been collected.
        statementDialogRef?.get()?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(
            backCallback
        )
        statementDialogRef?.get()?.apply {
            if (isShowing) {
                dismiss(false)
            }
        }
        // The receiver exists only if a shortcut was requested, hence the flag check.
        if (receiverRegistered) {
            unregisterReceiver(shortcutReceiver)
        }
    }

    override fun finish() {
        super.finish()
        // finish and finishAndRemoveTask apply the same close animation, so every exit from
        // finishSelf looks alike.
        overridePendingTransition(AttrIds.closeEnterAnim, AttrIds.closeExitAnim)
    }

    override fun finishAndRemoveTask() {
        super.finishAndRemoveTask()
        overridePendingTransition(AttrIds.closeEnterAnim, AttrIds.closeExitAnim)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        statementDialogRef?.get()?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(
            backCallback
        )
        // Dismissals before agreement do not finish here, because the decline callback, the back
        // callback and the old-dialog case in showPrivacyDialog call finishSelf themselves.
        if (agreed) {
            finishSelf()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the flags and extras are refreshed; the dialog already shown stays as it is.
        readExtras(intent)
    }
}
