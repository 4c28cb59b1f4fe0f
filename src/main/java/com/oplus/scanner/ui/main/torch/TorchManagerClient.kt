/*
 * Shows a torch toggle over the camera preview when the scene is dark, and switches the flash
 * light when the toggle is selected. Once registered with PreviewObservable, frames arrive through
 * handleEvent. At most one frame per second is sampled for average brightness, and the resulting
 * show or hide state is posted to the main thread to fade the torch group in or out. setSelected
 * drives the flash, the label and accessibility texts, and the Lottie icon; its torchEnabled flag
 * keeps the toggle shown whatever the brightness. Until attachToMainView runs, every view update
 * is skipped through null-safe calls.
 */
package com.oplus.scanner.ui.main.torch

import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import capture.stack.CaptureDispatcher
import com.airbnb.lottie.LottieAnimationView
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.observables.ScanStateListener
import com.oplus.scanner.common.utils.setAccessibilityText
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.main.MainIdResources
import app.scanner.result.Nv21Data
import kotlin.math.abs
import res.StringIds

class TorchManagerClient(private val provider: TorchProvider) : ScanStateListener {
    // 灯的ViewGroup
    private var torchViewGroup: ViewGroup? = null
    private var torchAnimationView: LottieAnimationView? = null
    private var torchLabel: TextView? = null

    // 根据画面亮度得出的灯提示状态
    private var torchOn = false

    // 打开灯的标志
    private var torchEnabled = false

    private val brightnessSamples = intArrayOf(255, 255, 255)
    /**
     * Time in ms of the last sampled frame; it starts at 0 so the first frame is sampled, and
     * isActive reads it too.
     */
    private var lastSampleTime = 0L
    private var sampleIndex = 0

    /**
     * Acts only on a change, so repeated dark frames don't restart the fade; the view work is
     * posted to the main thread because it touches views.
     */
    private fun onTorchStateChanged(newState: Boolean) {
        val lastTorchOn = torchOn
        if (newState != lastTorchOn) {
            AppLog.logDebug(TAG, "onTorchChanged state=$newState  lastState=$lastTorchOn")
            torchOn = newState
            ThreadUtils.postToMain { applyTorchAnimation(newState) }
        }
    }

    private fun applyTorchAnimation(isOpen: Boolean) {
        // Stops any fade still running before the new one starts.
        fadeOutAnimation.cancel()
        fadeInAnimation.cancel()
        // Set visible first so a fade-in from GONE can be seen; only the fade-out's end listener
        // sets GONE again.
        torchViewGroup?.visibility = View.VISIBLE
        if (isOpen) {
            torchViewGroup?.startAnimation(fadeInAnimation)
        } else {
            torchViewGroup?.startAnimation(fadeOutAnimation)
        }
    }

