/*
 * Gson model that reads the "authCfg" JSON object into a map from string keys to string values.
 */
package com.oplus.scanner.unit.translate.engine.language

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OmniYouDaoCfg(
    @SerializedName("authCfg")
    val authCfg: Map<String, String>
)
