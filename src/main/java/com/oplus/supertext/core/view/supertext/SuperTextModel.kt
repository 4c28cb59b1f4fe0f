/*
 * Turns an OCR result into a selectable text model for a SuperTextView2 and answers the view's
 * touch, selection and text queries against it. setOcrData queues initModel on a work thread.
 * initModel can interleave registered image blocks into the items as START/END marker items, then
 * builds SuperTextData from lines and per-character boxes, runs link detection, and starts word
 * segmentation on an IO coroutine whose result reaches cwsResultWraps on the main thread.
 * currentTaskId is shared across threads: setOcrData and resetState increment it, and each stage
 * compares it with its own id so stale work stops. Touches are mapped to content coordinates
 * through inverseViewMatrix before hit tests, and content points are mapped back through
 * viewMatrix for handles and the magnifier. The pick indices and the saved selection flags in
 * SuperTextData decide what getSourceText, getLines and mergeSelectItems return.
 */
package com.oplus.supertext.core.view.supertext

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.oplus.rensalia.ocr.result.OCRItem
import com.oplus.rensalia.ocr.result.OCRResult
import com.oplus.supertext.core.data.CwsResultWrap
import com.oplus.supertext.core.data.ImageItem
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.OcrItemData
import com.oplus.supertext.core.data.ParsedResult2
import com.oplus.supertext.core.data.ResultBase
import com.oplus.supertext.core.data.SuperTextData
import com.oplus.supertext.core.data.TextLayoutResult
import com.oplus.supertext.core.data.TextLineData
import com.oplus.supertext.core.data.TextPointData
import com.oplus.supertext.core.data.TextResult
import com.oplus.supertext.core.data.TextSwipeData
import com.oplus.supertext.core.utils.GeometryUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import app.nlp.NlpCwsClient
import app.text.selection.WordSegmenter
import app.text.selection.WordSelector
import ocr.sort.OcrResultSorter
import app.supertext.track.SuperTextTracker
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements SuperTextController over one SuperTextView2. The view supplies its size, config,
 * listeners, link manager and link gap. The model owns the OCR-derived data, the image bookkeeping
 * and the selection indices.
 */
class SuperTextModel(private val view: SuperTextView2, context: Context) : SuperTextController {

    private val tag = "SuperTextModel"
    /**
     * Refresh, ready-notification and cws-clear runnables are all posted here, so resetState can
     * drop every pending one with a single removeCallbacksAndMessages(null).
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built from the application context on the first getNlpCwsClient call, which happens when
     * createSuperTextData launches segmentation.
     */
    private val lazyNlpCwsClient: Lazy<NlpCwsClient> =
        lazy { NlpCwsClient(context.applicationContext) }
    /**
     * Maps content (OCR) coordinates to view coordinates and is used by setDownPoint. applyMatrix
     * keeps it and its inverse in step.
     */
    private val viewMatrix = Matrix()
    /**
     * Maps view touches back into content coordinates for setTouchPoint. applyMatrix rewrites it
     * on every matrix change.
     */
    private val inverseViewMatrix = Matrix()
    /**
     * Scratch buffers shared by setTouchPoint and setDownPoint, so those two calls must not run at
     * the same time on different threads.
     */
    private val touchPointTransformed = FloatArray(2)
    private val touchPointOriginal = FloatArray(2)
    private val wordManager = WordSegmenter()

    /**
     * Volatile because setOcrData and resetState change it on the caller's thread while initModel
     * and createSuperTextData read it on the work thread. A mismatch with a captured id marks that
     * task as stale.
     */
    @Volatile
    private var currentTaskId = 0L
    /**
     * The init runnable that is queued but may not have started yet. setOcrData and resetState
     * remove it from the work queue, and runDeferredInit clears it once it has run.
     */
    private var pendingRunnable: Runnable? = null

    private var isCheckable: Boolean = false
    private var isSmartSelection: Boolean = true

    /**
     * Its left/top offset is added to every character box in createCharWrap, so a setClipRect call
     * only affects data that is built afterwards. resetState sets it back to the full view size.
     */
    private val viewRect = RectF(0F, 0F, view.viewWidth.toFloat(), view.viewHeight.toFloat())
    private var superTextData: SuperTextData? = null
    private val cwsResultWraps = mutableListOf<CwsResultWrap>() //分词结果
    private val charBoxes = mutableListOf<DoubleArray>() //所有的字符位置数组
    /**
     * resetState cancels this job, and a scope on a cancelled job cancels each coroutine it
     * launches. refreshIoScope therefore swaps in a fresh job and scope before the next launch.
     */
    private var ioJob: CompletableJob = Job()
    private var ioScope = CoroutineScope(ioJob + Dispatchers.IO)

    /**
     * True while a pick range is active. updateSelectTextIndex and setHighlightEnabled set it, and
     * isTextSelected reports it.
     */
    private var isPicking: Boolean = false
    /**
     * The two ends of the selection as global character indices, or -1 when unset. They are not
     * ordered: getSelectedTextInRange and getRange take the min and max.
     */
    private var firstPickIndex: Int = -1
    private var secondPickIndex: Int = -1
    /**
     * The lines whose inclusive [startTextIndex, endTextIndex] range holds each pick end.
     * updateSelectTextIndex sets them, and resetState clears them.
     */
    private var startLine: TextLineData? = null
    private var endLine: TextLineData? = null
    private var isMenuForceShow: Boolean = true
    /**
     * When true, isLineSelected and getLineBounds ignore links and report no link.
     */
    private var isNormalMode: Boolean = false
    private var isCopyEnabled: Boolean = false
    /**
     * When true, notifyModelReady leaves the selection handles visible.
     */
    private var isHandleMoving: Boolean = false

    //取词
    private val wordSelectHelper = WordSelector()

    /**
     * Helpers that take the model explicitly. They serve as the bodies of the runnables that
     * setOcrData, applyMatrix and initModel post.
     */
    companion object {

        // Runs on the work thread. initModel performs its own staleness checks, and
        // pendingRunnable is cleared afterwards so a later setOcrData has nothing to remove.
        private fun runDeferredInit(model: SuperTextModel, matrix: Matrix?, result: OCRResult, taskId: Long) {
            model.initModel(matrix, result, taskId)
            model.pendingRunnable = null
        }

        // Posted on the main thread after each matrix change. The view redraws and then drops its
        // current selection, because positions drawn under the old matrix no longer match.
        private fun refreshViewAfterMatrix(model: SuperTextModel) {
            model.view.refreshView()
            model.view.clearSelection()
        }

        // Runs on the main thread after initModel. The id is checked again because resetState or a
        // newer setOcrData can run between the post and this callback.
        private fun notifyModelReady(taskId: Long, model: SuperTextModel) {
            if (taskId != model.currentTaskId) {
                SuperTextLog.info(
                    model.tag,
                    "initModel cancelled before post callback, taskId=$taskId, currentTaskId=${model.currentTaskId}"
                )
                return
            }
            // Each listener gets, in order, the formatted content text, the SuperTextData if
            // present, and a link callback with selectedItems. createSuperTextData has just
            // cleared selectedItems.
            model.view.superTextEventListeners.forEach {
                it.onTextStart(model.getContentText())
                model.superTextData?.let { data ->
                    it.onSuperTextData(data)
                }
                it.onLinkClicked(model.getContentText(), model.selectedItems)
            }
            if (model.view.hasSelection() && !model.isHandleMoving) {
                model.view.hideHandlesTemporarily()
            }
            // The render is refreshed only when setTextBlocks registered image blocks, because
            // only then were markers merged into the text.
            if (model.imageItemMap.isNotEmpty()) {
                model.view.updateRender()
            }
        }
    }

    /**
     * Called on the main thread by the segmentation coroutine, and results from an older task are
     * ignored. It appends rather than replaces, because createSuperTextData posted a clear of this
     * list to the main handler before it launched the segmentation.
     */
    private fun setCwsResults(taskId: Long, wrappers: List<CwsResultWrap>) {
        if (taskId != currentTaskId) return
        cwsResultWraps.addAll(wrappers)
    }

    // OCR结果图片信息
    private val imageItemMap = ConcurrentHashMap<String, ImageItem>()
    // 存储尚未合并的图片
    private val mergedImageItems = ConcurrentHashMap<String, ImageItem>()
    /**
     * Passed to onLinkClicked in notifyModelReady. It is cleared by resetState and at the start of
     * each createSuperTextData.
     */
    private val selectedItems = ArrayList<LinkBuilder>()
    // 标记项对应的图片
    private val ocrItemImageMap = ConcurrentHashMap<OCRItem, ImageItem>()
    // 图片开始结束标记的位置 线程安全
    private val markerIndexes = CopyOnWriteArrayList<Int>()
    // 追加图片标记的起始 itemId
    private val textIndex = 100000

