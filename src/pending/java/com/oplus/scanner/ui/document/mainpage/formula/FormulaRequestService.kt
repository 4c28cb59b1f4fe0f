/*
 * Relays a recognition result from an Intent to the event bus. Each start command reads the
 * parcelable extra, posts it in a Bundle under on_formula_result, and stops the service, so no
 * state is kept between commands.
 */
package com.oplus.scanner.ui.document.mainpage.formula

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.oplus.scanner.common.base.datas.FormulaConverResult
import com.oplus.scanner.common.utils.LogUtils2
import event.EventBus
import injector.Injector

class FormulaRequestService: Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        LogUtils2.logDebug(TAG, "onCreate")
        Injector.inject(this)

        super.onCreate()
    }

    override fun onDestroy() {
        LogUtils2.logDebug(TAG, "onDestroy")

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils2.logDebug(TAG, "onStartCommand")
        intent?.let {
            // A missing extra yields null, and that null is still posted.
            val result = it.getParcelableExtra("formula_detect_result", FormulaConverResult::class.java)
            EventBus.post(
                key = "on_formula_result",
                value = Bundle().apply {
                    putParcelable("formula_detect_result", result)
                }
            )
        }

        // Reached for every command, including a null intent, so the service stops after each
        // delivery.
        stopSelf()
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        private const val TAG = "FormulaDetectService"
    }
}
