/*
 * Reorders the items of an OCR result into reading order and returns a new OCRResult holding the
 * same item objects, now mutated. Both sorting entry points require an eight-value paragraph
 * polygon on each non-marker item. They then group items by paragraph number while reordering each
 * item's corner arrays by its angle. sortOcrResultAuto orders paragraphs and then their items in
 * frames rotated by an averaged angle, while sortHorizontalResult keeps the incoming itemId order.
 * Both rewrite each itemId to its new position.
 */
package ocr.sort

import android.graphics.Point
import com.oplus.rensalia.ocr.result.OCRItem
import com.oplus.rensalia.ocr.result.OCRResult
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.TextLayoutUtils
import app.geometry2.BoxDistance
import app.geometry2.RectBounds
import app.geometry2.RectTransform

object OcrResultSorter {

    private const val LOG_TAG = "OcrResultSort.Helper"

    /**
     * Returns the input object itself when paragraphs are unsupported. Otherwise it returns a new
     * result with angle 0 whose items are the input's own objects, so the input is left normalized
     * and renumbered too.
     */
    @JvmStatic
    fun sortOcrResultAuto(ocrResult: OCRResult, listener: OnSortListener?): OCRResult {
        val startTimeMillis = System.currentTimeMillis()
        if (!isSupportParagraph(ocrResult)) {
            return ocrResult
        }

        // Grouping also reorders each item's vertices in place, so every later step sees the
        // normalized arrays.
        val paragraphItems = groupByParagraph(ocrResult)
        val isVertical = isVerticalText(paragraphItems)
        SuperTextLog.info(LOG_TAG, "is vertical text: $isVertical")
        val resultItemList = sortItemsInParagraphs(paragraphItems, isVertical)
        val newOcrResult = OCRResult().apply {
            angle = 0
            // Array slot and itemId both take the wrapper's sorted position, e.g. the third
            // wrapper becomes items[2] with itemId 2.
            items = arrayOfNulls<OCRItem>(resultItemList.size).apply {
                resultItemList.forEachIndexed { index, ocrItemWrapper ->
                    val item = ocrItemWrapper.ocrItem
                    item.charBoxesRect
                    item.itemId = index
                    set(index, item)
                }
            }
        }

        // The listener receives the paragraph groups, the wrappers carrying their row and column,
        // and the new result, after renumbering.
        listener?.onSortResult(paragraphItems, resultItemList, newOcrResult)

        SuperTextLog.info(LOG_TAG, "SORT TIME = ${(System.currentTimeMillis() - startTimeMillis)}ms")

        return newOcrResult
    }

    // 旋转多边形到水平方向
    private fun rotatePolygon(polygon: DoubleArray, angle: Int) {
        // Works in place on any eight-value array; arrays of other lengths are left unchanged.
        if (polygon.size != 8) return

        val points = listOf(
            polygon[0] to polygon[1], // 左上角
            polygon[2] to polygon[3], // 右上角
            polygon[4] to polygon[5], // 右下角
            polygon[6] to polygon[7],  // 左下角
        )

        // 根据旋转角度确定新的起始点
        val startIndex = when (angle) {
            // Only the start corner changes, not the coordinates: for 90, [P0,P1,P2,P3] becomes
            // [P3,P0,P1,P2]; any other angle keeps the order.
            0 -> 0     // 不旋转
            90 -> 3    // 左下角变左上角
            180 -> 2   // 右下角变左上角
            270 -> 1   // 右上角变左上角
            else -> 0  // 默认不旋转
        }

        // 重新排序点集
        val newPoints = listOf(
            points[startIndex % 4],
            points[(startIndex + 1) % 4],
            points[(startIndex + 2) % 4],
            points[(startIndex + 3) % 4],
        )

        // 更新多边形数组
        polygon[0] = newPoints[0].first  // 新左上角x
        polygon[1] = newPoints[0].second // 新左上角y
        polygon[2] = newPoints[1].first  // 新右上角x
        polygon[3] = newPoints[1].second // 新右上角y
        polygon[4] = newPoints[2].first  // 新右下角x
        polygon[5] = newPoints[2].second // 新右下角y
        polygon[6] = newPoints[3].first  // 新左下角x
        polygon[7] = newPoints[3].second // 新左下角y
    }

    /**
     * Applies the same corner reordering to each array, such as every character box.
     */
    private fun rotatePolygons(polygons: Array<DoubleArray>, angle: Int) {
        for (polygon in polygons) {
            rotatePolygon(polygon, angle)
        }
    }

    // 文本内容不做调整，原样返回
    private fun rotateText(text: String, angle: Int): String {
        return text
    }