    override fun setLinkMenuEnabled(status: Boolean) {
        isCheckable = status
    }

    override fun getMatrix(): Matrix = viewMatrix

    /**
     * Returns the last global index: the character count (counted according to the swipe config)
     * minus one. For example, 10 characters give 9, so getText covers 0..9. Returns 0 when there
     * is no data.
     */
    override fun getSelectStart(): Int {
        val data = superTextData
        if (data != null) {
            return data.getCharCount(isSwipeConfigEnabled()) - 1
        }
        return 0
    }

    /**
     * The order matters. The IO job is cancelled so a running segmentation cannot deliver, then
     * main-thread posts are removed, then a queued init is dropped. Last, the id is bumped so an
     * init that is already running aborts at its next check. The job stays cancelled until
     * refreshIoScope replaces it.
     */
    override fun resetState() {
        SuperTextLog.info(tag, "clearData")
        ioJob.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        pendingRunnable?.let {
            ThreadUtils2.removeWorkCallbacks(it)
            pendingRunnable = null
        }

        currentTaskId++

        viewMatrix.reset()
        inverseViewMatrix.reset()
        superTextData = null
        firstPickIndex = -1
        secondPickIndex = -1
        startLine = null
        endLine = null
        // Any rect set by setClipRect is discarded here.
        viewRect.set(0F, 0F, view.viewWidth.toFloat(), view.viewHeight.toFloat())

        imageItemMap.clear()
        mergedImageItems.clear()
        ocrItemImageMap.clear()
        selectedItems.clear()

        cwsResultWraps.clear()
        markerIndexes.clear()
        charBoxes.clear()
    }

    /**
     * Android's Matrix.set(null) resets to identity. If the matrix cannot be inverted, invert
     * returns false and leaves the inverse as it was. initModel calls this on the work thread, so
     * the view work is posted to the main thread.
     */
    override fun applyMatrix(matrix: Matrix?) {
        viewMatrix.set(matrix)
        viewMatrix.invert(inverseViewMatrix)
        mainHandler.post { refreshViewAfterMatrix(this) }
    }

    override fun getText(): String {
        return getSelectedTextInRange(0, getSelectStart())
    }

    override fun isTextSelected(): Boolean = isPicking

    /**
     * Both pick ends must be set and SuperTextData must report a non-empty swiped path.
     */
    override fun isTextToolShowing(): Boolean =
        firstPickIndex != -1 && secondPickIndex != -1 && superTextData?.getSwipedPath()?.isEmpty == false

    override fun setSelectHandlerVisible(visible: Boolean) {
        isMenuForceShow = visible
    }

    override fun clearSelection() {
        superTextData?.resetSwipeData()
    }

    override fun getSuperTextData(): SuperTextData? = superTextData

    /**
     * Expects a point already in content coordinates. First pass: lines whose bound box contains
     * the point, then their character boxes. When isTouchSelect is set and an anchor exists, the
     * hit character must also pass the interpolated test, using startTouchSlop when it lies after
     * the anchor and endTouchSlop when it lies before. Otherwise the method returns -1. The second
     * pass tries the rects from getLineRects.
     */
    override fun touchText(touchPoint: PointF, isTouchSelect: Boolean): Int {
        superTextData?.let {
            for (lineData in it.getOcrLines()) {
                if (lineData.boundPointData.containsPoint(touchPoint)) {
                    var indexInLine = 0
                    for (charBoxData in lineData.textPointDataList) {
                        val currentIndex = indexInLine++
                        if (currentIndex < 0) {
                            throw ArithmeticException("Index overflow has happened.")
                        }
                        if (charBoxData.containsPoint(touchPoint)) {
                            // Example: with the anchor at 5, a hit on character 8 uses
                            // startTouchSlop and a hit on 2 uses endTouchSlop. A hit on 5 itself
                            // skips both tests.
                            if (isTouchSelect && firstPickIndex != -1 && firstPickIndex < charBoxData.textIndex) {
                                if (!charBoxData.containsPointInterpolated(
                                        touchPoint,
                                        startTouchSlop,
                                        true
                                    )
                                ) return -1
                            } else if (isTouchSelect && firstPickIndex != -1 && firstPickIndex > charBoxData.textIndex) {
                                if (!charBoxData.containsPointInterpolated(
                                        touchPoint,
                                        endTouchSlop,
                                        false
                                    )
                                ) return -1
                            }
                            lastTouchedIndex = charBoxData.textIndex
                            return lastTouchedIndex
                        }
                    }
                }
            }

            // Each rect is keyed by a pair of indices. Returns key.x when the point is nearer the
            // rect's top-left corner than its bottom-right corner, otherwise key.y. For example,
            // in rect (0,0)-(100,100) the touch (30,30) returns x and (80,70) returns y.
            for ((index, imageRect) in it.getLineRects()) {
                if (imageRect.contains(touchPoint.x, touchPoint.y)) {
                    lastTouchedIndex =
                        if (GeometryUtils.distance(
                                touchPoint,
                                PointF(imageRect.left, imageRect.top)
                            ) < GeometryUtils.distance(
                                touchPoint,
                                PointF(imageRect.right, imageRect.bottom)
                            )
                        ) {
                            index.x
                        } else {
                            index.y
                        }
                    return lastTouchedIndex
                }
            }
        }
        return -1
    }

    /**
     * Tests only the line bound boxes, not the character boxes. The point must already be in
     * content coordinates.
     */
    public fun isPointInLine(downPoint: PointF): Boolean {
        superTextData?.let {
            for (it_ in it.getOcrLines()) {
                if (it_.boundPointData.containsPoint(downPoint)) {
                    return true
                }//当前点在一行
            }
        }
        return false
    }

    /**
     * Checks the rects from getSwipedRects. A null SuperTextData counts as no hit.
     */
    public fun isPointOnImageBox(point: PointF): Boolean {
        if (superTextData?.getSwipedRects()?.any { it.value.contains(point.x, point.y) }
            ?: false) {
            return true
        }
        return false
    }

    /**
     * Always false in normal mode. Otherwise true when SuperTextData reports that the index
     * belongs to a link.
     */
    override fun isLineSelected(index: Int): Boolean {
        if (isNormalMode) {
            return false
        }
        return superTextData?.isLinkIndex(index) ?: false
    }

    /**
     * Reports isSelectAll, the same flag that setReadOnly writes and isAutoSelectAllowed reads.
     */
    override fun isHandlerShowing(): Boolean {
        return isSelectAll
    }

    override fun setTextSelectable(allow: Boolean) {
        isSmartSelection = allow
    }

    /**
     * Only stores the two ends. Swipe data, listeners and views are left untouched;
     * updateSelectTextIndex performs the full update.
     */
    override fun setSelectRange(startIndex: Int, endIndex: Int) {
        this.firstPickIndex = startIndex
        this.secondPickIndex = endIndex
    }

    /**
     * A queued init that has not started is removed. The bumped id makes an init that is already
     * running abort at its next check. Image blocks are read from imageItemMap when the runnable
     * runs, not when this is called.
     */
    override fun setOcrData(ocrResult: OCRResult, matrix: Matrix?) {
        pendingRunnable?.let { ThreadUtils2.removeWorkCallbacks(it) }
        currentTaskId++
        val taskId = currentTaskId
        val runnable = Runnable {
            runDeferredInit(this, matrix, ocrResult, taskId)
        }
        pendingRunnable = runnable
        ThreadUtils2.runOnWorkThread(runnable)
    }

    /**
     * Rewrites the given point in place, from view coordinates to content coordinates, using the
     * inverse matrix.
     */
    override fun setTouchPoint(touchPoint: PointF) {
        touchPointOriginal[0] = touchPoint.x
        touchPointOriginal[1] = touchPoint.y
        inverseViewMatrix.mapPoints(touchPointTransformed, touchPointOriginal)
        touchPoint.x = touchPointTransformed[0]
        touchPoint.y = touchPointTransformed[1]
    }

    /**
     * Delegates to SuperTextData.selectByIndex; does nothing when no data is loaded.
     */
    override fun setSelectIndex(index: Int) {
        superTextData?.selectByIndex(index)
    }

    /**
     * Replaces all earlier blocks. Keys are the list positions as strings ("0", "1", ...) and are
     * also written into imageTag, which createMarkerItem appends to marker texts.
     */
    override fun setTextBlocks(imageItems: MutableList<ImageItem>) {
        imageItemMap.clear()
        var index = 0
        imageItems.forEach {
            if (index < 0) {
                throw ArithmeticException("Index overflow has happened.")
            }
            val key = (index++).toString()
            it.imageTag = key
            imageItemMap[key] = it
        }
    }

