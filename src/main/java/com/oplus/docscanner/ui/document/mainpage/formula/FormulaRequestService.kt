/*
 * Unbound service that forwards the formula recognition result carried in its start intent to the
 * event bus, then stops itself. onStartCommand reads the FormulaConverResult extra stored under
 * formula_detect_result and posts it. The posted value may be null when the extra is absent. A
 * null intent posts nothing. onBind returns null, so the service cannot be bound.
 */
package com.oplus.docscanner.ui.document.mainpage.formula

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult
import eventbus.EventBus
import app.log.DocScannerLog

class FormulaRequestService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        DocScannerLog.debug(TAG, "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        DocScannerLog.debug(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DocScannerLog.debug(TAG, "onStartCommand")
        intent?.run {
            EventBus.postFormulaResult(getParcelableExtra("formula_detect_result", FormulaConverResult::class.java))
        }

        // Each start handles only its own intent, so the service stops as soon as the result has
        // been posted.
        stopSelf()
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        private const val TAG = "FormulaDetectService"
    }
}
