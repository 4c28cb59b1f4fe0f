/*
 * Receives raw input events from the OplusEx service and drives full-screen translation around the
 * user's touch. The down and up phases share state through downHandled and focusedPosition. The
 * down phase decides and records, and the up phase acts only on what the down phase recorded.
 * hasFingerInScreen on the root view is set by down and move and cleared by up or cancel. A
 * restart scheduled by an up is abandoned if a finger is down again when its delay ends.
 */
package com.oplus.scanner.screentrans.ui

import android.os.IOplusExInputCallBack
import android.view.InputEvent
import android.view.MotionEvent

import androidx.annotation.Keep

import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.screentrans.business.TranslateType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Oplus EX input callback for full-screen translation: a touch down outside the
 * controls cancels the running translation and hides the full-screen views, and
 * the matching touch up restarts the full-screen translation after a short delay.
 */
class ScreenTranslationFullExInputCallback(
    private val rootView: ScreenTranslationRootView
) : IOplusExInputCallBack.Default() {

    // Focus position captured on ACTION_DOWN
    private var focusedPosition: ScreenTranslationFullParams.FocusedPosition? = null

    // Whether the last ACTION_DOWN was handled, so ACTION_UP should restart the translation
    private var downHandled: Boolean = false

    @Keep
    override fun onInputEvent(event: InputEvent) {
        // Events are treated as MotionEvents, so any other InputEvent type makes this cast throw.
        val me = event as MotionEvent
        when (me.action) {
            MotionEvent.ACTION_DOWN -> {
                LogUtils2.debug(TAG, "IOplusExInputCallBack ACTION_DOWN")
                rootView.hasFingerInScreen = true
                if (rootView.fullScreenTask == null && !rootView.binding.touchRegion().contains(me.rawX, me.rawY)) {
                    val param = rootView.currentTask?.params as? ScreenTranslationFullParams
                    val rect = param?.focusRect
                    // Example: with a focusRect of (0,0,500,500), a down at (600,100) falls
                    // outside it, so downHandled ends up false and the later up is ignored.
                    // Missing params or a missing rect counts as a hit.
                    if (param == null || rect == null || rect.contains(me.rawX.toInt(), me.rawY.toInt())) {
                        downHandled = true
                        // Dispatchers.Main.immediate runs the block at once when already on the
                        // main thread and otherwise posts it. The params are read again inside the
                        // block instead of reusing param.
                        CoroutineScope(Dispatchers.Main.immediate).launch {
                            val currentParam = rootView.currentTask?.params as? ScreenTranslationFullParams
                            focusedPosition = currentParam?.focusedPosition
                            rootView.currentTask = null
                            rootView.translateController.cancel()
                            rootView.scanHolder?.updateVisibility(false, false)
                            rootView.fullPanel?.setVisible(false)
                        }
                        return
                    }
                }
                downHandled = false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                LogUtils2.debug(TAG, "IOplusExInputCallBack ACTION_UP")
                rootView.hasFingerInScreen = false
                // Only an up that follows a handled down restarts translation. Taps on the
                // controls, or outside the focus rect, leave the current state alone.
                if (!downHandled) return
                if (rootView.translateType == TranslateType.FULL && !rootView.binding.touchRegion().contains(me.rawX, me.rawY)) {
                    // Cancelling the previous job collapses rapid taps into one restart, 500 ms
                    // after the last up.
                    rootView.processUpJob?.cancel()
                    rootView.processUpJob = CoroutineScope(Dispatchers.Main.immediate).launch {
                        delay(500L)
                        val params = ScreenTranslationFullParams.create(rootView.context, focusedPosition)
                        val task = rootView.startTranslation(
                            TranslateType.FULL,
                            params.region,
                            params
                        ) { rootView.showFullPanel(params) }
                        // A down or move during the delay sets hasFingerInScreen, so the built
                        // task is neither stored nor started. The next handled up schedules
                        // another attempt.
                        if (rootView.hasFingerInScreen) {
                            LogUtils2.debug(TAG, "startFullScreenTranslation hasFingerInScreen return")
                        } else {
                            rootView.currentTask = task
                            rootView.translateController.startTask(task)
                        }
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // A move also counts as a finger on screen, so an ongoing drag blocks a pending
                // restart.
                rootView.hasFingerInScreen = true
            }
        }
    }

    private companion object {
        private const val TAG = "ScreenTranslationRootView"
    }
}
