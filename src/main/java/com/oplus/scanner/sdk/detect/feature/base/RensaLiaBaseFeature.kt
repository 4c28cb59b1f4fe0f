/*
 * Drives a service-backed detector through connect, start, process and parse on each call. detect
 * turns away the main thread, then runDetect, under the instance lock, rebinds the service, waits
 * on a latch released by the connection callbacks, starts or restarts the detector and hands the
 * filled slot to process. started, connected and released are shared between those calls, the
 * callbacks and release.
 */
package com.oplus.scanner.sdk.detect.feature.base

import rensalia.RensaLiaManager
import android.content.Context
import android.os.Looper
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.base.OutputSlot
import com.oplus.aiunit.core.callback.ServiceConnectionCallback
import com.oplus.aiunit.core.protocol.common.ErrorCode
import app.ocr.OcrLogger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs one blocking RensaLia request per detect call, connecting and starting the detector on
 * demand. P1 and P2 pass unchanged to fillInputSlot and processResult.
 */
abstract class RensaLiaBaseFeature<T : Detector2<I, O>, I : InputSlot, O : OutputSlot, R, P1, P2>(
    private val context: Context
) : ServiceConnectionCallback {

    companion object {
        private const val TAG = "RensaLiaBaseFeature"
        private const val TIMEOUT_CONNECT = 1L
        private const val ERROR_ANALYSE_MAIN_THREAD = -100
        private const val ERROR_AI_UNIT_CONNECT = -101
        private const val ERROR_REQUEST_MODEL = -102
    }

    protected val detector: T by lazy { createDetector() }
    private val started = AtomicBoolean(false)
    private val released = AtomicBoolean(false)
    private var connected = AtomicBoolean(false)
    /**
     * Replaced on every connect; the callbacks count down whichever latch is current.
     */
    private var connectLatch = CountDownLatch(1)

    abstract fun createDetector(): T

    abstract fun fillInputSlot(inputSlot: I, p1: P1, p2: P2)

    abstract fun processResult(outputSlot: O, p1: P1, p2: P2): R

    fun detect(p1: P1, p2: P2): Pair<R?, Int> {
        // connect blocks for up to a second on a latch, so the main thread is refused with -100.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            OcrLogger.logWarn(TAG, "can't use RensaLia in main thread!")
            return null to ERROR_ANALYSE_MAIN_THREAD
        }
        val result = runDetect(p1, p2)
        // A null output slot still returns runDetect's code alongside a null result.
        return result.first?.let {
            processResult(it, p1, p2) to result.second
        } ?: null.also { OcrLogger.logWarn(TAG, "detect process return null!") } to result.second

    }

    /**
     * Synchronized so only one request runs at a time, and connectLatch and connected are not
     * reset under a call that is still waiting.
     */
    @Synchronized
    private fun runDetect(p1: P1, p2: P2): Pair<O?, Int> {
        if (released.get()) {
            OcrLogger.logWarn(TAG, "feature has released")
            return null to ERROR_AI_UNIT_CONNECT
        }
        val isInit = connect()
        if (isInit && startDetector()) {
            val inputSlot: I = detector.createInputSlot()!!
            fillInputSlot(inputSlot, p1, p2)
            val outputSlot = detector.createOutputSlot()
            val errorCode = detector.process(inputSlot, outputSlot)
            if (ErrorCode.kErrorNone == errorCode) {
                OcrLogger.logDebug(TAG, "RensaLia detect success!")
                return outputSlot to errorCode.value()
            }
            OcrLogger.logWarn(TAG, "RensaLia result error: $errorCode")
        }
        // Both connect/start failure and a process error end here, reported as -102 instead of the
        // RensaLia code.
        OcrLogger.logWarn(TAG, "feature init fail or start detector fail!")
        return null to ERROR_REQUEST_MODEL
    }

    // Binds the RensaLia service and waits up to TIMEOUT_CONNECT seconds for the callback
    private fun connect(): Boolean {
        // The flag is cleared first so a connection from an earlier call is not read as this one;
        // on timeout the method returns false.
        connectLatch = CountDownLatch(1)
        connected.set(false)
        RensaLiaManager.Instance.initialize(context.applicationContext, this, false)
        connectLatch.await(TIMEOUT_CONNECT, TimeUnit.SECONDS)
        val isConnect = connected.get()
        OcrLogger.logDebug(TAG, "RensaLia init = $isConnect")
        return isConnect
    }

    private fun startDetector(): Boolean {
        OcrLogger.logDebug(TAG, "isDetectorStarted = ${started.get()}")
        // started becomes true only when start returns 0; a started but inactive detector is
        // restarted, and started stays true whatever that restart returns.
        if (!started.get() && detector.start() == 0) {
            started.set(true)
        } else if (started.get() && !detector.checkActive()) {
            //start模型
            OcrLogger.logWarn(TAG, "RensaLia start when not active (has started)  restart")
            val startValue = detector.start()
            OcrLogger.logWarn(TAG, "RensaLia startValue=$startValue")
        }
        return started.get()
    }

    @Synchronized
    fun release() {
        // Runs once; since released is never cleared, runDetect refuses every later request with
        // -101.
        if (!released.get()) {
            released.set(true)
            if (started.get()) {
                detector.stop()
                started.set(false)
            }
        }
    }

    override fun onServiceConnect() {
        connected.set(true)
        connectLatch.countDown()
    }

    override fun onServiceConnectFailed(errorCode: Int) {
        // connected is left unchanged, so a failed bind reads false after the reset in connect;
        // clearing started forces a fresh start next time.
        started.set(false)
        connectLatch.countDown()
    }

    override fun onServiceDisconnect() {
        super.onServiceDisconnect()
        // Clearing started makes the next request start the detector again; the countdown frees a
        // connect that is still waiting.
        started.set(false)
        connectLatch.countDown()
    }
}
