/*
 * Stand-in: a callback type of the AI translation service client (see TextRecognizeHelper).
 */
package com.oplus.rensalia.translation.callback

import com.oplus.rensalia.translation.model.OdinWebsocketBaseRsp

interface TtsWebsocketCallback {
    fun onResponse(rsp: OdinWebsocketBaseRsp)
    fun onTtsStart(requestId: String, extraLong: Long, extraString: String, format: String, sampleRate: Int, extraInt: Long)
    fun onAudio(requestId: String, extraLong: Long, dataType: String, sampleRate: Int, extraInt: Long, audioData: String)
    fun onTtsEnd(requestId: String, extraLong: Long, extraString: String, format: String, sampleRate: Int, extraInt: Long)
}
