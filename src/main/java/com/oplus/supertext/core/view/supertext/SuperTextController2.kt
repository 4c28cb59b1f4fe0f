/*
 * Turns raw touch events on a text view into text selection and hands the results to the model
 * (`mModel`) and the view (`mView`). A down schedules a long press and collapses the selection to
 * the touched index. Moves past the touch slop extend a swipe selection. An up chooses between a
 * tap, a double tap, the end of a long press on an image, or the end of a swipe. All per-gesture
 * state lives in flags that resetTouchState clears at down, up and cancel. Delayed work runs on a
 * main-looper Handler through two reusable runnables, and startDrag carries out the menu actions
 * that arrive as intents.
 */
package com.oplus.supertext.core.view.supertext

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.DragEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.oplus.supertext.core.utils.GeometryUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.VibrateUtils
import com.oplus.supertext.interfaces.SelectTextType
import com.oplus.supertext.ostatic.DimenRes
import app.text.selection.ZoomWindowLauncher
import app.supertext.track.SuperTextTracker
import com.oplus.scanner.common.utils.StringUtils
import kotlin.math.abs

/**
 * Every selection change goes through selectRange to the model's updateSelectTextIndex. The
 * constructor reads the touch slop and the long-press timeout once, from ViewConfiguration and the
 * resources.
 */
