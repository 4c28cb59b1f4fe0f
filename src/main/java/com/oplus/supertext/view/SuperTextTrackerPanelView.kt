/*
 * Shows a captured bitmap as a floating preview, moves it from the detected text box's position
 * and angle into a centred, fitted frame, and lays a SuperTextView over it so the recognised text
 * can be selected. showPreview records a PreviewCache, loads the bitmap and sizes the container
 * through layoutPreview. animatePreviewIn then drives applyImageLayout frame by frame through
 * ImageValueEvaluator. setTrackedSuperText waits for any running transform animation before
 * setData builds a new SuperTextView. Hiding reverses this, fading the background and detaching
 * the text view. On a large-screen configuration change the selection is saved into the cache, the
 * panel hides at once, and PreviewCache.restore replays showPreview after a delay.
 */
package com.oplus.supertext.view

import adapter.AdapterContainer
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.supertext.DynamicConfig
import com.oplus.supertext.core.data.ScannerState
import com.oplus.supertext.core.scenes.SceneState
import com.oplus.supertext.core.utils.MatrixUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.SuperTextPrefUtils
import com.oplus.supertext.core.view.supertext.SuperTextCallback
import com.oplus.supertext.core.view.supertext.SuperTextMenuConfig
import com.oplus.supertext.core.view.supertext.SuperTextView
import com.oplus.supertext.interfaces.SelectTextType
import supertext.floating.FloatViewCallback
import org.opencv.core.RotatedRect
import app.supertext.SuperTextHost
import app.supertext.SuperTextTouchEventCallback
import supertext.ui.EmptySuperTextListener
import res.Dimens
import res.Strings
import ocr.wrap.OcrResultWrap
import kotlin.math.abs
import kotlin.math.max

/**
 * The child tree is built in init as panel, then mContainer, then mSuperTextLayout, then
 * mImageView; SuperTextView, the tooltip anchor and the guide tips view are added later. Layout
 * direction is forced to left-to-right so the leftMargin arithmetic below holds in right-to-left
 * locales too.
 */
class SuperTextTrackerPanelView(context: Context) : FrameLayout(context) {
    companion object {
        private val TAG = SuperTextTrackerPanelView::class.java.simpleName

        /** The panel's tip text and its layout, for the view factories of this package. */
        internal fun tipTextViewOf(panel: SuperTextTrackerPanelView): TextView = panel.tipTextView

        internal fun tipTextViewParamsOf(panel: SuperTextTrackerPanelView): FrameLayout.LayoutParams = panel.tipTextViewParams

        /**
         * Null before the first setData and after releaseSuperText has detached the view.
         */
        internal fun superTextViewOf(panel: SuperTextTrackerPanelView): SuperTextView? = panel.superTextView
    }

    /**
     * Holds whichever show or hide animation started last. Each new one cancels it first, and
     * setTrackedSuperText defers its work while it runs.
     */
    private var transformAnimator: ValueAnimator? = null
    private var colorAnimator: ValueAnimator? = null
    /**
     * Copied from showPreview's isDebug flag; PreviewCache.restore passes true. When set,
     * setupSuperTextCallbacks installs no guide callbacks, and showPreview skips placing the image
     * at the text box.
     */
    private var fullPreview: Boolean = false
    private var floatViewCallback: FloatViewCallback? = null
    /**
     * The cap from setMaxPreviewSize applies only when both this and maxPreviewHeight are
     * positive.
     */
    private var maxPreviewWidth: Int = 0
    private var maxPreviewHeight: Int = 0
    var superTextView: SuperTextView? = null
        private set
    var viewController: SuperTextHost? = null
    var dynamicConfig: DynamicConfig?
        get() = config
        set(value) { config = value }
    var adapterContainer: AdapterContainer? = null
    private var superTextListener: EmptySuperTextListener? = null
    /**
     * Becomes true only at the end of the animated show and false at the end of the animated hide.
     * layoutPreview refits the image only while it is true, so a layout during the fly-in moves
     * just the container.
     */
    private var shown: Boolean = false
    private var previewBitmap: Bitmap? = null
    /**
     * True from showPreview until the next animateVisibility. It gates onTrackedTextReady, and the
     * end-of-show bookkeeping checks it so that a hide which cancelled the show is not undone.
     */
    private var previewReady: Boolean = false
    /**
     * Created only when null, so the same cache and its selection indices survive a
     * configuration-change restore. hide clears it; the configuration-change path keeps it.
     */
    private var pendingCache: PreviewCache? = null
    private var trackedText: OcrResultWrap? = null
    /**
     * Set just before a restore. The next setData shows link lines without their animation and
     * then clears the flag.
     */
    private var linkAnimPending: Boolean = false
    /**
     * Changed only by the interactive rotation path and stored after normalisation, so values lie
     * in -180..180. Tip placement and tool-bar limits read it.
     */
    private var rotationAngle: Float = 0.0f
    private var config: DynamicConfig? = null
    /**
     * Horizontal scale taken from the last fitted image matrix. It converts guide points from
     * image coordinates into layout pixels.
     */
    private var imageScale: Float = 1.0f
    private var linkLineVisible: Boolean = true
    private var textToolVisible: Boolean = true
    private var tipsMinTopMargin: Int = 0
    private var tipsOffset: Int = 0
    /**
     * Baseline copy of the image layout. applyRotation shrinks from this copy and not from the
     * live params, so repeated rotation events do not compound the shrink.
     */
    private var lastLayoutParams: FrameLayout.LayoutParams? = null
    /**
     * Together with imgWidthInit and imgHeightInit, this records the preview height at show time
     * and the image size when the show animation ended. layoutPreview returns to that size after
     * small height changes, and hide clears all three.
     */
    private var preViewHeight: Int? = null
    private var imgWidthInit: Int? = null
    private var imgHeightInit: Int? = null
    /**
     * Whether the scanner was in its expanded state when the show animation ended. It picks which
     * height comparison layoutPreview uses.
     */
    private var initIsExpend: Boolean = false
    /**
     * Set false when the fit scale hits the 5x cap outside the expanded state. layoutPreview then
     * keeps the current image size instead of refitting.
     */
    private var needResizeImg: Boolean = true

