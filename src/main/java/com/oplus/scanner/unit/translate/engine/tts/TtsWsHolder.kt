/*
 * Holds one process-wide WebSocket TTS session and fans its events out to the registered
 * OmniCallback listeners. ensureStarted either re-verifies an already initialized session with
 * checkInitStatus or runs startTts. Both block the calling thread on a CountDownLatch, for up to 2
 * and 4 seconds, until the SDK callback answers. The shared state is the speechInitialized flag:
 * it becomes true only when the init response code is 100303, and false when the status check
 * fails or the connection observer reports false. Every listener receives every request's audio
 * and end events together with the request ID.
 */
package com.oplus.scanner.unit.translate.engine.tts

import androidx.lifecycle.Observer
import app.main.CarApplication
import com.oplus.rensalia.translation.TextRecognizeHelper
import com.oplus.rensalia.translation.callback.TtsWebsocketCallback
import com.oplus.rensalia.translation.callback.WsTtsInitStatusCallback
import com.oplus.rensalia.translation.model.OdinWebsocketBaseRsp
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.unit.translate.engine.omni.OmniCallback
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * TTS引擎句柄封装类
 *
 * 负责管理基于 RensaLia 的 WebSocket TTS（文字转语音）引擎的初始化和回调。
 * 以单例对象的形式提供。
 */
object TtsWsHolder {
    // ===== TTS 初始化状态相关 =====
    
    /**
     * TTS 服务是否已初始化
     * 使用 @Volatile 确保多线程环境下的可见性
     */
    @Volatile
    private var speechInitialized = false

    /**
     * RensaLia 连接状态观察者
     * 监听 RensaLia 连接状态变化，断开时重置初始化状态
     */
    @Volatile
    private var initStatusObserver: Observer<Boolean>? = null

    /**
     * TTS 合成结果回调列表
     * 用于分发音频数据、错误和合成结束事件
     */
    private val callbacks = ArrayList<OmniCallback>()

    /**
     * 检查 TTS 初始化状态
     * 通过 RensaLia SDK 查询当前 TTS 引擎的初始化状态
     * 根据结果更新本地状态，必要时触发重新初始化
     */
    @JvmStatic
    private fun checkInitStatus() {
        LogUtils2.logDebug(TAG, "checkInitStatus")
        val latch = CountDownLatch(1)
        // Written from the callback; it stays false if the callback has not run before the wait
        // below gives up.
        var initSuccess = false
        try {
            // 查询 TTS 初始化状态
            TextRecognizeHelper.g(object : WsTtsInitStatusCallback {
                override fun onStatus(status: String) {
                    // status = "1" 表示初始化成功
                    initSuccess = status == "1"
                    LogUtils2.logWarn(TAG, "getWsTtsInitStatus(), status:$status")
                    latch.countDown()
                }
            })
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "getWsTtsInitStatus fail ${e.message}")
            initSuccess = false
            latch.countDown()
        }
        // 等待最多 2 秒
        latch.await(2, TimeUnit.SECONDS)

        // The wait returns after 2 seconds even without a status, in which case initSuccess is
        // still false and the session is treated as not initialized, so startTts runs below.
        speechInitialized = initSuccess
        LogUtils2.logInfo(TAG, "checkInitStatus isInitSpeech=$speechInitialized")