    // 整合：规范化单个OCR项角度
    private fun normalizeItemAngle(item: OCRItem) {
        // The angle is zeroed only after every array is reordered, so all of them use the original
        // value and a second call changes nothing.
        SuperTextLog.debug(LOG_TAG, "current ocr item angle = ${item.angle}")

        // 旋转所有坐标数据
        rotatePolygon(item.probabilities, item.angle)
        rotatePolygon(item.polygon, item.angle)
        rotatePolygon(item.rect, item.angle)
        rotatePolygons(item.charBoxes, item.angle)
        rotatePolygons(item.charBoxesRect, item.angle)

        // 处理文本内容
        item.text = rotateText(item.text, item.angle)

        // 更新角度为0（已规范化）
        item.angle = 0
    }

    /**
     * Returns one integer box per entry, each rect rotated by the same average angle so that boxes
     * are compared in one common frame. Keys compare by identity, so equal rects stay separate,
     * and an empty input gives an empty map.
     */
    private fun <T> calcRectSortKeys(groupedRectEntries: List<RectEntry<T>>): Map<RectEntry<T>, IntArray> {
        val rectEntryMap = hashMapOf<RectEntry<T>, IntArray>()
        val radians = mutableListOf<Float>()
        for (rectEntry in groupedRectEntries) {
            val rect = rectEntry.rect
            val radian = RectTransform.angleOf(rect)
            radians.add(radian)
        }
        if (radians.size > 1) {
            radians.sortWith { a, b -> compareValues(a, b) }
        }
        // Five or fewer angles are averaged whole; with more, the sorted list is trimmed, e.g. for
        // 11 angles indices 2 to 7 are averaged (end index 8 is exclusive).
        val averageRadians: Float = if ((radians.size - 1) < 5) {
            radians.average()
        } else {
            val startIndex = ((radians.size - 1) * 0.2).toInt()
            val endIndex = ((radians.size - 1) * 0.8).toInt()
            radians.subList(startIndex, endIndex).average()
        }.toFloat()

        SuperTextLog.info(LOG_TAG, "averageRadians=$averageRadians,degrees=${RectTransform.radToDeg(averageRadians)}")

        // rotate rect with averageAngle
        for (rectEntry in groupedRectEntries) {
            val rect = rectEntry.rect
            rectEntryMap[rectEntry] = RectBounds.toIntBounds(
                RectTransform.rotateRect(rect, averageRadians)
            )
        }

        return rectEntryMap
    }

    /**
     * Keeps the incoming itemId order and renumbers densely from 0, so ids 7, 2, 5 come out in the
     * order 2, 5, 7 with new ids 0, 1, 2.
     */
    @JvmStatic
    fun sortHorizontalResult(ocrResult: OCRResult, listener: OnSortListener?): OCRResult {
        val startTimeMillis = System.currentTimeMillis()
        if (!isSupportParagraph(ocrResult)) {
            return ocrResult
        }
        // 1.根据ocr返回的paragraph进行分组
        val paragraphs = groupByParagraph(ocrResult)

        // 不保存分组信息
        val resultItems = flattenSortedItems(paragraphs)
        // 构建排序后的OCRResult
        val newOcrResult = OCRResult().apply {
            angle = 0
            items = arrayOfNulls<OCRItem>(resultItems.size).apply {
                resultItems.forEachIndexed { index, ocrItemWrapper ->
                    val item = ocrItemWrapper.ocrItem
                    val ret = item.charBoxesRect
                    item.itemId = index
                    set(index, item)
                }
            }
        }
        listener?.onSortResult(paragraphs, resultItems, newOcrResult)
        SuperTextLog.info(LOG_TAG, "SORT TIME = ${(System.currentTimeMillis() - startTimeMillis)}ms")
        return newOcrResult
    }

    /**
     * Concatenates all wrappers, orders them by original itemId, and assigns row 0 with columns 0,
     * 1, 2…, so each sortKey equals the new position.
     */
    private fun flattenSortedItems(paragraphs: List<Paragraph>): ArrayList<OcrItemWrapper> {
        val resultList = arrayListOf<OcrItemWrapper>()
        // 1、遍历所有段落，获取段落内的所有OCRItem信息
        for (paragraphItem in paragraphs) {
            val paragraphItem = paragraphItem.ocrResultItems
            resultList.addAll(paragraphItem)
        }
        // 2、按itemId排序
        if (resultList.size > 1) {
            // The list sort is stable, so wrappers sharing an itemId keep their
            // paragraph-by-paragraph order.
            resultList.sortWith { a, b -> compareValues(a.ocrItem.itemId, b.ocrItem.itemId) }
        }
        var xdx = 0
        for (paragraphIndex in resultList.indices) {
            val paragraphItem = resultList[paragraphIndex]
            paragraphItem.row = 0
            paragraphItem.column = xdx++
        }
        return resultList
    }