    /**
     * Returns the full text from SuperTextData, independent of the pick indices.
     */
    override fun getSelectedText(): String? = superTextData?.getAllText()

    /**
     * True when the index equals either end of any key in getLineRects.
     */
    override fun isIndexSelected(index: Int): Boolean =
        superTextData?.getLineRects()?.any { it.key.x == index || it.key.y == index } ?: false

    /**
     * Only answers when the current selection gives at most one item from getLines. For example, a
     * text plus one image gives two items and returns null. Both sides pass through
     * GeometryUtils.removeLineBreaksAndSpaces before comparison, and the first matching link wins.
     */
    override fun findLink(text: String?): LinkTextData? {
        if (getLines().size > 1 || text == null) {
            return null
        }
        val data = superTextData ?: return null
        val normalizedTarget = GeometryUtils.removeLineBreaksAndSpaces(text)
        return data.getLinkTexts().firstOrNull {
            GeometryUtils.removeLineBreaksAndSpaces(it.text) == normalizedTarget
        }
    }

    override fun setClipRect(rect: RectF) {
        viewRect.set(rect)
    }

    /**
     * The scale argument is compared against horizontal extents, so it acts as an x coordinate in
     * content space. If it lies inside the line's extent, or inside a rect from getLineRects whose
     * key ends at startIndex, it is used as is. Otherwise x falls back to the character's
     * bottomRight x. y is always the character's vertical center. The point is then mapped to view
     * coordinates for the magnifier.
     */
    override fun applyScale(scale: Float, startIndex: Int) {
        val data = superTextData ?: return
        val line = data.getLineDataAt(startIndex) ?: return
        var left = line.boundPointData.left
        var right = line.boundPointData.right
        val layout = superTextData?.getCharData(startIndex)
        val layoutY = if (layout != null) (layout.topLeft.y + layout.bottomRight.y) / 2 else 0F
        val charLeft = layout?.bottomRight?.x ?: 0F
        superTextData?.getLineRects()?.forEach { lineRect ->
            if (startIndex == lineRect.key.x || startIndex == lineRect.key.y) {
                left = lineRect.value.left
                right = lineRect.value.right
            }
        }
        // Example: for a line spanning 100..300, an x of 350 falls outside, so the magnifier goes
        // to the right edge of the character at startIndex.
        if (left <= scale && scale <= right) {
            this.tempPoint.set(scale, layoutY)
        } else {
            this.tempPoint.set(charLeft, layoutY)
        }
        setDownPoint(this.tempPoint)
        view.moveMagnifier(tempPoint.x, tempPoint.y)
    }

    /**
     * Depends on segmentation having delivered into cwsResultWraps. Before that, or when no word
     * covers the index, or when the word is blank, it returns (-1, -1).
     */
    override fun getTextRangeAt(context: Context, globalIndex: Int): Pair<Int, Int> {
        if (cwsResultWraps.isNotEmpty()) {
            val cwsResultWrap = findCwsWrapAt(globalIndex, cwsResultWraps)
            SuperTextLog.info(
                tag,
                "cwsSelectWordStartAndEndPoint cwsResultWrap:${cwsResultWrap == null}"
            )
            if (cwsResultWrap == null || cwsResultWrap.word.isNullOrBlank()) {
                return Pair(-1, -1)
            }
            return cwsResultWrap.startIndex to cwsResultWrap.endIndex
        }
        return Pair(-1, -1)
    }

    /**
     * WordSelector returns [start, end]. When the range spans two or more, end is reduced by one.
     * For example, 3..5 becomes 3..4 and 3..7 becomes 3..6, while 3..4 is kept.
     */
    override fun getSelectedRange(context: Context, globalIndex: Int): Pair<Int, Int> {
        val allText = superTextData?.getAllText() ?: return Pair(-1, -1)
        val result = wordSelectHelper.selectWord(context, globalIndex, allText)
        var start = result[0]
        var end = result[1]

        // Drop the last index when the range spans two or more characters
        if (end - start >= 2) {
            end -= 1
        }
        return Pair(start, end)
    }

    /**
     * isTouchSelect has no effect here; the result is simply the character whose center is
     * nearest.
     */
    override fun getTouchedIndex(touchPoint: PointF, isTouchSelect: Boolean): Int {
        return findNearestCharIndex(touchPoint)
    }

    /**
     * Outside normal mode, an index inside a link returns that link's start and end and reports
     * tracker time B. When data exists and the index is not a link, it reports time A and returns
     * (-1, -1).
     */
    override fun getLineBounds(index: Int): Pair<Int, Int> {
        val result = Pair(-1, -1)
        if (!isNormalMode) {
            val data = superTextData
            if (data != null) {
                if (data.isLinkIndex(index)) {
                    val linkData = data.getLinkAt(index)
                    val linkResult = linkData?.let { Pair(it.startIndex, it.endIndex) } ?: result
                    SuperTextTracker.reportTimeB()
                    return linkResult
                }
                SuperTextTracker.reportTimeA()
            }
        }
        return result
    }

    /**
     * Maps into content coordinates in place, through the shared tempPoint. Returns true only when
     * the point is on a line or a swiped rect and the touched index is flagged in the saved
     * selection. A missed touch yields -1, which isLinkAt turns into false.
     */
    override fun isInsideView(x: Float, y: Float): Boolean {
        tempPoint.set(x, y)
        setTouchPoint(tempPoint)
        if (isPointInLine(tempPoint) || isPointOnImageBox(tempPoint)) {
            val isTouchedLink = isLinkAt(touchText(tempPoint, false))
            return isTouchedLink
        }
        return false
    }

    /**
     * Only acts with smart selection enabled, and uses the first and last flagged indices of the
     * saved selection.
     */
    override fun resetSelection() {
        if (isSmartSelection) {
            val startIndex = getMinSwipedIndex()
            val endIndex = getMaxSwipedIndex()
            if (startIndex != -1 && endIndex != -1) {
                val firstLayout = superTextData?.getCharData(startIndex)
                val lastLayout = superTextData?.getCharData(endIndex)
                // Marker characters from createMarkerItem are 5 units wide, and the viewRect
                // offset leaves that width unchanged. A selection made of one such 5-wide
                // character therefore dismisses the selection on a SuperTextView instead of
                // showing the tool.
                if (firstLayout != null && lastLayout != null && startIndex == endIndex && firstLayout.topRight.x - lastLayout.topLeft.x == 5.0f) {
                    if (view is SuperTextView) {
                        (view as SuperTextView).dismissAllSelect()
                        return
                    }
                } else {
                    // The tool is anchored at the first character's top-left in view coordinates
                    // plus the view's start offset. The handle height is the view-space distance
                    // from that top to the first character's bottom-left.
                    var startX = 0
                    var startY = 0
                    var handleHeight = 0
                    superTextData?.getCharData(startIndex)?.let { layout ->
                        tempPoint.set(layout.topLeft.x, layout.topLeft.y)
                        setDownPoint(tempPoint)
                        startX = (tempPoint.x + view.viewStartX).toInt()
                        startY = (tempPoint.y + view.viewStartY).toInt()
                        tempPoint.set(layout.bottomLeft.x, layout.bottomLeft.y)
                        setDownPoint(tempPoint)
                        handleHeight = ((tempPoint.y + view.viewStartY).toInt()) - startY
                    }
                    this.view.showTextTool(
                        startX,
                        startY,
                        0,
                        handleHeight,
                        getSourceText(),
                        isFullSelection(),
                        false,
                        true
                    )
                }
            }
        }
    }

    /**
     * Writes isPicking directly, without touching swipe data.
     */
    override fun setHighlightEnabled(enabled: Boolean) {
        isPicking = enabled
    }

    /**
     * The forward counterpart of setTouchPoint: it rewrites the point in place from content
     * coordinates to view coordinates.
     */
    override fun setDownPoint(downPoint: PointF) {
        touchPointOriginal[0] = downPoint.x
        touchPointOriginal[1] = downPoint.y
        viewMatrix.mapPoints(touchPointTransformed, touchPointOriginal)
        downPoint.x = touchPointTransformed[0]
        downPoint.y = touchPointTransformed[1]
    }

