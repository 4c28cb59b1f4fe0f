/*
 * Turns a translation service's JSON reply into OcrResult regions and paragraph text. It also
 * turns those regions back into DetectedBox lists or joined source and translated strings.
 * convertOcrResult binds the JSON to the internal TranslateResult tree, reads data.data.items, and
 * refills result.regions. It also sets result.text from a TreeMap keyed by paragraph id.
 * toTranslatedItems and joinRegionTexts read regions in list order, so they see the ordering and
 * paragraph ids that convertOcrResult wrote. parseBoundingBox reads the bounding-box strings in
 * either a four-value or an eight-value form and divides each coordinate by ratio.
 */
package com.oplus.scanner.unit.translate.engine.model

import android.text.TextUtils
import androidx.annotation.Keep
import app.scan.quad.DetectedBox
import com.alibaba.fastjson.JSON
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.common.utils.LogUtils2
import format.DoubleFormatter
import java.util.TreeMap

object TranslateModel {

    private const val TAG = "TranslateEngine.TranslateModel"

    /**
     * The androidx Keep annotation on these classes stops code shrinking from removing or renaming
     * them, which reflection-based JSON binding relies on.
     */
    @Keep
    class Result {
        var errCode: Int? = null
        var data: Data? = null
    }

    @Keep
    data class Data(
            var angle: Int,
            var maxWaitMsec: Int,
            var items: ArrayList<TranslateItem>
    )

    @Keep
    data class TranslateItem(
            var itemString: String,
            var coordpoint: Point,
            var paragraphCoordpoint: Point,
            var itemCoord: Coord,
            var paragraph: Paragraph,
            var textColor: IntArray
    )

    @Keep
    class Point {
        var upperLeftCorner: IntArray? = null

        var upperRightCorner: IntArray? = null

        var lowerRightCorner: IntArray? = null

        var lowerLeftCorner: IntArray? = null

        /**
         * Writes eight values in the order upper-left, upper-right, lower-right, lower-left, x
         * before y. A missing corner appends the text null, which parseBoundingBox cannot parse as
         * a number.
         */
        fun getCornersString(): String = StringBuilder()
                .append(upperLeftCorner?.get(0)).append(",")
                .append(upperLeftCorner?.get(1)).append(",")
                .append(upperRightCorner?.get(0)).append(",")
                .append(upperRightCorner?.get(1)).append(",")
                .append(lowerRightCorner?.get(0)).append(",")
                .append(lowerRightCorner?.get(1)).append(",")
                .append(lowerLeftCorner?.get(0)).append(",")
                .append(lowerLeftCorner?.get(1)).toString()
    }

    @Keep
    class Coord {
        var x = 0
        var y = 0
        var width = 0
        var height = 0

        /**
         * Takes y as the bottom edge, so the top is y - height. For example, x=10, y=50, width=30,
         * height=20 gives "10,30,40,30,40,50,10,50".
         */
        fun getCornersString() =
                StringBuilder()
                        .append(x).append(",")
                        .append(y - height).append(",")
                        .append(x + width).append(",")
                        .append(y - height).append(",")
                        .append(x + width).append(",")
                        .append(y).append(",")
                        .append(x).append(",")
                        .append(y).toString()
    }

    @Keep
    class Paragraph {
        /**
         * convertOcrResult uses this number as the key that merges items into one paragraph of
         * result.text.
         */
        var paragraphNo = 0
        var wordSize = 0
    }


    @Keep
    internal class TranslateResultItem {
        var sourceString: String? = null

        var itemString: String? = null

        var coordpoint: Point? = null

        var itemCoord: Coord? = null

        var paragraph: Paragraph? = null
    }

    @Keep
    internal class TranslateInnerData {
        var items: ArrayList<TranslateResultItem>? = null
        var maxWaitMsec = 0
        var angle = 0
    }

    @Keep
    internal class TranslateData {
        var id = 0
        var l: String? = null
        var errorCode = 0
        var data: TranslateInnerData? = null
    }

    @Keep
    internal class TranslateResult {
        var code = 0
        var msg: String? = null
        var data: TranslateData? = null
    }

