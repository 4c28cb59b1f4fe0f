/*
 * Language support data with a nested Config; the offline and smooth maps bind to snake_case JSON
 * keys through SerializedName.
 */
package com.oplus.scanner.unit.translate.engine.language

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LanguageData(
    val config: Config,

    @SerializedName("offline_supported")
    val offlineSupported: Map<String, List<String>>,
    @SerializedName("smooth_supported")
    val smoothSupported: Map<String, List<String>>,
    val supported: Map<String, List<String>>
)
