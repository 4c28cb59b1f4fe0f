/*
 * Routes a document-scan intent to the privacy consent screen or, once consent is recorded, to the
 * camera, then acts on the result either screen returns. onCreate tries the privacy branch first
 * and the camera branch second, and finishes the task if neither applies. Results arriving under
 * REQUEST_PRIVACY decide whether the activity recreates itself, passes a result back, or finishes.
 */
package com.oplus.scanner.other.bridge

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import analytics.gate.PrivacyPolicyAlert

import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.utils.LockScreenUtil
import com.oplus.scanner.common.utils.LogUtils2

open class EmptyCameraDocumentBridgeActivity : AppCompatActivity() {

    /**
     * Read once per instance; recreate() builds a new instance, which is how consent given in the
     * privacy screen takes effect.
     */
    private val privacyAgree by lazy {
        PrivacyPolicyAlert.isPrivacyAgreed(this)
    }

    private val requestValvoNo by lazy {
        intent?.getBooleanExtra("is_request_doc_scan", false) ?: false
    }

    /**
     * Only the HQ scanner action opens the camera. The fourth argument is the inverse of the
     * is_request_doc_scan extra, and the camera's result also arrives under REQUEST_PRIVACY.
     */
    private fun startHqValvoNo(): Boolean {
        LogUtils2.logDebug(TAG, "action " + intent.action + " isRequestValvoNo=" + isRequestValvoNo())
        if (intent.action != "coloros.intent.action.HQ_DOC_SCANNER") {
            return false
        }
        LockScreenUtil.dismissKeyguardIfLocked(this)
        Scanner.startCamera(this, intent.action, intent.extras, !isRequestValvoNo(), REQUEST_PRIVACY)
        return true
    }

    /**
     * Returns true whenever consent is missing. For the HQ action the activity stays open to wait
     * for the privacy result; for any other action it hands off and finishes the task at once.
     */
    private fun handleScanIntent(): Boolean {
        return if (!isPrivacyAgree()) {
            LockScreenUtil.dismissKeyguardIfLocked(this)
            if (intent.action == "coloros.intent.action.HQ_DOC_SCANNER") {
                Scanner.startPrivacyWithBundle(this, intent.extras, REQUEST_PRIVACY, intent.action)
            } else {
                Scanner.startPrivacy(this, arguments = intent.extras, action = intent.action)
                finishAndRemoveTask()
            }
            true
        } else false
    }

    private fun isPrivacyAgree(): Boolean {
        return privacyAgree
    }

    private fun isRequestValvoNo(): Boolean {
        return requestValvoNo
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils2.logDebug(TAG, "result requestCode=$requestCode resultCode=$resultCode")
        if (requestCode == REQUEST_PRIVACY) {
            when (resultCode) {
                // Result code 100100 recreates only when is_privacy_agree is explicitly true, and
                // a missing extra finishes. A ClassCastException is only logged, so the activity
                // stays open.
                100100 -> {
                    try {
                        if (data?.getBooleanExtra("is_privacy_agree", false) == true) {
                            recreate()
                        } else {
                            finishAndRemoveTask()
                        }
                    } catch (e: ClassCastException) {
                        LogUtils2.logError(TAG, "error ${e.message}")
                    }
                }
                6002 -> finishAndRemoveTask()
                // Unlike 100100, a missing extra here counts as agreement and recreates; only an
                // explicit false finishes.
                6001 -> {
                    try {
                        if (data?.getBooleanExtra("is_privacy_agree", true) != false) {
                            recreate()
                        } else {
                            finishAndRemoveTask()
                        }
                    } catch (e: ClassCastException) {
                        LogUtils2.logError(TAG, "error ${e.message}")
                    }
                }
                // Passes result 1002 and its data on to this activity's caller before closing.
                1002 -> {
                    this.setResult(1002, data)
                    finishAndRemoveTask()
                }
                else -> finishAndRemoveTask()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils2.logDebug(TAG, "onCreate  " + intent.action)
        super.onCreate(savedInstanceState)
        if (handleScanIntent() || startHqValvoNo()) {
            return
        }
        finishAndRemoveTask()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils2.logDebug(TAG, "on new intent")
        // Only the privacy branch runs again; startHqValvoNo is not retried here.
        handleScanIntent()
    }

    companion object {
        private const val REQUEST_PRIVACY = 100100
        private const val TAG = "EmptyCameraDocumentBridgeActivity"
    }
}
