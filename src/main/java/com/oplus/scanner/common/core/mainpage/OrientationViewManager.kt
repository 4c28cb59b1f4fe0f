/*
 * Repositions the scanner's app bar and rewrites ConstraintLayout constraints when the device
 * orientation changes, and does nothing on devices that ActivityUtils.isSupportedDevice rejects.
 * setLayouts stores the layouts first. onConfigurationChangedLayouts then re-biases the side
 * layouts, onConfigurationChangedRect re-biases the top and bottom pair, and
 * onActivityConfigurationChanged moves the app bar using calculateTopMargin. All three handlers
 * share currentOrientation, so for a given new orientation only the first handler to run acts, and
 * the others see no change.
 */
package com.oplus.scanner.common.core.mainpage

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.oplus.scanner.common.utils.ActivityStateUtils
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ScreenUtils
import app.core2.CoreApplication
import core.FloatIds
import core.StringIds
import res.ids.DimenIds
import res.ids.ViewIds

class OrientationViewManager {

    private val application = CoreApplication.instance.application
    /**
     * Last orientation acted on; it starts undefined so the first portrait or landscape value
     * counts as a change.
     */
    private var currentOrientation = Configuration.ORIENTATION_UNDEFINED
    private var topLayout: ConstraintLayout? = null
    private var bottomLayout: ConstraintLayout? = null
    private var sideLayout: ConstraintLayout? = null
    private var secondSideLayout: ConstraintLayout? = null
    private var thirdSideLayout: ConstraintLayout? = null

    /**
     * Replaces all five references at once, so any argument left out clears that stored layout.
     * rect2Left, rect3Left and the sideLayout parameter become sideLayout, secondSideLayout and
     * thirdSideLayout.
     */
    fun setLayouts(
        rect1Top: ConstraintLayout? = null,
        rect1Bottom: ConstraintLayout? = null,
        rect2Left: ConstraintLayout? = null,
        rect3Left: ConstraintLayout? = null,
        sideLayout: ConstraintLayout? = null
    ) {
        this.topLayout = rect1Top
        this.bottomLayout = rect1Bottom
        this.sideLayout = rect2Left
        this.secondSideLayout = rect3Left
        this.thirdSideLayout = sideLayout
    }

    fun onActivityConfigurationChanged(activity: Activity, newConfig: Configuration) {
        if (!ActivityUtils.isSupportedDevice()) {
            return
        }
        // Configuration changes that keep the same orientation, such as a size change alone, leave
        // the app bar as it is.
        if (currentOrientation != newConfig.orientation) {
            currentOrientation = newConfig.orientation
            updateAppBarPosition(activity)
        }
    }

    /**
     * Nothing happens without an appBarLayout view. If its params are not MarginLayoutParams, the
     * margins are skipped but a layout pass is still requested. isPortrait is only logged; the
     * branch comes from the measured width and height.
     */
    fun updateAppBarPosition(activity: Activity) {
        val isPortrait = ActivityStateUtils.isPortrait(activity)
        val screenWidth = ScreenUtils.getScreenWidth(activity)
        val screenHeight = ScreenUtils.getScreenHeight(activity)
        val titleLayout = activity.findViewById<ViewGroup>(ViewIds.appBarLayout)
        if (titleLayout != null) {
            val heightOffset = calculateTopMargin(activity, screenWidth, screenHeight)
            LogUtils2.logDebug(
                "OrientationViewManager",
                "changeAppBarPosition isPortrait=$isPortrait width=$screenWidth height=$screenHeight margin=$heightOffset"
            )
            val layoutParams = titleLayout.layoutParams as? ViewGroup.MarginLayoutParams
            // Phone portrait pushes the bar down by the offset. In every other case, tablet
            // portrait included, the offset becomes equal left and right insets, and the top gets
            // only appBarTopMargin, or zero in a small window.
            if (screenWidth <= screenHeight && !ScreenUtils.isTabletLayout(activity)) {
                layoutParams?.topMargin = if (ScreenUtils.isSmallWindow(activity)) {
                    heightOffset
                } else {
                    heightOffset + activity.resources.getDimensionPixelSize(DimenIds.appBarTopMargin)
                }
                layoutParams?.leftMargin = 0
                layoutParams?.rightMargin = 0
            } else {
                layoutParams?.topMargin = if (ScreenUtils.isSmallWindow(activity)) {
                    0
                } else {
                    activity.resources.getDimensionPixelSize(DimenIds.appBarTopMargin)
                }
                layoutParams?.leftMargin = heightOffset
                layoutParams?.rightMargin = heightOffset
            }
            titleLayout.requestLayout()
        }
    }

