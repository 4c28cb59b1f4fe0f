package com.coloros.ocrscanner.translator.screen

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.oplus.scanner.screentrans.ui.ScreenTranslationRootView

/**
 * The screen translation service that ScreenPrivacyActivity starts once the user has agreed. It
 * keeps the extras that the caller handed on (the entry's parameters) and puts the translation
 * overlay over the screen until it is shut down; a later start translates the screen again.
 */
class ScreenTranslationService : Service() {

    /** The extras of the last start, or null when started without any. */
    var startExtras: Bundle? = null
        private set

    /** The overlay, while the service runs. */
    var rootView: ScreenTranslationRootView? = null
        private set

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startExtras = intent?.extras
        val view = rootView
        if (view == null) {
            rootView = ScreenTranslationRootView(this).also { it.onCreate() }
        } else {
            view.onStart()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        rootView?.onDestroy()
        rootView = null
        super.onDestroy()
    }

    /** Ends the translation session and stops the service. */
    fun shutdown() {
        startExtras = null
        stopSelf()
    }
}
