/*
 * Gson-mapped models for a streamed search reply: each StreamResponse carries a code, a message, a
 * data type and, optionally, Baidu-style item cards or a language-model answer. @Keep stops
 * shrinking from renaming the fields Gson reads by reflection.
 */
package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

class SecuritySearchResult {

    @Keep
    data class BaiduData(
        val type: String,
        val items: List<CommonItem>
    )

    @Keep
    data class CardKv(
        val key: String?,
        val value: String?
    )

    @Keep
    data class CommonItem(
        val type: String,
        @SerializedName("titile") val title: String,
        @SerializedName("sub_title") val subTitle: String?,
        val abstract: String?,
        @SerializedName("baike_url") val baiKeUrl: String?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("card_kv") val cardKv: List<CardKv>?
    )

    @Keep
    data class LLMData(
        var answer: String?
    )

    /**
     * Gson can leave non-null fields such as trace null when the key is absent.
     */
    @Keep
    data class StreamResponse(
        val code: Int,
        val message: String?,
        @SerializedName("data_type") val dataType: Int,
        @SerializedName("baidu_data") val baiduData: BaiduData?,
        @SerializedName("llm_data") val llmData: LLMData?,
        val finished: Boolean,
        val trace: String
    )
}
