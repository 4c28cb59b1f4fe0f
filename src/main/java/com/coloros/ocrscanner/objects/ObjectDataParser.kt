package com.coloros.ocrscanner.objects

import android.content.Context
import android.text.TextUtils
import com.coloros.ocrscanner.repository.network.`object`.protocol.baidu.BaiduResult
import com.coloros.ocrscanner.utils.LogUtils

/**
 * Reads the object search's recognition answer (the JSON of the company that answered) and turns
 * it into the list of items that the result panels show: one item per recognised thing, with its
 * name, its description and the page that tells more about it.
 */
class ObjectDataParser private constructor() {

    /** The parsed answer of one company. */
    class ObjectJsonData(val company: String?, @JvmField val baiduResult: BaiduResult?)

    /** One recognised thing as the panels show it. */
    class ItemData(val title: String, val description: String?, val linkUrl: String?)

    /**
     * What the panels bind: the items, or none when nothing was recognised; [structuredInfo] is the
     * item of an answer about one subject (an animal, a plant, a logo, a face, a dish or a car);
     * [words] are the words of an answer that found words only.
     */
    class StructuredData {
        @JvmField
        var mItemData: List<ItemData>? = null
        @JvmField
        var structuredInfo: ItemData? = null
        @JvmField
        var words: Set<String>? = null
    }

    /** Parses [json], the recognition answer that [company] gave; an unreadable answer holds no result. */
    fun parse(company: String?, json: String?): ObjectJsonData {
        val result = try {
            BaiduResult.parseInfo(json)
        } catch (e: RuntimeException) {
            LogUtils.error(TAG, "parse object result failed: " + e.message)
            null
        }
        return ObjectJsonData(company, result)
    }

    /**
     * What a words-only answer shows: 1 a code (a word is a link or a long number), 4 text to read
     * (more than three words, or one longer than ten characters), else 0 a product's name.
     */
    fun guessWordsType(words: Set<String>): Int = when {
        words.any { it.contains("://") || it.matches(Regex("\\d{8,}")) } -> 1
        words.size > 3 || words.any { it.length > 10 } -> 4
        else -> 0
    }

    companion object {
        private const val TAG = "ObjectDataParser"
        private val parser = ObjectDataParser()

        @JvmStatic
        fun instance(): ObjectDataParser = parser

        /** The items of [data], in the order of the answer's categories; things without a name are left out. */
        @JvmStatic
        fun convertStructuredData(context: Context?, data: ObjectJsonData?): StructuredData {
            val structured = StructuredData()
            val result = data?.baiduResult ?: return structured
            val items = ArrayList<ItemData>()
            fun add(title: String?, description: String?, link: String?) {
                if (!TextUtils.isEmpty(title)) items.add(ItemData(title!!, description, link))
            }
            result.mAnimal?.let { add(it.name, it.description, it.linkurl) }
            result.mPlant?.let { add(it.name, it.description, it.linkurl) }
            result.mBrandLogo?.let { add(it.name, it.snippet, it.baikeurl) }
            result.mFace?.let { add(it.name, it.description, it.linkurl) }
            result.mDish?.let { add(it.name, it.description, it.linkurl) }
            result.mCar?.let { add(it.key, it.price, it.linkurl) }
            result.mMovieList?.forEach { add(it.name, it.director, it.linkurl) }
            result.mProductList?.forEach { add(it.title, it.price, it.url) }
            result.mScanList?.forEach { add(it.name, it.desc, it.linkurl) }
            result.mMusicList?.forEach { add(it.name, it.description, it.linkurl) }
            result.mBookList?.forEach { add(it.title, it.description, it.linkurl) }
            result.mPaintingList?.forEach { add(it.title, it.introduction, it.linkurl) }
            LogUtils.debug(TAG, "items of " + data.company + ": " + items.size)
            structured.mItemData = items
            if (listOf(result.mAnimal, result.mPlant, result.mBrandLogo, result.mFace, result.mDish, result.mCar).any { it != null }) {
                structured.structuredInfo = items.singleOrNull()
            }
            structured.words = result.words
            return structured
        }
    }
}