    /**
     * A 300 ms fade from transparent to opaque that leaves the group VISIBLE when it ends.
     */
    private val fadeInAnimation = AlphaAnimation(0f, 1f).apply {
        duration = 300
        setAnimationListener(object : TorchAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                val torchViewGroup = torchViewGroup ?: return
                torchViewGroup.visibility = View.VISIBLE
            }
        })
    }

    private val fadeOutAnimation = AlphaAnimation(1f, 0f).apply {
        duration = 300
        setAnimationListener(object : TorchAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                val viewGroup = torchViewGroup ?: return
                viewGroup.visibility = View.GONE
            }
        })
    }

    fun attachToMainView(mainView: View) {
        // Views are looked up in the given view's subtree; a missing id leaves its field null and
        // its later updates are skipped.
        torchViewGroup = mainView.findViewById(MainIdResources.torch_id_main_view_group)
        torchAnimationView = mainView.findViewById(MainIdResources.torch_id_main_view_LottieAnimationView)
        torchLabel = mainView.findViewById(MainIdResources.torch_id_main_view_torch_text)
        AppLog.logDebug(TAG, "attachMain, torchViewGroup=$torchViewGroup")

        torchViewGroup?.setOnClickListener { view: View ->
            onTorchClick(view)
        }
    }

    interface TorchProvider

    override fun handleEvent(data: Nv21Data?): Boolean {
        val currentTime = System.currentTimeMillis()
        // Samples at most one frame per second; abs also lets a backwards clock jump through.
        if (abs(currentTime - lastSampleTime) > 1000 && data != null) {
            lastSampleTime = currentTime
            val w = data.width
            val h = data.height
            if (w > 0 && h > 0) {
                val pixels = data.nv21
                val step = 10
                var sum = 0
                var i = 0
                // Reads every tenth byte of the whole NV21 buffer as an unsigned value; for a
                // 460800-byte buffer that is i = 0, 10, ..., 460790, so 46080 samples and avgs =
                // sum / 46080.
                while (i < pixels.size) {
                    val pixel = pixels[i].toInt() and 0xFF
                    sum += pixel
                    i += step
                }
                val avgs = sum / (pixels.size / step)
                val index = sampleIndex % brightnessSamples.size
                sampleIndex = index
                brightnessSamples[index] = avgs
                sampleIndex = index + 1
                // Below 80 counts as dark: avgs 60 shows the toggle, while 120 hides it unless the
                // torch is on.
                val darkenScene = avgs < 80 || torchEnabled
                onTorchStateChanged(darkenScene)
            } else {
                AppLog.logDebug(TAG, "previewW previewH == 0")
            }
        }
        // Returns false for every frame, whether it was sampled or not.
        return false
    }

    /**
     * Turns the flash on or off and brings torchEnabled, the label, the content description and
     * the group's accessibility text in line with it.
     */
    override fun setSelected(selected: Boolean) {
        DI.preview.clickFlashLight(selected)
        torchEnabled = selected
        val lottiePlayStart: Int
        val lottiePlayEnd: Int
        torchLabel?.let {
            it.setText(if (selected) StringIds.torch_manager_client_0001 else StringIds.torch_manager_client_0000)
            it.contentDescription = it.context.getResources().getString(if (selected) StringIds.torch_manager_client_0001 else StringIds.torch_manager_client_0000)
            val text = it.getText().toString()
            torchViewGroup?.let { viewGroup ->
                viewGroup.setAccessibilityText(text)
            }
        }
        // The Lottie icon plays frames 0–45 when switching on and frames 46–65 when switching off.
        if (selected) {
            lottiePlayStart = 0
            lottiePlayEnd = 45
        } else {
            lottiePlayStart = 46
            lottiePlayEnd = 65
        }
        // A running clip is cancelled before the new frame range is set and played.
        torchAnimationView?.let {
            if (it.isAnimating) {
                it.cancelAnimation()
            }
        }
        torchAnimationView?.setMinAndMaxFrame(lottiePlayStart, lottiePlayEnd)
        torchAnimationView?.playAnimation()
    }

    override fun setVisible(visible: Boolean) {}

    private fun onTorchClick(view: View) {
        CaptureDispatcher.release()
    }

    // 是否关闭这取决于系统当前灯的状态
    fun turnOffTorchIfOn() {
        // Acts only when the torch is on: it hides the toggle at once and switches the flash off,
        // and a later dark sample can show the toggle again.
        if (torchEnabled) {
            onTorchStateChanged(false)
            setSelected(false)
        }
    }

    fun onTorchBroadcast() {
        // do nothing
    }

    // 开始接受帧数据
    fun registerPreviewObservable() {
        PreviewObservable.addObserver(this)
    }

    // 不处理灯的时候，需要移除帧数据
    fun unregisterPreviewObservable() {
        PreviewObservable.removeObserver(this)
    }

    override fun setOffset(xOffset: Float, yOffset: Float) {}

    /**
     * True once more than a second has passed since the last sampled frame, which is the same test
     * handleEvent uses before it samples.
     */
    override fun isActive(): Boolean {
        return abs(System.currentTimeMillis() - lastSampleTime) > 1000
    }

    companion object {
        private const val TAG = "TorchManagerClient"
    }
}
