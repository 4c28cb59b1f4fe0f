package com.coloros.ocrscanner.translator.screen

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

/**
 * The screen translation service that ScreenPrivacyActivity starts once the user has agreed. It
 * keeps the extras that the caller handed on (the entry's parameters) until it is shut down.
 */
class ScreenTranslationService : Service() {

    /** The extras of the last start, or null when started without any. */
    var startExtras: Bundle? = null
        private set

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startExtras = intent?.extras
        return START_NOT_STICKY
    }

    /** Ends the translation session and stops the service. */
    fun shutdown() {
        startExtras = null
        stopSelf()
    }
}
