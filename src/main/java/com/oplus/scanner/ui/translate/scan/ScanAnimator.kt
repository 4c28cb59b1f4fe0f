/*
 * Drives a scan effect on a COEEngine: it loads a scene plus a texture built from a bitmap, plays
 * an intro animation that hands off to a reverse loop, and stops the engine's animation once a
 * minimum time has passed. playStartAnim runs loadAssets on a background coroutine, then switches
 * to the main thread to set loopActive and startTime and start the intro. The intro's end listener
 * starts the loop. playCompleteAnimMayWait reads startTime to hold completion until
 * ANIMATION_DURATION_MS has passed. keepLoopAnim replays the loop only while loopActive is set,
 * and release clears that flag and cancels both coroutine scopes.
 */
package com.oplus.scanner.ui.translate.scan

import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.supertext.core.view.scan.BitmapFitter
import com.oplus.vfxsdk.common.Animator
import com.oplus.vfxsdk.naive.COEEngine
import com.oplus.vfxsdk.naive.coe.engine.TexCreateInfo
import com.oplus.vfxsdk.naive.coe.engine.Texture
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanAnimator(
    coeEngine: COEEngine
) {
    private val engine = coeEngine
    /**
     * Set on the main thread when the intro starts and cleared by release; it is the only gate for
     * keepLoopAnim.
     */
    private var loopActive: Boolean = false
    /**
     * Stays zero until the intro starts, so an early playCompleteAnimMayWait sees a huge elapsed
     * time and completes at once.
     */
    private var startTime: Long = 0
    private val context = engine.getContext().applicationContext
    /**
     * Background scope used only for asset loading; delayScope runs timed completion and callbacks
     * on the main thread.
     */
    private val animScope = CoroutineScope(Dispatchers.Default)
    private val delayScope = CoroutineScope(Dispatchers.Main)

    /**
     * Set before the loading work begins, so a second call returns even while the first is still
     * loading; it is never reset, so assets load at most once per instance.
     */
    private val assetsLoaded = AtomicBoolean(false)

    private fun createTexture(bitmap: Bitmap): Texture? {
        return engine.createTexture(
            TexCreateInfo(bitmap).apply {
                flipY = true
                wrapMode = TexCreateInfo.WrapMode.CLAMP
                filterMode = TexCreateInfo.FilterMode.LINEAR
            }
        )
    }

    /**
     * Sends the rect's centre, e.g. a 1080x2400 rect gives (540, 1200).
     */
    private fun updateCirclePos(sampleFrame: Rect) {
        engine.getRenderer(0)
            ?.setParameter(0x2, "uCircle1Pos", arrayOf(sampleFrame.centerX().toFloat(), sampleFrame.centerY().toFloat()))
    }

    private fun playCommonAnim(onStart: () -> Unit) {
        // The start listener is attached before playAnim, so the intro's start reaches onStart.
        engine.getAnimator(ANIM_TEMPLATE_NAME_SELECT_IN)?.apply {
            setAnimStartListener { onStart.invoke() }
        }
        engine.playAnim(ANIM_TEMPLATE_NAME_SELECT_IN)
        // When the intro finishes, the reverse loop takes over.
        engine.setAnimEndListener(ANIM_TEMPLATE_NAME_SELECT_IN) {
            playLoopAnim()
        }
    }

    private fun playCompleteAnim(afterPlay: (() -> Unit)?) {
        LogUtils2.logInfo(TAG, "playCompleteAnim")
        // afterPlay is posted to the main-thread scope; after release has cancelled that scope it
        // does not run.
        engine.stopAnim()
        delayScope.launch {
            afterPlay?.invoke()
        }
    }

    private fun playLoopAnim() {
        LogUtils2.logInfo(TAG, "playLoopAnim")
        engine.setAnimMode(ANIM_TEMPLATE_NAME_LOOP, Animator.AnimMode.REVERSE_LOOP)
        engine.playAnim(ANIM_TEMPLATE_NAME_LOOP)
    }

    /**
     * The callback runs right after the loop is replayed; it does not wait for any frame.
     */
    fun keepLoopAnim(onKeepAnim: () -> Unit) {
        if (loopActive) {
            LogUtils2.logInfo(TAG, "keepLoopAnim")
            engine.setAnimMode(ANIM_TEMPLATE_NAME_LOOP, Animator.AnimMode.REVERSE_LOOP)
            engine.playAnim(ANIM_TEMPLATE_NAME_LOOP)
            onKeepAnim.invoke()
        }
    }

    fun loadAssets(
        bitmap: Bitmap,
        sampleWidth: Int,
        sampleHeight: Int,
        bgColor: Int
    ) {
        LogUtils2.logInfo(TAG, "loadAssets: ${assetsLoaded.get()}")
        if (assetsLoaded.get()) {
            return
        }
        assetsLoaded.set(true)
        val bitmapNow = System.currentTimeMillis()
        // If fitBitmap yields null, a mutable ARGB_8888 copy of the source is used instead.
        val inputBitmap = with(BitmapFitter) { bitmap.fitBitmap(sampleWidth, sampleHeight, bgColor) } ?: bitmap.copy(Bitmap.Config.ARGB_8888, true)
        LogUtils2.logInfo(TAG, "bitmap cost time: ${System.currentTimeMillis() - bitmapNow}ms")
        LogUtils2.logDebug(TAG, "config: ${inputBitmap?.config}")
        val loadNow = System.currentTimeMillis()
        engine.loadScene(ANIM_RES_NAME)
        LogUtils2.logDebug(TAG, "load cost time: ${System.currentTimeMillis() - loadNow}ms")
        // Rendering starts at 60 fps before the renderer parameters and texture are set.
        engine.startRender()
        engine.setFrameRate(60)
        engine.getRenderer(0)
            ?.setParameter(0x2, "u_density", arrayOf(context.resources.displayMetrics.density))
        val textureNow = System.currentTimeMillis()
        val texture = createTexture(inputBitmap)
        LogUtils2.logInfo(TAG, "texture cost time: ${System.currentTimeMillis() - textureNow}ms")
        // The same texture is bound to both uBaseTexture and uRawTexture.
        engine.getRenderer(0)?.setParameter(0x0, "uBaseTexture", arrayOf(texture))
        engine.getRenderer(0)?.setParameter(0x2, "uCornerRadius", arrayOf(0f))
        engine.getRenderer(0)?.setParameter(0x2, "uRawTexture", arrayOf(texture))
        // Centres the circle on the fitted bitmap, not on the original.
        updateCirclePos(Rect(0, 0, inputBitmap.width, inputBitmap.height))
        LogUtils2.logInfo(TAG, "load finish")
    }

    // Lets the start animation run for at least ANIMATION_DURATION_MS before completing.
    fun playCompleteAnimMayWait(afterPlay: () -> Unit) {
        // Example: if 500 ms have passed, completion waits another 700 ms.
        val elapsed = (System.currentTimeMillis() - startTime)
        LogUtils2.logDebug(TAG, "playCompleteAnimMayWait gap : $elapsed")
        if (elapsed >= ANIMATION_DURATION_MS) {
            playCompleteAnim(afterPlay)
        } else {
            delayScope.launch {
                delay(ANIMATION_DURATION_MS - elapsed)
                playCompleteAnim(afterPlay)
            }
        }
    }

    fun playStartAnim(
        bitmap: Bitmap,
        bitmapWith: Int,
        bitmapHeight: Int,
        bgColor: Int,
        onStart: () -> Unit
    ) {
        // Loading runs off the main thread; the engine's animation calls then run in a main-thread
        // child coroutine.
        animScope.launch {
            loadAssets(bitmap, bitmapWith, bitmapHeight, bgColor)
            launch(Dispatchers.Main) {
                LogUtils2.logInfo(TAG, "playStartAnim")
                loopActive = true
                startTime = System.currentTimeMillis()
                playCommonAnim(onStart = onStart)
            }
        }
    }

    fun release() {
        loopActive = false
        // Cancelled scopes stay cancelled, so later playStartAnim or delayed completion calls on
        // this instance do nothing; the engine itself is not stopped here.
        animScope.cancel()
        delayScope.cancel()
    }

    companion object {
        private const val TAG = "ScanAnimator"
        private const val ANIM_TEMPLATE_NAME_SELECT_IN = "SelectIn"
        private const val ANIM_TEMPLATE_NAME_LOOP = "Loop"
        private const val ANIM_RES_NAME = "ScreenRecognition_1761536663861.coz"
        private const val ANIMATION_DURATION_MS = 1200L
    }

}
