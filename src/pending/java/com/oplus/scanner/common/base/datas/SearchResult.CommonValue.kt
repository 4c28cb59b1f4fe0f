package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep
import json.SerializedName

/**
 * Every field is nullable, so callers must null-check each one; annotations map keys like pic_1.
 */
@Keep
data class CommonValue(
    val key: String?,
    val abstract: String?,
    @SerializedName("baike_url") val baikeUrl: String?,
    val pic: String?,
    @SerializedName("pic_1") val picOne: String?,
    @SerializedName("pic_2") val picTwo: String?,
    @SerializedName("pic_3") val picThree: String?,
    @SerializedName("card_kv") val cardKv: List<CardKeyValue>?,
    val score: Float?
)