    /**
     * Always returns true. Each end is looked up in the inclusive line ranges, and if ranges
     * overlap the later line wins. After the swipe update, listeners get onTextEnd with the new
     * source text, and the view refreshes its content and handles.
     */
    override fun updateSelectTextIndex(
        newStart: Int,
        newEnd: Int,
        normalEnabled: Boolean,
        swipeEnabled: Boolean,
        fullEnabled: Boolean,
    ): Boolean {
        firstPickIndex = newStart
        secondPickIndex = newEnd
        var startLineNo = -1
        var endLineNo = -1
        // startLine and endLine keep their previous values when an end is not found in any line,
        // but the line numbers passed to TextSwipeData stay -1.
        superTextData?.getOcrLines()?.forEach {
            if (newStart >= it.startTextIndex && newStart <= it.endTextIndex) {
                startLine = it
                startLineNo = it.lineIndex
            }
            if (newEnd >= it.startTextIndex && newEnd <= it.endTextIndex) {
                endLine = it
                endLineNo = it.lineIndex
            }
        }
        // -1/-1 means no selection. Swipe data is cleared and the model goes read-only. Any other
        // range is a selection.
        if (firstPickIndex == -1 && secondPickIndex == -1) {
            superTextData?.resetSwipeData()
            setReadOnly(true)
            isPicking = false
        } else {
            isPicking = true
            // The swipe update happens only when both ends have character data. Otherwise
            // isPicking is still true but the swipe data is not updated.
            getLayoutInfo()?.let { start ->
                getLayout()?.let { end ->
                    superTextData?.updateSwipe(
                        TextSwipeData(
                            startLineNo, endLineNo,
                            firstPickIndex, secondPickIndex, start, end
                        ),
                        swipeEnabled, isAutoSelectAllowed(),
                        isSwipeConfigEnabled() || fullEnabled
                    )
                }
            }
        }
        view.superTextEventListeners.forEach {
            it.onTextEnd(getSourceText())
        }
        view.refreshView()
        view.refreshHandles(normalEnabled)
        return true
    }

    /**
     * In swipe mode the swiped paragraphs are built with addEmptyLines set. That mode collects
     * every paragraph into one newline-separated text, so the filter only drops the empty
     * separators added at markers. Without swipe mode, it returns the text between the two pick
     * ends.
     */
    override fun getSourceText(): String {
        if (isSwipeConfigEnabled()) {
            val sb = StringBuilder()
            getSwipedParagraphs(true).filter { it.text.isNotEmpty() }.forEach {
                sb.append(it.text)
            }
            return sb.toString().trim()
        }
        return getSelectedTextInRange(firstPickIndex, secondPickIndex)
    }

    override fun getContentText(): String? = superTextData?.getAllFormatText()

    /**
     * isSelectAll drives isHandlerShowing and, while the link menu is showing,
     * isAutoSelectAllowed.
     */
    override fun setReadOnly(enabled: Boolean) {
        isSelectAll = enabled
    }

    override fun setCopyEnabled(enabled: Boolean) {
        isCopyEnabled = enabled
    }

    override fun setEnabled(enabled: Boolean) {
        isNormalMode = enabled
    }

    override fun setMenuShown(isShowed: Boolean) {
        superTextData?.applySelection(isShowed, isAutoSelectAllowed())
    }

    /**
     * Collects text pieces and image results, then mergeSelectItems orders them by their type
     * value and joins neighbouring text. Swipe mode supplies paragraphs with empty separators.
     * Otherwise a single TextResult of type 0 is used, so that text sorts above any image with a
     * positive top.
     */
    override fun getLines(): MutableList<ResultBase> {
        SuperTextLog.info(tag, "called getAllSelectItem")
        val result = mutableListOf<ResultBase>()
        if (isSwipeConfigEnabled()) {
            val paragraphs = getSwipedParagraphs(false)
            if (paragraphs.isNotEmpty()) {
                result.addAll(paragraphs)
            }
        } else {
            val text = getSourceText()
            if (!TextUtils.isEmpty(text)) {
                result.add(TextResult(text, 0))
            }
        }
        val images = getImageResults()
        if (images.isNotEmpty()) {
            result.addAll(images)
        }
        return mergeSelectItems(result)
    }

    /**
     * For each swiped rect, adds every registered image whose rect, converted to RectF, equals it
     * by value. The result's type is the image's top, which places it among text by vertical
     * position in mergeSelectItems.
     */
    override fun getImageResults(): List<ParsedResult2> {
        val list = ArrayList<ParsedResult2>()
        superTextData?.getSwipedRects()?.forEach { entry ->
            for (imageEntry in imageItemMap.entries) {
                if (entry.value == RectF(imageEntry.value.imageRect)) {
                    list.add(ParsedResult2(imageEntry.value, imageEntry.value.imageRect.top))
                }
            }
        }
        return list
    }

    /**
     * Reads the saved selection flags. An index outside the array is logged and returns false, and
     * a missing array also returns false.
     */
    override fun isLinkAt(index: Int): Boolean {
        val swipedFlag = superTextData?.getSavedSelection()
        if (swipedFlag != null) {
            if (swipedFlag.size > index && index >= 0) {
                return swipedFlag[index]
            }
            SuperTextLog.error(tag, "textIsSwiped swipedMask size = ${swipedFlag.size} <= $index")
        }
        return false
    }

    override fun getLayoutInfo(): TextPointData? = superTextData?.getCharData(firstPickIndex)

    /**
     * Both accessors return the stored pick ends as is, -1 when unset.
     */
    override fun getLineCount(): Int = firstPickIndex

    override fun getLineIndex(): Int = secondPickIndex

    /**
     * True when the point lies on any swiped character box or swiped rect. The point must already
     * be in content coordinates.
     */
    override fun isPointInText(downPoint: PointF): Boolean {
        if (superTextData?.getSwipedChars()?.any { it.containsPoint(downPoint) } == true) {
            return true
        }
        if (superTextData?.getSwipedRects()?.any {
                it.value.contains(
                    downPoint.x,
                    downPoint.y
                )
            } == true) {
            return true
        }
        return false
    }

    override fun getLayout(): TextPointData? = superTextData?.getCharData(secondPickIndex)

    //----------分割线，私有方法--------->
    private val startTouchSlop = 0F
    /**
     * Both slops are 0 and are passed to containsPointInterpolated in touchText.
     */
    private val endTouchSlop = 0F
    /**
     * Shared scratch point mutated in place by applyScale, isInsideView and resetSelection.
     */
    private val tempPoint: PointF = PointF()
    private var lastTouchedIndex = -1

    //全选模式
    private var isSelectAll = true