    // 3、组内排序
    private fun sortItemsInParagraphs(paragraphs: List<Paragraph>, isVertical: Boolean): ArrayList<OcrItemWrapper> {
        // Paragraphs are sorted first and numbered as rows from 1, then each paragraph's items are
        // sorted as columns from 1; output is appended paragraph by paragraph.
        val resultList = arrayListOf<OcrItemWrapper>()

        // 1、计算段落在画布上的方向信息
        val rectEntryList = mutableListOf<RectEntry<Paragraph>>()
        for (paragraphItem in paragraphs) {
            val rect = paragraphItem.paragraphRect
            val rectEntry = RectEntry(rect, paragraphItem)
            rectEntryList.add(rectEntry)
        }
        // Paragraph boxes get their own averaged angle, separate from the one used for the items
        // below.
        val rectEntryMap: Map<RectEntry<Paragraph>, IntArray> = calcRectSortKeys(rectEntryList)
        // 构建BoxCenterEntry
        val boxCenterEntries = arrayListOf<BoxCenterEntry<Paragraph>>()
        // Entries come out in hash-map order rather than paragraph order, and sortGroups receives
        // them in that order.
        for (entry in rectEntryMap.entries) {
            val rectEntry: RectEntry<Paragraph> = entry.key
            val rect: IntArray = entry.value
            val paragraphItem: Paragraph = rectEntry.value
            val boxCenterEntry = BoxCenterEntry(rect, paragraphItem)
            boxCenterEntries.add(boxCenterEntry)
        }
        // 2、组间排序
        val sortedParagraphs = sortGroups(boxCenterEntries, isVertical)
        var paragraphNo = 0

        // 1、计算OCRItem在画布上的方向信息
        val ocrItemRectEntryList = mutableListOf<RectEntry<OcrItemWrapper>>()
        for (paragraphItem in paragraphs) {
            val ocrResultItems = paragraphItem.ocrResultItems
            for (ocrResultItem in ocrResultItems) {
                val rect = ocrResultItem.ocrItem.rect
                val rectEntry = RectEntry(rect, ocrResultItem)
                ocrItemRectEntryList.add(rectEntry)
            }
        }
        // A single angle is averaged over every item on the page, not per paragraph.
        val ocrItemRectEntryMap: Map<RectEntry<OcrItemWrapper>, IntArray> = calcRectSortKeys(ocrItemRectEntryList)

        for (sortedParagraph in sortedParagraphs) {
            val boxCenterEntry: BoxCenterEntry<Paragraph> = sortedParagraph
            val paragraphItem: Paragraph = boxCenterEntry.data
            // Pre-increment starts rows at 1, so the second paragraph's third item gets sortKey
            // 2003.
            val curParagraphNo: Int = ++paragraphNo
            val ocrResultItems = paragraphItem.ocrResultItems
            for (index in ocrResultItems.indices) {
                val ocrResultItem = ocrResultItems[index]
                ocrResultItem.row = curParagraphNo
            }
            val ocrItemBoxCenterEntries = arrayListOf<BoxCenterEntry<OcrItemWrapper>>()
            for (ocrResultItem in ocrResultItems) {
                // find rect entry
                var rect: IntArray? = null
                // Scans all items for each item and matches the wrapper by identity, since
                // OcrItemWrapper defines no equals.
                for (ocrItemRectEntry in ocrItemRectEntryMap.entries) {
                    val rectEntry: RectEntry<OcrItemWrapper> = ocrItemRectEntry.key
                    val rectIntArray: IntArray = ocrItemRectEntry.value
                    val wrapper: OcrItemWrapper = rectEntry.value
                    if (wrapper == ocrResultItem) {
                        rect = rectIntArray
                    }
                }
                if (rect != null) {
                    val ocrItemBoxCenterEntry = BoxCenterEntry(rect, ocrResultItem)
                    ocrItemBoxCenterEntries.add(ocrItemBoxCenterEntry)
                }
            }
            val sortedOcrItemBoxCenterEntries: ArrayList<BoxCenterEntry<OcrItemWrapper>> =
                sortGroups(ocrItemBoxCenterEntries, isVertical)
            // Columns also start at 1 and restart for each paragraph.
            var ocrItemNo = 0
            for (sortedOcrItemBoxCenterEntry in sortedOcrItemBoxCenterEntries) {
                val data = sortedOcrItemBoxCenterEntry.data
                // 2、组内排序
                data.column = ++ocrItemNo
                resultList.add(data)
            }
        }
        return resultList
    }

