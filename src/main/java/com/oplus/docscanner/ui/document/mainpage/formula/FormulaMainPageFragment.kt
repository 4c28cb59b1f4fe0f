/*
 * Main-page fragment for formula capture that starts two coroutines for each captured image. One
 * sends the bitmap to the formula recognizer, blocking a background thread for up to 15 seconds.
 * If no newer capture has started meanwhile, it stores the result in FormulaDetectDataManager and
 * posts it on the event bus from the main thread. The other saves the bitmap with
 * FormulaClipCache, opens FormulaActivity with the file path and turns interaction off after a
 * delay. The two coroutines are not ordered, so the activity can open before the result arrives.
 * requestVersion is shared by all capture runs so that stale results are dropped.
 */
package com.oplus.docscanner.ui.document.mainpage.formula

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.oplus.docscanner.common.core.mainpage.MainPageFragment
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult
import eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.DocScannerLog
import preview.FormulaPanelController
import recognition.FormulaConverterProvider
import registry.ConverterRegistry
import strings.StringResources
import pagestate.DocumentEventTracker
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

open class FormulaMainPageFragment : MainPageFragment(), FormulaPanelController {

    /**
     * Looked up once per fragment instance; requestLatex yields null when it is absent.
     */
    private val formulaRecognizer: FormulaConverterProvider? = ConverterRegistry.getProvider()
    /**
     * Incremented under the fragment's lock by each capture run and read without that lock
     * afterwards. Volatile makes the newest value visible to the run that compares against it.
     */
    @Volatile
    private var requestVersion = 0
    private var requestStartTime: Long = 0

    override fun getTitleRes(): Int = StringResources.formulaTitle

    override fun getSubtitleRes(): Int = StringResources.formulaSubtitle

    @SuppressLint("CheckResult")
    private fun requestLatex(bitmap: Bitmap?): FormulaConverResult? {
        val result = arrayOfNulls<FormulaConverResult>(1)
        val latch = CountDownLatch(1)
        DocScannerLog.debug(TAG, "getLatexDate")
        requestStartTime = SystemClock.elapsedRealtime()
        formulaRecognizer?.recognize(bitmap)?.subscribe({ formulaConverResult: FormulaConverResult ->
            result[0] = formulaConverResult
            DocScannerLog.debug(TAG, "getLatexDate" + ", resultCode=" + formulaConverResult.code)
            latch.countDown()
        }, { throwable: Throwable ->
            DocScannerLog.debug(TAG, "getLatexDate" + "  throwable: " + throwable.message)
            latch.countDown()
        })
        // The boolean returned by await is ignored, so a timeout simply leaves result[0] null.
        latch.await(15, TimeUnit.SECONDS)
        return result[0]
    }

    override fun onBackPressed(): Boolean {
        // The take-photo timer restarts only when the base class handled the back press. This
        // pairs with the logEnd at the start of onSelectedOrTakePhoto.
        if (!super.onBackPressed()) return false
        TaskTimeLogger.logStart("formula", "take photo")
        return true
    }

    /**
     * The crop flag is forwarded as the handler's isCameraMode argument.
     */
    override fun onImageCaptured(bitmap: Bitmap?, isCroped: Boolean, imageUri: Uri?) =
        onSelectedOrTakePhoto(bitmap, isCroped, imageUri)

    open fun onSelectedOrTakePhoto(bitmap: Bitmap?, isCameraMode: Boolean, photoUri: Uri?) {
        TaskTimeLogger.logEnd("formula", "take photo")
        // Cleared before the work starts so readers of FormulaDetectDataManager do not treat the
        // previous capture's result as current until the new one is posted.
        FormulaDetectDataManager.getInstance().detectResultPosted = false
        // 请求公式检测服务，结果通过eventbus通知
        lifecycleScope.launch(Dispatchers.Default) {
            TaskTimeLogger.logStart("formula detect service", "detect service start")
            // Example: captures A and B get versions 1 and 2. When A's recognition finishes,
            // requestVersion is already 2, so A's result is dropped and only B's is stored and
            // posted.
            val version = synchronized(this@FormulaMainPageFragment) { ++requestVersion }
            var formulaDetectResult: FormulaConverResult? = null
            if (bitmap != null) {
                formulaDetectResult = requestLatex(bitmap)
            }
            TaskTimeLogger.logEnd("formula detect service", "detect service finish")
            DocScannerLog.debug(TAG, "version=" + version + " currentRequestVersion=" + requestVersion)
            if (version != requestVersion) {
                return@launch
            }
            // Also posts null when the bitmap is null or recognition failed or timed out. Kept on
            // the main thread, as the screen takes it there, for a screen not yet registered.
            withContext(Dispatchers.Main) {
                FormulaDetectDataManager.getInstance().detectResult = formulaDetectResult
                FormulaDetectDataManager.getInstance().detectResultPosted = true
                EventBus.postFormulaResult(formulaDetectResult)
            }
            DocScannerLog.debug(TAG, "startservice end")
        }
        // Runs alongside recognition, so the screen does not wait for the service's answer.
        lifecycleScope.launch(Dispatchers.Default) {
            if (bitmap != null) {
                val clipFile = FormulaClipCache.instance.saveBitmapToCache(bitmap)
                withContext(Dispatchers.Main) {
                    // activity is null once the fragment is detached, and then no screen is
                    // started.
                    activity?.let {
                        val intent = Intent(context, FormulaActivity::class.java)
                        val intentBundle = Bundle()
                        intentBundle.putBoolean("panel_header_visible", true)
                        intentBundle.putString("clip_image_path", clipFile.absolutePath)
                        intent.putExtras(intentBundle)
                        it.startActivity(intent)
                    }
                }
            }
            // Runs even when bitmap is null. Interaction is turned off after the 800 ms delay on
            // the main thread.
            withContext(Dispatchers.Main) {
                delay(800)
                setInteractive(false)
            }
        }
    }

    override fun refreshData() {
        DocumentEventTracker.reportPage(64)
    }

    companion object {
        private const val TAG = "FormulaMainPageFragment"
    }
}
