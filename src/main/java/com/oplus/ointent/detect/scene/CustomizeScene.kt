/*
 * Handles any scene name that is not one of the built-in ones. For each request it chooses a
 * single detector pass, a parallel run or a serial walk of the chain, based on the input's
 * options. In the parallel path, detectors built from the inherited strategy each run on the
 * shared executor and write into their own fresh output. Their intents are then merged into the
 * caller's output.
 */
package com.oplus.ointent.detect.scene

import android.content.Context

import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class CustomizeScene(
    context: Context, name: String, types: Array<IntentType>?
) : AbsScene(context, name, types) {

    /**
     * enableOnce takes precedence over optimize when both are set. If detectChain is null the
     * serial and single-pass paths detect nothing and leave output untouched.
     */
    override fun detect(input: IntentInput, output: IntentOutput) {
        if (input.options.enableOnce) {
            detectChain?.detectOnce(input, output)

        } else if (input.options.optimize) {
            // 走并行逻辑
            optimizeDetect(input, output)

        } else {
            // 走串行逻辑
            detectChain?.detectAll(input, output)
        }
    }

    override fun optimizeDetect(input: IntentInput, output: IntentOutput) {
        IntentLog.d(name, "optimizeDetect")

        // createDetectorList makes new detector instances on every call, so concurrent requests
        // never share a detector.
        val list = SceneManager.INSTANCE.createDetectorList(strategy, context)
        val executor = SceneManager.INSTANCE.getExecutor()
        val futures = mutableListOf<Future<IntentOutput>>()
        // 提交任务到 ExecutorService
        for (entry in list) {
            // Each task gets its own output, so worker threads never write to the caller's output
            // concurrently.
            val newOutput = createOutput(input)
            val future = executor.submit(Callable {
                entry.detectOnce(input, newOutput)
                newOutput
            })
            futures.add(future)
        }

        // Futures are awaited in submission order, so merged intents follow detector order. A
        // timeout or a detector exception only logs and skips that detector's intents; the task
        // itself is not cancelled. Each get can wait up to 10 seconds, so the total wait grows
        // with the number of detectors.
        futures.forEach {
            runCatching {
                val newOutput = it.get(/* timeout = */ 10, TimeUnit.SECONDS)
                // The third argument to addWithFilter is true only for bank card and ID number
                // intents.
                newOutput.intentList?.forEach { intent ->
                    output.addWithFilter(intent, true, intent.intentType == IntentType.BANK_NUM
                            || intent.intentType == IntentType.ID_NUM)
                }
            }.onFailure { exception ->
                IntentLog.e(name,"optimizeDetect: Error: $exception")
            }
        }
    }

}