    /**
     * convert translated json string to OcrResult
     */
    fun convertOcrResult(result: OcrResult, translateResultStr: String?): Boolean {
        // The reply is parsed to a generic object and serialized again, and only that output is
        // bound to TranslateResult. The items sit two levels down, under data.data.items.
        val cleanStr: String = JSON.parseObject(translateResultStr).toJSONString()
        val translatedData: TranslateResult = JSON.parseObject(cleanStr, TranslateResult::class.java)
        val innerData: TranslateInnerData? = translatedData.data?.data

        val items: ArrayList<TranslateResultItem>? = innerData?.items
        // Returns false before result.regions is cleared, so a reply without items leaves the
        // previous regions in place.
        if (items.isNullOrEmpty()) {
            LogUtils2.logDebug(TAG, "convertOcrResult items is null or empty")
            return false
        }

        // clear
        result.regions.clear()

        // merge results by paragraphId
        val treeMap: TreeMap<Int?, String?> = TreeMap()
        // fallback ids for items without a paragraph, counting up from a negative start
        var paragraphId = -items.size
        // Each item's text is merged into treeMap before its coordinates are checked. An item with
        // a translation but no coordinates still appears in result.text, yet it gets no region.
        items.forEach {
            val sourceString = it.sourceString ?: ""
            val itemString = it.itemString ?: ""

            // Skipping empty translations keeps every treeMap value non-empty, which
            // endsWithLetter needs.
            if (TextUtils.isEmpty(itemString)) {
                return@forEach
            }

            // Items without a paragraph each get their own fallback id. With three items the
            // counter starts at -3 and hands out -3, -2, -1, so these ids sort before the usual
            // non-negative paragraph numbers.
            val curParagraphId = if (it.paragraph != null) {
                it.paragraph?.paragraphNo ?: 0
            } else {
                paragraphId++
            }

            var tranRes = treeMap[curParagraphId]
            // A space is inserted only after an ASCII letter. "ab" then "cd" gives "ab cd", while
            // text ending in a digit, punctuation or a non-Latin character is joined directly.
            tranRes = if (tranRes != null) {
                StringBuilder().also { sb ->
                    sb.append(tranRes)
                    if (tranRes!!.endsWithLetter()) {
                        sb.append(" ")
                    }
                    sb.append(itemString)
                }.toString()
            } else {
                itemString
            }
            treeMap[curParagraphId] = tranRes

            val ocrRegion = OcrResult.OcrRegion()
            val point = it.coordpoint
            val coord = it.itemCoord
            // coordpoint wins over itemCoord when both are present. Both produce the eight-value
            // corner string.
            if (point != null) {
                ocrRegion.boundingBox = point.getCornersString()
            } else if (coord != null) {
                ocrRegion.boundingBox = coord.getCornersString()
            } else {
                return@forEach
            }
            // The region keeps the same id that was used as the treeMap key, so joinRegionTexts
            // groups regions the same way result.text does.
            ocrRegion.paragraphId = curParagraphId
            ocrRegion.content = sourceString
            ocrRegion.translatedContent = itemString

            result.regions.add(ocrRegion)
        }

        // TreeMap walks keys in ascending order, so paragraphs appear by id rather than by
        // arrival. Every paragraph, the last included, ends with a newline.
        val sb = StringBuilder()
        treeMap.entries.forEach {
            sb.append(it.value).append("\n")
        }

        result.text = sb.toString()

        return true
    }

    private fun String.endsWithLetter(): Boolean {
        // last() throws on an empty string. The only callers pass treeMap values, which are never
        // empty.
        val last = this.last()
        return (last in 'a'..'z') || (last in 'A'..'Z')
    }

    fun toTranslatedItems(src: OcrResult?, language: String, ratio: Float = 1f): List<DetectedBox>? {
        // Returns null, not an empty list, when there is no source or no region list.
        if (src?.regions == null) {
            return null
        }

        val list = ArrayList<DetectedBox>()
        val size = src.regions.size
        for (i in 0 until size) {
            val region = src.regions[i] ?: continue

            // Regions without a translation are left out, so the returned list can be shorter than
            // regions.
            if (!TextUtils.isEmpty(region.translatedContent)) {
                val translatedItem = DetectedBox(
                        parseBoundingBox(region.boundingBox, ratio),
                        region.translatedContent,
                        language,
                        region.paragraphId,
                        0f,
                        null,
                        null)
                list.add(translatedItem)
            }
        }

        return list
    }

