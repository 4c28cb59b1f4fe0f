/*
 * Hosts a COEEngine render target in a transparent TextureView and hands the enter and exit scan
 * animations to a ScanAnimator that shares the same engine. Reading coeEngine in the scanAnimator
 * initializer creates the engine during construction, before the init block registers the surface
 * and key listeners. Surface-texture callbacks keep the engine bound to a Surface for as long as
 * the texture lives. The expected order is startEnterAnim, then stopAnim or the back key;
 * detaching from the window calls release, which stops the animator's scopes so any pending exit
 * callback is dropped. setRect supplies the size that onMeasure reports.
 */
package com.oplus.supertext.core.view.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.KeyEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import coe.options.COEOptions
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import com.oplus.vfxsdk.naive.COEEngine

/**
 * Owns one surface slot; a resize replaces it with a new Surface wrapping the same texture and
 * releases the replaced one, and the one held at destroy time is released on destroy.
 */
class ScanAnimView(context: Context) : TextureView(context) {
    private var surface: Surface? = null
    /**
     * Lazy in form only: the scanAnimator initializer below reads it, so the engine and its named
     * render thread exist as soon as the view is constructed.
     */
    private val coeEngine: COEEngine by lazy {
        COEEngine(
            context.applicationContext, COEOptions(
                renderThreadName = "COE::ScanAnimView"
            )
        )
    }

    /**
     * Both blocks run only from the back-key path, cancelBlock first, and release() sets both to
     * null.
     */
    var cancelBlock: (() -> Unit)? = null
    var callbackBlock: (() -> Unit)? = null
    val scanAnimator = ScanAnimator(coeEngine)

    init {
        setupSurfaceListener()
        // Only key-up of BACK is consumed, so the matching key-down still returns false and
        // dismiss runs once per press.
        setOnKeyListener { _, keyCode, event ->
            // 监听返回键
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SuperTextLog.info("ScanAnimView", "back")
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    /**
     * L is called on the engine before the callbacks, and each callback is skipped when it is
     * null.
     */
    private fun dismiss() {
        coeEngine.L()
        cancelBlock?.invoke()
        callbackBlock?.invoke()
    }

    private fun setupSurfaceListener() {
        // A non-opaque TextureView lets the content underneath show through pixels the effect
        // leaves transparent.
        setOpaque(false)
        surfaceTextureListener = object : SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                val surface = Surface(surface)
                coeEngine.y(surface, width, height)
                this@ScanAnimView.surface = surface
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // The engine gets the old Surface through z before it is released. Returning true
                // lets TextureView release the SurfaceTexture itself.
                this@ScanAnimView.surface?.run {
                    coeEngine.z(this)
                    release()
                }
                this@ScanAnimView.surface = null
                return true
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                // The old Surface is kept until the engine holds the new one, so the engine never
                // points at a released Surface.
                val previous = this@ScanAnimView.surface
                val surface = Surface(surface)
                coeEngine.A(surface, width, height)
                this@ScanAnimView.surface = surface
                previous?.release()
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
        }
    }

    /**
     * After this, the animator's scopes are cancelled for good, so the view cannot play again, and
     * a pending stopAnim callback never runs.
     */
    fun release() {
        coeEngine.x()
        cancelBlock = null
        callbackBlock = null
        scanAnimator.release()
    }

    /**
     * 播放进场动画
     * @param bitmap 原图
     */
    fun startEnterAnim(bitmap: Bitmap, bitmapWidth: Int, bitmapHeight: Int, bgColor: Int, onStart: () -> Unit) {
        SuperTextLog.info("ScanAnimView", "startEnterAnim.")
        scanAnimator.playStartAnim(bitmap, bitmapWidth, bitmapHeight, bgColor, onStart)
    }

    /**
     * 播放退场动画
     */
    fun stopAnim(afterScanEnd: (() -> Unit)?) {
        SuperTextLog.info("ScanAnimView", "stopAnim")
        // The lambda runs on the main thread once the exit animation is triggered; afterwards L is
        // called on the engine from a worker thread.
        scanAnimator.playCompleteAnimMayWait {
            afterScanEnd?.invoke()
            ThreadUtils2.runOnWorkThread {
                coeEngine.L()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize respects the parent's spec: a 1080×600 rect under an AT_MOST 1000 width
        // measures 1000×600, and an EXACTLY spec wins outright.
        rect?.run {
            setMeasuredDimension(
                View.resolveSize(width(), widthMeasureSpec),
                View.resolveSize(height(), heightMeasureSpec)
            )
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private var rect: Rect? = null
    fun setRect(rect: Rect) {
        this.rect = rect
        // Posting queues the relayout on the view's message queue rather than forcing it from the
        // calling stack.
        post {
            requestLayout()
        }
    }

    companion object {
        private const val TAG = "ScanAnimView"
    }
}
