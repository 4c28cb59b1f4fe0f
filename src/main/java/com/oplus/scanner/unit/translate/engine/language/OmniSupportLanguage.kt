/*
 * Gson model that reads the "photoTranslate" JSON object into a map from string keys to string
 * values.
 */
package com.oplus.scanner.unit.translate.engine.language

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OmniSupportLanguage(
    @SerializedName("photoTranslate")
    val photoTranslate: Map<String, String>
)