    /**
     * Covers the inclusive range in either order. Marker characters are skipped. In paragraph
     * mode, a change of paragraphId adds a newline, and characters at wrap indexes are word ends
     * that get a separator. Example: "ab" in paragraph 1 and "cd" in paragraph 2, with a wrap only
     * at b, gives "ab \ncd". Outside paragraph mode, each character is appended and a newline
     * follows each wrap index.
     */
    private fun getSelectedTextInRange(first: Int, second: Int): String {
        val sb = StringBuilder()
        val startIdx = min(first, second)
        val endIdx = max(first, second)
        var lineIdx = -1
        for (i in startIdx..endIdx) {
            superTextData?.let { textData ->
                textData.getCharData(i)?.let { txZ ->
                    //段尾标记位置不添加文字
                    if (txZ.isParagraphLast) {
                        // Leaves the let block for this index only; the loop continues with the
                        // next index.
                        return@let
                    }
                    if (textData.isSupportParagraph()) {
                        val isInWord = textData.getWrapIndexes().contains(i)
                        val curLineIdx = txZ.paragraphId
                        if (lineIdx != -1 && curLineIdx != lineIdx) sb.append("\n")
                        if (isInWord) {
                            // A word-end character that is exactly "-" is dropped, so the two
                            // halves of a hyphenated word join.
                            if (txZ.text.matches("[\\p{IsLatin}\\s\\p{Punct}]+".toRegex())) {
                                if (txZ.text != "-") {
                                    sb.append(txZ.text)
                                }
                            } else {
                                sb.append(txZ.text)
                            }
                            if (i < endIdx) {
                                val nextText = textData.getCharData(i + 1)?.text
                                if (!nextText.isNullOrBlank()) {
                                    // When the next character starts with "-", nothing is added,
                                    // so the hyphen stays attached to the current word.
                                    if (nextText.startsWith("-")) {
                                        sb.append("")
                                    } else {
                                        sb.append(getWordSeparator(txZ.text))
                                    }
                                } else {
                                    sb.append(getWordSeparator(txZ.text))
                                }
                            } else {
                                sb.append(getWordSeparator(txZ.text))
                            }
                        } else {
                            sb.append(txZ.text)
                        }
                        lineIdx = curLineIdx
                    } else {
                        sb.append(txZ.text)
                        if (textData.getWrapIndexes().contains(i)) {
                            sb.append("\n")
                        }
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * Needed after resetState has cancelled ioJob. createSuperTextData calls it before each
     * launch.
     */
    private fun refreshIoScope() {
        if (ioJob.isCancelled) {
            ioJob = Job()
            ioScope = CoroutineScope(ioJob + Dispatchers.IO)
        }
    }

    /**
     * Chooses the separator that follows a word-end character. Text made only of the first listed
     * set of escaped characters, or only of characters in any of the three ranges after it, gets
     * none. Latin, whitespace and punctuation text gets a space unless it contains "-". For
     * example, "d" gives " " and "-" gives "". Anything else gets none.
     */
    private fun getWordSeparator(word: String): String = when {
        word.matches("[\uff0c\u3002\uff01\uff1f\uff1b\uff1a\u300c\u300d\u300e\u300f\uff08\uff09\u300a\u300b]+".toRegex()) -> ""
        word.matches("[\\u4e00-\\u9fff]+".toRegex()) -> ""
        word.matches("[\\u3040-\\u309F\\u30A0-\\u30FF]+".toRegex()) -> ""
        word.matches("[\\uAC00-\\uD7AF]+".toRegex()) -> ""
        word.matches("[\\p{IsLatin}\\s\\p{Punct}]+".toRegex()) -> {
            if (word.contains("-")) "" else " "
        }
        else -> ""
    }

    /**
     * A linear scan over every character's center, keeping the smallest GeometryUtils.distance; on
     * a tie the first one found wins. Outside swipe mode, marker characters are left out. Returns
     * -1 when there is no data.
     */
    private fun findNearestCharIndex(point: PointF): Int {
        val x = point.x
        val y = point.y
        var globalCharIndex = -1
        var minDistance = Float.MAX_VALUE
        val allTextData = mutableListOf<TextPointData>()
        superTextData?.getOcrLines()?.forEach {
            allTextData.addAll(it.textPointDataList)
        }
        val charBoxDataList = if (!isSwipeConfigEnabled()) {
            allTextData.filter {
                !it.isParagraphLast
            }
        } else {
            allTextData
        }
        for (i in charBoxDataList.indices) {
            val charBox = charBoxDataList[i]
            val distance = GeometryUtils.distance(x, y, charBox.center.x, charBox.center.y)
            if (distance < minDistance) {
                minDistance = distance
                globalCharIndex = charBox.textIndex
            }
        }
        return globalCharIndex
    }

    /**
     * Returns the first wrap whose inclusive [startIndex, endIndex] holds the position, so list
     * order decides which word wins when ranges overlap.
     */
    private fun findCwsWrapAt(cursorPos: Int, list: List<CwsResultWrap>?): CwsResultWrap? {
        if (list.isNullOrEmpty()) {
            return null
        }
        list.forEach { item -> if (cursorPos >= item.startIndex && cursorPos <= item.endIndex) return item }
        return null
    }

    /**
     * Used in swipe mode. Each OCR item is paired with the first image it overlaps, and matched
     * images leave mergedImageItems. The items are then rewritten in order, with START/END markers
     * around each run of items sharing an image, and itemIds are renumbered from 0. mutableMapOf
     * keeps insertion order, so item order survives. Images still unmatched are inserted as empty
     * START/END pairs by vertical position.
     */
    private fun mergeWithSwipe(result: OCRResult): OCRResult {
        val resultOCR = OCRResult()
        val mergedItems = mutableListOf<OCRItem>()
        val affectedImages = mutableSetOf<ImageItem>()
        // 每个文字项对应的图片
        val map = mutableMapOf<OCRItem, ImageItem?>()
        result.items.forEach { item ->
            val geo = item.rect
            val maxOverlap = findOverlappingImageItem(geo)
            if (maxOverlap == null) {
                map[item] = null
                return@forEach
            }
            // 已匹配的图片不再单独追加
            mergedImageItems.remove(maxOverlap.key)
            map[item] = maxOverlap.value
            if (!affectedImages.contains(maxOverlap.value)) {
                affectedImages.add(maxOverlap.value)
            }
        }

        // 在文字之间插入图片的开始结束标记
        var index = 0
        var last:ImageItem? = null
        // Trace: A(img1), B(img1), C(none), D(img2) gives START1=0, A=1, B=2, END1=3, C=4,
        // START2=5, D=6, END2=7. A leading item with no image goes to the else branch, because
        // last starts as null.
        map.forEach { (ocrItem, imageItem) ->
            if (last != imageItem) {
                if (imageItem != null) {
                    // 闭合上一个
                    last?.let {
                        mergedItems.add(createMarkerItem(it, false, index))
                        index++
                    }
                    // 开始标记
                    mergedItems.add(createMarkerItem(imageItem, true,index))
                    index++
                } else {
                    // 闭合上一个
                    mergedItems.add(createMarkerItem(last!!, false, index))
                    index++
                }
                // 加文字
                ocrItem.itemId = index
                mergedItems.add(ocrItem)
                last = imageItem
                index++
            } else {
                // 加文字
                ocrItem.itemId = index
                mergedItems.add(ocrItem)
                index++
            }
        }
        // Closes the image run that is still open after the last item.
        if (last != null) {
            // 收尾
            mergedItems.add(createMarkerItem(last!!, false,index))
        }

        // 为未匹配到文字的图片添加标记
        if (mergedImageItems.isNotEmpty()) {
            val copyMap = LinkedHashMap<OCRItem, ImageItem?>().also { it.putAll(map) }
            map.clear()
            val preMap = ArrayList(mergedItems)
            mergedItems.clear()

            // Holds unmatched images found while inside an open START/END run, so a pair is never
            // nested inside another run.
            val beforeImage = ConcurrentHashMap<String, ImageItem>()
            index = 0
            var imageOpen = false
            preMap.forEach { ocrItem ->
                val geo = ocrItem.rect
                // Queries the shrinking mergedImageItems each time, so an unmatched image is
                // inserted only once, before the first item whose vertical center lies below the
                // image's center.
                val allImageOverlap = findImageItemsAbove(geo)
                allImageOverlap?.forEach { otherImg ->
                    mergedImageItems.remove(otherImg.key)
                    if (!imageOpen) {
                        mergedItems.add(createMarkerItem(otherImg.value, true,index))
                        index++
                        mergedItems.add(createMarkerItem(otherImg.value, false,index))
                        index++
                    } else {
                        // 图片区间内，待区间结束后再添加
                        beforeImage[otherImg.key] = otherImg.value
                    }
                }
                // 当前文字
                ocrItem.itemId = index
                mergedItems.add(ocrItem)
                index++
                if (!imageOpen) {
                    // 开图像
                    if (ocrItem.text.contains("==START==")) {
                        // Marker texts from createMarkerItem begin with these tokens. Detection is
                        // by substring, so any item text containing a token toggles imageOpen.
                        imageOpen = true
                    }
                } else {
                    if (ocrItem.text.contains("==END==")) {
                        imageOpen = false
                    }
                }
                // 图片区间结束后补上暂存的图片
                if (!imageOpen && beforeImage.isNotEmpty()) {
                    beforeImage.forEach { preImg ->
                        mergedItems.add(createMarkerItem(preImg.value, true,index))
                        index++
                        mergedItems.add(createMarkerItem(preImg.value, false,index))
                        index++
                    }
                    beforeImage.clear()
                }
            }
            // 结尾收口
            mergedImageItems.forEach { otherImg ->
                mergedItems.add(createMarkerItem(otherImg.value, true,index))
                index++
                mergedItems.add(createMarkerItem(otherImg.value, false,index))
                index++
            }
        }

        // Only the angle and the rebuilt item list are carried into the new result.
        resultOCR.angle = result.angle
        resultOCR.items = mergedItems.toTypedArray()
        return resultOCR
    }

    /**
     * 中心点位于该文字上方的图片，按上、左排序
     */
    private fun findImageItemsAbove(ds: DoubleArray): List<Map.Entry<String, ImageItem>>? {
        // Uses integer arithmetic: an item spanning y 100 to 141 has center (100+141)/2 = 120, so
        // an image with centerY 119 counts as above it. Results are sorted by top, then left. Any
        // exception, for example a box array shorter than four values, is logged and yields null.
        val result: MutableList<Map.Entry<String, ImageItem>> = ArrayList()
        try {
            mergedImageItems.entries.forEach {
                if (it.value.imageRect.centerY() < ((ds[1].toInt() + ds[3].toInt()) / 2)) {
                    result.add(it)
                }
            }
            return result.toList().sortedWith(TopLeftComparator(TopComparator()))
        } catch (e: Exception) {
            SuperTextLog.error(tag, "check ocr item in image error  $e")
        }
        return null
    }

    /**
     * Searches all of imageItemMap, not only unmatched images. A hit is any of the four box
     * corners or the midpoint of corners one and three lying in the image rect, using Rect's
     * half-open contains. ConcurrentHashMap iteration order is unspecified, so with overlapping
     * images the chosen one is not fixed. Exceptions are logged and yield null.
     */
    private fun findOverlappingImageItem(ds: DoubleArray): Map.Entry<String, ImageItem>? {
        try {
            imageItemMap.forEach {
                with(it.value.imageRect) {
                    val c1 =
                        contains(ds[0].toInt(), ds[1].toInt())
                    val c2 =
                        contains(ds[2].toInt(), ds[3].toInt())
                    val c3 =
                        contains(ds[4].toInt(), ds[5].toInt())
                    val c4 =
                        contains(ds[6].toInt(), ds[7].toInt())
                    val c5 = contains(
                        (ds[0].toInt() + ds[4].toInt()) / 2,
                        (ds[1].toInt() + ds[5].toInt()) / 2
                    )
                    if (c1 || c2 || c3 || c4 || c5) {
                        return it
                    }
                }
            }
        } catch (e: Exception) {
            SuperTextLog.error(tag, "check ocr item in image error  $e")
        }
        return null
    }

    /**
     * Orders image entries by ascending rect top.
     */
    private class TopComparator : Comparator<Map.Entry<String, ImageItem>> {
        override fun compare(
            o1: Map.Entry<String, ImageItem>,
            o2: Map.Entry<String, ImageItem>
        ): Int {
            return o1.value.imageRect.top.compareTo(o2.value.imageRect.top)
        }
    }

    /**
     * Applies the wrapped comparator first and breaks ties by ascending rect left.
     */
    private class TopLeftComparator(
        private val comparator: Comparator<Map.Entry<String, ImageItem>>,
    ) :
        Comparator<Map.Entry<String, ImageItem>> {
        override fun compare(
            o1: Map.Entry<String, ImageItem>,
            o2: Map.Entry<String, ImageItem>
        ): Int {
            val i = comparator.compare(o1, o2)
            return if (i != 0) i else o1.value.imageRect.left.compareTo(o2.value.imageRect.left)
        }
    }
    /**
     * When OcrResultSorter reports paragraph support, LOCAL_RULE and CLOUD_RULE sort through it
     * and use each item's paragraphNo as its paragraphId. TEXT_LAYOUT_RULE yields null and falls
     * through. Otherwise, items are ordered by itemId. The layout steps run only without paragraph
     * support and with links enabled, and a layout that did not complete is reset.
     */
    private fun buildOcrItemWraps(result: OCRResult): Array<OcrItemData> {
        var isSupportParagraph = OcrResultSorter.isSupportParagraph(result)
        if (isSupportParagraph) {
            val ocrResult = when (view.superTextConfig.resolveSortType()) {
                SortType.LOCAL_RULE -> {
                    SuperTextLog.info(tag, "buildOcrItemWraps sorted by LOCAL_RULE")
                    OcrResultSorter.sortOcrResultAuto(result, view.onSortListener)
                }
                SortType.CLOUD_RULE -> {
                    SuperTextLog.info(tag, "buildOcrItemWraps sorted by CLOUD_RULE")
                    OcrResultSorter.sortHorizontalResult(result, view.onSortListener)
                }
                SortType.TEXT_LAYOUT_RULE -> {
                    null
                }
            }
            if (ocrResult != null) {
                return Array(ocrResult.items.size) {
                    val item = ocrResult.items[it]
                    val itemData = OcrItemData(item)
                    itemData.paragraphId = item.paragraphNo
                    itemData
                }
            }
        }

        val textLayoutResult = TextLayoutResult(result)
        textLayoutResult.items?.let {
            if (it.size > 1) {
                // Sorting by itemId turns the sequential ids from mergeWithSwipe into reading
                // order.
                it.sortWith(ItemIdComparator())
            }
        }

        val start = System.currentTimeMillis()
        if (!isSupportParagraph && view.deepLinkManager.isLinkEnabled()) {
            SuperTextLog.info(tag, "layout by old step")
            textLayoutResult.doLayout()
            textLayoutResult.groupParagraphsAndRows()
            textLayoutResult.appendBlankExtension()
            if (!textLayoutResult.laidOut) {
                textLayoutResult.reset()
            }
        } else {
            SuperTextLog.info(tag, "no need layout, isSupportSort=$isSupportParagraph")
            textLayoutResult.reset()
        }
        SuperTextLog.info(tag, "do layout all time = ${System.currentTimeMillis() - start}")
        SuperTextLog.info(tag, "buildOcrItemWraps sorted by TEXT_LAYOUT_RULE")
        return textLayoutResult.items
    }

    /**
     * Swipe mode comes from the view's config isCheckable, not from the isCheckable field of this
     * model.
     */
    private fun isSwipeConfigEnabled(): Boolean = view.superTextConfig.isCheckable()

    /**
     * While the link menu is showing, auto-select follows isSelectAll. Otherwise it is always
     * allowed.
     */
    private fun isAutoSelectAllowed(): Boolean {
        if (view.isLinkMenuShowing()) {
            return isSelectAll
        }
        return true
    }

    /**
     * Index of the last true flag in the saved selection; -1 when there is none or no array.
     */
    private fun getMaxSwipedIndex(): Int {
        var realIndex = -1
        val swipedFlag = superTextData?.getSavedSelection()
        if (swipedFlag != null) {
            // 从尾部开始遍历
            for (i in swipedFlag.indices.reversed()) {
                if (swipedFlag[i]) {
                    realIndex = i
                    break
                }  // 找到最后一个满足条件的元素
            }
        }
        SuperTextLog.debug(tag, "real max index: $realIndex")
        return realIndex
    }

    /**
     * Index of the first true flag in the saved selection; -1 when there is none or no array.
     */
    private fun getMinSwipedIndex(): Int {
        var realIndex = -1
        val swipedFlag = superTextData?.getSavedSelection()
        if (swipedFlag != null) {
            // 从头部开始遍历
            for (i in swipedFlag.indices) {
                if (swipedFlag[i]) {
                    realIndex = i
                    break
                }  // 找到第一个满足条件的元素
            }
        }
        SuperTextLog.debug(tag, "real index: $realIndex")
        return realIndex
    }

    /**
     * Compares the span between the picks with the last index. With 10 characters, picks 0 and 9
     * (in either order) give 9 == 9, which is a full selection. Returns false when there is no
     * data.
     */
    private fun isFullSelection(): Boolean {
        val data = superTextData ?: return false
        val selectedLength = getRange(secondPickIndex, firstPickIndex)
        val totalLength = data.getCharCount(isSwipeConfigEnabled()) - 1
        return selectedLength == totalLength
    }

    private fun getRange(p1: Int, p2: Int): Int {
        return max(p1, p2) - min(p1, p2)
    }

    /**
     * With addEmptyLines set, text keeps accumulating and only a trailing newline is ensured, so
     * nothing is emitted here. Without it, the text becomes one TextResult of the given type and
     * the builder is cleared.
     */
    private fun flushParagraph(
        addEmptyLines: Boolean,
        paragraphBuilder: StringBuilder,
        type: Int,
        target: MutableList<TextResult>
    ) {
        if (addEmptyLines) {
            val pos = paragraphBuilder.length
            if (pos > 0 && paragraphBuilder[pos - 1] != '\n') {
                paragraphBuilder.append("\n")
            }
        } else {
            val flatText = paragraphBuilder.toString()
            target.add(TextResult(flatText, type))
            paragraphBuilder.clear()
        }
    }

    /**
     * Walks the saved selection flags and builds paragraphs. Each paragraph's type is the smallest
     * rounded top of its characters, so sorting by type orders paragraphs by vertical position.
     * Example without addEmptyLines: flags T,T,F,T on a,b,c,d with tops 10, 12, 20, 30 give
     * "ab"(10), ""(10), "d"(30).
     */
    private fun getSwipedParagraphs(addEmptyLines: Boolean): MutableList<TextResult> {
        val segments = mutableListOf<TextResult>()
        val paragraphBuilder = StringBuilder()
        val textEntry = superTextData ?: return segments
        val swipedFlag = textEntry.getSavedSelection() ?: return segments
        if (swipedFlag.isEmpty()) {
            return segments
        }

        // 段落类型取段内最小的 top
        var currentParagraphType = Int.MAX_VALUE // 默认值为最大值

        swipedFlag.indices.forEach { txIndex ->
            if (!swipedFlag[txIndex]) {
                // 刷新当前段落文本到 segments
                if (paragraphBuilder.isNotEmpty()) {
                    flushParagraph(
                        addEmptyLines,
                        paragraphBuilder,
                        currentParagraphType,
                        segments
                    )
                    // 上一段落非空时添加空段落作为分隔
                    if (segments.isNotEmpty() && segments[segments.size - 1].text.isNotEmpty()) {
                        val lastType = segments[segments.size - 1].type
                        segments.add(TextResult("", lastType))
                        currentParagraphType = Int.MAX_VALUE // 重置段落类型为默认值
                    }
                } else {
                    // 上一个字符为段尾且已选中时添加空段落
                    if (txIndex > 0) {
                        // The previous character, if it was a selected wrap index, already flushed
                        // its paragraph, so only the empty separator is added here.
                        val isPrevParaLast = textEntry.getWrapIndexes().contains(txIndex - 1)
                        if (isPrevParaLast && swipedFlag[txIndex - 1]) {
                            if (segments.isNotEmpty()) {
                                val lastType = segments[segments.size - 1].type
                                segments.add(TextResult("", lastType))
                                currentParagraphType = Int.MAX_VALUE
                            }
                        }
                    }
                }
            } else {
                // 当前字符被选中
                if (markerIndexes.contains(txIndex)) {
                    // 图片标记处添加空段落，沿用最后一个段落类型
                    if (segments.isNotEmpty()) {
                        val lastType = segments[segments.size - 1].type
                        segments.add(TextResult("", lastType))
                    } else {
                        segments.add(TextResult("", currentParagraphType))
                    }
                    currentParagraphType = Int.MAX_VALUE
                    return@forEach
                }
                // Characters listed by getSwipedIndexes add no text and do not lower the paragraph
                // type.
                if (textEntry.getSwipedIndexes().contains(txIndex)) return@forEach

                val txData = textEntry.getCharData(txIndex) ?: return@forEach
                // 更新当前段落类型为最小值
                currentParagraphType = minOf(txData.top.roundToInt(), currentParagraphType)
                // 追加当前文本
                paragraphBuilder.append(txData.text)

                // 检查是否为段尾，若是则刷新段落
                if (textEntry.getWrapIndexes().contains(txIndex)) {
                    flushParagraph(
                        addEmptyLines,
                        paragraphBuilder,
                        currentParagraphType,
                        segments
                    )
                    currentParagraphType = Int.MAX_VALUE
                }
            }
        }
        // Emits the remaining text. With addEmptyLines set, this is the only place text is
        // emitted, as one newline-joined piece.
        if (paragraphBuilder.isNotEmpty()) {
            val flatText = paragraphBuilder.toString()
            segments.add(TextResult(flatText, currentParagraphType))
            paragraphBuilder.clear()
        }
        return segments
    }

    /**
     * Runs on the work thread. mergedImageItems starts as a copy of imageItemMap and serves as the
     * set of images not yet matched. With no images the result is used as is; swipe mode
     * interleaves markers; otherwise markers are appended. The id is checked again after each
     * costly step. applyMatrix posts the view refresh, then the ready notification is posted.
     */
    private fun initModel(matrix: Matrix?, result: OCRResult, taskId: Long) {
        if (taskId != currentTaskId) {
            SuperTextLog.info(
                tag,
                "initModel cancelled, taskId=$taskId, currentTaskId=$currentTaskId"
            )
            return
        }
        markerIndexes.clear()
        ocrItemImageMap.clear()
        mergedImageItems.clear()
        mergedImageItems.putAll(imageItemMap)
        // 进行图像合并处理
        val mergedWithImg = if (imageItemMap.isEmpty()) {
            SuperTextLog.info(tag, "no need merge!")
            result
        } else if (isSwipeConfigEnabled()) {
            SuperTextLog.info(tag, "merge with swipe!")
            mergeWithSwipe(result)
        } else {
            SuperTextLog.info(tag, "merge with not swipe!")
            appendImageItems(result)
        }
        if (taskId != currentTaskId) {
            SuperTextLog.info(
                tag,
                "initModel cancelled before createSuperTextData, taskId=$taskId, currentTaskId=$currentTaskId"
            )
            return
        }
        superTextData = createSuperTextData(mergedWithImg, taskId)
        if (taskId != currentTaskId) {
            SuperTextLog.info(
                tag,
                "initModel cancelled after createSuperTextData, taskId=$taskId, currentTaskId=$currentTaskId"
            )
            return
        }
        applyMatrix(matrix)
        mainHandler.post { notifyModelReady(taskId, this) }
    }

    /**
     * Each item becomes a TextLineData, and each non-null character box becomes a TextPointData
     * with a running global index. Characters are matched to boxes in order, and extra boxes get "
     * ": text "ab" with 3 boxes gives "a", "b", " ". A marker has one box, so "==START==0" yields
     * a single "=" character. START records its index in markerIndexes and END records its index,
     * and ocrItemImageMap writes rowIndex onto the linked image.
     */
    private fun createSuperTextData(result: OCRResult, taskId: Long): SuperTextData {
        val isSupportParagraph = OcrResultSorter.isSupportParagraph(result)
        val preTextLines = ArrayList<TextLineData>()
        val sb = StringBuilder()
        val flatBuilder = StringBuilder()
        val originParagraphEnd = HashSet<Int>()

        selectedItems.clear()
        charBoxes.clear()
        // Posted rather than done directly because cwsResultWraps is otherwise read and written on
        // the main thread.
        mainHandler.post { cwsResultWraps.clear() }
        //OCR匹配信息
        val ocrItemWraps = buildOcrItemWraps(result)
        // OCR行索引
        var index = 0
        // 全局字符索引
        var charTextIndex = -1
        // 是否处于图片开始结束标记之间
        var imageOpen = false
        ocrItemWraps.forEach { ocrItemData ->
            val ocrItem = ocrItemData.item
            val text = ocrItem.text
            val angle = ocrItem.angle
            val charRects = ocrItem.charBoxesRect
            charRects?.let {
                charBoxes.addAll(it.toList())
            }
            // The first global index for this item. An item without non-null boxes ends up with
            // endTextIndex = rowIndex - 1.
            val rowIndex = charTextIndex + 1
            val paragraphId = if (isSupportParagraph) ocrItem.paragraphNo else -1
            // 图片开始
            if (!imageOpen) {
                if (text.contains("==START==")) {
                    markerIndexes.add(rowIndex)
                    val linkImage = ocrItemImageMap[ocrItem]
                    linkImage?.imageType = rowIndex
                    imageOpen = true
                }
            }
            // 是否为图片标记项
            var isParagraphLast = false
            // Both marker kinds are flagged so that text extraction and nearest-character search
            // skip them.
            if (text.contains("==START==") || text.contains("==END==")) {
                isParagraphLast = true
            }
            // Built from the whole item box with index -1; it serves as the line bound in hit
            // tests.
            val rowHead: TextPointData =
                createCharWrap(index, -1, ocrItem.text, false, isParagraphLast, -1, ocrItem.rect, angle)
            //获取字数
            val wordCount: Int = ocrItem.text.length
            val wordBuilder = StringBuilder()

            val wrapList = ArrayList<TextPointData>()
            var charIndex = 0
            ocrItem.charBoxesRect?.forEachIndexed { boxIndex, charRect ->
                if (charRect != null) {
                    charTextIndex++
                    val isLineEnd = boxIndex == ocrItem.charBoxesRect.size - 1
                    // 字符框多于文字时用空格补齐
                    val charText: String = if (charIndex < wordCount) {
                        ocrItem.text[charIndex++].toString()
                    } else {
                        " "
                    }
                    wordBuilder.append(charText)

                    val charWord = createCharWrap(index, charTextIndex, charText, isLineEnd, isParagraphLast, paragraphId, charRect, angle)
                    wrapList.add(charWord)
                }
            }
            sb.append(wordBuilder)
            flatBuilder.append(wordBuilder)

            // 添加段尾
            if (ocrItem.isEndOfLine == 1) {
                // The item's last character index becomes a paragraph end, and the flat text gets
                // a newline there.
                originParagraphEnd.add(charTextIndex)
                flatBuilder.append("\n")
            }

            // isRowEnd takes imageOpen, which is true for the START marker, every item after it
            // and the END marker, because imageOpen is cleared only after this line.
            preTextLines.add(
                TextLineData(
                    lineIndex = index,
                    startTextIndex = rowIndex,
                    endTextIndex = charTextIndex,
                    boundPointData = rowHead,
                    textPointDataList = wrapList,
                    text = wordBuilder.toString(),
                    paragraphId = ocrItemData.paragraphId,
                    rowId = ocrItemData.rowId,
                    isRowEnd = imageOpen,
                    isParagraphEnd = text.contains("==START==") || text.contains("==END==")
                )
            )

            // 图片结束
            if (imageOpen && text.contains("==END==")) {
                markerIndexes.add(charTextIndex)
                val linkImage = ocrItemImageMap[ocrItem]
                linkImage?.imageState = rowIndex
                imageOpen = false
            }
            index++
        }
        // 当前缩放比例
        var scale = 1.0F
        val matrixValues = FloatArray(9)
        getMatrix().getValues(matrixValues)
        // Value 0 of the matrix is its x scale. A non-positive value keeps the scale at 1. For
        // example, a view 1080 wide at scale 2 gives maxWidth 540.
        if (matrixValues[0] > 0F) {
            scale = matrixValues[0]
        }
        // 当前的等效长度
        val maxWidth = view.viewWidth / scale

        val linkList = view.deepLinkManager.findLinks(preTextLines)
        // 识别链接
        view.setLinkData(linkList)
        // Recreates the scope if resetState cancelled it; otherwise this launch would be cancelled
        // at once.
        refreshIoScope()
        val allTextCopy = sb.toString()
        if (taskId == currentTaskId) {
            // The coroutine gets copies of the text, boxes and paragraph ends, so later clears of
            // the fields do not affect it. It holds the model only weakly, so a result arriving
            // after the model has been collected is dropped.
            val weakModel = WeakReference(this)
            val charBoxesCopy = ArrayList(charBoxes)
            val paragraphEndsCopy = HashSet(originParagraphEnd)
            val nlpClientRef = getNlpCwsClient()
            val segmenterRef = wordManager
            ioScope.launch {
                ensureActive()
                val wrappers = async {
                    segmenterRef.segmentWords(
                        allTextCopy,
                        charBoxesCopy,
                        nlpClientRef,
                        paragraphEndsCopy
                    )
                }
                // Checks for cancellation again on the main thread, so a resetState between
                // segmentation and delivery stops the result. A null result is delivered as an
                // empty list.
                withContext(Dispatchers.Main) {
                    ensureActive()
                    val cwsList = wrappers.await()
                    weakModel.get()?.setCwsResults(taskId, cwsList ?: emptyList())
                }
            }
        } else {
            SuperTextLog.info(tag, "initModel ioScope.launch not equal")
        }
        return SuperTextData(
            allTextCopy,
            flatBuilder.toString(),
            originParagraphEnd,
            preTextLines,
            imageItemMap,
            linkList,
            maxWidth.toInt(),
            view.isLinkMenuShowing(),
            view.linkGap,
            isSupportParagraph,
            isCheckable
        )
    }

    private fun getNlpCwsClient(): NlpCwsClient = lazyNlpCwsClient.value

    /**
     * Orders by ascending itemId of the wrapped OCR item.
     */
    private class ItemIdComparator : Comparator<OcrItemData> {
        override fun compare(a: OcrItemData, b: OcrItemData): Int {
            return a.item.itemId.compareTo(b.item.itemId)
        }
    }

    /**
     * Used outside swipe mode. All OCR items are kept in order, and each image adds a START/END
     * pair with ids from textIndex up. For example, two images get 100000 to 100003, in the map's
     * iteration order.
     */
    private fun appendImageItems(result: OCRResult): OCRResult {
        val resultOCR = OCRResult()
        val preMergedItems = mutableListOf<OCRItem>()
        result.items.forEach { item ->
            preMergedItems.add(item)
        }
        var index = textIndex
        mergedImageItems.entries.forEach {
            val value = it.value
            // 开始标记
            preMergedItems.add(createMarkerItem(value,true, index))
            index++
            // 结束标记
            val value2 = it.value
            preMergedItems.add(createMarkerItem(value2,false, index))
            index++
        }

        resultOCR.angle = result.angle
        resultOCR.items = preMergedItems.toTypedArray()
        return resultOCR
    }

    /**
     * ds holds four corner points as x,y pairs. Markers list them as top-left, top-right,
     * bottom-right, bottom-left. Each point is shifted by the viewRect left/top.
     */
    private fun createCharWrap(
        lineIndex: Int,
        charTextIndex: Int,
        word: String,
        isLineEnd: Boolean,
        isParagraphLast : Boolean,
        paragraphId: Int,
        ds: DoubleArray,
        angle: Int
    ): TextPointData {
        return TextPointData(
            lineIndex,
            charTextIndex,
            word,
            isLineEnd,
            isParagraphLast,
            paragraphId,
            PointF(ds[0].toFloat() + viewRect.left, ds[1].toFloat() + viewRect.top),
            PointF(ds[2].toFloat() + viewRect.left, ds[3].toFloat() + viewRect.top),
            PointF(ds[4].toFloat() + viewRect.left, ds[5].toFloat() + viewRect.top),
            PointF(ds[6].toFloat() + viewRect.left, ds[7].toFloat() + viewRect.top),
            angle
        )
    }

    /**
     * Text is the START or END token plus imageTag, for example "==START==0". The box is 5x5 at
     * the image's top-left for START and at its bottom-right for END. One array serves as polygon,
     * rect and the single character box, so findOverlappingImageItem and findImageItemsAbove read
     * this box. The item is registered in ocrItemImageMap so createSuperTextData can find its
     * image.
     */
    private fun createMarkerItem(imageItem: ImageItem, newStart:Boolean, index: Int): OCRItem {
        // 创建标记
        val tag = imageItem.imageTag
        val rect = imageItem.imageRect
        val markerItem = OCRItem().apply {
            angle = 0
            text = (if (newStart) { "==START=="} else{"==END==" }) + tag // 标记文本
            if (newStart) {
                probabilities = doubleArrayOf(
                    rect.left.toDouble(), rect.top.toDouble(),
                    rect.left + 5.toDouble(), rect.top.toDouble(),
                    rect.left + 5.toDouble(), rect.top + 5.toDouble(),
                    rect.left.toDouble(), rect.top + 5.toDouble()
                ) // 使用图像左上角坐标
            } else {
                probabilities = doubleArrayOf(
                    rect.right - 5.toDouble(), rect.bottom - 5.toDouble(),
                    rect.right.toDouble(), rect.bottom - 5.toDouble(),
                    rect.right.toDouble(), rect.bottom.toDouble(),
                    rect.right - 5.toDouble(), rect.bottom.toDouble()
                ) // 使用图像右下角坐标
            }
            polygon = probabilities
            this.rect = probabilities
            charBoxes = arrayOf(probabilities)
            charBoxesRect = arrayOf(probabilities)
            itemId = index // 独特索引
            isEndOfLine = 0 // 非行尾
        }
        ocrItemImageMap[markerItem] = imageItem
        return markerItem
    }

    /**
     * Orders results by ascending type, which callers set from a top coordinate or 0.
     */
    private class TopLeftComparatorParagraph() :
        Comparator<ResultBase> {
        override fun compare(
            o1: ResultBase, o2: ResultBase
        ): Int {
            return o1.type.compareTo(o2.type)
        }
    }

    /**
     * sortedWith is stable, so items with equal type keep their order. Consecutive texts are
     * joined with newlines and trimmed, and an empty text or an image closes the group. Because
     * minType is updated before the empty check, a separator's type can lower the group it closes.
     * Example: "ab"(10), ""(10), image(20), "d"(30) gives "ab"(10), image, "d"(30).
     */
    private fun mergeSelectItems(result: MutableList<ResultBase>): MutableList<ResultBase> {
        val results = (
            if (result.size > 1) result.sortedWith(TopLeftComparatorParagraph()) else result
            ).toMutableList()
        val resultObject = mutableListOf<ResultBase>()
        val sb = StringBuilder()
        var minType = Int.MAX_VALUE // 初始化为最大值
        results.forEach { item ->
            if (item is TextResult) {
                if (item.type < minType) {
                    minType = item.type  // 获取当前类型的最小值
                }
                if (item.text.isEmpty()) {
                    if (sb.isNotEmpty()) {
                        resultObject.add(TextResult(sb.toString().trim(), minType))
                        sb.clear()
                        minType = Int.MAX_VALUE
                    }
                    return@forEach
                }
                sb.append(item.text)
                sb.append("\n")
            } else {
                if (sb.isNotEmpty()) {
                    resultObject.add(TextResult(sb.toString().trim(), minType))
                }
                //装入图片
                resultObject.add(item)
                sb.clear()
                minType = Int.MAX_VALUE
            }
        }
        // Flushes trailing text that no separator or image closed.
        if (sb.isNotEmpty()) {
            resultObject.add(TextResult(sb.toString().trim(), minType))
        }
        return resultObject
    }
}