    fun onConfigurationChangedLayouts(newConfig: Configuration, callback: ((Boolean) -> Unit)?) {
        if (!ActivityUtils.isSupportedDevice()) {
            return
        }
        if (currentOrientation != newConfig.orientation) {
            currentOrientation = newConfig.orientation
            // Any orientation other than ORIENTATION_PORTRAIT, undefined included, takes the
            // landscape resources.
            val isPortrait = currentOrientation == Configuration.ORIENTATION_PORTRAIT
            applyAllConstraints(isPortrait)
            LogUtils2.logDebug("OrientationViewManager", "onConfigurationChanged orientationConfig=$currentOrientation")
            callback?.invoke(isPortrait)
        }
    }

    fun onConfigurationChangedRect(newConfig: Configuration, callback: ((Boolean) -> Unit)?) {
        if (!ActivityUtils.isSupportedDevice()) {
            return
        }
        if (currentOrientation != newConfig.orientation) {
            currentOrientation = newConfig.orientation
            val isPortrait = currentOrientation == Configuration.ORIENTATION_PORTRAIT
            updateRectConstraints(isPortrait, topLayout, bottomLayout)
            LogUtils2.logDebug("OrientationViewManager", "onConfigurationChanged orientationConfig=$currentOrientation")
            callback?.invoke(isPortrait)
        }
    }

    /**
     * Clones the root's current constraints, overrides only the vertical bias and dimension ratio
     * of viewGroup, and writes the set back.
     */
    private fun applyPairConstraints(isPortrait: Boolean, rootLayout: ConstraintLayout, viewGroup: ConstraintLayout) {
        val context: Context = application
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootLayout)