        // 未初始化则启动 TTS
        if (!speechInitialized) {
            startTts()
        }
    }

    /**
     * 确保 TTS 引擎已启动
     * 如果已初始化则检查状态，否则启动新的初始化流程
     */
    @JvmStatic
    fun ensureStarted() {
        // A true flag may be out of date, so it is checked against the SDK again; checkInitStatus
        // falls through to startTts when that check fails.
        if (speechInitialized) {
            checkInitStatus()
        } else {
            startTts()
        }
    }

    /**
     * 注册 TTS 连接状态观察者
     * 监听 RensaLia 连接状态，在断开时标记为需要重新初始化
     */
    @Synchronized
    private fun registerInitObserver() {
        LogUtils2.logInfo(TAG, "initObserver")
        // Registering only once keeps repeated startTts calls from adding duplicate observers;
        // @Synchronized serializes concurrent first registrations.
        if (initStatusObserver == null) {
            initStatusObserver = Observer<Boolean> { isRensaLiaReady ->
                onConnectionStateChanged(isRensaLiaReady)
            }
            initStatusObserver?.let { RensaLiaConnectionState.addObserver(it) }
        }
    }

    /**
     * 处理 RensaLia 连接状态变化
     * @param isRensaLiaReady 是否已就绪
     */
    private fun onConnectionStateChanged(isRensaLiaReady: Boolean?) {
        // Null or true leave the flag unchanged; only an explicit false makes the next
        // ensureStarted reinitialize.
        if (isRensaLiaReady == false) {
            // RensaLia 断开，标记需要重新初始化
            LogUtils2.logInfo(TAG, "rensalia died")
            speechInitialized = false
        }
    }

    /**
     * 启动 TTS 引擎
     * 调用 RensaLia SDK 初始化 WebSocket TTS
     * 支持同步等待初始化结果
     */
    @JvmStatic
    private fun startTts() {
        LogUtils2.logInfo(TAG, "startTts, init speech isInitSpeech=$speechInitialized")
        // Stays null unless onResponse ran, which lets the timeout case below be told apart from
        // an explicit failure response.
        var initResponse: Pair<Int, String?>? = null

        if (!speechInitialized) {
            registerInitObserver()
            val latch = CountDownLatch(1)

            // 调用 RensaLia SDK 初始化 TTS
            TextRecognizeHelper.i(
                CarApplication.instance.application,
                object : TtsWebsocketCallback {
                    /**
                     * 初始化结果回调
                     * @param rsp 包含错误码和错误信息
                     */
                    override fun onResponse(rsp: OdinWebsocketBaseRsp) {
                        LogUtils2.logInfo(
                            TAG, "initWsSpeech, onResponse code=${rsp.code} recordId=${rsp.recordId}"
                        )
                        initResponse = Pair(rsp.code, rsp.message)
                        // Only 100303 counts as success; any other code is passed, with the SDK's
                        // own message, to every callback as an error.
                        if (rsp.code == 100303) {
                            // 初始化成功
                            setSpeechInitialized(true)
                        } else {
                            // 初始化失败，通知所有回调
                            callbacks.forEach { callback ->
                                callback.onError(rsp.code, rsp.message)
                            }
                        }
                        // Counted down on both outcomes, so the waiting startTts returns as soon
                        // as any response arrives instead of waiting the full 4 seconds.
                        latch.countDown()
                    }

                    /**
                     * TTS 合成开始回调
                     * @param requestId 请求ID
                     */
                    override fun onTtsStart(
                        requestId: String,
                        extraLong: Long,
                        extraString: String,
                        format: String,
                        sampleRate: Int,
                        extraInt: Long
                    ) {
                        LogUtils2.logInfo(TAG, "initWsSpeech, onTtsStart --------------> requestId=$requestId")
                    }

                    /**
                     * TTS 合成进行中，实时输出音频数据
                     * @param requestId 请求ID
                     * @param audioData Base64 编码的音频数据
                     */
                    override fun onAudio(
                        requestId: String,
                        extraLong: Long,
                        dataType: String,
                        sampleRate: Int,
                        extraInt: Long,
                        audioData: String
                    ) {
                        if (LogUtils2.isDebuggable()) {
                            LogUtils2.logInfo(TAG, "initWsSpeech, onAudio requestId=$requestId")
                        }
                        try {
                            // 向所有回调分发音频数据
                            for (callback in getCallbacks()) {
                                // The chunk is decoded again for each callback, so each one gets
                                // its own array; a malformed Base64 string throws on the first
                                // decode and is caught below, so that chunk reaches none of the
                                // callbacks.
                                callback.onAudioData(Base64.getDecoder().decode(audioData), requestId)
                            }
                        } catch (e: Throwable) {
                            LogUtils2.logError(TAG, "initWsSpeech, onAudio error=$e")
                        }
                    }

                    /**
                     * TTS 合成结束回调
                     * @param requestId 请求ID
                     */
                    override fun onTtsEnd(
                        requestId: String,
                        extraLong: Long,
                        extraString: String,
                        format: String,
                        sampleRate: Int,
                        extraInt: Long
                    ) {
                        LogUtils2.logInfo(TAG, "initWsSpeech, onTtsEnd <------------------ requestId=$requestId")
                        // 通知所有回调合成文本结束
                        for (callback in getCallbacks()) {
                            // Fired once per finished request; the callbacks receive only the
                            // request ID and no audio here.
                            callback.onText(requestId)
                        }
                    }
                })
            // 同步等待初始化完成（最多 4 秒）
            latch.await(4, TimeUnit.SECONDS)
            LogUtils2.logInfo(TAG, "startTts, init speech finished, isSuccess=$speechInitialized")
        }

        // 初始化超时且无响应
        if (!speechInitialized && initResponse == null) {
            // Reached when the 4-second wait expired with no response at all; callbacks are told
            // with code -100000.
            callbacks.forEach { callback ->
                callback.onError(-100000, "tts init time out")
            }
        }
    }

    /**
     * 添加 TTS 合成结果回调
     * 避免重复添加同一个回调
     * @param omniWsTtsCallback TTS 回调
     */
    @JvmStatic
    fun addCallback(omniWsTtsCallback: OmniCallback) {
        // The duplicate check uses equals, so adding the same listener twice keeps one entry, and
        // it receives each event once.
        if (callbacks.contains(omniWsTtsCallback)) {
            return
        }
        callbacks.add(omniWsTtsCallback)
    }

    /**
     * 移除 TTS 合成结果回调
     * @param omniWsTtsCallback TTS 回调
     */
    @JvmStatic
    fun removeCallback(omniWsTtsCallback: OmniCallback) {
        callbacks.remove(omniWsTtsCallback)
    }

    /**
     * 获取 TTS 合成结果回调列表
     * 用于获取内部回调列表 (仅供内部使用)
     * @return 回调列表
     */
    @JvmStatic
    fun getCallbacks(): ArrayList<OmniCallback> {
        // Returns the live list, not a copy, so changes made by a caller affect dispatch directly.
        return callbacks
    }

    /**
     * 设置 TTS 初始化状态 (仅供 TtsWsHolder 内部使用!!!)
     * 用于在初始化完成后更新状态
     * @param initialized 是否已初始化
     */
    fun setSpeechInitialized(initialized: Boolean) {
        // Called from onResponse on success; the flag is volatile, so the thread waiting in
        // startTts sees the update once the latch releases.
        speechInitialized = initialized
    }

    private const val TAG = "TtsHolder"
}