    /**
     * Returns the source text first and the translated text second, or (null, null) when src or
     * its regions are null.
     */
    fun joinRegionTexts(src: OcrResult?, isSeparated: Boolean): Pair<String?, String?> {
        if (src != null) {
            val text = StringBuilder()
            val tranText = StringBuilder()
            if (src.regions == null) {
                return Pair(null, null)
            }
            val size = src.regions.size
            // -1 marks that no region has been seen yet, so nothing is inserted before the first
            // region.
            var lastPid = -1
            for (i in 0 until size) {
                val region = src.regions[i] ?: continue
                val curPid = region.paragraphId
                // When separated, a blank line is added only where the paragraph id changes, and
                // regions within a paragraph run together. For example, ids 0, 0, 1 with contents
                // a, b, c give "ab\n\nc". Otherwise a single newline separates every region.
                if (isSeparated) {
                    if (lastPid != -1 && curPid != lastPid) {
                        text.append("\n\n")
                        tranText.append("\n\n")
                    }
                } else {
                    if (lastPid != -1) {
                        text.append("\n")
                        tranText.append("\n")
                    }
                }
                if (!TextUtils.isEmpty(region.content)) {
                    text.append(region.content)
                }
                if (!TextUtils.isEmpty(region.translatedContent)) {
                    tranText.append(region.translatedContent)
                }
                // The id is updated even when both texts are empty, so empty regions still count
                // when comparing paragraphs.
                lastPid = curPid
            }
            return Pair(text.toString(), tranText.toString())
        }
        return Pair(null, null)
    }

    /**
     * @param boundingBox comma-separated values: either left, top, width, height or the four corner points.
     * @return To prevent the array from being initialized as null, init the zero values when failed.
     */
    private fun parseBoundingBox(boundingBox: String?, ratio: Float): Array<IntArray> {
        // All four corners start at (0,0), and this zeroed array is what comes back when parsing
        // fails.
        val result = arrayOf(IntArray(2), IntArray(2), IntArray(2), IntArray(2))
        // Trailing empty pieces are dropped, so "1,2,3,4," still counts as four values.
        val pointStringList = boundingBox?.split(",")
                ?.dropLastWhile { it.isEmpty() }

        if (pointStringList != null) {
            try {
                // left, top, width, height
                if (pointStringList.size == 4) {
                    val left = pointStringList[0].toInt()
                    val top = pointStringList[1].toInt()
                    val width = pointStringList[2].toInt()
                    val height = pointStringList[3].toInt()
                    // 左上角
                    result[0][0] = DoubleFormatter.round(left / ratio)
                    result[0][1] = DoubleFormatter.round(top / ratio)
                    // 右上角
                    result[1][0] = DoubleFormatter.round((left + width) / ratio)
                    result[1][1] = DoubleFormatter.round(top / ratio)
                    // 右下角
                    result[2][0] = DoubleFormatter.round((left + width) / ratio)
                    result[2][1] = DoubleFormatter.round((top + height) / ratio)
                    // 左下角
                    result[3][0] = DoubleFormatter.round(left / ratio)
                    result[3][1] = DoubleFormatter.round((top + height) / ratio)
                    return result
                }

                // four corner points
                if (pointStringList.size == 8) {
                    // 左上角
                    result[0][0] = DoubleFormatter.round(pointStringList[0].toInt() / ratio)
                    result[0][1] = DoubleFormatter.round(pointStringList[1].toInt() / ratio)
                    // 右上角
                    result[1][0] = DoubleFormatter.round(pointStringList[2].toInt() / ratio)
                    result[1][1] = DoubleFormatter.round(pointStringList[3].toInt() / ratio)
                    // 右下角
                    result[2][0] = DoubleFormatter.round(pointStringList[4].toInt() / ratio)
                    result[2][1] = DoubleFormatter.round(pointStringList[5].toInt() / ratio)
                    // 左下角
                    result[3][0] = DoubleFormatter.round(pointStringList[6].toInt() / ratio)
                    result[3][1] = DoubleFormatter.round(pointStringList[7].toInt() / ratio)
                    return result
                }
                // Any other count is logged, and the zeroed array is returned.
                LogUtils2.logError(TAG, "boundingBox length wrong: " + pointStringList.size)
            } catch (e: NumberFormatException) {
                // In the four-value branch all values are parsed before any write, so the result
                // stays zero. In the eight-value branch, corners set before the bad piece keep
                // their values.
                LogUtils2.logError(TAG, "NumberFormatException:$e")
            }
        }
        return result
    }
}
