package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep
import s2.c_2

class SearchResult {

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

    @Keep
    data class FaceResult(val url: String?, val points: String?, val score: Float)

    /**
     * Unlike most fields here, word and type are non-null Strings.
     */
    @Keep
    data class Word(val word: String, val type: String, @c_2("origin_score") val originScore: Float)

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
    data class ProductResult(
        val display: String?,
        val code: String?,
        val desc: String?,
        val imgUrl: String?,
        val score: Float,
        val pdUrl: String?
    )

    @Keep
    data class ExtraResult(
        val length: String?,
        val width: String?,
        val face: String?,
        val baike: String?,
        @c_2("face_score") val faceScore: String?,
        val teleplay: String?,
        @c_2("character_name") val characterName: String?
    )

    @Keep
    data class DishesResult(
        val name: String?,
        val baike: String?,
        val type: String?,
        val calorie: String?,
        val score: Float,
        val recipe: String?
    )

    @Keep
    data class CarResult(
        val baike: String?,
        val year: String?,
        val model: String?,
        val name: String?,
        val score: Float
    )

    @Keep
    data class BrandLogoResult(val baike: String?, val companyName: String?, val score: Float)

    /**
     * thumbUrl is non-null here, while the url fields in the other result types are nullable.
     */
    @Keep
    data class SimilarResult(
        @c_2("thumb_url") val thumbUrl: String,
        val simi: Float
    )

    @Keep
    data class CommonResult(val baike: String?, val name: String?, val score: Float)

}
