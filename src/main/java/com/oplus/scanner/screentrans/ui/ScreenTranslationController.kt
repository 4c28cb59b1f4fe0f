package com.oplus.scanner.screentrans.ui

import android.graphics.Bitmap
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.screentrans.business.PresenterRequest
import com.oplus.scanner.screentrans.business.ScreenTranslationBridge
import com.oplus.scanner.screentrans.business.ScreenTranslationModel
import com.oplus.scanner.screentrans.business.TranslateType
import com.oplus.scanner.screentrans.util.NetStateUtils
import com.oplus.scanner.screentrans.util.ToastHelper
import com.oplus.scanner.screentrans.util.Utils
import panel.TranslationResult
import resources.ToastStrings
import kotlin.math.max
import kotlin.math.min

/**
 * Runs the root view's translation tasks: takes the screenshot of the task's region, hands it to
 * the model (the image translation service when online, on-device recognition and translation
 * when offline) and brings the answer back to the root view on the main thread. Only the latest
 * task's answer is used. A full-screen task asks for the translated picture; a zone task for the
 * zone's text and its translation, which its result panel shows.
 */
class ScreenTranslationController(private val rootView: ScreenTranslationRootView) : ScreenTranslationBridge.Callback {

    private val model: ScreenTranslationBridge = ScreenTranslationModel(this)

    @Volatile
    private var requestIndex = 0
    private var retried = false

    fun startTask(task: ScreenTranslationRootView.Task) {
        val index = ++requestIndex
        retried = false
        if (task.type == TranslateType.FULL) rootView.fullScreenTask = task
        if (task.type == TranslateType.FULL) {
            rootView.scanHolder?.updateVisibility(true, true, task.params as? ScreenTranslationFullParams)
        }
        ThreadUtils.postToWork { request(task, index) }
    }

    fun cancel() {
        requestIndex++
        rootView.fullScreenTask = null
        model.cancel()
    }

    private fun request(task: ScreenTranslationRootView.Task, index: Int) {
        val screenshot = Utils.getScreenshot(rootView.context, task.region)
        if (screenshot == null) {
            LogUtils2.logDebug(TAG, "no screenshot of ${task.region}")
            ThreadUtils.postToMain {
                if (index == requestIndex) {
                    rootView.fullScreenTask = null
                    fail(task)
                }
            }
            return
        }
        // A mutable copy: the model draws on it and recycles it when done.
        val bitmap = screenshot.copy(Bitmap.Config.ARGB_8888, true)
        if (bitmap !== screenshot) screenshot.recycle()
        val ratio = min(1f, MAX_UPLOAD_SIDE.toFloat() / max(bitmap.width, bitmap.height))
        val scaled = if (ratio < 1f) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
        } else {
            bitmap.copy(Bitmap.Config.ARGB_8888, false)
        }
        val request = PresenterRequest(bitmap, scaled, ratio,
            PresenterRequest.TranslateOptions(task.region, index, task.type != TranslateType.ZONE))
        if (NetStateUtils.isNetworkAvailable()) model.translate(request) else model.translateInBackground(request)
    }

    /** Runs [action] on the main thread if [request] is still the current one. */
    private fun onCurrent(request: PresenterRequest, action: (ScreenTranslationRootView.Task) -> Unit) {
        ThreadUtils.postToMain {
            val task = rootView.currentTask
            if (task != null && request.translateOptions().requestIndex() == requestIndex) {
                rootView.fullScreenTask = null
                action(task)
            }
        }
    }

    private fun fail(task: ScreenTranslationRootView.Task, srcText: String? = null) {
        if (task.type == TranslateType.ZONE) {
            onResponseFail(rootView, srcText ?: "")
            return
        }
        rootView.scanHolder?.updateVisibility(false, true)
        ToastHelper.show(ToastStrings.translateFailed)
    }

    override fun onRenderResult(request: PresenterRequest, bitmap: Bitmap) = onCurrent(request) { task ->
        rootView.scanHolder?.updateVisibility(false, true)
        task.result = bitmap
        task.onDone()
    }

    override fun onTextResult(request: PresenterRequest, source: String?, translation: String?) = onCurrent(request) {
        LogUtils2.logDebug(TAG, "text result in ${request.translateOptions().displayRegion()}")
        val config = rootView.languageConfig
        rootView.resultPanel?.showTranslation(
            TranslationResult(source.orEmpty(), translation.orEmpty(), config.sourceLanguage, config.targetLanguage))
    }

    override fun onRetryTranslate(request: PresenterRequest) = onCurrent(request) { task ->
        if (retried) fail(task) else startTask(task).also { retried = true }
    }

    override fun onRequestError(request: PresenterRequest) = onCurrent(request) { task -> fail(task) }

    override fun onTranslateStop(request: PresenterRequest) = onCurrent(request) {
        rootView.scanHolder?.updateVisibility(false, true)
    }

    override fun onTranslateFail(request: PresenterRequest, srcText: String?) = onCurrent(request) { task ->
        fail(task, srcText)
    }

    private companion object {
        private const val TAG = "ScreenTranslationController"
        private const val MAX_UPLOAD_SIDE = 1600
    }
}
