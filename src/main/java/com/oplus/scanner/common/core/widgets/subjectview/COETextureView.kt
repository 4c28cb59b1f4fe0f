/*
 * Shows a COEEngine effect scene that draws an animated frame over a bitmap inside a TextureView.
 * The SurfaceTexture listener passes surface lifecycle events to the engine. setTexture loads the
 * scene and binds the bitmap on a background coroutine, then sets surfaceReady and replays the
 * last requested rect on the main thread. updateFrame chooses between a looping highlight
 * animation, a closing animation and an opening animation. The closing animation's end listener
 * then plays the opening one for the stored rect, so a rect change is shown as end followed by
 * start.
 */
package com.oplus.scanner.common.core.widgets.subjectview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import app.core2.CoreApplication
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.vfxsdk.common.Animator
import com.oplus.vfxsdk.naive.COEEngine
import com.oplus.vfxsdk.naive.coe.engine.TexCreateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class COETextureView(context: Context) : TextureView(context) {
    private val mainScope by lazy { CoroutineScope(Dispatchers.Main + SupervisorJob()) }
    private val defaultScope by lazy { CoroutineScope(Dispatchers.Default) }

    private val coeEngine by lazy { COEEngine(context.applicationContext) }

    val engine: COEEngine get() = coeEngine

    private var surfaceReady: Boolean = false

    private val isHighLight by lazy { PkgUtils.isHighLight(CoreApplication.instance.application) }
    private val frameStartAnim by lazy { (if (isHighLight) "FrameStartFixed" else "FrameStart") }
    private val frameEndAnim by lazy { (if (isHighLight) "FrameEndFixed" else "FrameEnd") }

    /**
     * Holds the latest requested rect and whether it has already been animated; copies are stored,
     * so a caller mutating its own RectF does not change this state.
     */
    private var rectState: Pair<RectF, Boolean> = RectF() to false
    private var highlight: Boolean = false

    /**
     * Cleared by pause; the end listeners check it, so an animation that finishes after pause also
     * stops rendering.
     */
    private var renderEnabled = true

    init {
        installSurfaceListener()
    }

    companion object
    {

    }

    fun installSurfaceListener() {
        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                val s = Surface(surface)
                engine.onSurfaceCreated(s, width, height)
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                val s = Surface(surface)
                engine.onSurfaceChanged(s, width, height)
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                val s = Surface(surface)
                engine.onSurfaceDestroyed(s)
                // Returning true lets the TextureView release the SurfaceTexture itself once this
                // callback returns.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
    }

    fun setTexture(bitmap: Bitmap, renderCompleteAlpha: Float = 1.0f) {
        // Scene setup runs on Dispatchers.Default, and the animation listeners are attached before
        // the texture is created.
        defaultScope.launch {
            val engine: COEEngine = engine
            engine.loadScene("screen_recognition.coz")
            engine.setFrameRate(60)

            engine.getRenderer(0)?.setParameter(
                2, "u_density", arrayOf(
                    engine.getContext().resources.displayMetrics.density
                )
            )
            engine.getRenderer(0)?.setParameter(2, "uCornerRadius", arrayOf(0.0f))
            engine.setAnimMode("FrameLoop", Animator.AnimMode.REVERSE_LOOP)
            engine.startRender()
            setupAnimListeners(engine, renderCompleteAlpha)

            val info = TexCreateInfo()
            info.setBitmap(bitmap)
            info.setFlipY(true)
            info.setWrapMode(TexCreateInfo.WrapMode.CLAMP)
            info.setFilterMode(TexCreateInfo.FilterMode.LINEAR)
            val tex = engine.createTexture(info)

            engine.getRenderer(0)?.setParameter(0, "uBaseTexture", arrayOf(tex))
            engine.getRenderer(0)?.setParameter(2, "uRawTexture", arrayOf(tex))

            // Set only after the texture is bound, so any updateFrame calls made before this point
            // only record the rect; the call below replays it.
            surfaceReady = true

            withContext(Dispatchers.Main) {
                updateFrame(rectState.first, highlight)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Release runs on Dispatchers.Default even though it is launched from the main-dispatcher
        // scope.
        mainScope.launch(Dispatchers.Default) {
            coeEngine.release()
        }
    }


    private fun setupAnimListeners(engine: COEEngine, renderCompleteAlpha: Float) {
        engine.getAnimator("FrameLoop")?.run {
            setAnimStartListener {
                AppLog.logDebug("COESurfaceView", "FrameLoop Anim Start")
                // post applies the alpha change on the view's UI thread.
                post {
                    alpha = renderCompleteAlpha
                }
            }
            setAnimEndListener {
                AppLog.logDebug("COESurfaceView", "FrameLoop Anim End")
            }
        }
        engine.getAnimator(frameStartAnim)?.run {
            setAnimStartListener {
                AppLog.logDebug("COESurfaceView", "FrameStart Anim Start")
                post {
                    alpha = renderCompleteAlpha
                }
            }
            setAnimEndListener {
                AppLog.logDebug("COESurfaceView", "FrameStart Anim End")
                engine.stopAnim(frameStartAnim)
                if (!renderEnabled) {
                    this@COETextureView.pause()
                }
            }
        }

        engine.getAnimator(frameEndAnim)?.run {
            setAnimStartListener {
                AppLog.logDebug("COESurfaceView", "FrameEnd Anim Start")
            }
            setAnimEndListener {
                AppLog.logDebug("COESurfaceView", "FrameEnd Anim End")
                engine.stopAnim()
                if (!renderEnabled) {
                    this@COETextureView.pause()
                }

                // After the closing animation, the opening one plays for the rect stored now; if
                // resetFrame stored an empty rect, playFrameStart returns without playing.
                playFrameStart(rectState.first)

                frameEndListener?.onFrameEnd()
            }
        }
    }

    private fun playFrameStart(rect: RectF) {
        // An empty rect, meaning zero or negative width or height, means no frame is shown, so
        // nothing is started.
        if (rect.isEmpty) {
            return
        }
        val e: COEEngine = coeEngine
        if (!e.isRendering) {
            e.startRender()
        }

        e.getRenderer(0)?.setParameter(
            2, "uFrameCenter", arrayOf(
                rect.centerX(), rect.centerY()
            )
        )
        e.getRenderer(0)?.setParameter(
            2, "uFrameSize", arrayOf(
                rect.width(), rect.height()
            )
        )
        e.playAnim(frameStartAnim)
    }

    private fun playFrameEnd() {
        val e: COEEngine = coeEngine
        if (!e.isRendering) {
            e.startRender()
        }
        coeEngine.playAnim(frameEndAnim)
    }

    private fun playFrameLoop(rect: RectF) {
        val e: COEEngine = coeEngine
        if (!e.isRendering) {
            e.startRender()
        }

        e.getRenderer(0)?.setParameter(
            2, "uFrameCenter", arrayOf(
                rect.centerX(), rect.centerY()
            )
        )
        e.getRenderer(0)?.setParameter(
            2, "uFrameSize", arrayOf(
                rect.width(), rect.height()
            )
        )
        e.playAnim("FrameLoop")
    }

    /**
     * For example, with the surface ready: the first call with rect A finds old as (empty, false),
     * marks A shown and plays FrameStart. A later call with B finds old as (A, true) and plays
     * FrameEnd, whose end listener then starts B. Repeating A when old is (A, true) plays nothing.
     */
    fun updateFrame(rect: RectF, highlight: Boolean) {
        val old = RectF(rectState.first) to rectState.second
        rectState = RectF(rect) to false
        this.highlight = highlight

        // Animate only when the rect changed or has not been shown yet
        if (this.surfaceReady && (old.first != rect || !old.second)) {
            rectState = rectState.first to true

            if (highlight) {
                playFrameLoop(rect)
                return
            }

            // The frame is closed first only when a non-empty rect was previously stored; the
            // listener chain reopens it at the new rect.
            if (!old.first.isEmpty && (old.first != rectState.first || old.second)) {
                playFrameEnd()
                return
            }

            playFrameStart(rect)
            return
        }
        // Restores the previous shown flag when nothing played. Before the surface is ready that
        // flag stays false, so the replay in setTexture still animates.
        rectState = rectState.first to old.second
    }

    fun resume() {
        renderEnabled = true
        if (this.surfaceReady) {
            val e: COEEngine = coeEngine
            if (!e.isRendering) {
                e.startRender()
            }
        }
    }

    fun pause() {
        renderEnabled = false
        if (this.surfaceReady) {
            val e: COEEngine = coeEngine
            if (e.isRendering) {
                e.stopRender()
            }
        }
    }

    /**
     * Stores an empty rect marked as shown and closes the frame; nothing happens if the stored
     * rect is already empty.
     */
    fun resetFrame() {
        if (!this.surfaceReady) {
            return
        }
        if (rectState.first != RectF()) {
            rectState = RectF() to true
            playFrameEnd()
        }
    }

    fun interface FrameEndListener {
        fun onFrameEnd()
    }

    /**
     * Invoked at the end of the FrameEnd animation, after the next FrameStart has been requested.
     */
    private var frameEndListener: FrameEndListener? = null
    fun setFrameEndAnimEndListener(listener: FrameEndListener?) {
        this.frameEndListener = listener
    }
}
