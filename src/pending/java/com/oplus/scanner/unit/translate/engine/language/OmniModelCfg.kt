package com.oplus.scanner.unit.translate.engine.language

import androidx.annotation.Keep
import json.JsonKey

@Keep
data class OmniModelCfg(
    @JsonKey("picture_translate_model")
    val picture_translate_model: Int,
)
