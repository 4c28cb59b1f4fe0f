package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

class SearchResult {
        @Keep
        data class BrandLogoResult(
        val name: String,
        @SerializedName(value = "name_cn") val nameCn: String,
        @SerializedName(value = "name_en") val nameEn: String,
        val snippet: String,
        val thumburl: String,
        val baikeurl: String,
        val probability: Float
    )

        /**
         * Backticks let the JSON key abstract, a Kotlin keyword, be used as the property name.
         */
        @Keep
        data class CarResult(
        val words: String,
        val score: Float,
        val `abstract`: List<CarAbstract>
    )

        @Keep
        data class CarAbstract(
        val keyword: String,
        val value: String?
    )

        @Keep
        data class CommonBaiKe(
        val keyword: String,
        val value: String?
    )

        @Keep
        data class CarTab(
        val name: String,
        val list: List<CarTabItem>
    )

        @Keep
        data class CarTabItem(
        val url: String,
        val text: String,
        val title: String,
        val price: String
    )

        @Keep
        data class CarOtherImage(
        val text: String,
        val src: String
    )

        @Keep
        data class CarKeyValue(
        val name: String?,
        val value: String?
    )

        /**
         * SerializedName maps the snake_case key card_kv onto cardKv.
         */
        @Keep
        data class CarBaikeValue(
        val key: String?,
        val img: String?,
        val url: String?,
        val price: String?,
        @SerializedName(value = "card_kv") val cardKv: List<CarKeyValue>?
    )

        @Keep
        data class CardKeyValue(
        val key: String?,
        val value: String?
    )
}