    fun isVerticalText(paragraphItems: List<Paragraph>): Boolean {
        // 如果段落中任意一个OCRItem的宽度大于高度的2倍，则判定为横向文本
        for (paragraphItem in paragraphItems) {
            val ocrResultItems = paragraphItem.ocrResultItems
            for (ocrResultItem in ocrResultItems) {
                val ocrItem: OCRItem = ocrResultItem.ocrItem
                val ret = ocrItem.rect
                val width = RectBounds.widthOf(ret)
                val height = RectBounds.heightOf(ret)
                // A 300×100 rect gives 300 > 200 and marks the whole page horizontal; a rect
                // exactly twice as wide as it is high does not.
                if (width > (height * 2)) {
                    return false
                }
            }
        }
        // Also reached with no paragraphs, so pages of near-square or tall items count as
        // vertical.
        return true
    }

    /**
     * 排序规则（按中心点坐标升序）：
     * - 垂直文本：x方向距离大于y方向距离时比较中心y，否则比较中心x
     * - 水平文本：x方向距离小于y方向距离时比较中心x，否则比较中心y
     */
    private fun <T> sortGroups(groups: ArrayList<BoxCenterEntry<T>>, isVertical: Boolean): ArrayList<BoxCenterEntry<T>> {
        // 按照文本方向和位置排序
        val comparator = Comparator<BoxCenterEntry<T>> { a, b ->
            val aRect: IntArray = a.outRect
            val bRect: IntArray = b.outRect
            val xDist = BoxDistance.xDistance(aRect, bRect)
            val yDist = BoxDistance.yDistance(aRect, bRect)

            val aCenter: Point = a.center
            val bCenter: Point = b.center

            // 根据文本方向选择主要比较坐标
            val mainA = if (isVertical) {
                if (xDist > yDist) {
                    aCenter.y
                } else {
                    aCenter.x
                }
            } else {
                if (xDist < yDist) {
                    aCenter.x
                } else {
                    aCenter.y
                }
            }
            val mainB = if (isVertical) {
                if (xDist > yDist) {
                    bCenter.y
                } else {
                    bCenter.x
                }
            } else {
                if (xDist < yDist) {
                    bCenter.x
                } else {
                    bCenter.y
                }
            }

            // 计算位置差异
            val diff = mainA - mainB
            // Sorts ascending by the chosen center coordinate: mainA 40 and mainB 55 give -15, so
            // a comes before b.
            diff
        }
        // So the order need not be transitive: a middle cell of a table comes after the right
        // cell of a row far above it and before the left cell of a row far below it by y, while
        // those two, further apart across than down, compare by x. sortWith may reject such an
        // order; sortInReadingOrder never does.
        TextLayoutUtils.sortInReadingOrder(groups, comparator)
        return groups
    }

    /**
     * Groups items by paragraphNo and normalizes each one in place. Items keep their input order
     * within a paragraph, but paragraphs come out in hash-map order.
     */
    fun groupByParagraph(ocrResult: OCRResult): List<Paragraph> {
        val paragraphItems = arrayListOf<Paragraph>()
        val paragraphMap = hashMapOf<Int, Paragraph>()
        ocrResult.items.forEach {
            // Read before normalizing, because normalization sets the item's angle to 0; the
            // wrapper keeps the original value.
            val angle = it.angle
            normalizeItemAngle(it) // 规范化角度
            val paragraphNo = it.paragraphNo
            val paragraphPolygon = it.paragraphPolygon
            val paragraphItem = paragraphMap[paragraphNo] ?: run {
                val ocrItems = arrayListOf<OcrItemWrapper>()
                // The first item of a paragraph fixes its polygon. Marker items may lack a
                // paragraph polygon, so the item's own polygon is used instead.
                Paragraph(paragraphNo, paragraphPolygon ?: it.polygon, ocrItems).also { item -> paragraphMap[paragraphNo] = item }
            }
            paragraphItem.ocrResultItems.add(OcrItemWrapper(it, angle))
        }
        paragraphMap.forEach {
            paragraphItems.add(it.value)
        }
        return paragraphItems
    }

    // 检查除起止标记外的每个OCR项是否都带有8个坐标值的段落多边形
    @JvmStatic
    fun isSupportParagraph(ocrResult: OCRResult): Boolean {
        // 遍历OCR结果的每个项
        for (item in ocrResult.items) {
            // The markers match anywhere in the text, so any item containing one is exempt from
            // the polygon check.
            if (item.text.contains("==START==") ||
                item.text.contains("==END==")
            ) {
                continue
            }
            if (item.paragraphPolygon == null || item.paragraphPolygon.size != 8) {
                SuperTextLog.info(LOG_TAG, "ocr result is not support paragraph")
                return false
            }
        }
        SuperTextLog.info(LOG_TAG, "ocr result is support paragraph")
        // Also true for an empty result or one holding only marker items.
        return true
    }
}
