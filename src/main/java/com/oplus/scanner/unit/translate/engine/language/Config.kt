/*
 * Pairs a source language code with its ASR and TTS lists.
 */
package com.oplus.scanner.unit.translate.engine.language

import androidx.annotation.Keep

@Keep
data class Config(
    val asr: List<String>,
    val from: String,
    val tts: List<String>
)
