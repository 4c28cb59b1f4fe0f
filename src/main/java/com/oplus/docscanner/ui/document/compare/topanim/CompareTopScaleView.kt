/*
 * Shows a bitmap in a zoomable image view above a bottom sheet dialog, with a black mask behind it
 * and a zoom button layer over it. The constructor measures the window once, adds the mask, the
 * image and the button layer to the dialog window as extra content views, and registers a draw
 * listener on the sheet container. On every draw the container's screen Y goes to updateLayout,
 * which moves and fades the image, mask and button as the sheet is dragged. ScaleButtonLayout
 * passes touches to the image view and swaps the button icon as the image's scale changes.
 * setState turns the button on or off, and waitForImageReady delays work until the image has a
 * non-empty drawable rect.
 */
package com.oplus.docscanner.ui.document.compare.topanim

import drawables.DrawableResources
import com.oplus.docscanner.common.utils.DimensionUtils
import ui.FeatureSwitch
import app.log.DocScannerLog
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import functions.NoArgFunction
import scanner.mask.BlockMaskData
import kotlin.math.min

class CompareTopScaleView(
    private var bottomSheet: COUIBottomSheetDialog,
    private val bitmap: Bitmap,
) {
    private val scaleButtonView: ScaleButtonLayout
    private var container: ViewGroup
    private val marginPx = DimensionUtils.dp2px(bottomSheet.context, 6f)
    private val topOffset = marginPx
    private var topImageView: MyScaleImageView
    private var peekHeight = bottomSheet.peekHeight
    /**
     * Measured once at construction: the decor height, or 0 when the dialog has no window, minus
     * the navigation bar inset from getNavBarHeight.
     */
    private val visibleHeight = (bottomSheet.window?.decorView?.height ?: 0) - getNavBarHeight()

    /**
     * The distance from the top of the visible area down to the collapsed sheet. For example, 2000
     * - 600 = 1400.
     */
    private var collapsedOffset = visibleHeight - bottomSheet.peekHeight
    /**
     * The image height, which leaves topOffset free above and below the image inside
     * collapsedOffset. With 1400 and an 18 px margin this gives 1364.
     */
    private var scaleHeight = collapsedOffset - (2 * topOffset)

    private val maskView: View = View(bottomSheet.context)

    /**
     * The last screen Y read from the container, refreshed on every draw.
     */
    private var screenY: Int = 0

    /**
     * The order matters: observeDraw and addViews both use topImageView, so it must exist first.
     * The two !! operators throw if the sheet container or the window is missing.
     */
    init {
        bottomSheet.setCanceledOnTouchOutside(false)
        scaleButtonView = ScaleButtonLayout(bottomSheet.context)
        container = bottomSheet.findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)!!
        container.setBackgroundResource(DrawableResources.a)

        FeatureSwitch.e(container, 3)
        topImageView = MyScaleImageView(bottomSheet.context, null, collapsedOffset)

        observeDraw()
        addViews()
        hideSystemBars(bottomSheet.window!!)
    }

    companion object {
        val iconUp = DrawableResources.L
        val iconDown = DrawableResources.M
    }

    /**
     * A draw listener fires on every frame, so the layout follows the sheet while it is dragged or
     * animated. The location array is reused instead of allocated on each frame.
     */
    private fun observeDraw() {
        val view = container
        val location = IntArray(2)
        val ov = view.viewTreeObserver
        ov?.addOnDrawListener {
            view.getLocationOnScreen(location)
            screenY = location[1]
            updateLayout(screenY)
        }
    }

    fun setMaskData(
        maskData: BlockMaskData,
        needAnim: Boolean,
    ) {
        topImageView.addMask(maskData, needAnim)
    }

    fun setMaskList(
        list: List<BlockMaskData>,
        needAnim: Boolean,
    ) {
        topImageView.setMasks(list, needAnim)
    }

    /**
     * getIdentifier returns 0 when the platform has no such resource, and the code then falls back
     * to the real navigation bar inset. This runs while fields are being set up, before the init
     * block.
     */
    fun getNavBarHeight(): Int {
        val resourceId =
            bottomSheet.context.resources.getIdentifier("config_navBarInteractionMode", "integer", "android")
        return if (resourceId > 0) {
            val mode = bottomSheet.context.resources.getInteger(resourceId)
            if (mode == 0) {
                // 三键导航
                bottomSheet.contentView.rootWindowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom
            } else {
                // 全面屏导航
                0
            }
        } else {
            bottomSheet.contentView.rootWindowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom
        }
    }

    /**
     * Hides only the status bar. When the window has no insets controller, only the decor flag
     * assignment takes effect.
     */
    fun hideSystemBars(window: Window) {
        window.decorView.systemUiVisibility = (
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val controller = window.insetsController
        if (controller != null) {
            controller.hide(WindowInsets.Type.statusBars())
            controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * The mask and the image are appended to the window's content parent first, and the original
     * content at index 0 is then brought to the front, so the sheet draws over both of them.
     * Clipping is turned off so the translated image is not cut off by its parent.
     */
    fun addViews() {
        // mask
        maskView.setBackgroundColor(Color.BLACK)
        var lp = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
        )
        bottomSheet.window?.addContentView(maskView, lp)

        // img
        topImageView.setImageBitmap(bitmap)
        lp = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        bottomSheet.window?.addContentView(topImageView, lp)

        // content
        val imgViewParent = topImageView.parent as ViewGroup
        val content = imgViewParent.getChildAt(0)
        content.bringToFront()
        imgViewParent.clipChildren = (false)

        // scaleBar
        topImageView.adjustViewBounds = false
        content.findViewById<View>(com.google.android.material.R.id.touch_outside)?.setBackgroundColor(Color.TRANSPARENT)
        // attach adds the button layer last, so it sits above the sheet content. Its layoutParams
        // only exist after that, which is why the height is set on the next lines.
        scaleButtonView.attach(topImageView, bottomSheet)

        topImageView.layoutParams.height = scaleHeight
        scaleButtonView.layoutParams?.height = topImageView.layoutParams.height
    }

    /**
     * Readiness depends only on the image view's drawable rect being non-empty in both dimensions.
     */
    fun isImageReady(): Boolean = topImageView.mDrawableRect.width() > 0 && topImageView.mDrawableRect.height() > 0

    /**
     * The Y value is clamped to visibleHeight. Example with visibleHeight 2000 and peekHeight 600:
     * a Y of 1700 gives reverseScale 0.5, finalScreenY 1000 and both alphas 0.5, while a Y of 1400
     * gives 0 and full opacity. With dialogMaxHeight 1900 and a 100 px status bar,
     * collapsedTopPadding is 1200. A Y of 800 then gives contentScale 0.5, finalScreenY -300 and
     * image alpha 0.5.
     */
    fun updateLayout(screenY: Int) {
        val limitedScreenY = min(screenY, visibleHeight)
        // 布局计算
        val finalScreenY: Float
        val alpha: Float
        val maskAlpha: Float

        if (limitedScreenY >= visibleHeight - peekHeight) {
            val reverseScale: Float = 1f - (visibleHeight - limitedScreenY) * 1f / peekHeight
            finalScreenY = visibleHeight * reverseScale
            maskAlpha = 1f - reverseScale
            alpha = maskAlpha
        } else {
            val collapsedTopPadding =
                (visibleHeight - peekHeight) -
                    (visibleHeight - bottomSheet.dialogMaxHeight + DimensionUtils.getStatusBarHeight(topImageView.context))
            val contentScale: Float =
                ((visibleHeight - peekHeight) - limitedScreenY) * 1f / collapsedTopPadding
            maskAlpha = 1f
            finalScreenY = contentScale / 2 * -collapsedTopPadding
// 图片透明度响应
            alpha = 1 - contentScale
        }
        val translationY = finalScreenY * 1f
        topImageView.alpha = alpha
        maskView.alpha = maskAlpha
        topImageView.translationY = translationY + topOffset
        // When moving upward the button travels twice the image's offset: in the example above,
        // -600 against -300.
        scaleButtonView.translationY = (if (translationY >= 0) translationY else 2 * translationY) + topOffset
    }

    /**
     * The button is refreshed 100 ms after posting, not immediately, so it reads the image's scale
     * state after the new bitmap has been set.
     */
    fun setBitmap(bitmap: Bitmap) {
        topImageView.setImageBitmap(bitmap)
        DocScannerLog.debug("CompareTopScaleView", "topScaleView setBitmap")
        topImageView.postDelayed({
            scaleButtonView.updateScaleButton()
        }, 100)
    }

    /**
     * The button is enabled only when the state is 4. Enabling comes first because
     * updateScaleButton checks scaleEnabled.
     */
    fun setState(state: Int) {
        scaleButtonView.setScaleButtonEnabled(state == 4)
        if (state == 4) {
            scaleButtonView.updateScaleButton()
        } else {
            scaleButtonView.scaleButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * The image is checked at most twice: once after the view's queued work, and again 100 ms
     * later. If both checks fail, the callback is never called and only a warning is logged.
     */
    fun waitForImageReady(callback: NoArgFunction<Unit>) {
        // 首先立即检查
        topImageView.post {
            if (isImageReady()) {
                callback.invoke()
                return@post
            }

            // 如果还没准备好，延迟后再检查一次
            topImageView.postDelayed({
                if (isImageReady()) {
                    callback.invoke()
                } else {
                    DocScannerLog.warn("CompareTopScaleView", "waitForImageReady: image still not ready after delay")
                }
            }, 100)
        }
    }

    /**
     * A full-window overlay holding the zoom button. It takes every touch and passes it to the
     * image view, so gestures over the overlay still zoom and pan the image.
     */
    class ScaleButtonLayout : RelativeLayout {
        private var imgTopView: MyScaleImageView? = null
        private var dialog: COUIBottomSheetDialog? = null
        var scaleButton: ImageView? = null
        private var scaleEnabled = true

        constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

        /**
         * Creates a 68 dp square button at the bottom end. The negative margins push it partly
         * past that corner. It runs from attach, after imgTopView is set, which setScaleButtonImg
         * requires.
         */
        private fun initScaleButton() {
            scaleButton = ImageView(context)
            val imgLp = LayoutParams(
                DimensionUtils.dp2px(context, 68f),
                DimensionUtils.dp2px(context, 68f),
            )

            imgLp.addRule(ALIGN_PARENT_END)
            imgLp.addRule(ALIGN_PARENT_BOTTOM)
            imgLp.marginEnd = DimensionUtils.dp2px(context, -5f)
            imgLp.bottomMargin = DimensionUtils.dp2px(context, -10f)

            setScaleButtonImg(iconUp)
            scaleButton?.isForceDarkAllowed = false
            addView(scaleButton, imgLp)

            scaleButton?.setOnClickListener {
                imgTopView?.zoomAt()
            }
            imgTopView?.post {
                updateScaleButton()
            }
            imgTopView?.onScaleStateChangeListener = (object : MyScaleImageView.OnScaleStateChangeListener {
                // Caches the current icon so the image resource is only set again when the choice
                // changes.
                private var lastIcon = 0

                override fun onScaleChanged(
                    scale: Float,
                    mScaleSize: Float,
                ) {
                    if (imgTopView?.isNotZoomedIn() == true && scaleEnabled) {
                        // A scale size of 1 or less shows iconUp, and anything larger shows
                        // iconDown.
                        val icon = if (mScaleSize <= 1f) iconUp else iconDown
                        if (icon != lastIcon) {
                            lastIcon = icon
                            setScaleButtonImg(icon)
                        }
                        scaleButton?.visibility = VISIBLE
                    } else {
                        scaleButton?.visibility = INVISIBLE
                    }
                }
            })
        }

        @SuppressLint("ClickableViewAccessibility")
        fun attach(
            imgTopView: MyScaleImageView,
            bottomSheetDialogIn: COUIBottomSheetDialog,
        ) {
            this.imgTopView = imgTopView
            this.dialog = bottomSheetDialogIn
            // The default WindowManager.LayoutParams match the parent in both directions. The
            // outer class later replaces the height with scaleHeight.
            val lp = WindowManager.LayoutParams()
            this.dialog?.window?.addContentView(this, lp)
            this.setOnTouchListener { _, event ->
                imgTopView.dispatchTouchEvent(event)
                true
            }
            initScaleButton()
        }

        fun setScaleButtonEnabled(enabled: Boolean) {
            scaleEnabled = enabled
        }

        fun updateScaleButton() {
            if (imgTopView?.isNotZoomedIn() == true && scaleEnabled) {
                // A missing image view or scale size counts as 1, which selects iconUp.
                setScaleButtonImg(if ((imgTopView?.mScaleSize ?: 1f) <= 1f) iconUp else iconDown)
                scaleButton?.visibility = VISIBLE
            } else {
                scaleButton?.visibility = INVISIBLE
            }
        }

        /**
         * Does nothing until attach has set the image view.
         */
        fun setScaleButtonImg(resId: Int) {
            if (imgTopView != null) {
                scaleButton?.setImageResource(resId)
            }
        }
    }
}
