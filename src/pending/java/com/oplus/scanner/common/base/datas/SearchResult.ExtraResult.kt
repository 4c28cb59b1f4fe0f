package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep
import json.SerializedName

/**
 * guessWords is nullable, so an absent guessword_res is distinct from an empty list.
 */
@Keep
data class ExtraResult(
    @SerializedName("guessword_res") val guessWords: List<ExtraGuessWord>?
)
