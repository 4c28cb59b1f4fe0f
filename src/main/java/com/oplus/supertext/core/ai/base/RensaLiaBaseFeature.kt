/*
 * Base for features that run a detector through a connected AI service; subclasses create and
 * configure the detector, fill its input and turn its output into R. process4 runs off the main
 * thread and enters the synchronized runProcess. runProcess binds the service and waits up to one
 * second for a callback, starts the engine once, creates the input and output slots and calls
 * process. The service callbacks on this object set the connection flag and release the latch.
 * After release the feature stays stopped, and every later call returns null.
 */
package com.oplus.supertext.core.ai.base

import rensalia.RensaLiaManager
import android.content.Context
import android.os.Looper
import com.oplus.aiunit.core.base.o_2
import com.oplus.aiunit.core.base.p_2
import com.oplus.aiunit.core.base.q_2
import com.oplus.aiunit.core.callback.b_2
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.supertext.core.utils.SuperTextLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 基类定义
 * @property context
 */
abstract class RensaLiaBaseFeature<T : o_2<I, O>, I : p_2, O : q_2, R, P1, P2>(private val context: Context) : b_2 {

    companion object {
        private const val TAG = "IRensaLiaBaseFeature"
    }

    /**
     * 子类实现它，绑定检测器
     * @return
     */
    abstract fun createDetector(): T
    abstract fun fillInput(input: I, p1: P1, p2: P2)
    abstract fun convertResult(result: O, p1: P1, p2: P2): R?
    abstract fun configure(detector: T)

    /**
     *　底层Detector
     */
    private val lazyDetector by lazy {
        // Created on the first getDetector call and reused afterwards.
        this.createDetector()
    }
    private val started: AtomicBoolean = AtomicBoolean(false)
    private val stopped: AtomicBoolean = AtomicBoolean(false)
    private var serviceConnected: AtomicBoolean = AtomicBoolean(false)
    private var connectLatch = CountDownLatch(1)

    @Throws(InterruptedException::class)
    private fun bindService(): Boolean {
        //重置
        connectLatch = CountDownLatch(1)
        // Together with the new latch above, clearing the flag keeps a result from an earlier
        // connection from ending this wait.
        serviceConnected.set(false)
        //binder 回调callback
        RensaLiaManager.Instance.connect(context.applicationContext, this, false)
        //回调回来或者超时跳出
        connectLatch.await(1, TimeUnit.SECONDS)
        // Returns false when the wait timed out after one second, or when the failure or
        // disconnect callback fired.
        return serviceConnected.get()
    }

    /**
     * 配置回调，并启动底层能力引擎
     * @return
     */
    private fun startEngine(): Boolean {
        if (!started.get()) {
            val detector: T = getDetector()
            configure(detector)
            // A start result of 0 counts as success; otherwise started stays false and the next
            // call configures and starts the detector again.
            if (detector.start() == 0) {
                started.set(true)
            }
        } else if (started.get() && !getDetector().checkActive()) {
            // The restart result is not checked, so started stays true either way.
            SuperTextLog.warn(TAG, "RensaLia start when not active (has started)  restart")
            getDetector().start()
        }
        return started.get()
    }

    /**
     * 底层Detector
     * @return
     */
    protected fun getDetector(): T {
        return lazyDetector
    }

    /**
     * Synchronized with release, so a process run and a release on the same instance do not
     * overlap.
     */
    @Synchronized
    private fun runProcess(p1: P1, p2: P2): O? {
        //没有被 销毁
        if (stopped.get()) {
            return null
        }
        val outputSlot: O
        try {
            //binder能力连接
            if (bindService()) {
                //引擎启动
                if (startEngine()) {
                    //强类型要求，input需要强转成子类，子类需要重写fillInput 实现对input的填充
                    val input = getDetector().createInputSlot() as I
                    this.fillInput(input, p1, p2)
                    //output也是子类，强转一下
                    @Suppress("UNCHECKED_CAST")
                    outputSlot = getDetector().createOutputSlot() as O
                    val recResultEnum = getDetector().process(input, outputSlot)
                    // Only kErrorNone returns the filled output; any other code is logged and
                    // gives null.
                    if (ErrorCode.kErrorNone == recResultEnum) {
                        return outputSlot
                    }
                    SuperTextLog.warn(TAG, "RensaLia result error: $recResultEnum")
                }
            }
        } catch (e: Exception) {
            // Exceptions, including an interrupted wait in bindService, are logged and turned into
            // null.
            SuperTextLog.error(TAG, "startProcess exception: $e")
            return null
        }
        return null
    }

    /**
     * 获取结果
     * @param p1
     * @param p2
     * @return
     */
    fun process4(p1: P1, p2: P2): R? {
        // The main thread is refused because bindService can block for up to one second.
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            SuperTextLog.warn(TAG, "can't use RensaLia in main thread!")
            return null
        }
        //获取底层
        val detection = runProcess(p1, p2)
        detection?.let {
            return convertResult(detection, p1, p2)
        }
        return null
    }

    @Synchronized
    fun release() {
        // Runs only once, and the detector is stopped only if the engine had started.
        if (!stopped.get()) {
            stopped.set(true)
            if (started.get()) {
                getDetector().stop()
                started.set(false)
            }
        }
    }

    override fun onServiceConnect() {
        serviceConnected.set(true)
        connectLatch.countDown()
    }

    override fun onServiceConnectFailed(errorCode: Int) {
        // Clearing started makes the next run configure and start the detector again.
        started.set(false)
        connectLatch.countDown()
    }

    override fun onServiceDisconnect() {
        super.onServiceDisconnect()
        started.set(false)
        connectLatch.countDown()
    }
}
