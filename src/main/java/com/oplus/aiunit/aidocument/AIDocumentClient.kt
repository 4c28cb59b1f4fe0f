/*
 * Exposes asynchronous and synchronous image and document processing, task cancellation and a
 * version query to callers. Each public method wraps one call on the AIDocumentDetector inside
 * ActionRunner.runAction and passes a Callback2 whose run() does the detector work and whose
 * failure() uses the base handling. runAction can return null, and each method treats that
 * differently. The async methods turn null into 0, getVersionName turns it into "1000", the
 * synchronous methods hand the null result to the caller, and cancelTask drops its result.
 */
package com.oplus.aiunit.aidocument

import android.content.Context
import com.oplus.aiunit.aidocument.beans.AIResult
import com.oplus.aiunit.aidocument.beans.DocumentInfo
import com.oplus.aiunit.aidocument.beans.ImageInfo
import com.oplus.aiunit.aidocument.callback.ProcessCallback
import com.oplus.aiunit.aidocument.slot.AIDocumentInputSlot
import com.oplus.aiunit.aidocument.slot.AIDocumentOutput
import com.oplus.aiunit.core.protocol.common.ErrorCode
import aiclient.ActionRunner

/**
 * The detector built here is the one the inherited detector field refers to, and every run() below
 * casts that field back to AIDocumentDetector.
 */
class AIDocumentClient(context: Context) :
    ActionRunner<AIDocumentInputSlot, AIDocumentOutput>(
        context,
        AIDocumentDetector(context), TAG
    ) {
    companion object {
        const val TAG = "AIDocumentClient"
    }

    /**
     * Returns the status code from the detector, or 0 when runAction yields null; task progress
     * itself goes to callback and not to this return value.
     */
    fun processImageAsync(imageInfo: ImageInfo, callback: ProcessCallback): Int {
        val result = runAction(object : ActionRunner.Callback2<Int> {
            public override fun run(): Int {
                val aiDocumentDetector = detector as AIDocumentDetector
                return aiDocumentDetector.processImageAsync(imageInfo, callback)
            }

            // Overrides only to call the Callback2 default, and every method in this class repeats
            // the same pattern.
            public override fun failure(errorCode: ErrorCode, message: String): Int? {
                return super.failure(errorCode, message)
            }
        })
        return result ?: 0
    }

    /**
     * Unlike the async variant, this has no fallback, so a null from runAction reaches the caller
     * unchanged.
     */
    fun processImages(imageInfo: ImageInfo): AIResult? {
        return runAction(object : ActionRunner.Callback2<AIResult> {
            public override fun run(): AIResult? {
                val aiDocumentDetector = detector as AIDocumentDetector
                return aiDocumentDetector.processImage(imageInfo)
            }

            public override fun failure(errorCode: ErrorCode, message: String): AIResult? {
                return super.failure(errorCode, message)
            }
        })
    }

    /**
     * Mirrors processImageAsync for a DocumentInfo, with the same mapping of null to 0.
     */
    fun processDocumentAsync(documentInfo: DocumentInfo, callback: ProcessCallback): Int {
        val result = runAction(object : ActionRunner.Callback2<Int> {
            public override fun run(): Int {
                val aiDocumentDetector = detector as AIDocumentDetector
                return aiDocumentDetector.processDocumentAsync(
                    documentInfo,
                    callback
                )
            }

            public override fun failure(errorCode: ErrorCode, message: String): Int? {
                return super.failure(errorCode, message)
            }
        })
        return result ?: 0
    }

    /**
     * Blocks on the detector's synchronous path and returns its AIResult, or null when runAction
     * yields none.
     */
    fun processDocument(documentInfo: DocumentInfo): AIResult? {
        return runAction(object : ActionRunner.Callback2<AIResult> {
            public override fun run(): AIResult? {
                val aiDocumentDetector = detector as AIDocumentDetector
                return aiDocumentDetector.processDocument(documentInfo)
            }

            public override fun failure(errorCode: ErrorCode, message: String): AIResult? {
                return super.failure(errorCode, message)
            }
        })
    }

    /**
     * get aiDocument version name
     */
    fun getVersionName(): String {
        val result = runAction(object : ActionRunner.Callback2<String> {
            public override fun run(): String {
                val aiDocumentDetector = detector as AIDocumentDetector
                return aiDocumentDetector.getVersionName()
            }

            public override fun failure(errorCode: ErrorCode, message: String): String? {
                return super.failure(errorCode, message)
            }
        })
        // "1000" is the fixed string returned whenever runAction produces no version.
        return result ?: "1000"
    }

    /**
     * cancel task Id
     */
    fun cancelTask(id: String) {
        // The Int from the detector is discarded, so the caller gets no sign of whether the
        // cancellation reached the task.
        runAction(object : ActionRunner.Callback2<Int> {
            public override fun run(): Int {
                val aiDocumentDetector = detector as AIDocumentDetector
                return aiDocumentDetector.cancelTask(id)
            }

            public override fun failure(errorCode: ErrorCode, message: String): Int? {
                return super.failure(errorCode, message)
            }
        })
    }
}
