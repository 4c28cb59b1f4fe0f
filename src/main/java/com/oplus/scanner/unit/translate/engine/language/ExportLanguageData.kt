/*
 * Exported language support lists; the two support maps bind to the JSON keys offlineText and
 * onlineText through SerializedName.
 */
package com.oplus.scanner.unit.translate.engine.language

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ExportLanguageData(
    val tts: List<String>,
    val asr: Map<String, List<String>>,

    @SerializedName("offlineText")
    val offlineSupported: Map<String, List<String>>,
    @SerializedName("onlineText")
    val onlineSupported: Map<String, List<String>>
)
