/*
 * A panel activity variant whose close removes the whole task and plays the panel close animation,
 * and which logs the current result type on pause.
 */
package com.oplus.scanner.ui.panel

import com.oplus.scanner.common.utils.AppLog
import resources.R

class PanelExtActivity : PanelActivity() {

    companion object {
        private const val TAG = "PanelExtActivity"
    }

    override fun closePanel() {
        AppLog.logDebug(TAG, "onClose")
        finishAndRemoveTask()
        overridePendingTransition(R.anim.panel_close_enter, R.anim.panel_close_exit)
    }

    override fun onPause() {
        super.onPause()
        AppLog.logDebug(TAG, "onPause resultType = $resultType")
    }
}
