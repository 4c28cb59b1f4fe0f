/*
 * Processes a photo taken or picked on the formula scan page and runs two coroutines side by side.
 * The first sends the bitmap to the injected recognizer and blocks until a callback arrives or 15
 * seconds pass. It then hands the result to FormulaRequestService in an Intent extra. The second
 * saves a clipped copy of the bitmap, opens a panel pointing at that file, and clears loading
 * after 800 ms. requestVersion is shared by all requests so that only the newest one forwards its
 * result.
 */
package com.oplus.scanner.ui.document.mainpage.formula

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.common.base.datas.FormulaConverResult
import com.oplus.scanner.common.core.mainpage.MainPageFragment
import com.oplus.scanner.common.core.observables.PreviewObserver
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.TraceUtils
import functions.ValueConsumer
import injection.Injected
import injector.Injector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import panel.PanelHelper
import recognizer.FormulaRecognizer
import res.StringRes
import scanmode.ScanModeManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class FormulaMainPageFragment: MainPageFragment(), PreviewObserver {
    override fun onStartTakePhoto() {
        super.onStartTakePhoto()
        TraceUtils.begin("formula", "take photo")
    }

    override fun onSelectedOrTakePhoto(
        bitmap: Bitmap?,
        isTakePhoto: Boolean,
        uri: Uri?
    ) {
        TraceUtils.end("formula", "take photo")
        lifecycleScope.launch(Dispatchers.IO) {
            TraceUtils.begin("formula detect service", "detect service start")
            // Each call takes a new version number under the fragment's lock, and the check after
            // the blocking recognition compares it with the shared counter. For example, two
            // photos taken in a row get versions 1 and 2, and the first photo's result is dropped
            // because requestVersion already reads 2.
            val version = synchronized(this@FormulaMainPageFragment) { ++requestVersion }
            // With a null bitmap no recognition runs, and if the request is still current the
            // service is started with a null result.
            val result = bitmap?.let { recognizeFormula(it) }
            TraceUtils.end("formula detect service", "detect service finish")
            LogUtils2.logDebug(TAG, "version=$version currentRequestVersion=$requestVersion")
            // A newer request has started meanwhile, so this result is outdated
            if (version != requestVersion) return@launch
            LogUtils2.logDebug(TAG, "startservice")
            FragmentContext.instance.currentContext().apply {
                startService(
                    Intent(this, FormulaRequestService::class.java).apply {
                        putExtra("formula_detect_result", result)
                    }
                )
            }
            LogUtils2.logDebug(TAG, "startservice end")
        }
        // Not ordered against the recognition coroutine, so the panel may open before or after the
        // result is forwarded.
        lifecycleScope.launch(Dispatchers.IO) {
            if (bitmap != null) {
                val clipImage = ClipImageManager.instance.saveClipImage(bitmap)
                withContext(Dispatchers.Main) {
                    activity?.let {
                        PanelHelper.showPanel(
                            it,
                            Bundle().apply {
                                putBoolean("panel_header_visible", true)
                                putString("clip_image_path", clipImage.absolutePath)
                            },
                        )
                    }
                }
            }
            // Runs even when no bitmap was given, so loading is always cleared after the 800 ms
            // wait.
            withContext(Dispatchers.Main) {
                delay(800)
                setLoading(false)
            }
        }
    }

    override fun onModeSelected() {
        ScanModeManager.setMode(64)
    }

    override fun getTitleRes(): Int {
        return StringRes.formulaTitle
    }

    override fun getTipsRes(): Int {
        return StringRes.formulaTips
    }

    init {
        Injector.inject(this)
    }

    @Injected
    private var recognizer: FormulaRecognizer? = null

    private var requestStartTime: Long = 0

    /**
     * Volatile so the staleness check sees increments made by other coroutines, while the
     * increment itself stays under the synchronized block.
     */
    @Volatile
    private var requestVersion = 0

    @SuppressLint("CheckResult")
    private fun recognizeFormula(bitmap: Bitmap): FormulaConverResult? {
        val ref = Ref.ObjectRef<FormulaConverResult?>()
        val countDownLatch = CountDownLatch(1)
        LogUtils2.logDebug(TAG, "getLatexDate")
        requestStartTime = SystemClock.elapsedRealtime()
        recognizer?.recognize(bitmap)
            ?.subscribe(ResultCallback(ref, countDownLatch), ErrorCallback(countDownLatch))
        // Blocks until a result or an error arrives, at most 15 seconds
        countDownLatch.await(15, TimeUnit.SECONDS)
        return ref.element
    }

    /**
     * Writes the value before countDown, so the thread waiting in recognizeFormula sees it once
     * await returns.
     */
    private class ResultCallback(
        private val ref: Ref.ObjectRef<FormulaConverResult?>,
        private val latch: CountDownLatch,
    ): ValueConsumer<FormulaConverResult> {
        fun onResult(it: FormulaConverResult) {
            ref.element = it
            LogUtils2.logDebug(TAG, "getLatexDate, resultCode=${it.code}")
            latch.countDown()
        }

        override fun accept(value: FormulaConverResult) {
            onResult(value)
        }
    }

    /**
     * Only releases the latch and leaves ref empty, so the caller gets null.
     */
    private class ErrorCallback(
        private val latch: CountDownLatch,
    ): ValueConsumer<Throwable> {
        fun onError(it: Throwable) {
            LogUtils2.logDebug(TAG, "getLatexDate  throwable: ${it.message}")
            latch.countDown()
        }

        override fun accept(value: Throwable) {
            onError(value)
        }
    }

    companion object {
        private const val TAG: String = "FormulaMainPageFragment"
    }
}
