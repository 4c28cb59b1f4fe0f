/*
 * Hosts a COEEngine render target inside a transparent TextureView for the scan animation. The
 * surface listener wraps each SurfaceTexture in a Surface, passes it to the engine and keeps the
 * latest one so it can be released later. The public animation methods log and then delegate to a
 * ScanAnimator that shares the same engine. Releasing the back key runs finishAnim, which calls
 * cancelBlock and then callbackBlock. Detaching from the window runs release, and setRect fixes
 * the measured size to a given rectangle.
 */
package com.oplus.scanner.ui.translate.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.KeyEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import coe.options.CoeOptions
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.vfxsdk.naive.COEEngine

class ScanAnimView @JvmOverloads constructor(context: Context) : TextureView(context) {
    /**
     * The engine is built from the application context. Because scanAnimator reads it while the
     * view is being constructed, it is created together with the view.
     */
    private val coeEngine: COEEngine by lazy {
        COEEngine(
            context.applicationContext,
            CoeOptions(tag = COE_TAG)
        )
    }

    val scanAnimator= ScanAnimator(coeEngine)
    private var rect: Rect? = null
    private var surface: Surface? = null

    init {
        initSurfaceListener()
        // Only the ACTION_UP of BACK is consumed, by returning true; every other key event returns
        // false and passes on.
        setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                AppLog.logInfo(TAG, "back")
                finishAnim()
                true
            } else {
                false
            }
        }
    }

    /**
     * The engine call runs first, then cancelBlock, then callbackBlock; a block that is null or
     * cleared by release is skipped.
     */
    private fun finishAnim() {
        coeEngine.L()
        cancelBlock?.invoke()
        callbackBlock?.invoke()
    }

    private fun initSurfaceListener() {
        // A non-opaque TextureView lets the content beneath it show through wherever the engine
        // draws nothing.
        isOpaque = false
        surfaceTextureListener = object : SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                val surface= Surface(surface)
                coeEngine.y(surface, width, height)
                this@ScanAnimView.surface= surface
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                // The engine is handed the new Surface before the old one is released.
                val oldSurface = this@ScanAnimView.surface
                val newSurface= Surface(surface)
                coeEngine.A(newSurface, width, height)
                this@ScanAnimView.surface= newSurface
                oldSurface?.release()
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                this@ScanAnimView.surface?.also {
                    coeEngine.z(it)
                    it.release()
                }
                this@ScanAnimView.surface= null
                // Returning true lets the TextureView release the SurfaceTexture itself once the
                // wrapping Surface has been released above.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
        }
    }

    /**
     * 入场动效
     */
    fun startEnterAnim(
        bitmap: Bitmap,
        width: Int,
        height: Int,
        bgColor: Int,
        onStart: () -> Unit
    ) {
        AppLog.logInfo(TAG, "startEnterAnim.")
        scanAnimator.playStartAnim(bitmap, width, height, bgColor, onStart)
    }

    /**
     * 暂停扫描动画
     */
    fun pauseAnim(pauseScan: () -> Unit) {
        AppLog.logInfo(TAG, "pauseAnim.")
        // Pause and stop both go through playCompleteAnimMayWait; the given callback runs when the
        // animator invokes it.
        scanAnimator.playCompleteAnimMayWait {
            pauseScan()
        }
    }

    /**
     * 恢复扫描动画
     */
    fun keepAnim(onKeepAnim: () -> Unit) {
        AppLog.logInfo(TAG, "keepAnim.")
        scanAnimator.keepLoopAnim {
            onKeepAnim()
        }
    }

    /**
     * 结束扫描动画
     */
    fun stopAnim(afterScanEnd: (()-> Unit)?) {
        AppLog.logInfo(TAG, "stopAnim.")
        scanAnimator.playCompleteAnimMayWait {
            afterScanEnd?.invoke()
            // After the caller's afterScanEnd, the engine's L call is posted to a worker thread
            // through ThreadUtils.postToWork instead of being run inline.
            ThreadUtils.postToWork { coeEngine.L() }
        }
    }

    var cancelBlock: (() -> Unit)? = null
    var callbackBlock: (() -> Unit)? = null

    /**
     * Clearing both blocks means a later back key press through finishAnim invokes neither block.
     */
    fun release() {
        coeEngine.x()
        cancelBlock= null
        callbackBlock= null
        scanAnimator.release()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a rect, the requested size comes from the rect, resolved against the parent's
        // specs. For example, a 400×300 rect under an AT_MOST 1080 width spec measures 400 wide,
        // while under an EXACTLY 1080 spec it measures 1080.
        if (rect != null) {
            val r: Rect = rect!!
            setMeasuredDimension(
                View.resolveSize(r.width(), widthMeasureSpec),
                View.resolveSize(r.height(), heightMeasureSpec)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            setMeasuredDimension(
                View.resolveSize(measuredWidth, widthMeasureSpec),
                View.resolveSize(measuredHeight, heightMeasureSpec)
            )
        }
    }

    fun setRect(rect: Rect) {
        this.rect = rect
        // post queues requestLayout on the view's message queue, so the new rect is measured on
        // the UI thread after setRect returns.
        post {
            requestLayout()
        }
    }
    companion object {
        private const val COE_TAG = "COE::ScanAnimView"
        private const val TAG = "ScanAnimView"
    }
}
