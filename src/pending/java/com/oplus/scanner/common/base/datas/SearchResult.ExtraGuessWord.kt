package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep
import json.SerializedName

/**
 * Kept so shrinking never renames fields; imgUrl is read from the img_url key.
 */
@Keep
data class ExtraGuessWord(
    val word: String,
    @SerializedName("img_url") val imgUrl: String,
    val type: String
)
