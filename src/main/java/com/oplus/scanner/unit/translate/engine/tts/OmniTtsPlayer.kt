/*
 * Splits the given text into cleaned segments on a worker thread at construction. It then requests
 * synthesis for one segment at a time through OmniTranslator and feeds the audio it receives to a
 * TtsMedia. Each onTtsFinished call posts playNextSegment to the worker thread, which advances
 * segmentIndex; once past the last segment it asks the media to prepare to stop. Every request ID
 * issued is kept, so isOwnRequest also recognises events from earlier segments of this player.
 * stop posts a release that nulls ttsMedia, which turns later appendAudio and onTtsFinished calls
 * into no-ops, and cancels the current request.
 */
package com.oplus.scanner.unit.translate.engine.tts

import android.app.Application
import app.main.CarApplication
import bitmap.TextSplitter
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.ToastUtil
import com.oplus.scanner.unit.translate.engine.omni.OmniTranslator
import res.ids.StringIds

/**
 * 将文本分段，按片段依次请求omni合成tts并交由TtsMedia播放
 */
class OmniTtsPlayer(
    private val text: String,
    private val code: String,
    private val listener: TtsMedia.MediaListener
) {
    private val application: Application = CarApplication.instance.application

    @Volatile
    private var ttsMedia: TtsMedia? = TtsMedia(listener)

    private val translator = OmniTranslator()
    private val segments = ArrayList<String>()

    /**
     * -1 means no segment has started yet; playNextSegment uses index + 1, so the first call plays
     * segment 0.
     */
    private var segmentIndex = -1
    private val requestIds = ArrayList<String>()
    private var currentRequestId = ""

    fun appendAudio(audioData: ByteArray?) {
        ttsMedia?.playMedia(audioData)
    }

    fun onError(code: Int, message: String?) {
        LogUtils2.logError(TAG, "on tts error, code=$code, msg=$message")
        // Code 100105 selects a different message resource; every other code shows the generic
        // apply-error message.
        val resId = if (code == 100105) {
            StringIds.offline_call_monitor_pairing_notification_getting_successful
        } else {
            StringIds.omni_result_text_apply_error
        }
        // 在主线程弹出错误提示
        ThreadUtils.postToMain { showErrorToast(resId) }
        ttsMedia?.stopPlay()
        listener.onPrepareStop()
    }

    private fun showErrorToast(res: Int) {
        ToastUtil.showResToastThrottled(application, res)
    }

    fun isOwnRequest(requestId: String): Boolean {
        return currentRequestId == requestId || requestIds.contains(requestId)
    }

    fun onTtsFinished() {
        LogUtils2.logInfo(TAG, "on tts finished currentTtsPlayingIndex=$segmentIndex")
        if (ttsMedia == null) {
            LogUtils2.logError(TAG, "on tts finished ttsMedia is null")
            return
        }
        ThreadUtils.postToWork {
            playNextSegment()
        }
    }

    /**
     * 会根据索引递增播放分段tts
     */
    private fun playNextSegment() {
        try {
            val index = segmentIndex + 1
            LogUtils2.logDebug(TAG, "playSegment segmentIndex=$index size=${segments.size}")
            // With 3 segments and segmentIndex 2, index 3 fails this check, so playback winds down
            // instead of issuing a request; an empty segment list ends on the very first call.
            if (index < 0 || index >= segments.size) {
                ttsMedia?.prepareStopPlay()
                return
            }
            segmentIndex = index
            currentRequestId = "scanner_tts_${System.currentTimeMillis()}"
            // Recorded before the request starts, so audio for this ID already counts as this
            // player's when it arrives.
            requestIds.add(currentRequestId)
            translator.startTts(currentRequestId, segments[index], code)
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "playSegment error! e=${e.message}")
            // A failure while starting a request ends playback through the listener instead of
            // propagating into the worker thread.
            listener.onPrepareStop()
        }
    }

    fun stop() {
        ThreadUtils.postToWork {
            releaseInner()
        }
    }


    private fun releaseInner() {
        LogUtils2.logInfo(TAG, "release omni tts ttsMedia=$ttsMedia requestId=$currentRequestId")
        val media = ttsMedia
        // Clearing the field before stopping makes later appendAudio and onTtsFinished calls do
        // nothing, even while stopPlay is still running.
        ttsMedia = null
        media?.stopPlay()
        translator.cancelTranslate(currentRequestId)
        requestIds.clear()
    }

    init {
        ThreadUtils.postToWork {
            // 将text拆分成tts文本片段
            val splitTexts = TextSplitter.splitText(text)
            splitTexts.forEach() { text ->
                val raw = text.trim()
                val cleaned = TextSplitter.cleanText(text)
                // Segments that are blank after trimming or empty after cleaning are dropped.
                if (raw.isNotEmpty() && cleaned.isNotEmpty()) {
                    segments.add(cleaned)
                }
            }
            LogUtils2.logInfo(TAG, "tts segment size=${segments.size}")
            playNextSegment()
        }
    }

    companion object {
        private const val TAG = "TtsApiOmniImpl"
    }
}