class SuperTextController2(
    private val mContext: Context,
    private val mModel: SuperTextController,
    private val mView: SuperTextView2
) : SuperTextGestureHandler {

    companion object {
        private const val TAG = "SuperTextController"
        /**
         * Delay before the text tool appears after a long press on an image, and before
         * finishSelection runs after select-all.
         */
        private const val ENTER_EXIT_DELAY = 300L
        /**
         * Two tap ups closer together than this count as a double click, so a single click is only
         * handled after this delay, which leaves time for a second tap to cancel it.
         */
        private const val CLICK_DELAY = 200L
    }

    // Whether the down event landed on the existing selection
    private var startedOnSelection = false

    /**
     * Set on a down over text while the tool is showing, to the opposite of startedOnSelection,
     * and cleared when the long press fires.
     */
    private var swipeFromSelection = false

    // 判断本次是否为滑动选择（MOVE 事件触发）
    private var swipeSelectPending = false

    // Long press landed on an already selected image
    private var longPressActive = false

    /**
     * Set when a long press on an unselected index started on the selection. It is cleared by
     * resetTouchState, so a delayed showDelayedMenu that runs after the finger lifted does
     * nothing.
     */
    @Volatile
    private var imageDragPending = false

    /**
     * Set once a long press on an image has moved beyond maxSwipeDistance and started
     * drag-and-drop. Later moves are then swallowed, and a cancel clears the selection.
     */
    private var dragCancelled = false

    /**
     * Index of the selected item under the last long press, used by onDragEvent. -1 means no drag;
     * resetTouchState does not clear it.
     */
    private var dragStartIndex = -1

    private var swipeModeEnabled = false

    /**
     * downPoint is overwritten by every event, not only the down, so it holds the latest position;
     * longPressPoint keeps the real down position.
     */
    private val downPoint = PointF()
    private val currentPoint = PointF()
    private val longPressPoint = PointF()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Minimum movement in pixels before a move counts as a swipe, and the minimum step between
     * swipe updates.
     */
    private var touchSlop = ViewConfiguration.get(mContext).scaledTouchSlop
    /**
     * A long press on an image must move farther than this before it becomes a drag-and-drop.
     */
    private var maxSwipeDistance = mContext.resources.getDimensionPixelSize(DimenRes.maxSwipeDistance)
    /**
     * 100 ms shorter than the system long-press timeout; for example, a system value of 500 ms
     * gives 400 ms here.
     */
    private var longPressTimeout = ViewConfiguration.getLongPressTimeout() - 100
    private val longPressRunnable = LongPressRunnable()
    private val clickRunnable = ClickRunnable()

    /**
     * True after the reset at down; cleared when a move passes the slop or when the long press
     * fires. If it is still true at up, the gesture is a tap.
     */
    private var tapPending = false
    private var selectedOnTouch = false
    private var swiping = false
    private var linkTapped = false
    /**
     * elapsedRealtime of the previous tap up, compared with the next one to detect a double click.
     */
    private var lastClickTime = 0L
    /**
     * Selection bounds saved at a down on the selection (lineCount and lineIndex), restored by a
     * cancel while the tool is showing.
     */
    private var pendingEnterIndex = -1
    private var pendingExitIndex = -1
    /**
     * While true, a swipe point that hits no index falls back to pressIndex.
     */
    private var firstSwipeMove = true
    /**
     * Last point that produced a swipe update; a new point within touchSlop of it is ignored.
     */
    private val lastSwipePoint = PointF()
    /**
     * Set through setDragEnabled; gates the vibration when a long press selects a line.
     */
    private var hapticOnSelect = true

    private var selectionMade = false
    private var lastTapIndex = -1
    private var hapticOnLongPress = true
    /**
     * Set through setMoveEnabled; chooses launching web search in a zoom window over a plain
     * startActivity.
     */
    private var safeLaunch = false
    /**
     * True after each reset, so the first processed swipe update of a gesture notifies listeners
     * with SWIPE exactly once.
     */
    private var swipeStarted = false
    /**
     * Text index under the latest down, or negative when the down missed text.
     */
    private var pressIndex = -1

    override fun setSwipeModeEnabled(enabled: Boolean) {
        swipeModeEnabled = enabled
    }

    /**
     * Feeds the point as a confirmed swipe update, which keeps the end at the model's lineIndex
     * and moves the start.
     */
    override fun updatePoint(startPoint: PointF) {
        firstSwipeMove = false
        updateSwipeSelection(startPoint, true, true)
    }

    override fun setLongPressTimeout(timeout: Long) {
        // Zero or negative timeouts are ignored and the previous value stays.
        if (timeout > 0L) longPressTimeout = timeout.toInt()
    }

    /**
     * Only acts when sourceText is empty and a long press has recorded dragStartIndex. Drag start
     * relayouts everything except that index and drag end relayouts everything; other drag actions
     * are ignored.
     */
    override fun onDragEvent(dragEvent: DragEvent) {
        if (!TextUtils.isEmpty(mModel.sourceText)) return
        val index = dragStartIndex
        if (index < 0) return
        when (dragEvent.getAction()) {
            DragEvent.ACTION_DRAG_STARTED -> {
                mModel.superTextData?.relayoutExcluding(index)
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                mModel.superTextData?.relayoutAll()
            }
        }
    }

    override fun setDragEnabled(enabled: Boolean) {
        hapticOnSelect = enabled
    }

    override fun setMoveEnabled(enabled: Boolean) {
        safeLaunch = enabled
    }

    override fun setLongPressEnabled(enabled: Boolean) {
        hapticOnLongPress = enabled
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return true
        // Every event, not just the down, rewrites these points, and the model receives the latest
        // touch point before any branch runs.
        downPoint.set(event.x, event.y)
        currentPoint.set(downPoint)
        mModel.setTouchPoint(currentPoint)

        // With the text tool shown, a touch outside the text, other than an up or cancel, is left
        // unconsumed so other handlers receive it.
        if (mView.isShowing && mModel.isTextToolShowing && !mModel.isPointInText(downPoint) &&
            event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL
        ) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // touchText returns the index of the text under the point, or a negative value on
                // a miss.
                val index = mModel.touchText(currentPoint, false)
                // With filtering off and the tool showing, a down on an index that is already
                // selected is refused and left unconsumed.
                val touchedCropped =
                    !mView.superTextConfig.isEnableFilter() && mModel.isTextToolShowing && mModel.isIndexSelected(
                        index
                    )
                if (touchedCropped) {
                    SuperTextLog.warn(
                        TAG,
                        "down event when not swipe image,has swiped,down image"
                    )
                    return false
                }
                startedOnSelection = false
                firstSwipeMove = true
                pressIndex = index
                val indexIn = index >= 0
                notifyTouchCallback(index)
                // A down can only count as starting on the selection when the tool is already
                // showing and the point lies inside the text.
                if (mModel.isTextToolShowing && indexIn) {
                    startedOnSelection = mModel.isPointInText(currentPoint)
                    swipeFromSelection = !startedOnSelection
                    mModel.setHighlightEnabled(true)
                }
                // The reset must come before the pending indices are saved below, because it sets
                // them to -1.
                resetTouchState()
                if (indexIn) {
                    longPressPoint.set(downPoint)
                    // The long press is cancelled by a move past the slop, by the up, or by a
                    // cancel.
                    scheduleLongPress(index)
                    if (startedOnSelection) {
                        // Keeps the current selection so a cancel can restore it.
                        pendingEnterIndex = mModel.lineCount
                        pendingExitIndex = mModel.lineIndex
                    } else {
                        if (mModel.isTextToolShowing) mModel.setReadOnly(false)
                        // Otherwise the selection collapses to the touched index, and applyScale
                        // runs on the next loop pass.
                        mModel.setSelectRange(index, index)
                        handler.post { selectIndexAt(index) }
                    }
                }
                // The return value reports whether the down hit text.
                return indexIn
            }

            MotionEvent.ACTION_UP -> {
                // A press on unselected text that never swiped runs the long-press path right away
                // at the up. That path clears the selection first, so a quick tap selects just as
                // a long press would.
                if (pressIndex > -1 && mView.superTextConfig.isEnabled()) {
                    val selected =
                        !mModel.isLineSelected(pressIndex) && !swiping && !swipeSelectPending && !mModel.isIndexSelected(
                            pressIndex
                        )
                    if (selected) {
                        SuperTextLog.info(TAG, "touch select text")
                        selectRange(-1, -1, false, true)
                        longPressRunnable.setPendingIndex(pressIndex)
                        // The runnable runs directly, not posted. Afterwards tapPending is false
                        // and swiping is true, so the branch below ends the swipe instead of
                        // treating the up as a tap.
                        longPressRunnable.run()
                        firstSwipeMove = false
                    }
                }
                mView.superTextTouchEventCallback
                mView.hideMagnifier()
                // In multi-select mode the menu appears only when the swipe did not start on the
                // selection.
                if (swipeSelectPending || selectionMade) {
                    if (mView.isMultiSelectEnabled) {
                        mModel.setMenuShown(!startedOnSelection)
                    } else {
                        mModel.setMenuShown(true)
                    }
                }
                if (!swipeSelectPending) {
                    if (swiping && !longPressActive) {
                        mModel.setMenuShown(true)
                    }
                }
                mView.setLimitTextToolShow(false)

                removeLongPressCallbacks()

                // A long press on an image ends here: the text tool is scheduled and the tap and
                // swipe handling below is skipped.
                if (longPressActive) {
                    resetTouchState()
                    onLongPressImage()
                    mModel.setMenuShown(true)
                    return true
                }

                if (startedOnSelection) {
                    mView.superTextTouchEventCallback
                }
                // For example, ups at 1000 ms and 1150 ms are 150 ms apart, which is under 200, so
                // the posted single click is removed and the double click is handled. An up at
                // 1250 ms instead posts a click to run 200 ms later. lastClickTime is updated in
                // both cases, so a third fast tap is compared with the second.
                if (tapPending) {
                    val currentTime = SystemClock.elapsedRealtime()
                    val index = mModel.touchText(currentPoint, false)
                    if (abs(currentTime - lastClickTime) < CLICK_DELAY) {
                        removeClickCallbacks()
                        if (mView.doubleClickEnable) {
                            handleDoubleClick(index)
                        }
                    } else {
                        mView.superTextTouchEventCallback
                        clickRunnable.setPending(index, startedOnSelection)
                        handler.postDelayed(clickRunnable, CLICK_DELAY)
                    }
                    lastClickTime = currentTime
                } else if (swiping || selectedOnTouch || selectionMade) {
                    endSwipeText()
                }

                resetTouchState()
                startedOnSelection = false
                swipeSelectPending = false
            }

            MotionEvent.ACTION_MOVE -> {
                // endIndex holds the distance in pixels from the down position (longPressPoint) to
                // the current one.
                val endIndex = GeometryUtils.distance(downPoint, longPressPoint)

                // Below the slop nothing changes, except that the text tool stays limited.
                if (endIndex > touchSlop) {
                    if (mModel.isTextToolShowing) {
                        val selected = mModel.isTextSelected
                        if (selected) {
                            if (!swiping) {
                                mModel.setReadOnly(false)
                            }
                        }
                    }
                    removeLongPressCallbacks()
                    tapPending = false
                    // After a long press has selected a line, further moves are consumed without
                    // changing it.
                    if (linkTapped) return true
                    if (dragCancelled) return true

                    // Smaller moves after a long press on an image are consumed without effect.
                    if (longPressActive) {
                        // Moving far enough after a long press on an image turns it into a scroll
                        if (endIndex > maxSwipeDistance) {
                            mView.setScaleSelectedImage(false, true)
                            mView.superTextTouchEventCallback
                            mView.startDragAndDrop(downPoint.x, downPoint.y)
                            dragCancelled = true
                            mView.dismissTextHandler(false)
                        }
                        return true
                    }

                    // A first swipe from the selection in multi-select mode passes unconfirmed and
                    // unnotified, so the saved lineCount stays the start.
                    if (!swiping && startedOnSelection) {
                        if (mView.isMultiSelectEnabled) {
                            updateSwipeSelection(currentPoint, false, false)
                        } else {
                            updateSwipeSelection(currentPoint, true, true)
                        }
                        selectionMade = true
                        swipeSelectPending = true
                    }

                    if (!swiping && !startedOnSelection) {
                        if (mView.isMultiSelectEnabled) {
                            updateSwipeSelection(currentPoint, false, true)
                        } else {
                            updateSwipeSelection(currentPoint, true, true)
                        }
                        selectionMade = true
                        swipeSelectPending = true
                    }

                    // After the long press has set swiping, moves keep extending the selection but
                    // do not set selectionMade.
                    if (swiping && !startedOnSelection) {
                        if (mView.isMultiSelectEnabled) {
                            updateSwipeSelection(currentPoint, false, true)
                        } else {
                            updateSwipeSelection(currentPoint, true, true)
                        }
                        swipeSelectPending = true
                    }
                    firstSwipeMove = false
                }
                mView.setLimitTextToolShow(true)
            }

            else -> {
                // Cancel and every other action, such as a second pointer going down, come here.
                // If a drag started the selection is cleared; otherwise, if the tool shows, the
                // range saved at down is restored; otherwise the handler is dismissed. Pending
                // callbacks and flags are then reset.
                mView.setLimitTextToolShow(false)
                mView.hideMagnifier()
                if (dragCancelled) {
                    selectRange(-1, -1, false, true)
                } else if (mModel.isTextToolShowing) {
                    mModel.setSelectRange(pendingEnterIndex, pendingExitIndex)
                } else {
                    mView.dismissTextHandler(false)
                }
                removeClickCallbacks()
                removeLongPressCallbacks()
                resetTouchState()
            }
        }
        return true
    }

    private fun notifyTouchCallback(index: Int) {
        mView.superTextTouchEventCallback
    }

    private fun endSwipeText() {
        // With no text tool showing, the handles are simply hidden. Otherwise the link type of the
        // source text (or "Text" when there is none) is reported, the handles are refreshed and
        // the model's selection state is reset.
        swiping = false
        selectedOnTouch = false
        if (!mModel.isTextToolShowing) {
            mView.hideHandles(true)
            SuperTextLog.info(TAG, "endSwipeText select text empty")
            return
        }
        val linkType = mModel.findLink(mModel.sourceText)?.linkType?.name ?: "Text"
        SuperTextTracker.reportTextType(linkType, mContext.packageName)
        mView.refreshHandles(true)
        mView.superTextTouchEventCallback
        mModel.resetSelection()
    }

    /**
     * 滑动选字
     */
    private fun updateSwipeSelection(point: PointF, confirmed: Boolean, notifyChange: Boolean) {
        // Points within touchSlop of the last processed point are dropped; for example, with a
        // slop of 8 px, a 5 px step changes nothing.
        val distance = GeometryUtils.distance(lastSwipePoint, point)
        if (distance < touchSlop) return
        lastSwipePoint.set(point)

        if (swipeStarted) {
            swipeStarted = false
            mView.superTextEventListeners.forEach {
                it.onSelectTypeChanged(SelectTextType.SWIPE)
            }
        }

        var index = mModel.touchText(point, true)
        // With filtering off, landing on an already selected index counts as a miss.
        if (!mView.superTextConfig.isEnableFilter() && mModel.isIndexSelected(index)) {
            index = -1
        }
        if (index < 0) {
            // On a miss, the first move falls back to the pressed index and later moves ask the
            // model for the nearest touched index.
            index = if (firstSwipeMove) pressIndex else mModel.getTouchedIndex(point, confirmed)
        }
        if (index >= 0) {
            // Confirmed updates move the start and keep the end at lineIndex; unconfirmed updates
            // keep the start at lineCount and move the end. For example, lineCount 3 and index 10
            // select 3..10, while lineCount -1 selects 10..10.
            var isSelected = if (confirmed) {
                val end = mModel.lineIndex.takeIf { it >= 0 } ?: index
                selectRange(index, end, false, notifyChange)
            } else {
                val start = mModel.lineCount.takeIf { it >= 0 } ?: index
                selectRange(start, index, false, notifyChange)
            }
            if (isSelected) {
                // applyScale is posted only when the model reports the selection update as
                // successful.
                handler.post { extendSwipeAt(point, index) }
            }
        }
    }

    private fun extendSwipeAt(point: PointF, index: Int) {
        mModel.applyScale(point.x, index)
    }

    /**
     * Updates coming from outside move the end of the selection (unconfirmed) and notify listeners
     * of the change.
     */
    override fun setDragPoint(endPoint: PointF) {
        firstSwipeMove = false
        updateSwipeSelection(endPoint, false, true)
    }

    private fun scheduleLongPress(index: Int) {
        longPressRunnable.setPendingIndex(index)
        handler.postDelayed(longPressRunnable, longPressTimeout.toLong())
    }

    /**
     * Handles menu actions that arrive as intents. When the intent has no
     * "intent_extra_select_text" extra, sourceText must be non-null, because the !! throws
     * otherwise.
     */
    override fun startDrag(context: Context, intent: Intent) {
        val text =
            intent.getStringExtra("intent_extra_select_text") ?: mModel.sourceText!!
        SuperTextLog.info(TAG, "action = " + intent.action + ", message = " + StringUtils.maskMiddle(text))
        SuperTextTracker.reportLinkAction(
            intent.action.toString(),
            mView.deepLinkManager.getLinkType(text)
        )
        // Copy, share and translate only clear the selection and dismiss both handlers here; other
        // actions do nothing further.
        when (intent.action) {
            "com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW" -> {
                selectRange(-1, -1, false, true)
                mView.dismissTextHandler(true)
                mView.dismissTextHandler(false)
            }

            "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW" -> {
                selectRange(-1, -1, false, true)
                mView.dismissTextHandler(true)
                mView.dismissTextHandler(false)
            }

            "com.oplus.intent.action.SEARCH_FOR_TEXT_SWIPE_VIEW" -> {
                val searchIntent = Intent(Intent.ACTION_WEB_SEARCH)
                SuperTextLog.info(TAG, "searchText = " + StringUtils.maskMiddle(text))
                // An empty text falls back to the model's selectedText, or to an empty query when
                // that is null.
                if (TextUtils.isEmpty(text)) {
                    searchIntent.putExtra(SearchManager.QUERY, mModel.selectedText ?: "")
                } else {
                    searchIntent.putExtra(SearchManager.QUERY, text)
                }
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Web search is launched only when some activity resolves the intent; safeLaunch
                // picks the zoom window.
                if (searchIntent.resolveActivity(mContext.packageManager) != null) {
                    if (safeLaunch) {
                        ZoomWindowLauncher.launchZoomWindow(context, searchIntent)
                    } else {
                        context.startActivity(searchIntent)
                    }
                }
                selectRange(-1, -1, false, true)
                mView.dismissTextHandler(true)
                mView.dismissTextHandler(false)
            }

            "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW" -> {
                mView.dismissTextHandler(false)
                // Selects from 0 to the model's selectStart in read-only mode with the menu shown,
                // then resets the selection state after ENTER_EXIT_DELAY.
                selectRange(0, mModel.selectStart, false, true)
                mModel.setReadOnly(true)
                mModel.setMenuShown(true)
                mView.refreshHandles(true)
                handler.postDelayed({ finishSelection() }, ENTER_EXIT_DELAY)
            }

            "com.oplus.intent.action.TRANSLATE_FOR_TEXT_SWIPE_VIEW" -> {
                selectRange(-1, -1, false, true)
                mView.dismissTextHandler(true)
                mView.dismissTextHandler(false)
            }
        }
    }

    override fun getDragPoint(): PointF {
        return downPoint
    }

    override fun isDragging(): Boolean {
        // True while a swipe, a touch selection or a move selection is in progress within the
        // current gesture.
        return swiping || selectedOnTouch || selectionMade
    }

    override fun finishDrag() {
        handler.removeCallbacks(longPressRunnable)
        handler.removeCallbacks(clickRunnable)
        // This clears everything posted on the handler, including delayed text-tool and applyScale
        // posts, so the two removals above add nothing.
        handler.removeCallbacksAndMessages(null)
    }

    private fun selectAtIndex(index: Int) {
        // Posted from handleLongPress; it reads currentPoint when it runs, not when it was posted.
        mModel.applyScale(currentPoint.x, index)
    }

    private fun selectIndexAt(index: Int) {
        // Posted from the down; like selectAtIndex, it uses currentPoint at run time.
        mModel.applyScale(currentPoint.x, index)
    }

    private fun selectRange(
        start: Int,
        end: Int,
        confirmed: Boolean,
        notifyChange: Boolean
    ): Boolean {
        // Returns the model's result, which updateSwipeSelection uses to decide whether to post
        // applyScale.
        if (!mModel.isTextToolShowing) {
            mView.superTextTouchEventCallback
        }
        return mModel.updateSelectTextIndex(start, end, confirmed, notifyChange, false)
    }

    private fun handleDoubleClick(index: Int) {
        // The range is line bounds when the index is in a selected line, otherwise the model's
        // selected range. A bound of -1 means there is no range, and the single index is selected
        // instead. A double click on an index that is already selected only logs.
        val range = if (mModel.isLineSelected(index)) {
            mModel.getLineBounds(index)
        } else {
            mModel.getSelectedRange(mContext, index)
        }

        if (mModel.isIndexSelected(index)) {
            SuperTextLog.debug(TAG, "onDoubleClick $index")
            return
        }

        if (range.first != -1 && range.second != -1) {
            selectRange(range.first, range.second, true, true)
        } else {
            selectRange(index, index, true, true)
        }

        mModel.setMenuShown(true)
        mView.refreshHandles(true)
        mView.superTextTouchEventCallback
        mModel.resetSelection()
        mView.superTextEventListeners.forEach {
            it.onSelectTypeChanged(SelectTextType.DOUBLE_CLICK)
        }
    }

    private fun handleLongPress(index: Int) {
        // Three cases. A non-link index inside a line selects the whole line and blocks further
        // moves. An already selected index (an image) either starts drag-and-drop or scales the
        // image. Any other index either schedules a delayed drag or selects the text around it.
        // Early returns skip the vibration and the LONG_PRESS notification.
        val line = mModel.getLineBounds(index)
        if (line.first != -1 && line.second != -1 && !mModel.isLinkAt(index)) {
            linkTapped = true
            mModel.setReadOnly(true)
            if (hapticOnSelect) {
                VibrateUtils.vibrate2(mContext)
            }
            mModel.superTextData?.resetSwipeData()
            selectRange(line.first, line.second, true, true)
            lastTapIndex = index
        } else {
            if (mModel.isIndexSelected(index)) {
                dragStartIndex = index
                longPressActive = true
                if (startedOnSelection && canLongPressSelect(index)) {
                    mView.startDragAndDrop(longPressPoint.x, longPressPoint.y)
                    return
                }
                mView.hideHandles(false)
                mModel.setSelectIndex(index)
                mView.setScaleSelectedImage(true, false)
            } else {
                // API level 34 and above only. The drag waits one more long-press timeout and
                // starts only if the finger is still down by then.
                if (startedOnSelection && !imageDragPending && Build.VERSION.SDK_INT > 33) {
                    if (mModel.isInsideView(downPoint.x, downPoint.y)) {
                        imageDragPending = true
                        handler.postDelayed({ showDelayedMenu() }, longPressTimeout.toLong())
                        return
                    } else {
                        return
                    }
                } else {
                    if (!startedOnSelection) {
                        if (mModel.isTextToolShowing) {
                            mModel.setReadOnly(false)
                        }
                        val textRange = mModel.getTextRangeAt(mContext, index)
                        // Checked again after the range lookup; an index that is already selected
                        // stops here.
                        if (mModel.isIndexSelected(index)) {
                            return
                        }
                        if (textRange.first != -1 && textRange.second != -1) {
                            selectRange(textRange.first, textRange.second, true, true)
                        } else {
                            val selectedRange = mModel.getSelectedRange(mContext, index)
                            if (selectedRange.first != -1 && selectedRange.second != -1) {
                                selectRange(selectedRange.first, selectedRange.second, true, true)
                            }
                        }
                        handler.post { selectAtIndex(index) }
                    }
                }
            }
            // Runs for the image and text-range branches that did not return early.
            if (hapticOnLongPress) {
                VibrateUtils.vibrate2(mContext)
            }
        }
        mView.superTextEventListeners.forEach {
            it.onSelectTypeChanged(SelectTextType.LONG_PRESS)
        }
    }

    private fun canLongPressSelect(index: Int): Boolean {
        // No swipe data allows the drag and an empty map forbids it. A single entry whose start or
        // end equals the index, with empty sourceText, also forbids it; for example, key (4,9)
        // with index 9. Every other case allows it.
        val swiped = mModel.superTextData?.getSwipedRects() ?: return true
        if (swiped.isEmpty()) return false
        if (swiped.size == 1) {
            swiped.entries.forEach {
                if ((it.key.x == index || it.key.y == index) && TextUtils.isEmpty(mModel.sourceText)) {
                    return false
                }
            }
        }
        return true
    }

    private fun removeClickCallbacks() {
        handler.removeCallbacks(clickRunnable)
    }

    private fun removeLongPressCallbacks() {
        handler.removeCallbacks(longPressRunnable)
    }

    private fun onLongPressImage() {
        SuperTextLog.info(TAG, "on long press image")
        mView.setScaleSelectedImage(false, false)
        // Uses the long-press point and the range -1..-1 unless swipe data exists. forEach
        // overwrites on each entry, so the last entry supplies the position, height and range.
        var x = longPressPoint.x.toInt()
        var y = longPressPoint.y.toInt()
        var height = 0
        var start = -1
        var end = -1
        val data = mModel.superTextData
        val swiped = data?.getSwipedRects()?.takeIf { it.isNotEmpty() }
        swiped?.entries?.forEach {
            x = it.value.centerX().toInt()
            y = it.value.top.toInt()
            start = it.key.x
            end = it.key.y
            height = it.value.bottom.toInt() - y
        }
        data?.resetSwipeData()
        mModel.setReadOnly(true)
        // Unlike selectRange, this passes true as the last model argument.
        mModel.updateSelectTextIndex(start, end, false, true, true)

        // The tool is anchored at the top center of the chosen rect.
        handler.postDelayed({
            mView.showTextTool(
                x,
                y,
                0,
                height,
                "",
                false,
                true,
                true
            )
        }, ENTER_EXIT_DELAY)
    }

    private fun showDelayedMenu() {
        // Only starts the drag if the gesture was not reset in the meantime.
        if (imageDragPending) {
            mView.startDragAndDrop(downPoint.x, downPoint.y)
        }
    }

    private fun resetTouchState() {
        // Runs at down, up and cancel. It leaves tapPending and swipeStarted true, and every other
        // flag false or -1. startedOnSelection, swipeSelectPending, pressIndex and dragStartIndex
        // are handled by the callers instead.
        swiping = false
        linkTapped = false
        selectedOnTouch = false
        tapPending = true
        swipeStarted = true
        imageDragPending = false
        dragCancelled = false
        longPressActive = false
        pendingEnterIndex = -1
        pendingExitIndex = -1
        lastTapIndex = -1
        selectionMade = false
    }

    private fun handleClick(index: Int, confirmed: Boolean) {
        // A click in a selected line selects the line bounds and reports CLICK_LINK. Otherwise
        // only a click on a selected link index continues; a click on an unselected link clears
        // the selection or refreshes the view.
        val line = mModel.isLineSelected(index)
        if (line) {
            mView.setLinkMenuStatus(true)
            val range = mModel.getLineBounds(index)
            if (range.first != -1 && range.second != -1) {
                mModel.superTextData?.resetSwipeData()
                selectRange(range.first, range.second, true, true)
                mModel.setMenuShown(true)
                mView.superTextEventListeners.forEach {
                    it.onSelectTypeChanged(SelectTextType.CLICK_LINK)
                }
            }
            mModel.resetSelection()
        } else {
            if (!mModel.isIndexSelected(index) || !mModel.isLinkAt(index)) {
                if (mModel.isLinkAt(index)) {
                    if (mView.isMultiSelectEnabled) {
                        mView.refreshView()
                    } else {
                        mModel.clearSelection()
                        mView.dismissTextHandler(false)
                        mView.dismissTextHandler(true)
                    }
                }
                return
            }
            var x = 0
            var y = 0
            var height = 0
            var start = -1
            var end = -1
            val data = mModel.superTextData
            // The last swiped entry whose start or end equals the index supplies the range and the
            // position of the text tool; with no match the range stays -1..-1.
            data?.getSwipedRects()?.entries?.forEach {
                if (it.key.x == index || it.key.y == index) {
                    x = it.value.centerX().toInt()
                    y = it.value.top.toInt()
                    start = it.key.x
                    end = it.key.y
                    height = it.value.bottom.toInt() - y
                }
            }
            data?.resetSwipeData()
            mModel.setReadOnly(true)
            selectRange(start, end, true, true)
            mModel.setMenuShown(true)
            mView.showTextTool(
                x,
                y,
                0,
                height,
                "",
                false,
                true,
                true
            )
        }
    }

    private fun finishSelection() {
        mModel.resetSelection()
    }

    private inner class ClickRunnable : Runnable {
        /**
         * Holds the index and flag from the last tap up; a negative index makes run do nothing.
         */
        private var confirmed = false
        private var index = -1

        fun setPending(index: Int, confirmed: Boolean) {
            this.index = index
            this.confirmed = confirmed
        }

        override fun run() {
            val pendingIndex = index
            if (pendingIndex < 0) return
            handleClick(pendingIndex, confirmed)
        }
    }

    private inner class LongPressRunnable : Runnable {
        /**
         * After handling the long press it marks the gesture as swiping and not a tap, so later
         * moves extend the selection and the up ends it as a swipe.
         */
        private var index = -1

        fun setPendingIndex(index: Int) {
            this.index = index
        }

        override fun run() {
            handleLongPress(index)
            tapPending = false
            swiping = true
            swipeFromSelection = false
        }
    }
}
