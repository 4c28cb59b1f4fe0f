/*
 * Gson-mapped setting holding the picture_translate_model integer; @Keep stops code shrinking from
 * removing or renaming it.
 */
package com.oplus.scanner.unit.translate.engine.language

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OmniModelCfg(
    @SerializedName("picture_translate_model")
    val picture_translate_model: Int,
)
