package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep
import json.SerializedName

/**
 * Unlike CommonValue, every field here is non-null, including calorie and baikeUrl.
 */
@Keep
data class DishesResult(
    val words: String,
    val score: Float,
    val calorie: Int,
    @SerializedName("baike_url") val baikeUrl: String,
    val baike: List<CommonBaiKe>
)
