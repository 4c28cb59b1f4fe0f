// Stand-in for the effects engine COEEngine. The engine renders scenes with its own GPU renderer, which is not rebuilt:
// this keeps the scene's settings, textures and named animations, and runs each animation's start and end listeners
// on the main thread over a fixed time, so that the callers' flows go on; it draws nothing.
package com.oplus.vfxsdk.naive

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import coe.options.COEOptions
import com.oplus.vfxsdk.common.Animator
import com.oplus.vfxsdk.common.UniformSetter
import com.oplus.vfxsdk.naive.coe.engine.BaseRenderer
import com.oplus.vfxsdk.naive.coe.engine.TexCreateInfo
import com.oplus.vfxsdk.naive.coe.engine.Texture

open class COEEngine @JvmOverloads constructor(private val context: Context, val options: COEOptions? = null) {
    private val handler = Handler(Looper.getMainLooper())
    private val renderers = HashMap<Int, BaseRenderer>()
    private val animators = HashMap<String, Animator>()
    private val uniformSetter = UniformSetter()
    private var nextTextureId = 1
    private val textures = HashMap<Int, Texture>()

    var scene: String? = null
        private set
    var frameRate = 60
        private set
    var renderMode = 0
        private set
    var isRendering = false
        private set
    private var surface: Any? = null

    fun getContext(): Context = context

    fun loadScene(path: String) {
        scene = path
    }

    fun setFrameRate(fps: Int) { frameRate = fps }
    fun setRenderMode(mode: Int) { renderMode = mode }

    fun start() { isRendering = true }
    fun startRender() { isRendering = true }
    fun resume() { isRendering = true }
    fun stopRender() { isRendering = false }

    /** Stops every animation and forgets the scene's state. */
    fun reset() {
        handler.removeCallbacksAndMessages(null)
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        isRendering = false
        textures.clear()
        renderers.clear()
    }

    fun getRenderer(index: Int): BaseRenderer? = renderers.getOrPut(index) { BaseRenderer(index) }

    fun getUniformSetter(): UniformSetter = uniformSetter

    fun createTexture(info: TexCreateInfo): Texture {
        val texture = Texture(nextTextureId++, info.bitmap)
        textures[texture.id] = texture
        return texture
    }

    fun deleteTexture(texture: Texture) {
        textures.remove(texture.id)
    }

    fun getAnimator(name: String): Animator? = animators.getOrPut(name) { Animator(name) }

    fun setAnimMode(name: String, mode: Animator.AnimMode) {
        getAnimator(name)?.mode = mode
    }

    fun setAnimEndListener(name: String, listener: () -> Unit) {
        getAnimator(name)?.setAnimEndListener(listener)
    }

    fun setAnimationEndListener(name: String, listener: () -> Unit) = setAnimEndListener(name, listener)

    /** Plays a named animation: its start listener runs now, its end listener after ANIM_DURATION_MS unless it loops. */
    fun playAnim(name: String) {
        val animator = getAnimator(name) ?: return
        handler.removeCallbacksAndMessages(animator)
        handler.post { animator.startListener?.invoke() }
        if (animator.mode == Animator.AnimMode.NORMAL) {
            handler.postAtTime({ animator.endListener?.invoke() }, animator, android.os.SystemClock.uptimeMillis() + ANIM_DURATION_MS)
        }
    }

    fun playAnimation(name: String) = playAnim(name)

    fun seekAnimation(name: String, time: Double) {}

    /** Stops one named animation. */
    fun stopAnim(name: String) {
        animators[name]?.let { handler.removeCallbacksAndMessages(it) }
    }

    /** Stops every animation. */
    fun stopAnim() {
        animators.values.forEach { handler.removeCallbacksAndMessages(it) }
    }

    fun onSurfaceCreated(surface: Any?, width: Int, height: Int) { this.surface = surface }
    fun onSurfaceChanged(surface: Any?, width: Int, height: Int) { this.surface = surface }
    fun onSurfaceDestroyed(surface: Any?) { this.surface = null }

    // The engine's short names.
    fun l(): Context = context
    fun a(path: String) = loadScene(path)
    fun K() = startRender()
    fun L() = stopRender()
    fun I(fps: Int) = setFrameRate(fps)
    fun s(index: Int): BaseRenderer? = getRenderer(index)
    fun i(info: TexCreateInfo): Texture = createTexture(info)
    fun j(name: String): Animator? = getAnimator(name)
    fun B(name: String) = playAnim(name)
    fun F(name: String, listener: () -> Unit) = setAnimEndListener(name, listener)
    fun G(name: String, mode: Animator.AnimMode) = setAnimMode(name, mode)
    fun M() = stopAnim()
    fun N(name: String) = stopAnim(name)
    fun w(): Boolean = isRendering
    fun x() = release()
    fun y(surface: Any?, width: Int, height: Int) = onSurfaceCreated(surface, width, height)
    fun z(surface: Any?) = onSurfaceDestroyed(surface)
    fun A(surface: Any?, width: Int, height: Int) = onSurfaceChanged(surface, width, height)

    companion object {
        const val ANIM_DURATION_MS = 500L
    }
}
