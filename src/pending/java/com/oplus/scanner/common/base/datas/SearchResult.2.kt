package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 图片搜索结果的数据结构。
 *
 * 字段名与接口返回的 json 保持一致，以便用 Gson 进行 json 数据的自动绑定和解析。
 */
class SearchResult {
    @Keep
    data class Response(
        @SerializedName("error_code")
        val errorCode: Int,
        @SerializedName("error_msg")
        val errorMsg: String,
        val support: String,
        val logid: String,
        val result: Result?
    )

    @Keep
    data class FaceResult(
        val words: String,
        @SerializedName("baike_url")
        val baikeUrl: String,
        val baike: String?
    )

    @Keep
    data class ProductResult(
        val title: String,
        val brand: String,
        val place: String,
        val category: String,
        val thumburl: String,
        val url: String,
        val price: String,
    )

    /**
     * Every field is nullable, so any key may be missing; check each for null before use.
     */
    @Keep
    data class FaceBaikeInner(
        val ne: String?,
        @SerializedName("sub_ne")
        val subNe: String?,
        val abstract: String?,
        @SerializedName("baike_url")
        val baikeUrl: String?,
        val zy: String?,
        val gj: String?,
        val zp: String?,
        val minzu: String?,
        val birth: String?,
        val st: String?,
        val xingzuo: String?,
        val weight: String?,
        val height: String?,
        @SerializedName("desc_label")
        val descLabel: String?,
        val xuexing: String?,
        val url: String?,
        val birthplace: String?
    )
}
