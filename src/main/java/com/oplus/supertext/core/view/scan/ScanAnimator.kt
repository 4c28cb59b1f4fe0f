/*
 * Plays the scan effect on a COEEngine it does not own: the start path loads the effect package
 * and the screenshot texture once, then plays SelectIn, whose completion lambda starts a
 * reverse-looping Loop clip. The stop path waits for the start job, pads the time since the start
 * animation began up to 1200 ms, triggers the exit, and delivers the caller's callback on the main
 * thread. startJob and startTime are the state shared between the two paths. Before playStartAnim,
 * startTime is 0, so the computed gap is huge and there is no wait. release cancels both scopes,
 * and each later launch is cancelled at once.
 */
package com.oplus.supertext.core.view.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.vfxsdk.common.Animator
import com.oplus.vfxsdk.naive.COEEngine
import com.oplus.vfxsdk.naive.coe.engine.TexCreateInfo
import com.oplus.vfxsdk.naive.coe.engine.Texture
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanAnimator(private val coeEngine: COEEngine) {
    private val context: Context = coeEngine.l().applicationContext
    private val mainScope = CoroutineScope(Dispatchers.Main)
    private val workerScope = CoroutineScope(Dispatchers.IO)
    private var startTime = 0L
    /**
     * startJob is written from the main scope and read from an IO worker, which is why it is
     * volatile.
     */
    @Volatile
    private var startJob: Job? = null

    /**
     * This flag is never reset, so a second playStartAnim on the same animator skips loading and
     * keeps the first bitmap's texture.
     */
    private val loaded = AtomicBoolean(false)

    /**
     * 资源加载
     * @param bitmap 原图
     */
    fun loadAssets(
        bitmap: Bitmap,
        bitmapWidth: Int,
        bitmapHeight: Int,
        bgColor: Int
    ) {
        SuperTextLog.info(TAG, "loadAssets: ${loaded.get()}")
        if (loaded.get()) return else loaded.set(true)
        val fullBitmapProcessTime = System.currentTimeMillis()
        // When BitmapFitter gives null, a mutable ARGB_8888 copy of the original bitmap is used
        // instead.
        var fullBitmapTemp: Bitmap? =
            with(BitmapFitter) { bitmap.fitBitmap(bitmapWidth, bitmapHeight, bgColor) }
        if (fullBitmapTemp == null) {
            fullBitmapTemp = bitmap.copy(Bitmap.Config.ARGB_8888, true)!!
        }
        SuperTextLog.debug(TAG, "bitmap cost time: ${System.currentTimeMillis() - fullBitmapProcessTime}ms")
        SuperTextLog.debug(TAG, "config: ${fullBitmapTemp?.config}")
        coeEngine.run {
            val loadAssetsTime = System.currentTimeMillis()
            a("AIScreenRecognition.coz")
            SuperTextLog.debug(TAG, "load cost time: ${System.currentTimeMillis() - loadAssetsTime}ms")
            K()
            I(60)

            // Every setParameter here is skipped silently when s(0) returns null; the elvis to
            // Unit only makes the expression type Unit.
            s(0)?.setParameter(
                2,
                "u_density",
                arrayOf(context.resources.displayMetrics.density)
            )?: Unit

            val uploadBitmapTime = System.currentTimeMillis()
            // A single texture serves as both uBaseTexture and uRawTexture.
            val fullBitmapTexture = createTexture(fullBitmapTemp)
            SuperTextLog.debug(TAG, "texture cost time: ${System.currentTimeMillis() - uploadBitmapTime}ms")
            s(0)?.setParameter(0, "uBaseTexture", arrayOf(fullBitmapTexture))
                ?: Unit
            s(0)?.setParameter(2, "uCornerRadius", arrayOf(0f))
                ?: Unit
            s(0)?.setParameter(2, "uRawTexture", arrayOf(fullBitmapTexture))
                ?: Unit
            setCirclePos(Rect(0, 0, fullBitmapTemp.width, fullBitmapTemp.height))
            SuperTextLog.info(TAG, "load finish")
        }
    }

    /**
     * 放入特效资源
     * @param bitmap 纹理资源
     */
    private fun createTexture(bitmap: Bitmap): Texture {
        val info = TexCreateInfo(bitmap)
        // CLAMP stops edge pixels wrapping around when sampled past the border, and LINEAR blends
        // neighbouring texels when the image is scaled.
        info.flipY = true
        info.wrapMode = TexCreateInfo.WrapMode.CLAMP
        info.filterMode = TexCreateInfo.FilterMode.LINEAR
        return coeEngine.i(info)
    }

    /** 设置圆心位置 */
    private fun setCirclePos(scanRect: Rect) {
        // This collapses the rect onto its bottom edge, so for (0,0,1080,2400) the circle position
        // is (540,2400), the bottom centre.
        val circlePosOnStart =
            Rect(scanRect.left, scanRect.bottom, scanRect.right, scanRect.bottom)
        coeEngine.s(0)?.setParameter(
            2,
            "uCircle1Pos",
            arrayOf(circlePosOnStart.centerX().toFloat(), circlePosOnStart.centerY().toFloat())
        ) ?: Unit
    }

    private fun playCommonAnim(onStart: () -> Unit) {
        coeEngine.run {
            // The start listener is attached before B plays the clip, so onStart fires as SelectIn
            // begins; the lambda passed to F chains into the loop.
            j("SelectIn")?.apply {
                setAnimStartListener {
                    onStart.invoke()
                }
            }
            B("SelectIn")
            F("SelectIn") {
                playLoopAnim()
            }
        }
    }

    /**
     * 从开始动画到结束动画时长是1200，不足时等待补齐。
     */
    fun playCompleteAnimMayWait(afterPlay: () -> Unit) {
        // join also waits for the child IO launch inside startJob, so startTime is set before use:
        // a start at t with a stop at t+500 waits 700 ms, while a stop at t+1500 does not wait.
        workerScope.launch {
            startJob?.join()
            val gap = System.currentTimeMillis() - startTime
            SuperTextLog.debug(TAG, "playCompleteAnimMayWait gap : $gap")
            if (gap < STOP_ANIM_DURATION) {
                delay(STOP_ANIM_DURATION - gap)
            }
            playCompleteAnim(afterPlay)
        }
    }

    /** 播放结束动画 */
    private fun playCompleteAnim(afterPlay: (() -> Unit)?) {
        SuperTextLog.info(TAG, "playCompleteAnim")
        coeEngine.apply {
            M()
            // afterPlay removes the scan views, so it runs on the main thread. If release() cancels
            // the scopes during the wait, neither the animation nor afterPlay runs.
            mainScope.launch {
                afterPlay?.invoke()
            }
        }
    }

    private fun playLoopAnim() {
        coeEngine.run {
            // The REVERSE_LOOP mode is set before B starts the Loop clip.
            G("Loop", Animator.AnimMode.REVERSE_LOOP)
            B("Loop")
        }
    }

    fun playStartAnim(bitmap: Bitmap, bitmapWith: Int, bitmapHeight: Int, bgColor: Int, onStart: () -> Unit) {
        // loadAssets runs on the main thread. The nested IO launch is a child of startJob, so
        // joining startJob covers the animation kick-off too.
        startJob = mainScope.launch {
            loadAssets(bitmap, bitmapWith, bitmapHeight, bgColor)
            launch(Dispatchers.IO) {
                startTime = System.currentTimeMillis()
                playCommonAnim(onStart)
            }
        }
    }

    fun release() {
        mainScope.cancel()
        workerScope.cancel()
    }

    companion object {
        private const val TAG = "ScanAnimator"
        private const val STOP_ANIM_DURATION = 1200L
    }
}
