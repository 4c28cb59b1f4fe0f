/*
 * Supplies the system AudioManager, fetched from the application context of
 * CarApplication.instance each time it is invoked.
 */
package com.oplus.scanner.unit.translate.engine.panel

import android.content.Context
import android.media.AudioManager
import app.main.CarApplication

internal object AudioManagerInitializer : () -> AudioManager {
    override fun invoke(): AudioManager =
        CarApplication.instance.application.getSystemService(
            Context.AUDIO_SERVICE
        ) as AudioManager
}
