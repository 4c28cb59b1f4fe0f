/*
 * Models the JSON reply of an image search service as nested Kotlin data classes that Gson fills
 * by reflection. Response is the outer envelope carrying an error code, message and log id, and
 * its nullable result leads to Result, which holds one optional section per recognition category
 * such as animal, plant, face, car, dishes or product. Each section nests smaller records; for
 * example, CommonResult holds a list of CommonBaiKe keyword and value pairs. Callers parse a
 * Response, check errorCode, then read whichever Result fields are non-null.
 */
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

    /**
     * Gson sets fields reflectively and does not enforce Kotlin nullability, so a key missing from
     * the JSON can still leave a non-null String here as null at runtime.
     */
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
         * cardKv entries parse into CarKeyValue with name and value keys, unlike CommonValue's
         * card_kv, which uses CardKeyValue with key and value keys; choosing the wrong class would
         * leave those fields null.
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

    /**
     * A reply fills only the categories the service matched, so every section is nullable;
     * similar, scan, product and words are lists, while the others hold a single record.
     */
    @Keep
    data class Result(
        val animal: CommonResult?,
        val plant: CommonResult?,
        val face: FaceResult?,
        val similar: List<SimilarResult>?,
        val brandLogo: BrandLogoResult?,
        val scan: List<ScanResult>?,
        val car: CarResult?,
        val dishes: DishesResult?,
        val product: List<ProductResult>?,
        val words: List<Word>?,
        val extra: ExtraResult?
    )

    /**
     * The JSON key origin_score maps to originScore.
     */
    @Keep
    data class Word(val word: String, val type: String, @SerializedName("origin_score") val originScore: Float)

    /**
     * longitude and latitude arrive as strings and must be parsed before numeric use. score is a
     * primitive Float, so it stays 0 when the key is absent.
     */
    @Keep
    data class ScanResult(
        val name: String?,
        val desc: String?,
        val thumburl: String?,
        val linkurl: String?,
        val openTime: String?,
        val price: String?,
        val longitude: String?,
        val latitude: String?,
        val score: Float
    )

    @Keep
    data class SimilarResult(
        @SerializedName("thumb_url") val thumbUrl: String,
        val simi: Float
    )

    @Keep
    data class CommonResult(
        val words: String,
        val baike: List<CommonBaiKe>
    )

    /**
     * pic_1 to pic_3 map to picOne to picThree, and every field is nullable so partial card data
     * still parses.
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

    @Keep
    data class DishesResult(
        val words: String,
        val score: Float,
        val calorie: Int,
        @SerializedName("baike_url") val baikeUrl: String,
        val baike: List<CommonBaiKe>
    )

    @Keep
    data class ExtraGuessWord(
        val word: String,
        @SerializedName("img_url") val imgUrl: String,
        val type: String
    )

    /**
     * guessWords is null, not an empty list, when guessword_res is absent.
     */
    @Keep
    data class ExtraResult(
        @SerializedName("guessword_res") val guessWords: List<ExtraGuessWord>?
    )

    @Keep
    data class FaceBaike(
        val name: String,
        val ratio: Float,
        val baike: String?
    )
}
