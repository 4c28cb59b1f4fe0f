/*
 * Turns OCR text lines, image items and link ranges into Android Path geometry for masks, link
 * underlines and swipe selection, and tracks which characters are selected. Construction runs
 * rebuildLayout and then buildLinkIndexes; rebuildLayout fills the character map, the line
 * rectangles keyed by (start, end) character index, the rounded mask outlines, the link segments,
 * the stroke width and the per-character selection arrays. A swipe goes through updateSwipe, which
 * clears the active flags, marks the swiped characters with updateTopMask, and rebuilds the swiped
 * path in updateSwipedArea by merging those flags with the saved baseline; applySelection then
 * stores the merged result as the new baseline. The relayout methods rerun rebuildLayout but keep
 * the saved baseline, and every Path is reused in place and returned without copying.
 */
package com.oplus.supertext.core.data

import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import com.oplus.supertext.core.utils.GeometryUtils
import com.oplus.supertext.core.utils.SuperTextLog
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min

/**
 * 表示 SuperText 内容的数据模型。
 *
 * 该类持有原始富文本内容（文本、OCR 布局、图片项和链接元数据），
 * 并预计算渲染、选区处理和交互时所需的派生结构。
 */
data class SuperTextData(
    /**
     * SuperText 内容的完整纯文本表示。
     */
    private val allTextString: String,

    /**
     * 格式化后的完整文本。
     */
    private val allFormatTextString: String,

    /**
     * OCR 文本中换行索引的去重集合。
     */
    private val wrapIndexSet: Set<Int>,

    /**
     * OCR 布局中的文本行元数据列表。
     */
    private val ocrLineTextDataList: ArrayList<TextLineData>,

    /**
     * 受此数据集管理的图片项。
     */
    private val imageItems: ConcurrentHashMap<String, ImageItem>,

    /**
     * 解析后的链接范围列表。
     */
    private val linkTextList: List<LinkTextData>,

    /**
     * 链接连接线允许的最大长度。
     */
    private val maxLineLength: Int,

    /**
     * 是否启用多选。
     */
    private val enableMultiSelect: Boolean,

    /**
     * 链接连接线中的缺口长度。
     */
    private val linkGap: Float,

    /**
     * 是否启用基于段落的行为。
     */
    private val supportParagraph: Boolean,

    /**
     * 布局的调试状态标志。
     */
    private val debug: Boolean,
) {
    /** 按文本索引索引的字符级 OCR 几何数据。 */
    private val charDataMap = HashMap<Int, TextPointData>()

    /** 可链接字符的扁平化索引列表。 */
    private val linkCharIndexes = ArrayList<Int>()

    /** 几何数据无效或过长、已被过滤掉的链接范围的序号。 */
    private val invalidLinkIndexes = HashSet<Int>()

    /** 辅助多边形路径，用于形成圆角轮廓。 */
    private val polygonPath = Path()

    /** 用于沿多边形轮廓取点的辅助度量。 */
    private val pathMeasure = PathMeasure()

    /** 用于显示的遮罩路径。 */
    private val mPathMask = Path().apply { fillType = Path.FillType.INVERSE_WINDING }

    /** 用于视觉提示的所有链接连接线的复合路径。 */
    private val linePath = Path()

    /** 用于连接线组装的中间成对线段缓冲区。 */
    private val linePairs = ArrayList<Pair<PointF, PointF>>()

    /** 所有已滑动区域（矩形 + OCR 点）的复合路径。 */
    private val swipedPath = Path()

    /** 被滑动操作覆盖的字符。 */
    private val swipedChars = ArrayList<TextPointData>()

    /** 用于渲染字符边界轮廓的延迟缓存路径。 */
    private val mTextBoxPath by lazy { Path() }

    /** 根据字符尺寸推导的链接连接线宽。 */
    private var strokeWidth = 6f

    /** 标识每个渲染行矩形的键，键为 (start,end) 字符索引对。 */
    private val lineRects = HashMap<Point, RectF>()

    /** 保存当前滑动选区中被选中行矩形的键。 */
    private val swipedRects = HashMap<Point, RectF>()

    /** 当行范围被选中时映射到相应的 ImageItem 实例。 */
    private val swipedItems = HashMap<Point, ImageItem>()

    /** 被完整选中的行矩形所覆盖的字符索引。 */
    private val swipedIndexes = ArrayList<Int>()

    /** 行尾文本行的圆角轮廓路径。 */
    private val mPathMasked = Path()

    /** 辅助路径：未选中行边界矩形 */
    private val unselectedRectPath = Path()

    /** 标识哪些字符包含在当前活动选区中的标志。 */
    private var selectedFlags: BooleanArray? = null

    /** 每个字符已保存的选中状态，作为下一次滑动的基线。 */
    private var savedSelection : BooleanArray? = null

    /** 组合最终选区标志的暂存缓冲区。 */
    private var selectionState : BooleanArray? = null

    /** 缓存的查找表，将字符索引映射到其字符数据。 */
    private var charLines: Array<TextPointData?>? = null

    /**
     * The order matters: rebuildLayout fills invalidLinkIndexes, and buildLinkIndexes reads that
     * set to skip dropped links. Later relayouts call only rebuildLayout, so linkCharIndexes keeps
     * the result from construction.
     */
    init {
        // 根据原始输入重建完整布局
        rebuildLayout(imageItems)
        // 从范围预计算可链接偏移量
        buildLinkIndexes()
    }

    /**
     * Rebuilds every derived structure from the given image items. When resetSavedSelection is
     * false and a baseline already exists, that savedSelection array is kept as it is.
     * selectedFlags, selectionState and charLines are always reallocated, sized by getCharCount().
     */
    private fun rebuildLayout(
        map: ConcurrentHashMap<String, ImageItem>,
        resetSavedSelection: Boolean = true
    ) {
        // 重置与几何/布局相关的中间状态
        mPathMask.reset()
        // The map is cleared before the link step because that step reads characters back through
        // getCharData.
        charDataMap.clear()
        lineRects.clear()
        mPathMasked.reset()
        unselectedRectPath.reset()

        // 1）从图片项构造图片和遮罩边界
        map.entries.forEach { (_, value) ->
            val imageItem = value
            // Each image rectangle is cut into the mask as a plain rectangle. Its key
            // Point(imageType, imageState) is read everywhere else as an inclusive character index
            // range, x to y.
            val rect = imageItem.imageRect
            mPathMask.addRect(RectF(rect), Path.Direction.CCW)
            // The stored rectangle is a new RectF, so later edits to lineRects do not touch the
            // image item. An item whose range equals another's replaces it under the same key.
            lineRects[Point(imageItem.imageType, imageItem.imageState)] =
                RectF(imageItem.imageRect)
        }

        // 2）收集图片矩形覆盖的起止索引
        val line2line = HashSet<Int>()
        // Every start and end index of the image ranges goes into one set. A row-end line whose
        // startTextIndex is in this set gets no outline, so it is not drawn over the image
        // rectangle.
        lineRects.forEach { (point, _) ->
            line2line.add(point.x)
            line2line.add(point.y)
        }

        // 更新未选中路径
        updateUnselectedPath()

        // 3）处理 OCR 文本行透视并生成带样式的渲染路径
        ocrLineTextDataList.forEach { textLineData: TextLineData ->
            if (textLineData.isRowEnd) {
                // 行尾行：仅当起始索引不在图片矩形中且不是段落结尾时绘制
                if (!line2line.contains(textLineData.startTextIndex) &&
                    !textLineData.isParagraphEnd
                ) {
                    // 绘制到行尾轮廓路径
                    val boundPoint = textLineData.boundPointData
                    // Row-end lines that pass the check go into mPathMasked, which
                    // getSelectionPath exposes, and not into the main mask.
                    addRoundedQuad(
                        boundPoint.topLeft,
                        boundPoint.topRight,
                        boundPoint.bottomRight,
                        boundPoint.bottomLeft,
                        mPathMasked
                    )
                }
            } else {
                // 其他行绘制到遮罩路径
                val boundPoint = textLineData.boundPointData
                // Every line that is not a row end is outlined into mPathMask, next to the image
                // rectangles added above.
                addRoundedQuad(
                    boundPoint.topLeft,
                    boundPoint.topRight,
                    boundPoint.bottomRight,
                    boundPoint.bottomLeft,
                    mPathMask
                )
            }
            // Characters are keyed by textIndex, so a repeated index keeps the last TextPointData
            // seen in list order.
            textLineData.textPointDataList.forEach { textPoint ->
                // 缓存每个字符的透视，方便后续渲染查询
                charDataMap[textPoint.textIndex] = textPoint
            }
        }

        // 4）构建或更新链接连接线（在链接范围内绘制直线）
        // 构建连接线
        linePath.reset()
        // Both buffers are cleared so that a relayout rebuilds the link segments from nothing
        // instead of adding to earlier ones.
        invalidLinkIndexes.clear()
        linePairs.clear()
        // Only links that stay on one line add to count and totalDistance. Links that span lines
        // contribute segments but have no effect on the stroke width.
        var count = 0
        var totalDistance = 0f
        // 根据每个已识别的范围构建直线
        linkTextList.forEachIndexed { index, linkTextData ->
            val startTextPoint = getCharData(linkTextData.startIndex)
            val endTextPoint = getCharData(linkTextData.endIndex)
            val startTextPointLine = getLineDataAt(linkTextData.startIndex)
            val endTextPointLine = getLineDataAt(linkTextData.endIndex)
            if (startTextPoint == null || endTextPoint == null ||
                startTextPointLine == null || endTextPointLine == null
            ) {
                invalidLinkIndexes.add(index)
            } else {
                // The same-line test uses TextLineData equality on the first matching lines found
                // by getLineDataAt.
                if (startTextPointLine == endTextPointLine) {
                    // The distance from the start character's bottom-left to the end character's
                    // top-left spans the width and height of the link. When it is above
                    // maxLineLength, the link is dropped and later becomes part of no link index.
                    val leftSideDis =
                        GeometryUtils.distance(startTextPoint.bottomLeft, endTextPoint.topLeft)
                    // 同一行上的连接：按页面坐标允许的最大长度校验
                    if (leftSideDis <= maxLineLength) {
                        // A single underline runs from the start character's bottom-left to the
                        // end character's bottom-right.
                        linePairs.add(
                            Pair(
                                PointF(
                                    startTextPoint.bottomLeft.x,
                                    startTextPoint.bottomLeft.y
                                ),
                                PointF(
                                    endTextPoint.bottomRight.x,
                                    endTextPoint.bottomRight.y
                                )
                            )
                        )
                        // Each counted link adds the left-edge heights of its start and end
                        // characters. Two characters 30 px tall add 60.
                        totalDistance += GeometryUtils.distance(
                            startTextPoint.bottomLeft,
                            startTextPoint.topLeft
                        ) + GeometryUtils.distance(
                            endTextPoint.bottomLeft,
                            endTextPoint.topLeft
                        )
                        // count holds the number of same-line links kept. It divides totalDistance
                        // when the stroke width is worked out below.
                        count++
                    } else {
                        // 同一行上的超长链接将被移除
                        invalidLinkIndexes.add(index)
                    }
                } else {
                    // 跨行链接：构建多段连接线以跟随文本走向
                    val startY: Int = startTextPoint.lineIndex
                    val endY: Int = endTextPoint.lineIndex
                    for (i in startY..endY) {
                        // The line's bound points give the full-width bottom edge used for the
                        // middle and edge segments.
                        val lineData = ocrLineTextDataList[i]
                        // The start-line test comes first, so when start and end are equal this
                        // branch wins.
                        if (i == startY) {
                            // 起始行：从起始字符走到该行末尾
                            linePairs.add(
                                Pair(
                                    PointF(
                                        startTextPoint.bottomLeft.x,
                                        startTextPoint.bottomLeft.y
                                    ),
                                    PointF(
                                        lineData.boundPointData.bottomRight.x,
                                        lineData.boundPointData.bottomRight.y
                                    )
                                )
                            )
                        } else if (i == endY) {
                            // 结束行：从该行起点走到结束字符
                            linePairs.add(
                                Pair(
                                    PointF(
                                        lineData.boundPointData.bottomLeft.x,
                                        lineData.boundPointData.bottomLeft.y
                                    ),
                                    PointF(
                                        endTextPoint.bottomRight.x,
                                        endTextPoint.bottomRight.y
                                    )
                                )
                            )
                        } else {
                            // 中间整行填充
                            linePairs.add(
                                Pair(
                                    PointF(
                                        lineData.boundPointData.bottomLeft.x,
                                        lineData.boundPointData.bottomLeft.y
                                    ),
                                    PointF(
                                        lineData.boundPointData.bottomRight.x,
                                        lineData.boundPointData.bottomRight.y
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }
        // 将收集的线段绘制到共享的 linePath 中，并裁剪两端以形成缺口
        linePairs.forEachIndexed { index, (start, end) ->
            val hasSharkEdgeStart = hasSharkEdge(index, start)
            val x1: Float =
                if (hasSharkEdgeStart) {
                    start.x + linkGap
                } else {
                    start.x
                }

            // The end is tested the same way against all other segments, and only the x coordinate
            // moves.
            val hasSharkEdgeEnd = hasSharkEdge(index, end)
            val x2: Float =
                if (hasSharkEdgeEnd) {
                    end.x - linkGap
                } else {
                    end.x
                }
            // The y values stay unchanged, so a trimmed segment keeps the slope of the bottom edge
            // it follows.
            val y1: Float = start.y
            val y2: Float = end.y
            // 按裁剪后的端点绘制线段
            linePath.moveTo(x1, y1)
            linePath.lineTo(x2, y2)
        }
        // When no same-line link was counted, strokeWidth keeps its last value, which starts at 6.
        if (totalDistance > 0f && count > 0) {
            // 根据字符尺寸和连接线数量动态推导连接线宽度
            strokeWidth = totalDistance / count / 30
            if (strokeWidth < 1) {
                strokeWidth = 1f
            }
            if (strokeWidth > 6f) {
                // 不允许过度膨胀
                strokeWidth = 6f
            }
        }

        // 5）分配标志和缓存，用于选区工作流程
        selectedFlags = BooleanArray(getCharCount())
        // A fresh baseline is made only on first build or when a reset is asked for. This is how
        // the relayout methods keep the user's selection.
        if (resetSavedSelection || savedSelection == null) {
            savedSelection = BooleanArray(getCharCount())
        }
        selectionState = BooleanArray(getCharCount())
        // charLines is filled by textIndex, so every textIndex has to be below the character
        // count, that is, the map keys have to run from 0 with no gaps.
        charLines = arrayOfNulls(getCharCount())
        // 按字符索引缓存字符数据
        ocrLineTextDataList.forEach { textLineData ->
            textLineData.textPointDataList.forEach { textPoint ->
                charLines?.set(textPoint.textIndex, textPoint)
            }
        }

        // 6）调试模式：在渲染缓冲区中记录几何路径供分析
        if (debug) {
            // The debug path is reset and then gets every line outline and every character
            // outline. It is built only when debug is true.
            getLazyTextBoxPath().reset()
            ocrLineTextDataList.forEach { line ->
                getLazyTextBoxPath().addPath(line.boundPointData.outline)
                line.textPointDataList.forEach { p ->
                    getLazyTextBoxPath().addPath(p.outline)
                }
            }
        }
    }

    /** 计算并缓存链接可使用的字符位置 */
    private fun buildLinkIndexes() {
        // Each valid link adds every index from startIndex to endIndex inclusive, so a link 3..5
        // adds 3, 4 and 5. Overlapping links add the same index more than once.
        linkCharIndexes.clear()
        linkTextList.forEachIndexed { index, linkTextData ->
            if (invalidLinkIndexes.contains(index)) {
                return@forEachIndexed // 使用标签跳过无效的链接范围
            }
            for (i in linkTextData.startIndex..linkTextData.endIndex) {
                linkCharIndexes.add(i)
            }
        }
    }


    /**
     * 将给定的四边形作为圆角添加到路径中。
     */
    private fun addRoundedQuad(
        leftTop: PointF,
        rightTop: PointF,
        rightBottom: PointF,
        leftBottom: PointF,
        path: Path,
    ) {
        // 固定的角点偏移量（像素）
        val cornerOffset = 6
        // 根据固定像素偏移量计算外扩后的角点
        val arr = computeCornerPoints(
            leftTop, rightTop, rightBottom, leftBottom,
            cornerOffset
        )
        // The four corners come back in lt, rt, rb, lb order. Each one is pushed 6 px outward
        // along both of its edges, so the quad grows a margin around the text.
        val lt = arr.elementAt(0)
        val rt = arr.elementAt(1)
        val rb = arr.elementAt(2)
        val lb = arr.elementAt(3)
        // The shared polygonPath is reset and redrawn clockwise from lt. It is only used as the
        // track that pathMeasure walks along.
        polygonPath.reset()
        polygonPath.moveTo(lt.x, lt.y)
        polygonPath.lineTo(rt.x, rt.y)
        polygonPath.lineTo(rb.x, rb.y)
        polygonPath.lineTo(lb.x, lb.y)
        polygonPath.close()

        // These are the four edge lengths of the expanded quad. Their running sums give the arc
        // distance of each corner along the polygon.
        val lengthOfLine1: Float = GeometryUtils.distance(lt, rt)
        val lengthOfLine2: Float = GeometryUtils.distance(rt, rb)
        val lengthOfLine3: Float = GeometryUtils.distance(rb, lb)
        val lengthOfLine4: Float = GeometryUtils.distance(lb, lt)
        // 圆角半径取前两条边中较短者的六分之一
        val radius = min(lengthOfLine1, lengthOfLine2) / cornerOffset
        // forceClosed is false, but the polygon was closed, so the measured length covers all four
        // edges.
        pathMeasure.setPath(polygonPath, false)

        val pos = FloatArray(2)  // 暂存提取的坐标
        // 沿轮廓依次取每个角之前和之后距角点 radius 处的点
        val startDistance = 0f
        // The drawing starts one radius along the top edge from lt, so that the last curve can
        // round lt itself.
        pathMeasure.getPosTan(radius + startDistance, pos, null)
        val outerPoint = PointF(pos[0], pos[1])

        val corner1Distance = lengthOfLine1 + startDistance
        // The pairs of points one radius before and one radius after each corner distance lie on
        // the two edges that meet at that corner.
        pathMeasure.getPosTan(corner1Distance - radius, pos, null)
        val angleToDrawOuterPoint1 = PointF(pos[0], pos[1])
        pathMeasure.getPosTan(corner1Distance + radius, pos, null)
        val angleToDrawOuterPoint2 = PointF(pos[0], pos[1])

        val corner2Distance = corner1Distance + lengthOfLine2
        pathMeasure.getPosTan(corner2Distance - radius, pos, null)
        val angleToDrawOuterPoint3 = PointF(pos[0], pos[1])
        pathMeasure.getPosTan(corner2Distance + radius, pos, null)
        val angleToDrawOuterPoint4 = PointF(pos[0], pos[1])

        val corner3Distance = corner2Distance + lengthOfLine3
        pathMeasure.getPosTan(corner3Distance - radius, pos, null)
        val angleToDrawOuterPoint5 = PointF(pos[0], pos[1])
        pathMeasure.getPosTan(corner3Distance + radius, pos, null)
        val angleToDrawOuterPoint6 = PointF(pos[0], pos[1])

        // The point one radius before the end of the loop lies on the left edge, just below lt.
        pathMeasure.getPosTan(corner3Distance + lengthOfLine4 - radius, pos, null)
        val angleToDrawOuterPoint7 = PointF(pos[0], pos[1])

        // 实际绘制：直线 + 四个二次贝塞尔圆角
        path.moveTo(outerPoint.x, outerPoint.y)

        // Each corner becomes a straight run up to the point before it, then a quadratic curve
        // with the corner as control point, ending on the next edge.
        path.lineTo(angleToDrawOuterPoint1.x, angleToDrawOuterPoint1.y)
        path.quadTo(rt.x, rt.y, angleToDrawOuterPoint2.x, angleToDrawOuterPoint2.y)

        path.lineTo(angleToDrawOuterPoint3.x, angleToDrawOuterPoint3.y)
        path.quadTo(rb.x, rb.y, angleToDrawOuterPoint4.x, angleToDrawOuterPoint4.y)


        path.lineTo(angleToDrawOuterPoint5.x, angleToDrawOuterPoint5.y)
        path.quadTo(lb.x, lb.y, angleToDrawOuterPoint6.x, angleToDrawOuterPoint6.y)


        path.lineTo(angleToDrawOuterPoint7.x, angleToDrawOuterPoint7.y)
        // The last curve ends back at the start point without close(). The target path is never
        // reset here, so each call adds another outline to it.
        path.quadTo(lt.x, lt.y, outerPoint.x, outerPoint.y)
    }

    /**
     * A null array is ignored. Otherwise every entry becomes false and the array keeps its size.
     */
    private fun clearFlags(flags: BooleanArray?) {
        flags?.let {
            for (i in it.indices) {
                it[i] = false
            }
        }
    }

    /**
     * 辅助方法，在给定行矩形匹配时收集选中的图片项。
     */
    private fun addSwipedItem(linePoint: Point, lineRect: RectF) {
        // Every image item whose imageRectF equals the rectangle is recorded under the line key.
        // If several match, the last one visited is kept.
        imageItems.entries.forEach { (_, imageItem) ->
            if (lineRect == imageItem.imageRectF) {
                swipedItems[linePoint] = imageItem
            }
        }
    }

    /**
     * 使用滑动活动期间记录的状态重建可见滑动路径。
     */
    private fun updateSwipedArea(swipeStart: Boolean, swipeEnd: Boolean) {
        // 清除上一次绘制流程的残留数据
        swipedPath.reset()
        // All swipe outputs are cleared first. If charLines is missing, the swipe shows as empty
        // rather than stale.
        swipedChars.clear()
        swipedRects.clear()
        swipedItems.clear()
        swipedIndexes.clear()
        // charLines is only null before rebuildLayout has run.
        if (charLines == null) {
            SuperTextLog.error(
                "SuperTextData", "updateSwipedArea mTextLineDataList is null"
            )
            return
        }

        // The keys of fully selected line rectangles are collected here, so that their characters
        // are not drawn a second time one by one.
        val swipedShapeTemp = ArrayList<Point>()
        // 计算当前的选区标志
        val selectedList = computeSelectionState(swipeStart, swipeEnd)
        selectionState = selectedList
        selectionState?.let { selected ->
            lineRects.entries.forEach { (point: Point, rectF: RectF) ->
                var allSelected = true
                // A rectangle counts only when every index from x to y inclusive is selected. Key
                // (4,7) needs indexes 4, 5, 6 and 7 all true.
                for (i in point.x until point.y + 1) {
                    if (!selected[i]) {
                        allSelected = false
                        break
                    }
                }
                if (allSelected) {
                    swipedShapeTemp.add(point)
                    swipedRects[point] = rectF
                    // A fully selected range is drawn as its whole rectangle, and its image item
                    // and covered indexes are recorded.
                    swipedPath.addRect(rectF, Path.Direction.CCW)
                    addSwipedItem(point, rectF)
                    // 记录当前合并行负责的字符范围
                    for (i in point.x..point.y) {
                        swipedIndexes.add(i)
                    }
                }
            }

        }
        // 将单个字符形状追加到滑动路径中，跳过已经随合并行指定的行
        charLines?.forEachIndexed { index: Int, textPointData: TextPointData? ->
            if (selectedList?.get(index) == true
                && textPointData != null
                && !isInRanges(index, swipedShapeTemp)
            ) {
                // Selected characters outside every merged range add their own outline, and they
                // are also listed in swipedChars.
                swipedPath.addPath(textPointData.outline)
                swipedChars.add(textPointData)
            }
        }
    }

    /**
     * 应用滑动命中测试并更新内部缓存
     */
    private fun updateTopMask(
        minChar: Int, maxChar: Int,
        swipedShapeTemp: ArrayList<Point>,
        textSwipeData: TextSwipeData,
        needResetSwipedShape: Boolean,
    ) {
        // The two bounds are line positions in ocrLineTextDataList, not character indexes. Every
        // character on those lines is then tested against the swiped text range.
        for (lineIndex in minChar..maxChar) {
            val lineData = ocrLineTextDataList[lineIndex]
            // A character is flagged when its textIndex lies between startText and endText
            // inclusive, in either order. A swipe from 9 back to 4 flags 4 through 9.
            lineData.textPointDataList.forEach { textPointData: TextPointData ->
                if (textPointData.textIndex >=
                    min(
                        textSwipeData.startText,
                        textSwipeData.endText
                    )
                    &&
                    textPointData.textIndex <= max(
                        textSwipeData.startText,
                        textSwipeData.endText
                    )
                ) {
                    // 跳过那些代表的整行将由合并矩形绘制的字符
                    if (selectedFlags != null &&
                        !isInRanges(
                            textPointData.textIndex,
                            swipedShapeTemp
                        )
                    ) {
                        // updateSwipe passes a fresh empty range list, so on that path no
                        // character is skipped by the range check.
                        selectedFlags!!.set(textPointData.textIndex, true)
                    }
                }
            }
        }
        // When needResetSwipedShape is false, the first and last index of every line rectangle are
        // unflagged. Those endpoints then cannot come from the active swipe, only from the saved
        // baseline.
        if (!needResetSwipedShape) {
            // 清除每个行矩形起止索引处的标志
            for (point in lineRects.keys) {
                if (selectedFlags != null) {
                    selectedFlags!!.set(point.x, false)
                }
                if (selectedFlags != null) {
                    selectedFlags!!.set(point.y, false)
                }
            }
        }
    }

    /**
     * 重新计算未被选中行区域的路径。
     */
    private fun updateUnselectedPath() {
        // Every line rectangle that is not among the current swiped rectangles, compared by value,
        // is added to the unselected path. The path is rebuilt from empty on each call.
        unselectedRectPath.reset()
        getLineRects().forEach { entry ->
            if (!containsSwipedRect(entry.value)) {
                unselectedRectPath.addRect(entry.value, Path.Direction.CCW)
            }
        }
    }

    /**
     * Moves p away from both neighbors by offsetPixels along each edge direction. For lt (10,10)
     * with lb (10,40) and rt (110,10) and an offset of 6, the shifts are (0,-6) and (-6,0), giving
     * (4,4).
     */
    private fun computeOffsetPoint(
        p: PointF,
        neighbor1: PointF,
        neighbor2: PointF,
        offsetPixels: Int
    ): PointF {
        // 根据相邻顶点计算沿两条边方向、长度为偏移量的向量
        val length1 = GeometryUtils.distance(p, neighbor1)
        val length2 = GeometryUtils.distance(p, neighbor2)

        // The offset is scaled by each unit direction vector, so the push is the same number of
        // pixels whatever the edge length.
        val oldLength = offsetPixels.toFloat()

        val pair1 = Pair(
            oldLength * (p.x - neighbor1.x) / length1,
            oldLength * (p.y - neighbor1.y) / length1
        )
        val pair2 = Pair(
            oldLength * (p.x - neighbor2.x) / length2,
            oldLength * (p.y - neighbor2.y) / length2
        )
        val x = pair1.first + pair2.first + p.x
        // 按固定偏移量远离相邻顶点移动角点
        val y = pair1.second + pair2.second + p.y
        return PointF(x, y)
    }

    /**
     * 为 [leftTop]、[rightTop]、[rightBottom]、[leftBottom] 生成向外偏移的角点。
     * 调用者使用这些角点将直线替换为二次贝塞尔曲线，从而得到平滑的圆角。
     */
    private fun computeCornerPoints(
        leftTop: PointF,
        rightTop: PointF,
        rightBottom: PointF,
        leftBottom: PointF,
        offsetPixels: Int
    ): Array<PointF> {
        // 对应四个角依次调用 computeOffsetPoint
        val lt = computeOffsetPoint(leftTop, leftBottom, rightTop, offsetPixels)
        // Each corner is paired with its two adjacent corners, so every shift points out of the
        // quad along both edges that meet there.
        val rt = computeOffsetPoint(rightTop, rightBottom, leftTop, offsetPixels)
        val rb = computeOffsetPoint(rightBottom, rightTop, leftBottom, offsetPixels)
        val lb = computeOffsetPoint(leftBottom, leftTop, rightBottom, offsetPixels)

        return arrayOf(lt, rt, rb, lb)
    }

    /**
     * 如果给定的行矩形包含在滑动区域中，返回 true。
     */
    private fun containsSwipedRect(rect: RectF): Boolean {
        // Rectangles are compared by value with RectF equality, so a copy with the same bounds
        // counts as swiped.
        getSwipedRects().entries.forEach { entry ->
            if (entry.value == rect) {
                return true
            }
        }
        return false
    }

    /**
     * 如果其他线段的某个端点与该点横坐标相同，返回true。
     */
    private fun hasSharkEdge(i: Int, start: PointF): Boolean {
        // x values are compared for exact equality, and the segment at index i is never compared
        // with itself.
        var hasSharkEdge = false
        linePairs.forEachIndexed { index, (first, second) ->
            if (i != index) {
                if (first.x == start.x || second.x == start.x) {
                    hasSharkEdge = true
                }
            }
        }
        return hasSharkEdge
    }

    /**
     * 如果给定的文本索引落在points集合中任意一点定义的段内，返回true。
     */
    private fun isInRanges(
        index: Int,
        swipedShapeTemp: ArrayList<Point>,
    ): Boolean {
        // Each range is normalized with min and max, so Point(7,3) covers 3 through 7 and index 5
        // gives true.
        swipedShapeTemp.forEach { point ->
            // 检查索引是否在当前点的范围内
            val low = min(point.x, point.y)
            val high = max(point.x, point.y)

            if (index in low..high) {
                // 当找到包含的范围时立即短路
                return true
            }
        }
        return false
    }

    /**
     * 从缓存的基线和当前滑动标志计算出新的选择数组。
     */
    private fun computeSelectionState(
        swipeStart: Boolean,
        swipeEnd: Boolean,
    ): BooleanArray? {
        // The result starts as a copy of the saved baseline. Each character then combines its
        // active flag A with the baseline bit W: with neither set it is false; on a start swipe A
        // adds it; on an end swipe a baseline character without A is removed; otherwise A toggles
        // it. With W = [T,T,F], A = [F,T,T] and no start or end, the result is [T,F,T].
        val selectedList = selectionState
        selectedList?.let { selectArray ->
            // 首先复制上一帧固定的选择
            savedSelection?.let { previousArray ->
                for (i in previousArray.indices) {
                    selectArray[i] = previousArray[i]
                }
            }
            // The loop runs over the charLines indices and reads selectedFlags and savedSelection
            // at each one.
            charLines?.forEachIndexed { index: Int, textPointData: TextPointData? ->

                selectedFlags?.let { activeArray ->
                    savedSelection?.let { baseline ->
                        val activeSelected = activeArray[index]
                        val wasSelected = baseline[index]

                        // A character with A=0 and W=1 matches no branch unless swipeEnd is set,
                        // so it keeps the true copied from the baseline.
                        if (!activeSelected && !wasSelected) {
                            selectArray[index] = false
                        } else if (swipeStart && activeSelected) {
                            // 将活动滑动附加到开始侧
                            selectArray[index] = true
                        } else if (swipeEnd && !activeSelected && wasSelected) {
                            // 从结束侧减去已保存的区域
                            selectArray[index] = false
                        } else if (!swipeStart && activeSelected && wasSelected) {
                            // 非开始侧滑动时取消已保存且活动选中的字符
                            selectArray[index] = false
                        } else if (!swipeStart && activeSelected && !wasSelected) {
                            // 允许重新添加之前取消选择的字符
                            selectArray[index] = true
                        }
                    }

                }
            }
        }
        return selectionState
    }

    /**
     * 延迟创建的文本框路径，仅在调试模式下填充。
     */
    private fun getLazyTextBoxPath(): Path {
        // The lazy delegate creates the Path on first access. It is filled only by a rebuildLayout
        // with debug set.
        return mTextBoxPath
    }

    /**
     * 如果此数据集管理段落行为，返回true。
     */
    fun isSupportParagraph(): Boolean = supportParagraph

    /**
     * 返回当前滑动/选择路径。
     */
    fun getSwipedPath(): Path = swipedPath

    /**
     * 返回被当前滑动手势触及的图片项映射。
     */
    fun getSwipedItems(): Map<Point, ImageItem> = swipedItems

    /**
     * 返回每个被滑动影响的行矩形映射。
     */
    fun getSwipedRects(): Map<Point, RectF> = swipedRects

    /**
     * 返回已保存的选中标志。
     */
    fun getSavedSelection(): BooleanArray? = savedSelection

    /**
     * 返回被完整选中的行矩形所覆盖的字符索引。
     */
    fun getSwipedIndexes(): List<Int> = swipedIndexes

    /**
     * 返回字符轮廓的完整几何表示（主要用于调试）。
     */
    fun getTextBoxPath(): Path {
        // When debug is off, this returns an empty path.
        return getLazyTextBoxPath()
    }

    /**
     * 按文本索引返回字符数据。
     */
    fun getCharData(point: Int): TextPointData? {
        // Looks up a character by its textIndex in the map filled by rebuildLayout. An index with
        // no OCR character returns null.
        return charDataMap[point]
    }

    /**
     * 返回可见字符（不含段尾换行符）。
     *
     * @param needNextLine 为true时包含段尾位。
     */
    fun getCharCount(needNextLine: Boolean = true): Int {
        // The default counts every character in the map. Passing false walks the whole map on each
        // call and leaves out characters whose isParagraphLast is true.
        if (needNextLine) {
            return charDataMap.size
        } else {
            var count = 0
            charDataMap.entries.forEach { (_, value) ->
                if (!value.isParagraphLast) {
                    count++
                }
            }
            return count
        }
    }

    /**
     * 返回换行索引集合。
     */
    fun getWrapIndexes(): Set<Int> = wrapIndexSet

    /**
     * 如果该索引响应链接交互，返回true。
     */
    fun isLinkIndex(charIndex: Int): Boolean {
        // This is a linear search of the index list built at construction, and it excludes every
        // link dropped as invalid.
        return linkCharIndexes.contains(charIndex)

    }

    /**
     * Image items whose imageType..imageState range contains foldIndex are left out of this layout
     * only, and imageItems itself is not changed. With ranges 0..4 and 10..12 and foldIndex 11,
     * only 0..4 stays in the mask and in lineRects.
     */
    fun relayoutExcluding(foldIndex: Int) {
        // 仅保留未折叠的图片项目进行重新布局
        val tempImageItems = ConcurrentHashMap<String, ImageItem>()
        imageItems.entries.forEach {
            val imageItem = it.value
            if (!(foldIndex in imageItem.imageType..imageItem.imageState)) {
                tempImageItems[it.key] = imageItem
            }
        }
        // false keeps the existing savedSelection array, so the current selection survives the
        // relayout.
        rebuildLayout(tempImageItems, false)
    }

    /**
     * 使用全部图片项重新布局，
     * 同时保持已保存的选择状态。
     */
    fun relayoutAll() {
        // Every image item goes back into the layout, and the saved baseline is kept.
        rebuildLayout(imageItems, false)
    }


    /**
     * 清除所有缓存的滑动结果及其临时缓冲区。
     */
    fun resetSwipeData() {
        // Clears the visible swipe and both flag arrays. swipedIndexes and selectionState are left
        // as they are until the next updateSwipedArea.
        SuperTextLog.info(
            "SuperTextData",
            "resetSwipeData"
        )
        swipedPath.reset()
        swipedRects.clear()
        swipedItems.clear()
        swipedChars.clear()
        // This runs after swipedRects is cleared, so every line rectangle goes back into the
        // unselected path.
        updateUnselectedPath()
        clearFlags(selectedFlags)
        clearFlags(savedSelection)
    }


    /**
     * 重置滑动数据后，选中起始或结束索引等于 [index] 的行矩形。
     *
     * @param index 要高亮显示的字符索引。
     */
    fun selectByIndex(index: Int) {
        // After the reset, every rectangle whose start or end index equals the given index goes
        // into swipedRects and swipedItems. swipedPath and the unselected path are not rebuilt
        // here.
        resetSwipeData()
        lineRects.entries.forEach { entry: Map.Entry<Point, RectF> ->
            val point: Point = entry.key
            val rectF: RectF = entry.value
            if (point.x == index || point.y == index) {
                swipedRects[point] = rectF
                addSwipedItem(point, rectF)
            }
        }
    }

    /**
     * 将当前选区状态保存为基线。
     */
    fun applySelection(swipeStart: Boolean, swipeEnd: Boolean) {
        // The merged state is copied into the existing savedSelection array element by element, so
        // later calls still hold the same array.
        selectionState = computeSelectionState(swipeStart, swipeEnd)
        savedSelection?.let {
            selectionState?.let { selected ->
                for (i in selected.indices) {
                    it[i] = selected[i]
                }
            }
        }
        // The active flags are cleared, so the next swipe starts with no characters flagged and
        // builds on the new baseline.
        clearFlags(selectedFlags)
    }

    /**
     * 将滑动内容解析为行标志和预计算路径。
     *
     * @param needResetSwipedShape 为 false 时清除行矩形起止索引处的标志。
     */
    fun updateSwipe(
        data: TextSwipeData,
        swipeStart: Boolean,
        swipeEnd: Boolean,
        needResetSwipedShape: Boolean,
    ) {
        // The flags are cleared before the input check, so a swipe with a negative line or text
        // index returns with the flags cleared but the paths unchanged.
        clearFlags(selectedFlags)
        // 合并在完全在当前滑动范围内表示的行，然后通过 updateSwipedArea 绘制这些行
        val swipedShapeTemp = ArrayList<Point>()
        if (data.startLine < 0 ||
            data.endLine < 0 ||
            data.startText < 0 ||
            data.endText < 0
        ) {
            return
        }

        // The line bounds are put in order, so a swipe that moves upward covers the same lines as
        // one that moves downward.
        val minimalLine = min(data.startLine, data.endLine)
        val maxLine = max(data.startLine, data.endLine)
        // 标记滑动范围内的字符
        updateTopMask(
            minimalLine, maxLine,
            swipedShapeTemp,
            data,
            needResetSwipedShape
        )
        // The characters are flagged first, then the paths are built, then the unselected path is
        // updated; the last step needs the swipedRects produced by updateSwipedArea.
        updateSwipedArea(swipeStart, swipeEnd)
        updateUnselectedPath()
    }

    /**
     * Only the constructor inputs are compared. Derived paths, flags and selection state do not
     * affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuperTextData) return false

        if (allTextString != other.allTextString) return false
        if (allFormatTextString != other.allFormatTextString) return false
        if (wrapIndexSet != other.wrapIndexSet) return false
        if (ocrLineTextDataList != other.ocrLineTextDataList) return false
        if (imageItems != other.imageItems) return false
        if (linkTextList != other.linkTextList) return false
        if (maxLineLength != other.maxLineLength) return false
        if (enableMultiSelect != other.enableMultiSelect) return false
        // Float compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the Float hash used in hashCode.
        if (linkGap.compareTo(other.linkGap) != 0) return false
        if (supportParagraph != other.supportParagraph) return false
        if (debug != other.debug) return false

        return true
    }

    /**
     * Hashes the same eleven inputs that equals compares, with the usual multiplier of 31, so
     * equal objects give equal hashes.
     */
    override fun hashCode(): Int {
        var result = allTextString.hashCode()
        result = 31 * result + allFormatTextString.hashCode()
        result = 31 * result + wrapIndexSet.hashCode()
        result = 31 * result + ocrLineTextDataList.hashCode()
        result = 31 * result + imageItems.hashCode()
        result = 31 * result + linkTextList.hashCode()
        result = 31 * result + maxLineLength.hashCode()
        result = 31 * result + enableMultiSelect.hashCode()
        result = 31 * result + linkGap.hashCode()
        result = 31 * result + supportParagraph.hashCode()
        result = 31 * result + debug.hashCode()
        return result
    }

    /**
     * 返回格式化后的完整文本。
     */
    fun getAllFormatText(): String {
        return allFormatTextString
    }

    fun getAllText(): String {
        return allTextString
    }

    /**
     * 返回未选中行矩形的路径（用于遮罩）。
     */
    fun getUnselectedRectPath(): Path = unselectedRectPath

    /**
     * 返回最长行的边界数据；启用多选时同时返回其相邻行，用于引导线。
     */
    fun getGuideLineData(): Pair<TextPointData?, TextPointData?> {
        // The longest line is the one with the longest top edge. On a tie the first one is kept,
        // and a single line is returned with null.
        if (ocrLineTextDataList.isNotEmpty()) {
            if (ocrLineTextDataList.size == 1) {
                return Pair(ocrLineTextDataList[0].boundPointData, null)
            } else {
                var maxLine: Int = 0
                var maxLineLength = 0f
                for (index in ocrLineTextDataList.indices) {
                    val lineData = ocrLineTextDataList[index]
                    val length = GeometryUtils.distance(
                        lineData.boundPointData.topLeft,
                        lineData.boundPointData.topRight
                    )
                    if (length > maxLineLength) {
                        maxLineLength = length
                        maxLine = index
                    }
                }
                // Without multi-select only the longest line's bounds are returned. When
                // multi-select is on and the longest line is not the last, the line right after it
                // is returned too.
                if (!enableMultiSelect) {
                    return Pair(ocrLineTextDataList[maxLine].boundPointData, null)
                } else {
                    val nextLine = if (maxLine < ocrLineTextDataList.size - 1) maxLine + 1 else maxLine--
                    return Pair(
                        ocrLineTextDataList[maxLine].boundPointData,
                        ocrLineTextDataList[nextLine].boundPointData
                    )
                }
            }

        } else {
            // An empty line list is logged and gives a pair of nulls.
            SuperTextLog.error(
                "SuperTextData",
                "getGuideLineData size = ${ocrLineTextDataList.size}"
            )
            return Pair(null, null)
        }

    }

    fun getLineRects(): Map<Point, RectF> = lineRects

    /**
     * Returns the first line in list order whose inclusive startTextIndex..endTextIndex range
     * holds the index, or null when none does.
     */
    fun getLineDataAt(index: Int): TextLineData? {
        ocrLineTextDataList.forEach {
            if (index >= it.startTextIndex &&
                index <= it.endTextIndex
            ) {
                return it
            }
        }
        return null
    }

    /**
     * Scans every link range, including links that rebuildLayout marked invalid, and returns the
     * first range that holds the index.
     */
    fun getLinkAt(index: Int): LinkTextData? {
        linkTextList.forEach {
            if (index >= it.startIndex &&
                index <= it.endIndex
            ) {
                return it
            }
        }
        return null
    }

    /**
     * The value comes from the last rebuildLayout. It stays between 1 and 6 once any same-line
     * link has been counted.
     */
    fun getStrokeWidth(): Float = strokeWidth

    fun getLinkTexts(): List<LinkTextData> = linkTextList

    /**
     * Returns the boundPointData of the line with the longest top edge. Lengths are compared with
     * a strict greater-than starting from zero, so if every length is zero the first line's bounds
     * are returned.
     */
    fun getLargestChar(): TextPointData? {
        if (ocrLineTextDataList.isNotEmpty()) {
            var maxLine: TextPointData? = ocrLineTextDataList[0].boundPointData
            var maxLineLength = 0f
            ocrLineTextDataList.forEach { lineData ->
                val length = GeometryUtils.distance(
                    lineData.boundPointData.topLeft,
                    lineData.boundPointData.topRight
                )
                if (length > maxLineLength) {
                    maxLineLength = length
                    maxLine = lineData.boundPointData
                }
            }
            return maxLine
        } else {
            SuperTextLog.error(
                "SuperTextData",
                "ocrLineTextDataList size = ${ocrLineTextDataList.size}"
            )
            return null
        }
    }

    /**
     * Only the constructor inputs are printed, so the full text and the whole line list appear in
     * the output.
     */
    override fun toString(): String {
        return "SuperTextData(" +
                "allTextString=$allTextString, " +
                "allFormatTextString=$allFormatTextString, " +
                "wrapIndexSet=$wrapIndexSet, " +
                "ocrLineTextDataList=$ocrLineTextDataList, " +
                "imageItems=$imageItems, " +
                "linkTextList=$linkTextList, " +
                "maxLineLength=$maxLineLength, " +
                "enableMultiSelect=$enableMultiSelect, " +
                "linkGap=$linkGap, " +
                "supportParagraph=$supportParagraph, " +
                "debug=$debug" +
                ")"
    }

    companion object

    /**
     * 返回 OCR 文本行列表。
     */
    fun getOcrLineDataList(): ArrayList<TextLineData> = ocrLineTextDataList

    /**
     * 返回 OCR 文本行列表。
     */
    fun getOcrLines(): ArrayList<TextLineData> = ocrLineTextDataList

    /**
     * 返回当前被滑动选中的字符。
     */
    fun getSwipedChars(): java.util.ArrayList<TextPointData> = swipedChars

    /**
     * 公开描述主要字符遮罩的路径。
     */
    fun getMaskPath(): Path = mPathMask

    /**
     * 返回行尾文本行的圆角轮廓路径。
     */
    fun getSelectionPath(): Path = mPathMasked

    /**
     * 返回连接链接范围的直线段路径。
     */
    fun getLinePath(): Path = linePath
}
