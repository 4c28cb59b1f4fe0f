/*
 * Turns raw touch events into text selection on a `SelectionModel` and menu changes on a
 * `SelectionView`, and also handles local broadcasts for select-all, search, copy and share. A
 * down on a character arms a delayed long-press runnable. Movement beyond the touch slop cancels
 * it and drags the selection end. An up either reapplies the selection, finishes a drag, or counts
 * as a tap: a second tap within 200 ms selects a word or link range, and a single tap is delayed
 * 200 ms before link handling runs. Boolean flags carry the gesture state between these steps, and
 * `resetState` restores them after each gesture. `startReceiving` must run before broadcasts
 * arrive, and `release` unregisters the receiver.
 */
package com.oplus.supertext.core.view.supertext

import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.VibrationHelper
import java.util.concurrent.atomic.AtomicBoolean

class SuperTextController(
    private val context: Context,
    private val model: SelectionModel,
    private val view: SelectionView
) : BroadcastReceiver(), SwipeTouchHandler {
    private val tag = this::class.java.simpleName

    /**
     * Each event writes its coordinates here and copies them into `selectionPoint`, which is the
     * point handed to the model. `downPoint` is set only by a down that hits a character and is
     * the origin for the slop check.
     */
    private val touchPoint: PointF = PointF()
    private val selectionPoint: PointF = PointF()
    private val downPoint = PointF()
    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * For example, a system timeout of 500 ms gives a long-press delay of 400 ms.
     */
    private var longPressTimeout: Int = ViewConfiguration.getLongPressTimeout() - 100
    /**
     * Runnables posted here run on the main thread, the same thread that changes the flags below.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each runnable is a single reused instance, so `removeCallbacks` can cancel the exact pending
     * post.
     */
    private val longPressExecutor = LongPressRunnable()
    private val singleTapUpExecutor = LinkRunnable()

    /**
     * Holds the `elapsedRealtime` of the previous tap-up. Starting at 0 makes the first tap's
     * delta large, so it is always treated as a single tap.
     */
    private var lastTapTime: Long = 0
    private var selectingText = false
    private var selectionExist = false
    /**
     * Set to true by `resetState` so a still up counts as a tap. Cleared by movement beyond the
     * slop or when the long press fires.
     */
    private var pressTap = false
    /**
     * True when a down lands inside an existing selection; the up then reapplies that selection
     * instead of tap handling.
     */
    private var touchedLinks = false
    /**
     * Set when a long press hits a range from `getRange`; while it is set, moves do not extend the
     * selection.
     */
    private var linksPress = false
    private var waitForTips = false
    private var longPressEnabled = false
    private var longPressLinkVibratorEnabled = true
    private var longPressTextVibratorEnabled = true

    /**
     * Acts only once either axis passes the slop. For example, with a slop of 8, a down at x=100
     * and a move to x=109 gives 9 > 8, which cancels the long press.
     */
    private fun handleMoveEvent(event: MotionEvent) {
        val curX = event.x
        val curY = event.y
        if (Math.abs(curX - downPoint.x) > touchSlop || Math.abs(curY - downPoint.y) > touchSlop) {
            handler.removeCallbacks(longPressExecutor)
            pressTap = false
            if (linksPress) return
            if (selectingText || selectionExist) {
                extendSelect(selectionPoint, false)
            }
        }
    }

    /**
     * Returns whether the touch hit a character; this becomes the down's consumed result. A touch
     * inside an existing selection returns early without `resetState`, so that selection survives
     * until the up.
     */
    private fun handleDownEvent(): Boolean {
        val charIndex = model.getCharIndex(selectionPoint)
        val hasClick = charIndex >= 0
        if (model.hasSelection && hasClick) {
            touchedLinks = model.isInSelectionRange(selectionPoint)
            waitForTips = !touchedLinks
            if (touchedLinks) {
                return hasClick
            }
        }
        resetState()
        if (hasClick) {
            downPoint.set(touchPoint)
            longPressExecutor.setCharIndex(charIndex)
            handler.postDelayed(longPressExecutor, longPressTimeout.toLong())
            // With long press enabled, the selection is reset at once. The delayed runnable is
            // still posted and may select again when it fires.
            if (longPressEnabled) {
                onLongPress(charIndex)
            }
        }
        return hasClick
    }

    /**
     * Clears the selection with -1 bounds and marks a selection gesture as active, so a later up
     * goes through `cancelLongPressSelection`.
     */
    private fun onLongPress(curCharIndex: Int) {
        selectText(-1, -1, false)
        if (waitForTips) {
            view.hideLinkMenu()
        }
        selectionExist = true
        waitForTips = false
    }

    private fun resetState() {
        selectingText = false
        linksPress = false
        selectionExist = false
        pressTap = true
    }

    /**
     * The model's boolean result decides in `extendSelect` whether a touch-change callback is
     * posted. The bounds (-1, -1) are used throughout to clear the selection.
     */
    private fun selectText(startIdx: Int, endIdx: Int, firstTime: Boolean): Boolean {
        return model.applySelection(startIdx, endIdx, firstTime)
    }

    private fun cancelTapDelayed() {
        handler.removeCallbacks(singleTapUpExecutor)
    }

    private fun cancelTimer() {
        handler.removeCallbacks(longPressExecutor)
    }

    /**
     * Runs on an up that ends a long press or drag: it clears the gesture flags, lets the menu
     * show and redraws the visible area.
     */
    private fun cancelLongPressSelection() {
        selectingText = false
        selectionExist = false
        view.setMenuIsShowing(true)
        model.postInvalidVisible()
    }

    /**
     * Runs from the delayed single tap. Only links react: the link's range is selected as a
     * first-time selection and its link state is cleared. A tap on plain text does nothing here.
     */
    private fun handleEndTouchCharClick(curCharIndex: Int) {
        if (model.isLink(curCharIndex)) {
            view.setLinkMenuStatus(true)
            val range = model.getRange(curCharIndex)
            val start = range.first
            val end = range.second
            if (start != -1 && end != -1) {
                selectText(start, end, true)
            }
            model.clearLinkState(curCharIndex)
        }
    }

    /**
     * Handles a double tap. It takes the link range, or the context-based range for plain text,
     * and falls back to a single character. For example, a range of (-1, -1) at index 12 selects
     * 12..12.
     */
    private fun handList1CharClick(curCharIndex: Int) {
        val range = if (model.isLink(curCharIndex)) {
            model.getRange(curCharIndex)
        } else {
            model.getRange(context, curCharIndex)
        }
        val pressStart = range.first
        val pressEnd = range.second
        if (pressStart != -1 && pressEnd != -1) {
            selectText(pressStart, pressEnd, true)
        } else {
            selectText(curCharIndex, curCharIndex, true)
        }
        model.postInvalidVisible()
    }

    /**
     * Runs when the long press fires. A valid range from `getRange` is selected as a link press.
     * Otherwise one character is selected and the touch-change callback is posted. Each branch
     * checks its own vibration flag.
     */
    private fun handleLink(charIndex: Int) {
        val range = model.getRange(charIndex)
        val start = range.first
        val end = range.second
        if (start != -1 && end != -1) {
            linksPress = true
            if (longPressLinkVibratorEnabled) {
                VibrationHelper.mediumClick(context)
            }
            selectText(start, end, false)
        } else {
            if (waitForTips) {
                view.hideLinkMenu()
            }
            if (longPressTextVibratorEnabled) {
                VibrationHelper.mediumClick(context)
            }
            selectText(charIndex, charIndex, false)
            handler.post {
                model.onTouchSelectionChange(selectionPoint.x, charIndex)
            }
        }
    }

    /**
     * Moves one end of the selection to the touched character, or to the closest one if the point
     * misses text. For example, with a selection of 5..20, dragging the end to character 30 calls
     * `selectText(5, 30)`. A missing opposite end is replaced by the current index.
     */
    private fun extendSelect(curPoint: PointF, start: Boolean) {
        var curCharIndex = model.getCharIndex(curPoint)
        if (curCharIndex < 0) {
            curCharIndex = model.findClosestCharIndex(curPoint, start)
        }
        if (curCharIndex < 0) return

        val needInvalid = if (start) {
            var endIndex = model.selectionEnd
            if (endIndex < 0) endIndex = curCharIndex
            selectText(curCharIndex, endIndex, false)
        } else {
            var startIndex = model.selectionStart
            if (startIndex < 0) startIndex = curCharIndex
            selectText(startIndex, curCharIndex, false)
        }
        if (needInvalid) {
            handler.post {
                model.onTouchSelectionChange(curPoint.x, curCharIndex)
            }
        }
    }

    override fun onSelectionStart(startPoint: PointF) {
        extendSelect(startPoint, true)
    }

    /**
     * A null event counts as consumed. While the magnifier shows a selection and the touch falls
     * outside it, the event is left unconsumed after only the points are updated. Only a down can
     * return false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return true
        touchPoint.set(event.x, event.y)
        selectionPoint.set(touchPoint)
        model.updateSelectionPoint(selectionPoint)
        if (view.isShowingMagnifier &&
            model.hasSelection &&
            !model.isInSelectionRange(touchPoint)
        ) {
            return false
        }
        var consumed = true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                consumed = handleDownEvent()
            }
            MotionEvent.ACTION_MOVE -> {
                handleMoveEvent(event)
            }
            MotionEvent.ACTION_UP -> {
                view.onEndMove()
                // The long press is cancelled first so it cannot fire after the finger lifts.
                cancelTimer()
                if (touchedLinks) {
                    touchedLinks = false
                    selectText(model.selectionStart, model.selectionEnd, true)
                    model.postInvalidVisible()
                } else {
                    if (pressTap) {
                        val tapUpTime = SystemClock.elapsedRealtime()
                        val charIndex = model.getCharIndex(selectionPoint)
                        val timeDeltaSingleTap = tapUpTime - lastTapTime
                        // For example, a first up at t=1000 schedules the single tap for t=1200. A
                        // second up at t=1150 gives 150 < 200, which cancels that tap and runs the
                        // double-tap selection instead.
                        if (Math.abs(timeDeltaSingleTap) < 200) {
                            cancelTapDelayed()
                            handList1CharClick(charIndex)
                        } else {
                            singleTapUpExecutor.setCharIndex(charIndex)
                            handler.postDelayed(singleTapUpExecutor, 200)
                        }
                        lastTapTime = tapUpTime
                    } else if (selectingText || selectionExist) {
                        cancelLongPressSelection()
                    }
                }
                resetState()
            }
            else -> {
                // Cancel and any other action end the gesture
                view.onEndMove()
                if (model.hasSelection) {
                    selectText(model.selectionStart, model.selectionEnd, true)
                } else {
                    view.showMenu()
                }
                cancelTapDelayed()
                cancelTimer()
                resetState()
            }
        }
        return consumed
    }

    override fun onSelectionEnd(endPoint: PointF) {
        extendSelect(endPoint, false)
    }

    /**
     * The flag makes repeated calls register only once. Registration goes through
     * `LocalBroadcastManager`, so only broadcasts sent in-process through it arrive here.
     */
    override fun startReceiving() {
        if (!isRegistered.get()) {
            registerReceiver()
            isRegistered.set(true)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        // Uses the text from the intent extra and falls back to the model's current selection.
        val text: String = intent.getStringExtra("intent_extra_select_text") ?: model.getSelectedText()
        SuperTextLog.info(tag, "action = ${intent.action}, message = $text")
        when (intent.action) {
            "com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW" -> {
                selectText(-1, -1, false)
                view.hideLinkMenu()
                view.showMenu()
            }
            "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW" -> {
                selectText(-1, -1, false)
                view.hideLinkMenu()
                view.showMenu()
            }
            "com.oplus.intent.action.SEARCH_FOR_TEXT_SWIPE_VIEW" -> {
                val searchIntent = Intent(Intent.ACTION_WEB_SEARCH)
                SuperTextLog.info(tag, "searchText = $text")
                searchIntent.putExtra(SearchManager.QUERY, text)
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The resolve check uses the controller's context, while the launch uses the
                // context passed to `onReceive`. The search runs only when both checks pass.
                if (searchIntent.resolveActivity(this.context.packageManager) != null && context != null) {
                    context.startActivity(searchIntent)
                }
                selectText(-1, -1, false)
                view.hideLinkMenu()
                view.showMenu()
            }
            "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW" -> {
                view.showMenu()
                // Selects from 0 to the text length and redraws after a 300 ms delay.
                selectText(0, model.getTextLength(), false)
                view.setMenuIsShowing(false)
                handler.postDelayed({
                    model.postInvalidVisible()
                }, 300)
            }
        }
    }

    override fun setLongPressEnabled(enable: Boolean) {
        longPressEnabled = enable
    }

    override fun isSelectionActive(): Boolean {
        return selectingText || selectionExist
    }

    /**
     * Unregisters only if registered, so calling it twice or before `startReceiving` does nothing.
     */
    override fun release() {
        if (isRegistered.get()) {
            broadcastManager.unregisterReceiver(this)
            isRegistered.set(false)
        }
    }

    override fun setLongPressLinkVibratorEnable(enable: Boolean) {
        longPressLinkVibratorEnabled = enable
    }

    override fun setLongPressTextVibratorEnable(enable: Boolean) {
        longPressTextVibratorEnabled = enable
    }

    @Volatile
    private var isRegistered: AtomicBoolean = AtomicBoolean(false)

    private fun registerReceiver() {
        broadcastManager.registerReceiver(this, IntentFilter().apply {
            addAction("com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW")
            addAction("com.oplus.intent.action.SEARCH_FOR_TEXT_SWIPE_VIEW")
            addAction("com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW")
            addAction("com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW")
        })
    }

    /**
     * Created on first use, which is the first registration.
     */
    private val broadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(context)
    }

    /**
     * Holds the character index captured at the down. When it fires, it selects the link or
     * character and marks the gesture as selecting, so the up is not treated as a tap.
     */
    private inner class LongPressRunnable : Runnable {
        private var charIndex: Int = -1

        fun setCharIndex(charIndex: Int) {
            this.charIndex = charIndex
        }

        override fun run() {
            handleLink(charIndex)
            pressTap = false
            selectingText = true
            waitForTips = false
        }
    }

    /**
     * The delayed single tap. It is cancelled when a second tap arrives within 200 ms or when the
     * gesture is cancelled.
     */
    private inner class LinkRunnable : Runnable {
        private var charIndex: Int = -1

        fun setCharIndex(charIndex: Int) {
            this.charIndex = charIndex
        }

        override fun run() {
            handleEndTouchCharClick(charIndex)
        }
    }
}
