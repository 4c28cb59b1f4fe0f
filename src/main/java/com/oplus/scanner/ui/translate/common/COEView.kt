/*
 * Overlays a COE engine scene that draws a quad textured from this view, and plays enter, loading
 * and exit clips on it. initCoe builds the engine at most once, loads the scene, and binds density
 * and the texture; releaseCoe tears it down so it can be rebuilt, and window attach and detach
 * drive both. Callers pass corners in view pixels with the origin at the top left, and
 * setQuadEndPoints flips y before the start methods push the corners as shader uniforms.
 * enterAnimIdle makes loading requests be ignored while the enter clip runs, and animating limits
 * stopCoeAnim to after a start.
 */
package com.oplus.scanner.ui.translate.common

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.vfxsdk.common.UniformSetter
import com.oplus.vfxsdk.naive.COEEngineView
import com.oplus.vfxsdk.naive.coe.engine.BaseRenderer
import com.oplus.vfxsdk.naive.coe.engine.Texture

class COEView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var coeEngine: COEEngineView? = null
    private var renderer: BaseRenderer? = null
    private var uniformSetter: UniformSetter? = null
    private var quadTexture: Texture? = null
    private var startPoints: QuadPoints? = null
    private var endPoints: QuadPoints? = null
    /**
     * Set by either start method and cleared by stopCoeAnim or releaseCoe, so each start allows at
     * most one exit clip.
     */
    private var animating = false
    /**
     * False from a startCoeAnim call until the engine reports that rectify_enter has ended.
     */
    private var enterAnimIdle = true
    /**
     * Four corners as (x, y) pairs; whether y is flipped depends on which setter built the value.
     */
    data class QuadPoints(
        val point1: Pair<Float, Float>,
        val point2: Pair<Float, Float>,
        val point3: Pair<Float, Float>,
        val point4: Pair<Float, Float>
    )

    // 传入的四边形坐标 Pair (x, y) 原点在左上角，x轴向右，y轴向下；
    // OpenGL坐标系的原点在左下角，x轴向右，y轴向上，因此传给OpenGL前需要翻转y。

    private val quadAssetPath = "transQuad.coz"

    /**
     * Returns early when an engine exists, so the attach hook and both start methods share one
     * engine and load the scene only once.
     */
    fun initCoe() {
        if (coeEngine != null) {
            LogUtils2.logDebug("COEView", "initCoe: 已初始化，跳过")
            return
        }
        enterAnimIdle = true
        coeEngine = COEEngineView(context)
        coeEngine?.engine?.let { it.loadScene(quadAssetPath) }
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(coeEngine, layoutParams)
        coeEngine?.engine?.setFrameRate(60)
        coeEngine?.engine?.setRenderMode(2)

        val density = resources.displayMetrics.density
        renderer = coeEngine?.engine?.getRenderer(0)
        uniformSetter = coeEngine?.engine?.getUniformSetter()
        renderer?.let { r ->
            r.setParameter(2, "u_density", arrayOf(density))
            // Deferred to a later main-thread message; updateQuadTexture returns early if
            // releaseCoe ran before then.
            post { updateQuadTexture() }
        }
        coeEngine?.engine?.start()
        LogUtils2.logDebug("COEView", "initCoe: 完成")
    }

    /**
     * Deletes the texture, releases the engine and removes its view, then clearing coeEngine lets
     * the next initCoe build a new engine. The flags go back to their idle values, so a later
     * loading call is not blocked.
     */
    fun releaseCoe() {
        animating = false
        enterAnimIdle = true
        // The texture is deleted through the engine, so this must happen before the engine is
        // released and nulled.
        quadTexture?.let { coeEngine?.engine?.deleteTexture(it) }
        quadTexture = null
        coeEngine?.engine?.release()
        coeEngine?.let { removeView(it) }
        coeEngine = null
        renderer = null
        uniformSetter = null
        startPoints = null
        endPoints = null
        LogUtils2.logDebug("COEView", "releaseCoe: 已清理资源")
    }

    /**
     * Deletes any previous texture before creating the next, so at most one is held; it does
     * nothing before initCoe or after releaseCoe.
     */
    fun updateQuadTexture() {
        val engine = coeEngine?.engine ?: return
        val r = renderer ?: return
        val texCreateInfo = ViewTextureUtils.createViewTexCreateInfo(this)
        quadTexture?.let { engine.deleteTexture(it) }
        quadTexture = engine.createTexture(texCreateInfo)
        quadTexture?.let { tex ->
            r.setParameter(1, "uQuadTexture", arrayOf(tex))
        }
    }

    fun startCoeAnim(quadPoints: QuadPoints) {
        LogUtils2.logDebug("COEView", "startCoeAnim")
        // Makes sure an engine exists, so this call also works before the view is attached.
        initCoe()
        setQuadEndPoints(quadPoints)
        // The plain and the _end uniforms both receive the same flipped corners.
        endPoints?.let { p ->
            // FIXME 这里的值为啥是END，有点疑问
            uniformSetter?.setFloat("uQuadPoint1_x", p.point1.first)
            uniformSetter?.setFloat("uQuadPoint1_y", p.point1.second)
            uniformSetter?.setFloat("uQuadPoint2_x", p.point2.first)
            uniformSetter?.setFloat("uQuadPoint2_y", p.point2.second)
            uniformSetter?.setFloat("uQuadPoint3_x", p.point3.first)
            uniformSetter?.setFloat("uQuadPoint3_y", p.point3.second)
            uniformSetter?.setFloat("uQuadPoint4_x", p.point4.first)
            uniformSetter?.setFloat("uQuadPoint4_y", p.point4.second)
            uniformSetter?.setFloat("uQuadPoint1_x_end", p.point1.first)
            uniformSetter?.setFloat("uQuadPoint1_y_end", p.point1.second)
            uniformSetter?.setFloat("uQuadPoint2_x_end", p.point2.first)
            uniformSetter?.setFloat("uQuadPoint2_y_end", p.point2.second)
            uniformSetter?.setFloat("uQuadPoint3_x_end", p.point3.first)
            uniformSetter?.setFloat("uQuadPoint3_y_end", p.point3.second)
            uniformSetter?.setFloat("uQuadPoint4_x_end", p.point4.first)
            uniformSetter?.setFloat("uQuadPoint4_y_end", p.point4.second)
        }
        animating = true
        coeEngine?.engine?.resume()
        coeEngine?.engine?.seekAnimation("rectify_enter", 0.0)
        // The end listener is registered and the flag cleared before playback starts, so the end
        // of this play run can set the flag back.
        coeEngine?.engine?.setAnimationEndListener("rectify_enter") { enterAnimIdle = true }
        enterAnimIdle = false
        coeEngine?.engine?.playAnimation("rectify_enter")
    }

    fun startCoeLoadingAnim(quadPoints: QuadPoints) {
        LogUtils2.logDebug("COEView", "startCoeLoadingAnim")
        // A loading request made while the enter clip runs is dropped, not queued, so the caller
        // must ask again.
        if (!enterAnimIdle) {
            LogUtils2.logDebug("COEView", "ANIM_RECTIFY_ENTER running")
            return
        }
        initCoe()
        setQuadEndPoints(quadPoints)
        coeEngine?.engine?.reset()
        // Only the _end uniforms are written here, and the plain ones keep the values from the
        // last startCoeAnim.
        endPoints?.let { p ->
            uniformSetter?.setFloat("uQuadPoint1_x_end", p.point1.first)
            uniformSetter?.setFloat("uQuadPoint1_y_end", p.point1.second)
            uniformSetter?.setFloat("uQuadPoint2_x_end", p.point2.first)
            uniformSetter?.setFloat("uQuadPoint2_y_end", p.point2.second)
            uniformSetter?.setFloat("uQuadPoint3_x_end", p.point3.first)
            uniformSetter?.setFloat("uQuadPoint3_y_end", p.point3.second)
            uniformSetter?.setFloat("uQuadPoint4_x_end", p.point4.first)
            uniformSetter?.setFloat("uQuadPoint4_y_end", p.point4.second)
        }
        endPoints?.let { p ->
            val p1x = p.point1.first.toDouble()
            val p1y = p.point1.second.toDouble()
            val p2x = p.point2.first.toDouble()
            val p2y = p.point2.second.toDouble()
            val p3x = p.point3.first.toDouble()
            val p3y = p.point3.second.toDouble()
            val p4x = p.point4.first.toDouble()
            val p4y = p.point4.second.toDouble()
            LogUtils2.logDebug(
                "COEView",
                "points $p1x, $p1y,$p2x,$p2y$p3x,$p3y$p4x,$p4y"
            )
        }
        animating = true
        coeEngine?.engine?.resume()
        coeEngine?.engine?.seekAnimation("rectify_loading", 0.0)
        coeEngine?.engine?.playAnimation("rectify_loading")
    }

    fun stopCoeAnim() {
        // A stop without a prior start, or a second stop in a row, plays nothing.
        if (!animating) return
        animating = false
        coeEngine?.engine?.seekAnimation("rectify_exit", 0.0)
        coeEngine?.engine?.playAnimation("rectify_exit")
        LogUtils2.logDebug("COEView", "stopCoeAnim")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initCoe()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releasing on detach and building again on attach means a view that is re-attached gets a
        // fresh engine and texture.
        releaseCoe()
    }

    fun setQuadEndPoints(points: QuadPoints) {
        // For example, with height 2000 an input y of 300 becomes 1700; before layout the height
        // is 0, so the screen height is used instead.
        val h = if (height > 0) height.toFloat() else resources.displayMetrics.heightPixels.toFloat()
        endPoints = QuadPoints(
            Pair(points.point1.first, h - points.point1.second),
            Pair(points.point2.first, h - points.point2.second),
            Pair(points.point3.first, h - points.point3.second),
            Pair(points.point4.first, h - points.point4.second)
        )
    }

    fun setQuadStartPoints(points: QuadPoints) {
        // Same flip as setQuadEndPoints; within this class the result is only stored and logged.
        val h = if (height > 0) height.toFloat() else resources.displayMetrics.heightPixels.toFloat()
        startPoints = QuadPoints(
            Pair(points.point1.first, h - points.point1.second),
            Pair(points.point2.first, h - points.point2.second),
            Pair(points.point3.first, h - points.point3.second),
            Pair(points.point4.first, h - points.point4.second)
        )

        LogUtils2.logDebug("COEView",
            "setQuadStartPoints - 原始坐标(左上原点) " +
            "point1: (${points.point1.first}, ${points.point1.second}) " +
            "point2: (${points.point2.first}, ${points.point2.second}) " +
            "point3: (${points.point3.first}, ${points.point3.second}) " +
            "point4: (${points.point4.first}, ${points.point4.second})")

        LogUtils2.logDebug("COEView",
            "setQuadStartPoints - 转换后坐标(左下原点) " +
            "point1: (${startPoints!!.point1.first}, ${startPoints!!.point1.second}) " +
            "point2: (${startPoints!!.point2.first}, ${startPoints!!.point2.second}) " +
            "point3: (${startPoints!!.point3.first}, ${startPoints!!.point3.second}) " +
            "point4: (${startPoints!!.point4.first}, ${startPoints!!.point4.second})")
    }

    companion object
}
