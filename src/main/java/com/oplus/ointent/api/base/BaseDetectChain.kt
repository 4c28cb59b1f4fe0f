/*
 * Provides the base link of a detector chain, where each link keeps the next link and the intent
 * types it supports. detectAll passes the request down the whole chain unless the input's
 * interceptor reports an interruption. detectOnce passes it on only while the output is still
 * empty, so the first link that fills the output ends the walk. setSupports replaces the support
 * list under the instance lock, while checkDisable reads that list without taking the lock.
 */
package com.oplus.ointent.api.base

import android.content.Context
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog

/**
 * Base Detector Chain
 *
 * 1. detectAll 支持所有类型的识别
 * 2. detectOnce 只支持一种类型的识别
 *
 * @param context The context of the application.
 *
 */
abstract class BaseDetectChain(val context: Context,
                               override val name:String):IDetectChain {

    /**
     * Null marks the last link, and toString then ends with "-> null".
     */
    override var next: IDetectChain? = null
    var supportList = ArrayList<IntentType>()

    override fun init() {
        // Do nothing
    }

    /**
     * The list is cleared and refilled in place, so the object stays the same. The lock guards
     * only against other synchronized calls on this instance.
     */
    @Synchronized
    override fun setSupports(typeList: List<IntentType>) {
        supportList.clear()
        supportList.addAll(typeList)
    }

    /**
     * Renames the calling thread, so a detector named "ocr" runs as "De-ocr". Any failure is only
     * logged.
     */
    fun updateThreadName() {
        try {
            Thread.currentThread().name = "De-$name"
        } catch (e: Throwable) {
            IntentLog.e(name, "updateThreadName: Error: $e")
        }
    }

    /**
     * Returns true when there is nothing left to detect. With supports [A, B], disabled [B] gives
     * false and disabled [A, B, C] gives true.
     */
    open fun checkDisable(input: IntentInput): Boolean {
        if (supportList.isEmpty()) {
            return true
        }
        val disabled = input.options.disabled
        if (disabled.isNullOrEmpty()) {
            return false
        }
        return supportList.all { disabled.contains(it) }
    }

    fun checkSkip(input: IntentInput, result: IntentOutput): Boolean {
        val isEmpty = input.inputText.isEmpty()
        if (isEmpty) {
            // Empty text records detect code 1 under this detector's name before skipping.
            result.setDetectCode(name, 1)
        }
        return isEmpty || result.hasAllMatch(input.inputText)
    }

    override fun release() {
        // Do nothing
    }

    override fun detectAll(input: IntentInput, output: IntentOutput) {
        // Comparing with true treats a missing interceptor as no interruption. Returning here also
        // stops every later link.
        if (input.interceptor?.isInterrupt(input, output, name) == true){
            IntentLog.w(name, "detectAll interrupt")
            return
        }
        next?.detectAll(input, output)
    }

    override fun detectOnce(input: IntentInput, output: IntentOutput) {
        // Once an earlier link has filled the output, this link stops forwarding.
        if (output.isEmpty()) {
            next?.detectOnce(input, output)
        }
    }

    override fun toString(): String {
        return "$name -> $next"
    }
}