    /**
     * Set true when the show animation ends; in this class it is otherwise only logged.
     */
    var iconViewClickable: Boolean = true

    /**
     * The visible preview rectangle from the last showPreview. Rotation shrinking and tip
     * placement measure against it.
     */
    private val preViewRect: Rect = Rect()
    private var debugMode: Boolean = false
    /**
     * Declared before tips so that the tips initializer's assignments to it run after its own
     * default and are not overwritten.
     */
    private var tipsEnabled: Boolean = true
    /**
     * The tooltip exists only while the stored preference still allows the selection tip. It stays
     * open on outside touches, and its dismissal is routed to onTipsDismissedInternal.
     */
    private var tips: COUIToolTips? = if (!SuperTextPrefUtils.canShowSelectionTip(context, true)) {
        tipsEnabled = false
        null
    } else {
        tipsEnabled = true
        val toolTips = COUIToolTips(context)
        toolTips.setDismissOnTouchOutside(false)
        toolTips.setContent(context.resources.getString(Strings.guideTips))
        toolTips.setOnDismissListener { onTipsDismissedInternal() }
        toolTips
    }
    private val mContainer: FrameLayout by lazy { FrameLayout(context) }
    private val mContainerLp: FrameLayout.LayoutParams by lazy {
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    private val mImageView: RoundCornerImageView by lazy { RoundCornerImageView(context) }
    private val mSuperTextLayout: FrameLayout by lazy { FrameLayout(context) }
    private val mSuperTextLayoutLp: FrameLayout.LayoutParams by lazy {
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    private val mMargin: Int by lazy { context.resources.getDimensionPixelSize(Dimens.previewMargin) }
    /**
     * Both paddings default to the preview margin, which forces mMargin to load during
     * construction. setPaddings can replace either one.
     */
    private var topPadding: Int = mMargin
    private var bottomPadding: Int = mMargin
    private val tipWidth: Int = context.resources.getDimensionPixelSize(Dimens.tipWidth)
    private val tipTopGap: Int = context.resources.getDimensionPixelSize(Dimens.tipTopGap)
    private val tipBottomGap: Int = context.resources.getDimensionPixelSize(Dimens.tipBottomGap)
    private val tipPadding: Int = context.resources.getDimensionPixelSize(Dimens.tipPadding)
    /**
     * An empty view placed at the guide point so the tooltip has something on screen to anchor to.
     */
    private val mTipsArchView: View by lazy { View(context) }
    private val tipTextViewParams: FrameLayout.LayoutParams by lazy {
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    private val tipTextView: TextView by lazy { TextView(context) }
    private val mGuideTipsTextView: GuideTipsView by lazy { GuideTipsView(context) }

    init {
        addView(mContainer, mContainerLp)
        mContainer.addView(mSuperTextLayout, mSuperTextLayoutLp)
        mSuperTextLayout.addView(
            mImageView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    /**
     * Stops any background fade in progress and drops the reference. The background keeps the last
     * colour the fade applied.
     */
    private fun cancelColorAnimator() {
        val anim = colorAnimator
        if (anim != null) {
            anim.removeAllListeners()
            if (anim.isRunning) anim.cancel()
            colorAnimator = null
        }
    }

    private fun dismissTipsAndGuide() {
        tips?.dismiss()
        superTextView?.setEnableGuide(false)
    }

    /**
     * Fades between transparent and the panel colour: fading in takes 500 ms with no delay, fading
     * out takes 250 ms after a 50 ms delay. Any earlier fade is cancelled first so two animators
     * never fight over the colour. Without animation the target colour is applied at once.
     */
    private fun animateBackground(fadeIn: Boolean, animate: Boolean) {
        val from = if (fadeIn) 0 else getFloatViewBackgroundColor()
        val to = if (fadeIn) getFloatViewBackgroundColor() else 0
        cancelColorAnimator()
        if (!animate) { setBackgroundColor(to); return }
        val backAnim = ValueAnimator.ofObject(ArgbEvaluator(), from, to)
        backAnim.interpolator = if (fadeIn) PathInterpolator(0.3f, 0.1f, 0.3f, 1f)
                                 else PathInterpolator(0.17f, 0f, 0.83f, 1f)
        backAnim.duration = if (fadeIn) 500L else 250L
        backAnim.startDelay = if (fadeIn) 0L else 50L
        backAnim.addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
        colorAnimator = backAnim
        backAnim.start()
    }

    /**
     * Hide path. With clearCache false the pending cache is kept for a later restore. The show
     * animation is cancelled and the callback is told the controls are gone before anything else
     * happens.
     */
    private fun animateVisibility(animate: Boolean, clearCache: Boolean) {
        if (clearCache) pendingCache = null
        previewReady = false
        transformAnimator?.let { if (it.isRunning) it.cancel() }
        floatViewCallback?.onFloatViewControlsChanged(false)
        // Without animation the text view is released and every transform on the image layout is
        // reset at once, so the next show starts from identity.
        if (!animate) {
            releaseSuperText()
            visibility = View.GONE
            mSuperTextLayout.alpha = 1f
            mSuperTextLayout.scaleX = 1f
            mSuperTextLayout.scaleY = 1f
            mSuperTextLayout.rotation = 0f
            floatViewCallback?.onFloatViewVisibilityChanged(false)
        } else {
            val config = config
            var scaleFactor = 0f
            // The growth makes the image widen by one margin on each side by the end. For example,
            // a width of 800 and a margin of 40 give (800 + 80) / 800 - 1 = 0.1, so the final
            // scale is 1.1. A zero width would divide by zero, so it is skipped.
            if (config?.isHideWithScale() == true && mSuperTextLayout.width > 0) {
                scaleFactor = (mSuperTextLayout.width + mMargin * 2f) / mSuperTextLayout.width - 1f
            }
            val anim = ValueAnimator.ofFloat(0f, 1f)
            anim.duration = 300
            anim.interpolator = PathInterpolator(0.49f, 0.16f, 0.51f, 0.9f)
            anim.addUpdateListener { animator ->
                val progress = animator.animatedValue as Float
                val scale = scaleFactor * progress + 1
                if (scale.isNaN()) return@addUpdateListener
                mSuperTextLayout.pivotX = (mSuperTextLayout.width / 2).toFloat()
                mSuperTextLayout.pivotY = (mSuperTextLayout.height / 2).toFloat()
                mSuperTextLayout.scaleX = scale
                mSuperTextLayout.scaleY = scale
                mSuperTextLayout.alpha = 1 - progress
                // this.config is read on every frame rather than the captured local, so a config
                // change during the fade is seen.
                if (this.config?.isShowGuideTips() == true) {
                    mGuideTipsTextView.alpha = 1 - progress
                }
            }
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Transforms are reset here so the next show animation starts from an
                    // unscaled, unrotated, opaque layout.
                    visibility = View.GONE
                    mSuperTextLayout.alpha = 1f
                    mSuperTextLayout.scaleX = 1f
                    mSuperTextLayout.scaleY = 1f
                    mSuperTextLayout.rotation = 0f
                    shown = false
                    floatViewCallback?.onFloatViewVisibilityChanged(false)
                }

                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    super.onAnimationStart(animation, isReverse)
                    // The text overlay is removed as the fade begins, so it never scales along
                    // with the image.
                    releaseSuperText()
                }
            })
            anim.start()
            transformAnimator = anim
        }
        animateBackground(false, animate)
    }

    /**
     * Sizes the image layout to width and height times scaleSize, centred on the given point. For
     * example, 400x300 at scale 1.5 centred on (500, 600) gives 600x450 with left 200 and top 375.
     * The snapshot is taken before applyRotation because the rotation shrink reads it. The call
     * passes false, so the rotation is only applied to the view, and the caller applies the params
     * right after.
     */
    private fun applyImageLayout(width: Int, height: Int, centerX: Int, centerY: Int, rotation: Float, scaleSize: Float, animValue: Float) {
        val lp = mSuperTextLayoutLp
        val newWidth = (width * scaleSize).toInt()
        val newHeight = (height * scaleSize).toInt()
        lp.width = newWidth
        lp.height = newHeight
        lp.leftMargin = centerX - newWidth / 2
        lp.topMargin = centerY - newHeight / 2
        lastLayoutParams = FrameLayout.LayoutParams(lp)
        applyRotation(rotation, false)
        mContainer.updateViewLayout(mSuperTextLayout, lp)
    }

    /**
     * Normalises the angle first. Exactly 180 keeps the sign of the current rotation so a half
     * turn does not spin back the other way, and values above 180 wrap, so 270 becomes -90. With
     * binder, the interactive path, the angle is clamped to -90..90.
     */
    private fun applyRotation(newRotation: Float, binder: Boolean) {
        var rotation = newRotation
        if (rotation == 180f) {
            rotation = if (mSuperTextLayout.rotation < 0) -180f else 180f
        } else if (rotation > 180f) {
            rotation -= 360f
        }
        if (binder) {
            // Beyond 90 degrees the angle snaps to 90 on the same side as the current rotation,
            // otherwise to 0. For example, a current rotation of -30 and a new angle of 135 give
            // 0.
            if (rotation < -90f) { rotation = if (mSuperTextLayout.rotation < 0) -90f else 0f }
            if (rotation > 90f) { rotation = if (mSuperTextLayout.rotation > 0) 90f else 0f }
        }
        if (rotation != 0f) {
            val lp = mSuperTextLayoutLp
            val lastLp = lastLayoutParams
            if (lastLp != null) {
                // The image shrinks linearly until at 90 degrees its height fits the available
                // preview width. For example, an available width of 600, a baseline height of 800
                // and 45 degrees give delta 0.25, progress 0.5 and scale 0.875, so the height
                // becomes 700. The margins move by half the lost size to keep the centre fixed.
                val progress = abs(rotation) / 90
                val x = (preViewRect.width() - mMargin * 2)
                // Shrink the image while it turns sideways so it still fits the preview width
                if (x < lastLp.height) {
                    val delta = 1 - x * 1.0f / lastLp.height
                    val scale = 1 - delta * progress
                    lp.width = (lastLp.width * scale).toInt()
                    lp.height = (lastLp.height * scale).toInt()
                    lp.leftMargin = lastLp.leftMargin + (lastLp.width * (1 - scale) / 2).toInt()
                    lp.topMargin = lastLp.topMargin + (lastLp.height * (1 - scale) / 2).toInt()
                    if (binder) {
                        // Only the interactive path applies the new params itself; both updates
                        // are posted so they run after the current rotation step.
                        mSuperTextLayout.post { mContainer.updateViewLayout(mSuperTextLayout, lp) }
                        mSuperTextLayout.post { updateSuperTextMatrixInternal() }
                    }
                }
            }
        }
        // The pivot comes from the layout params and not from the measured size, because the new
        // size has not been laid out yet.
        mSuperTextLayout.pivotX = (mSuperTextLayoutLp.width / 2).toFloat()
        mSuperTextLayout.pivotY = (mSuperTextLayoutLp.height / 2).toFloat()
        mSuperTextLayout.rotation = rotation
        if (!binder) return
        // Only the interactive path records the angle, and only a real change reconfigures the
        // text view.
        if (rotationAngle == rotation) return
        rotationAngle = rotation
        superTextView?.let {
            // Text selection works only at multiples of 90 degrees. At any other angle it is
            // disabled and the handles are hidden.
            if (rotationAngle % 90 == 0f) {
                it.setTextLayoutEnable(true)
                updateGuideTips()
                updateTipsState()
            } else {
                it.setTextLayoutEnable(false)
                it.dismissTextHandler(false)
            }
        }
    }

    /**
     * Selections are always cleared. The view is detached and the reference dropped only while it
     * is attached and has a parent; otherwise the reference is kept.
     */
    private fun releaseSuperText() {
        dismissTipsAndGuide()
        superTextView?.apply {
            dismissAllSelect()
            if (isAttachedToWindow && parent != null) {
                mSuperTextLayout.removeView(this)
                this@SuperTextTrackerPanelView.superTextView = null
            }
        }
    }

    /**
     * If the guide cannot repeat, the tooltip is discarded for the life of this panel. Otherwise
     * only the guide is dismissed so it can show again. Either way the tips and tool bar are
     * placed again afterwards.
     */
    private fun onTipsDismissedInternal() {
        val cfg = config
        if (cfg != null && !cfg.isGuideRepeatable()) {
            tipsEnabled = false
            tips = null
        } else {
            superTextView?.dismissGuide()
        }
        updateGuideTips()
        updateTipsState()
    }

    /**
     * Runs after the relayout delay. The flag is set before restore because restore leads to
     * setData, which reads it. The controller is reopened only if it was active before; a null
     * value counts as not active.
     */
    private fun onDelayedConfigChangeInternal(isOrientationChange: Boolean?) {
        pendingCache?.let {
            linkAnimPending = true
            it.restore()
        }
        if (isOrientationChange == true) {
            viewController?.controller?.show()
        }
    }

    /**
     * Resynchronises the text view's mapping and clip with the image after a layout change; it
     * does nothing when no text view is attached.
     */
    private fun updateSuperTextMatrixInternal() {
        val sb = superTextView
        if (sb != null) {
            sb.setMatrix(getImageViewMatrix())
            sb.setClipPath(mImageView.clipPath)
        }
    }

    /**
     * Installed only outside full-preview mode. Each guide point update moves the anchor to the
     * point times imageScale; for example, (120, 80) at scale 2.5 gives margins of (300, 200). The
     * preference is checked again on every update, and a showing is counted only for a guide that
     * cannot repeat.
     */
    private fun setupSuperTextCallbacks() {
        if (!fullPreview) {
            superTextView?.setEnableGuide(true)
            superTextView?.setGuideCallback(object : SuperTextCallback {
                override fun onCancel() {
                }

                override fun onPointUpdate(centerPoint: PointF) {
                    if (superTextView == null) return
                    val lp = FrameLayout.LayoutParams(1, 1)
                    lp.leftMargin = (centerPoint.x * imageScale).toInt()
                    lp.topMargin = (centerPoint.y * imageScale).toInt()
                    if (mTipsArchView.parent == null) {
                        mSuperTextLayout.addView(mTipsArchView, lp)
                    } else {
                        mSuperTextLayout.updateViewLayout(mTipsArchView, lp)
                    }
                    if (!SuperTextPrefUtils.canShowSelectionTip(context, true)) return
                    mTipsArchView.post {
                        config?.takeIf { !it.isGuideRepeatable() }?.let {
                            SuperTextPrefUtils.addSelectionCount(context, true)
                        }
                        tips?.showWithDirection(mTipsArchView, 4)
                    }
                }
            })
            superTextView?.addSuperTextEventListener(object : EmptySuperTextListener() {
                override fun onDismiss() {
                    dismissTipsAndGuide()
                }

                override fun onSelectTypeChanged(textType: SelectTextType) {
                    // A swipe selection counts as having learned the gesture, so the tooltip is
                    // dropped for good on this panel.
                    if (textType == SelectTextType.SWIPE) {
                        SuperTextPrefUtils.incrementSelectionCount(context, true)
                        tipsEnabled = false
                        tips = null
                    }
                }
            })
        }
    }

    /**
     * Always replaces the text view with a new one configured from the current panel settings, so
     * setters such as setDebugMode and setLinkLineVisible take effect only on the next call.
     * Listeners are added in this order: the panel listener, then the config listener, then the
     * tool-bar listener.
     */
    private fun setData(text: OcrResultWrap?) {
        releaseSuperText()
        val mSuperTextView = SuperTextView(context)
        mSuperTextView.setClipPath(mImageView.clipPath)
        mSuperTextView.setLongPressTextVibratorEnable(false)
        mSuperTextView.setLinkLineVisible(linkLineVisible)
        mSuperTextView.setTextToolVisible(textToolVisible)
        mSuperTextView.setLightSwipeEnable(true)
        mSuperTextView.setSceneState(SceneState.Dynamic)
        mSuperTextView.setIsLimitHandlerPosition(false)
        mSuperTextView.setMagnifierEnable(this.config?.isMagnifierEnable() ?: true)
        mSuperTextView.setDebugMode(debugMode)
        mSuperTextView.setMenuChange(this.config?.isMenuChange() ?: false)
        this.superTextListener?.let { mSuperTextView.addSuperTextEventListener(it) }
        mSuperTextLayout.addView(
            mSuperTextView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Set after the view is attached; the pending flag is consumed here, so only the first
        // view built after a restore skips the link animation.
        mSuperTextView.setShowLinkWithAnim(!linkAnimPending)
        linkAnimPending = false
        this.config?.let { cfg ->
            if (cfg.getLinkTypes().isNotEmpty()) {
                val builder = SuperTextMenuConfig.Builder()
                for (link in cfg.getLinkTypes()) builder.addLinkType(link)
                mSuperTextView.setSuperTextConfig(builder.build())
            }
            cfg.getSuperTextListener()?.let { mSuperTextView.addSuperTextEventListener(it) }
            // The tool-bar listener is added only when the cache holds no selection, since
            // startIndex stays -1 until a selection is saved.
            if (cfg.isAdjustTextTool() && pendingCache?.startIndex == -1) {
                mSuperTextView.addSuperTextEventListener(object : EmptySuperTextListener() {
                    override fun onTextEnd(text: String?) {
                        if (!tipsEnabled || fullPreview) updateTipsState()
                    }
                })
            }
        }
        superTextView = mSuperTextView
        // Guide callbacks need the tooltip, so they are skipped once it has been dropped.
        if (tips != null) {
            setupSuperTextCallbacks()
        }
        SuperTextLog.info(TAG, "mSuperTextLayout size = (" + mSuperTextLayout.width + ", " + mSuperTextLayout.height + ")")
        SuperTextLog.debug(TAG, "record: mImgHeightInit=$imgHeightInit, mImgWidthInit=$imgWidthInit")
        if (text != null) {
            // Passing the fitted matrix also refreshes imageScale, which the guide callback reads.
            superTextView?.setData(text.ocrResult, getImageViewMatrix())
        }
        // A saved selection is applied 50 ms later, after the data above has been set on the view.
        superTextView?.let { sb ->
            pendingCache?.let { cache ->
                sb.postDelayed({ applyCacheToSuperText(sb, cache) }, 50L)
            }
        }
    }

    private fun applyCacheToSuperText(sb: SuperTextView, cache: PreviewCache) {
        sb.selectText(cache.startIndex, cache.endIndex)
    }

    private fun getFloatViewBackgroundColor(): Int {
        adapterContainer?.isNightMode()
        return 0x66000000
    }

    /**
     * Fits the image view's matrix to the bitmap. As a side effect, every call stores the matrix's
     * horizontal scale value, index 0, in imageScale.
     */
    private fun getImageViewMatrix(): Matrix {
        val imageViewMatrix = mImageView.imageMatrix
        val init = MatrixUtils.scaleMatrixToFit(imageViewMatrix, mImageView, previewBitmap)
        imageScale = MatrixUtils.getMatrixValue(init, 0)
        return init
    }

    /**
     * Gives the lowest top offset for the text tool bar so it does not overlap the guide tips. If
     * the tips view has no layout yet, the base of half a margin is returned.
     */
    private fun getMinToolBarPosition(): Int {
        var minLen = mMargin / 2
        val minSpace = tipWidth + tipBottomGap + tipTopGap + tipPadding
        if (rotationAngle == 0f) {
            val tipsLp = (mGuideTipsTextView.layoutParams as? FrameLayout.LayoutParams) ?: return minLen
            val tipsTopY = tipsLp.topMargin
            // In the upright case the tool bar is pushed down by however much the gap above the
            // image falls short. For example, half a margin of 20, minSpace 100 and a gap of 70
            // give 50.
            val spaceTo = mSuperTextLayoutLp.topMargin + mContainerLp.topMargin - tipsTopY
            if (spaceTo < minSpace) return minLen + (minSpace - spaceTo)
        } else {
            // When rotated, the image's half height is compared with half the preview width less
            // the tip space. For example, a width of 1000, minSpace 100 and an offset of 0 leave
            // 400; a height of 900 gives a half of 450, so the result is 20 + 50 = 70.
            val availableSpace = preViewRect.width() / 2 - minSpace - tipsOffset
            val halfHeight = mSuperTextLayoutLp.height / 2
            if (halfHeight > availableSpace) minLen += halfHeight - availableSpace
        }
        return minLen
    }

    private fun updateGuideTips() {
        if (config?.isShowGuideTips() == true) {
            updateTipsLayout()
            setGuideTipsState(View.VISIBLE, 1f)
        }
    }

    /**
     * If the tool bar is already showing, only its handles are refreshed. Otherwise, when config
     * asks for it, the tool bar is repositioned on a post so it runs after the tips view is laid
     * out.
     */
    private fun updateTipsState() {
        if (superTextView?.isTextToolShowing() == true) {
            superTextView?.refreshHandles(true)
        } else if (config?.isAdjustTextTool() == true) {
            mGuideTipsTextView.post { updateGuideTipsPosition() }
        }
    }

    private fun updateGuideTipsPosition() {
        superTextView?.showTextToolAtTop(getMinToolBarPosition())
    }

    /**
     * Upright, the tips sit just above the image, clamped to the minimum top margin. When rotated,
     * they are centred vertically and moved to the right side at 90 degrees or the left side at
     * -90 degrees, turned to match the image. The view is added to the panel itself, not the
     * container, the first time.
     */
    private fun updateTipsLayout() {
        if (config?.isShowGuideTips() != true) return
        adapterContainer?.isNightMode()
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mGuideTipsTextView.rotation = rotationAngle
        lp.gravity = Gravity.CENTER_HORIZONTAL
        val tipsHeight = tipWidth + tipTopGap + tipBottomGap + tipPadding
        if (rotationAngle == 0f) {
            lp.topMargin = mSuperTextLayoutLp.topMargin + preViewRect.top - tipsHeight
            if (lp.topMargin < tipsMinTopMargin) lp.topMargin = tipsMinTopMargin
        } else {
            lp.topMargin = preViewRect.top + preViewRect.height() / 2 - tipWidth / 2
            val xOffset = preViewRect.width() / 2 - tipWidth / 2 - tipsOffset
            if (rotationAngle == 90f) {
                lp.leftMargin = xOffset
            } else if (rotationAngle == -90f || rotationAngle == 270f) {
                lp.leftMargin = -xOffset
            }
        }
        if (mGuideTipsTextView.parent == null) {
            addView(mGuideTipsTextView, lp)
        } else {
            updateViewLayout(mGuideTipsTextView, lp)
        }
    }

    /**
     * Visibility and alpha are checked separately, so an invalid value changes only its own part;
     * for example, VISIBLE with 2f changes visibility only.
     */
    fun setGuideTipsState(visibility: Int, alpha: Float) {
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            mGuideTipsTextView.visibility = visibility
        }
        if (alpha in 0f..1f) mGuideTipsTextView.alpha = alpha
    }

    /**
     * True only for an attached text view that currently has a selection.
     */
    fun hasAttachedSuperText(): Boolean =
        superTextView?.let { it.isAttachedToWindow && it.hasSelection() } ?: false

    /**
     * The recorded sizes are cleared so the next layoutPreview does not restore an image size from
     * an earlier show, and the cache is discarded.
     */
    fun hide(animate: Boolean) {
        preViewHeight = null
        imgHeightInit = null
        imgWidthInit = null
        animateVisibility(animate, true)
    }

    fun isPreviewReady(): Boolean = previewReady

    /** Lets the laid-over text close its selection or menus first; true when back was used. */
    fun handleBackPressed(): Boolean = superTextView?.handleBackPressed() ?: false

    /**
     * The cache is created only when none exists, so a restore keeps its saved selection. The
     * preview animates only when isDebug is false.
     */
    fun showPreview(bitmap: Bitmap, boxRect: RotatedRect?, width: Int, height: Int, textAngle: Float, textOrientation: Int, rect: Rect, decorRect: Rect, isDebug: Boolean) {
        fullPreview = isDebug
        if (pendingCache == null) {
            val cache = PreviewCache()
            cache.update(bitmap, boxRect, width, height, textAngle, textOrientation)
            pendingCache = cache
        }
        previewReady = true
        preViewRect.set(rect)
        val point = Point()
        val imageView = mImageView
        previewBitmap = bitmap
        imageView.setImageBitmap(bitmap)
        preViewHeight = rect.height()
        layoutPreview(rect, decorRect)
        floatViewCallback?.onFloatViewControlsChanged(true)
        if (boxRect != null && !isDebug) {
            val floatPoint = boxRect.center
            point.set(floatPoint.x.toInt(), floatPoint.y.toInt())
            // Maps the text box from frame coordinates into the preview. For example, a preview of
            // 1080x1920 and a frame of 720x1280 give 1920 / 1280 = 1.5, so a 400x200 bitmap starts
            // at 600x300. Without a box, or in debug mode, point stays at (0, 0) and the animation
            // starts from the current layout.
            val scaleFactor = max(rect.height(), rect.width()) * 1.0f / max(width, height)
            val measureAngle = FloatViewScreenAdapter.mapTextAngle(config, textAngle, textOrientation)
            val startPoint = FloatViewScreenAdapter.mapCenterPoint(config, point, rect)
            applyImageLayout(
                (bitmap.width * scaleFactor).toInt(),
                (bitmap.height * scaleFactor).toInt(),
                startPoint.x, startPoint.y, measureAngle, 1.0f, 0.0f
            )
            SuperTextLog.info(TAG, "textAngle:$textAngle,  textOrientation:$textOrientation,  measureAngle:$measureAngle")
            config?.let {
                SuperTextLog.info(TAG,
                    "isLargeScreen:" + it.isLargeScreen() + ",  isLandScape:" + it.isLandScape() +
                    ",  screenOrientation:" + it.getOrientation() + ",  preView:$rect")
            }
        }
        animatePreviewIn(rect, point, !isDebug)
    }

    /**
     * Always moves and sizes the container, but refits the image only once the show animation has
     * finished.
     */
    fun layoutPreview(rect: Rect, decorRect: Rect) {
        dismissTipsAndGuide()
        if (mContainer.parent != null) {
            mContainerLp.width = rect.width()
            mContainerLp.height = rect.height()
            // Container position is relative to decorRect.
            mContainerLp.topMargin = rect.top - decorRect.top
            mContainerLp.leftMargin = rect.left - decorRect.left
            updateViewLayout(mContainer, mContainerLp)
        }
        if (!shown) return
        val lp = mSuperTextLayoutLp
        val w = lp.width
        val h = lp.height
        val availableWidth = rect.width() - (mMargin * 2.0f)
        val availableHeight = rect.height() - topPadding - bottomPadding.toFloat()
        // The image is refit into the space inside the margins and paddings, capped at 5x. For
        // example, a 1000x1600 preview with a margin of 40 and paddings of 100 and 100 gives
        // 920x1400; a 460x700 image then scales by 2 to 920x1400.
        var scaleSize = minOf(availableWidth / w, availableHeight / h, 5.0f)
        SuperTextLog.debug(TAG, "scaleSize: $scaleSize, mNeedResizeImg: $needResizeImg")
        if (!needResizeImg) scaleSize = 1.0f
        SuperTextLog.debug(TAG, "scale: $scaleSize")
        lp.width = (w * scaleSize).toInt()
        lp.height = (h * scaleSize).toInt()
        SuperTextLog.debug(TAG, "after scaleSize,imgWidth: ${lp.width}, imgHeight: ${lp.height}, mInitIsExpend: $initIsExpend")
        preViewHeight?.let { prevH ->
            imgHeightInit?.let { oldH ->
                imgWidthInit?.let { oldW ->
                    if (initIsExpend) {
                        if (prevH - rect.height() < 475) {
                            SuperTextLog.debug(TAG, "expend, updateViewLayout: recover img")
                            lp.height = oldH
                            lp.width = oldW
                        }
                    } else {
                        if (rect.height() < prevH + 475) {
                            SuperTextLog.debug(TAG, "shrink, updateViewLayout: recover img")
                            lp.height = oldH
                            lp.width = oldW
                        }
                    }
                }
            }
        }
        // Centring uses the container's last measured size, not the size assigned above.
        // Vertically it centres between the paddings.
        lp.leftMargin = (mContainer.getMeasuredWidth() - lp.width) / 2
        lp.topMargin = (mContainer.getMeasuredHeight() - topPadding - bottomPadding) / 2 + topPadding - lp.height / 2
        mContainer.updateViewLayout(mSuperTextLayout, lp)
        lastLayoutParams = FrameLayout.LayoutParams(lp)
        updateTipsLayout()
        // The text view's mapping is refreshed only once tracked text has been supplied.
        if (trackedText != null) {
            superTextView?.let {
                it.setClipPath(mImageView.clipPath)
                it.setMatrix(getImageViewMatrix())
            }
        }
    }

    private fun animatePreviewIn(rect: Rect, point: Point, animate: Boolean) {
        transformAnimator?.let { if (it.isRunning) it.cancel() }
        // The start size is the current layout size if positive, else the bitmap size, else 0.
        val startWidth = mSuperTextLayoutLp.width.takeIf { it > 0 } ?: previewBitmap?.width ?: 0
        val startHeight = mSuperTextLayoutLp.height.takeIf { it > 0 } ?: previewBitmap?.height ?: 0
        var availableWidth = rect.width() - mMargin * 2.0f
        var availableHeight = (rect.height() - topPadding - bottomPadding).toFloat()
        if (maxPreviewWidth > 0 && maxPreviewHeight > 0) {
            if (availableWidth > maxPreviewWidth) availableWidth = maxPreviewWidth.toFloat()
            if (availableHeight > maxPreviewHeight) availableHeight = maxPreviewHeight.toFloat()
        }
        val scale = minOf(availableWidth / startWidth, availableHeight / startHeight, 5.0f)
        // The no-resize flag is updated only outside the expanded state. A fit that hits the 5x
        // cap marks the image as not to be resized by later layouts.
        if (!ScannerState.INSTANCE.isExpendStatus()) {
            needResizeImg = scale != 5.0f
        }
        SuperTextLog.debug(TAG, "mNeedResizeImg: $needResizeImg, scaleSize:$scale")
        val screenAdapter = FloatViewScreenAdapter
        val startValue = ImageValueData(startWidth, startHeight, 1.0f, mSuperTextLayout.rotation,
            screenAdapter.mapCenterPoint(config, point, rect), 0.0f)
        val endValue = ImageValueData(startWidth, startHeight, scale,
            screenAdapter.mapRotation(config, mSuperTextLayout.rotation),
            Point(rect.width() / 2, (rect.height() - bottomPadding - topPadding) / 2 + topPadding),
            1.0f)
        // Without animation the image jumps straight to the end state, but this path neither
        // records the shown size nor sets shown.
        if (!animate) {
            applyImageLayout(endValue.cw, endValue.ch, endValue.centerPoint.x,
                endValue.centerPoint.y, endValue.rotation, endValue.scaleSize, endValue.animValue)
            updateGuideTips()
            floatViewCallback?.onFloatViewVisibilityChanged(true)
            animateBackground(true, animate)
            return
        }
        val options = arrayOf(startValue, endValue)
        val anim = ValueAnimator.ofObject(ImageValueEvaluator(), *options)
        anim.interpolator = PathInterpolator(0.21f, 0.04f, 0.12f, 0.93f)
        anim.duration = 500
        anim.addUpdateListener { animator ->
            val value = animator.animatedValue as ImageValueData
            applyImageLayout(value.cw, value.ch, value.centerPoint.x,
                value.centerPoint.y, value.rotation, value.scaleSize, value.animValue)
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                SuperTextLog.debug(TAG, "show end, mIsExpendStatus: " + ScannerState.INSTANCE.isExpendStatus())
                // Clipping was on during the flight so the scaled image stayed inside the
                // container. It is turned off here even when a hide cancelled the show.
                setClipChildren(false)
                mContainer.clipChildren = false
                // A hide that cancelled the show has already taken over the panel state.
                if (!previewReady) return
                initIsExpend = ScannerState.INSTANCE.isExpendStatus()
                imgWidthInit = mSuperTextLayout.layoutParams.width
                imgHeightInit = mSuperTextLayout.layoutParams.height
                SuperTextLog.debug(TAG,
                    "imageInit: " + mSuperTextLayout.layoutParams.width + ", " + mSuperTextLayout.layoutParams.height +
                    "mImgWidthInit: " + imgWidthInit + ", mImgHeightInit: " + imgHeightInit)
                iconViewClickable = true
                shown = true
                if (tips == null) {
                    updateGuideTips()
                }
                floatViewCallback?.onFloatViewVisibilityChanged(true)
            }

            override fun onAnimationStart(animation: Animator) {
                setClipChildren(true)
                mContainer.clipChildren = true
            }
        })
        anim.start()
        transformAnimator = anim
        animateBackground(true, animate)
    }

    /**
     * cw and ch stay the base size for the whole animation; scaleSize is applied on top in
     * applyImageLayout.
     */
    private data class ImageValueData(
        val cw: Int,
        val ch: Int,
        val scaleSize: Float,
        val rotation: Float,
        val centerPoint: Point,
        val animValue: Float
    )

    /**
     * Size is taken from the start value while scale, rotation, centre and animValue are
     * interpolated linearly. If either end is null, an all-zero value is returned.
     */
    private class ImageValueEvaluator : TypeEvaluator<ImageValueData> {
        override fun evaluate(fraction: Float, startValue: ImageValueData?, endValue: ImageValueData?): ImageValueData {
            if (startValue != null && endValue != null) {
                return ImageValueData(
                    startValue.cw,
                    startValue.ch,
                    interpolateNumber(startValue.scaleSize, endValue.scaleSize, fraction),
                    interpolateNumber(startValue.rotation, endValue.rotation, fraction),
                    Point(
                        interpolateNumber<Number>(startValue.centerPoint.x, endValue.centerPoint.x, fraction).toInt(),
                        interpolateNumber<Number>(startValue.centerPoint.y, endValue.centerPoint.y, fraction).toInt()
                    ),
                    interpolateNumber(startValue.animValue, endValue.animValue, fraction)
                )
            }
            return ImageValueData(0, 0, 0f, 0f, Point(), 0f)
        }

        private fun <T : Number> interpolateNumber(start: T, end: T, fraction: Float): T =
            when {
                start is Int && end is Int -> (start.toInt() + fraction * (end.toInt() - start.toInt())) as T
                start is Float && end is Float -> (start.toFloat() + fraction * (end.toFloat() - start.toFloat())) as T
                else -> 0 as T
            }
    }

    /**
     * Hides at once with no animation, clearing the image but leaving the cache and the callbacks
     * unchanged.
     */
    fun hidePanel() {
        visibility = View.GONE
        mImageView.setImageDrawable(null)
        releaseSuperText()
    }

    /**
     * The interactive rotation path. The background fade is stopped first, then the angle is
     * clamped, the image shrunk and the text view reconfigured.
     */
    fun rotatePreview(angle: Float) {
        cancelColorAnimator()
        applyRotation(angle, true)
    }

    /**
     * A null argument leaves that padding as it was. The new values are used by the next layout or
     * show.
     */
    fun setPaddings(topPadding: Int?, bottomPadding: Int?) {
        topPadding?.let { this.topPadding = it }
        bottomPadding?.let { this.bottomPadding = it }
    }

    // While the guide tooltip is showing, touches go to the tooltip window
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // The result comes from the tooltip's window, so the panel's own children receive nothing
        // while the tooltip shows.
        tips?.takeIf { it.isShowing }?.let { tool ->
            return tool.contentView.rootView.dispatchTouchEvent(event)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Read only by the next animatePreviewIn, and only when both values are positive.
     */
    fun setMaxPreviewSize(width: Int, height: Int) {
        maxPreviewWidth = width
        maxPreviewHeight = height
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        val cfg = config
        // Only a visible panel in large-screen mode reacts. It records whether the controller was
        // active, saves the selection into the cache, hides at once while keeping the cache, and
        // schedules the restore after the relayout delay, which defaults to 10 ms.
        if (cfg != null && cfg.isLargeScreen() && visibility == View.VISIBLE) {
            val isShowing = viewController?.controller?.isActive()
            SuperTextLog.info(TAG, "onConfigurationChanged current value= $isShowing")
            viewController?.controller?.dismiss()
            superTextView?.let {
                val selectedTextIndex = it.getSelectedTextIndex()
                pendingCache?.startIndex = selectedTextIndex.first
                pendingCache?.endIndex = selectedTextIndex.second
            }
            animateVisibility(false, false)
            val runnable = Runnable { onDelayedConfigChangeInternal(isShowing) }
            postDelayed(runnable, config?.getAnimConfig()?.getRelayoutDelay() ?: 10L)
        }
    }

    /**
     * Tooltips and the background fade are stopped; the transform animator is left as it is.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissTipsAndGuide()
        cancelColorAnimator()
    }

    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
    }

    fun setGuideTipsBackgroundColor(color: Int) {
        mGuideTipsTextView.setGuideTipsBackgroundColor(color)
    }

    fun setGuideTipsRadius(radius: Float) {
        mGuideTipsTextView.guideTipsRadius = radius
    }

    fun setLinkLineVisible(visible: Boolean) {
        linkLineVisible = visible
    }

    fun setOnFloatViewVisibilityChangeCallback(callback: FloatViewCallback) {
        floatViewCallback = callback
    }

    fun setPanelViewVisible(visibility: Int) {
        if (visibility != View.VISIBLE && visibility != View.INVISIBLE && visibility != View.GONE) {
            return
        }
        setVisibility(visibility)
    }

    fun setTextToolVisible(visible: Boolean) {
        textToolVisible = visible
    }

    fun setTouchEventCallback(callback: SuperTextTouchEventCallback) {
    }

    /**
     * Stored on the panel and in the cache for later restores. While a show or hide animation
     * runs, the data is applied when it ends, which on this platform also happens after a cancel;
     * otherwise it is applied now.
     */
    fun setTrackedSuperText(text: OcrResultWrap?) {
        trackedText = text
        pendingCache?.updateTrackedText(text)
        val runnable = Runnable { onTrackedTextReady(text) }
        val animator = transformAnimator
        if (animator != null && animator.isRunning) {
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    runnable.run()
                }
            })
            return
        }
        runnable.run()
    }

    private fun onTrackedTextReady(text: OcrResultWrap?) {
        // Text arriving after a hide is dropped.
        if (!isPreviewReady()) return
        setData(text)
        SuperTextLog.info(TAG, "set mIconViewClickable $iconViewClickable")
    }

    /**
     * Holds the last show arguments, the tracked text and the saved selection indices, where -1
     * means no selection. It is an inner class so it can call showPreview and read the host.
     */
    private inner class PreviewCache {
        private var bitmap: Bitmap? = null
        private var location: RotatedRect? = null
        private var textAngle: Float = 0f
        private var textOrientation: Int = 0
        private var trackedText: OcrResultWrap? = null
        private var width: Int = 0
        private var height: Int = 0
        var startIndex: Int = -1
        var endIndex: Int = -1

        fun updateTrackedText(trackedText: OcrResultWrap?) { this.trackedText = trackedText }

        fun update(bitmap: Bitmap, boxRect: RotatedRect?, width: Int, height: Int, textAngle: Float, textOrientation: Int) {
            this.bitmap = bitmap
            this.location = boxRect
            this.textAngle = textAngle
            this.textOrientation = textOrientation
            this.width = width
            this.height = height
        }

        /**
         * Does nothing without a bitmap and a host. It replays the show in full-preview mode, so
         * there is no fly-in and no guide, using the host's current rectangles. It then fades the
         * panel in when a fade duration is set, and hands the tracked text back after the track
         * delay, which rebuilds the text view and reselects the saved range.
         */
        fun restore() {
            val bmp = bitmap ?: return
            val host = viewController ?: return
            showPreview(bmp, location, width, height, textAngle, textOrientation,
                host.visibleRect, host.trackedRect, true)
            visibility = View.VISIBLE
            config?.let { cfg ->
                val showDelay = cfg.getAnimConfig().getFadeInDuration()
                if (showDelay > 0) {
                    alpha = 0f
                    ValueAnimator.ofFloat(0f, 1f).apply {
                        addUpdateListener { alpha = it.animatedValue as Float }
                        duration = showDelay
                        interpolator = cfg.getAnimConfig().getFadeInInterpolator()
                        start()
                    }
                }
                val trackedCache = this
                postDelayed({ this@SuperTextTrackerPanelView.setTrackedSuperText(trackedCache.trackedText) }, cfg.getAnimConfig().getTrackDelay())
            }
        }
    }
}