        if (isPortrait) {
            constraintSet.setVerticalBias(viewGroup.id, context.resources.getFloat(FloatIds.portraitRatio))
            constraintSet.setDimensionRatio(viewGroup.id, context.resources.getString(StringIds.portraitDimensionRatio))
        } else {
            constraintSet.setVerticalBias(viewGroup.id, context.resources.getFloat(FloatIds.landscapeRatio))
            constraintSet.setDimensionRatio(viewGroup.id, context.resources.getString(StringIds.landscapeDimensionRatio))
        }
        constraintSet.applyTo(rootLayout)
    }

    /**
     * Each layout is edited inside its own parent, which must be a ConstraintLayout; any other
     * parent, or none, makes the cast throw.
     */
    private fun applyAllConstraints(isPortrait: Boolean) {
        sideLayout?.let {
            applyPairConstraints(isPortrait = isPortrait, rootLayout = it.parent as ConstraintLayout, viewGroup = it)
        }
        secondSideLayout?.let {
            applyPairConstraints(isPortrait = isPortrait, rootLayout = it.parent as ConstraintLayout, viewGroup = it)
        }
        thirdSideLayout?.let {
            applyPairConstraints(isPortrait = isPortrait, rootLayout = it.parent as ConstraintLayout, viewGroup = it)
        }
    }

    /**
     * Both layouts are edited in one set cloned from the first layout's parent. In portrait the
     * second layout's dimension ratio is cleared with null; in landscape both take the landscape
     * ratio, each with its own bias.
     */
    private fun updateRectConstraints(isPortrait: Boolean, layout: ConstraintLayout?, layout2: ConstraintLayout?) {
        if (layout == null || layout2 == null) {
            return
        }
        LogUtils2.logDebug("OrientationViewManager", "changeOrientationRect isPortrait=$isPortrait")
        val constraintLayout = layout.parent as ConstraintLayout
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        val context: Context = application
        if (isPortrait) {
            constraintSet.setDimensionRatio(layout.id, context.resources.getString(StringIds.portraitDimensionRatio))
            constraintSet.setVerticalBias(layout.id, context.resources.getFloat(FloatIds.portraitRatio))
            constraintSet.setDimensionRatio(layout2.id, null)
            constraintSet.setVerticalBias(layout2.id, context.resources.getFloat(FloatIds.portraitSecondaryRatio))
        } else {
            constraintSet.setDimensionRatio(layout.id, context.resources.getString(StringIds.landscapeDimensionRatio))
            constraintSet.setVerticalBias(layout.id, context.resources.getFloat(FloatIds.landscapePrimaryRatio))
            constraintSet.setDimensionRatio(layout2.id, context.resources.getString(StringIds.landscapeDimensionRatio))
            constraintSet.setVerticalBias(layout2.id, context.resources.getFloat(FloatIds.landscapeSecondaryRatio))
        }
        constraintSet.applyTo(constraintLayout)
    }

    // Share of the space left beside the preview's aspect ratio that is used as the app bar offset.
    private fun calculateTopMargin(activity: Activity, screenWidth: Int, screenHeight: Int): Int {
        // Returns 0 when either size is not positive. In landscape the preview width is min(width,
        // height * long / short). For example, 2400x1080 with side values 4 and 3 gives 1440,
        // which leaves 960 px to scale by landscapeRatio.
        var maxOffset = 0
        if (screenWidth > 0 && screenHeight > 0) {
            val isTablet = ScreenUtils.isTabletLayout(activity)
            var targetWidth = 0
            if (screenWidth > screenHeight) {
                val expectedRatio = activity.resources.getFloat(FloatIds.previewRatioLongSide)
                val integralRatio = activity.resources.getFloat(FloatIds.previewRatioShortSide)
                val ratio = activity.resources.getFloat(FloatIds.landscapeRatio)
                targetWidth = minOf(screenWidth, (screenHeight * expectedRatio / integralRatio).toInt())
                maxOffset = (screenWidth - targetWidth).coerceAtLeast(0)
                // coerceIn keeps the result between 0 and the free space even when a ratio
                // resource is negative or above 1.
                return (maxOffset * ratio).toInt().coerceIn(0, maxOffset)
            }
            val integralRatio = activity.resources.getFloat(FloatIds.previewRatioShortSide)
            val expectedRatio2 = activity.resources.getFloat(FloatIds.previewRatioLongSide)
            // A tablet in portrait measures spare width, clamped at 0. For example, 1600x2560 with
            // 4 and 3 gives 1600 - 1920 < 0, so the offset is 0.
            if (isTablet) {
                val targetWidth2 = (screenWidth - (screenHeight * integralRatio / expectedRatio2).toInt()).coerceAtLeast(0)
                val offsetRatio2 = activity.resources.getFloat(FloatIds.landscapeRatio)
                return (targetWidth2 * offsetRatio2).toInt().coerceIn(0, targetWidth2)
            }
            val offsetRatio = if (ScreenUtils.isSmallWindow(activity)) {
                activity.resources.getFloat(FloatIds.smallWindowOffsetRatio)
            } else {
                activity.resources.getFloat(FloatIds.portraitRatio)
            }
            // For a phone in portrait, 1080x2400 with 4 and 3 gives min(2400, 1440) = 1440, which
            // leaves 960 px of height to scale.
            targetWidth = minOf(screenHeight, (screenWidth * expectedRatio2 / integralRatio).toInt())
            maxOffset = (screenHeight - targetWidth).coerceAtLeast(0)

            return (maxOffset * offsetRatio).toInt().coerceIn(0, maxOffset)
        }
        return maxOffset
    }

    companion object
}
