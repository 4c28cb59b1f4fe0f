/*
 * Sends the end_tts_play event, with no parameters, whenever endTtsPlay is called.
 */
package com.oplus.scanner.other.di.impl

import app.main2.EventTracker
import app.scanner2.ServiceTtsModule

class TtsTrackerImpl : ServiceTtsModule {
    /** TTS播报结束 */
    override fun endTtsPlay() {
        EventTracker.logTtsEvent("end_tts_play", null)
    }
}
