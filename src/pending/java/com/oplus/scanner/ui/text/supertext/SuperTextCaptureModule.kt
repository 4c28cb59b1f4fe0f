/*
 * Looks for text in captured camera bitmaps and, when text is found, shows a fading-in extraction
 * icon at the bottom-right of the root layout. Each capture is handled on a worker thread. If
 * SuperTextStatic is supported, it pre-classifies the bitmap and runs OCR asynchronously, with
 * results arriving in onOcrResult. Otherwise it runs OcrCompatClient synchronously and posts the
 * text to the main thread. Both paths store their output in SuperTextResultHolder, and a click on
 * the icon launches a screen based on whichever kind is held. The icon is created in onAttach and
 * the layout arrives in onRootViewCreated; the icon cannot be added before both have happened.
 */
package com.oplus.scanner.ui.text.supertext

import android.content.res.Resources
import android.graphics.Bitmap
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import com.oplus.rensalia.vision.client.OcrCompatClient
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.supertext.core.utils.SuperTextUtils
import com.oplus.supertext.core.view.ExtractionIconView
import com.oplus.supertext.ostatic.SuperTextStatic
import config.UnitConfig
import feature.FeatureConfig
import launcher.SuperTextLauncher
import module.BaseCaptureModule
import ocr.OcrResult
import res.DimenRes
import result.OcrResultWrap
import statistics.SuperTextStatistics

class SuperTextCaptureModule : BaseCaptureModule(), SuperTextStatic.OcrCallback {

    /**
     * Both clients are created on first access, so the OCR client is only built if the unsupported
     * path runs.
     */
    private val superTextStaticLazy = lazy { SuperTextStatic(AppHolder.Companion.get().application) }
    private val superTextStatic by superTextStaticLazy

    private val ocrClientLazy = lazy {
        val context = AppHolder.Companion.get().application
        val config = UnitConfig(context, "ocr_ar")
        val builder = UnitConfig.Params.Builder().apply {
            setDetectMode(1)
            setRecognizeMode(1)
            setImageType(1)
        }.build()
        config.setParams(builder)
        OcrCompatClient(context, config)
    }
    private val ocrClient by ocrClientLazy

    private var enabled = true
    private var insetTop = 0
    private var rootLayout: FrameLayout? = null
    private var iconView: ExtractionIconView? = null // 按钮本体

    // 超文本是否有效
    private val isSupportLazy = lazy {
        SuperTextUtils.isSupported(AppHolder.Companion.get().application, true)
    }
    private val isSupport by isSupportLazy

    private fun isSupportSuperTextStatic(): Boolean {
        return isSupport
    }

    override fun onAttach(activity: AppCompatActivity) {
        super.onAttach(activity)
        iconView = ExtractionIconView(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        if(isSupportSuperTextStatic()) {
            superTextStatic.release()
        }
    }

    /**
     * A null result, or one with no items, is ignored and shows no icon.
     */
    override fun onOcrResult(ocrResultWrap: OcrResultWrap) {
        ocrResultWrap.result?.let {
            if (!it.items.isNullOrEmpty()) {
                SuperTextResultHolder.setResult(it)
                showIcon(it)
            }
        }
    }

    private fun showIcon(ocrTextResult: OcrResult) {
        if (getActivity().isDestroyed) return
        lastResult = ocrTextResult
        val resource: Resources = getActivity().resources
        // Without an icon nothing is shown. Without a root layout the icon is animated and wired
        // but never added to the screen.
        val iconView = iconView ?: return
        rootLayout?.let { rootLayout ->
            val lp = FrameLayout.LayoutParams(
                resource.getDimensionPixelSize(DimenRes.extraction_icon_size),
                resource.getDimensionPixelSize(DimenRes.extraction_icon_size)
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                setMargins(
                    0,
                    0,
                    resource.getDimensionPixelSize(DimenRes.extraction_icon_margin_end),
                    insetTop + resource.getDimensionPixelSize(DimenRes.extraction_icon_margin_bottom)
                )
            }
            (iconView.parent as? ViewGroup)?.removeView(iconView)
            rootLayout.addView(iconView, lp)
        }
        AlphaAnimation(0f, 1f).apply {
            duration = 300
            iconView.startAnimation(this)
        }
        // A stored structured result takes priority; otherwise the plain text from the fallback
        // path is launched. The current enabled flag is passed along.
        iconView.setOnClickListener {
            DI.Companion.get().onSuperTextIconClick()
            if (SuperTextResultHolder.hasResult()) {
                SuperTextLauncher.launchWithResult(getActivity(), enabled)
            } else {
                SuperTextLauncher.launchWithText(getActivity(), enabled)
            }
        }
    }

    private var lastResult: OcrResult? = null

    /**
     * Returns at once unless feature 4 is enabled. All classification and OCR work then runs on a
     * worker thread.
     */
    override fun onCaptureBitmap(bitmap: Bitmap) {
        if(!FeatureConfig.isEnabled(4)) {
            return
        }
        ThreadUtils.runOnWorkThread {
            if (isSupportSuperTextStatic()) {
                val re = superTextStatic.preClassify(bitmap)
                LogUtils2.logInfo(TAG, "preClassify result = $re")
                // Only a preClassify return of 1 counts as text detected and triggers the
                // asynchronous OCR.
                val result = re == 1
                SuperTextStatistics.reportTextDetected(result)
                if (result) {
                    superTextStatic.ocrBitmap(bitmap, this)
                }
            } else {
                val result = ocrClient.runOcr(bitmap, null, true)
                val allText = result?.allText
                SuperTextResultHolder.setText(allText)
                LogUtils2.logDebug(
                    TAG,
                    "allText:$allText"
                )
                // Any non-empty text counts as detected. The icon must be shown on the main
                // thread, hence the post.
                val qrSchemeResult = !allText.isNullOrEmpty()
                SuperTextStatistics.reportTextDetected(qrSchemeResult)
                if (qrSchemeResult) {
                    ThreadUtils.runOnMainThread {
                        showOcrText(allText)
                    }
                }
            }
        }
    }

    private fun showOcrText(text: String?) {
        showIcon(OcrResult(text))
    }

    override fun onOcrError(errorCode: Int) {
        LogUtils2.logError(TAG, "ocrBitmap, error code = $errorCode")
    }

    override fun onRootViewCreated(rootView: FrameLayout) {
        super.onRootViewCreated(rootView)
        rootLayout = rootView
    }

    override fun onInsetsChanged(insets: Insets) {
        // The bottom inset is stored here and added to the icon's bottom margin so the icon sits
        // above it.
        insetTop = insets.bottom
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {

        private const val TAG = "SuperTextStaticModule"
    }
}
