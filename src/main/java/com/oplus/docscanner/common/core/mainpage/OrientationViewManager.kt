/*
 * Keeps the left, right and footer panels of a screen sized for the current orientation by
 * rewriting their ConstraintLayout percent width and dimension ratio. A caller first passes the
 * panels to setLayouts, then forwards each configuration change to onConfigurationChanged. That
 * method compares the new orientation with the last one it saw, passes a portrait flag to
 * updateLayouts and then to the optional callback. Each panel's constraints are rebuilt from
 * resource values chosen for portrait or landscape.
 */
package com.oplus.docscanner.common.core.mainpage

import res.DimenResources
import res.StringResources
import android.content.Context
import android.content.res.Configuration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.ActivityUtils

/**
 * 根据屏幕方向切换布局约束的视图管理器
 */
class OrientationViewManager {

    private val appContext = AppContextHolder.getAppContext()

    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first change reporting
     * portrait or landscape always differs and triggers a layout update.
     */
    private var orientation: Int = 0 // app is launch without portrait or landscape

    private var headerLayout: ConstraintLayout? = null
    private var bodyLayout: ConstraintLayout? = null
    private var leftLayout: ConstraintLayout? = null
    private var rightLayout: ConstraintLayout? = null
    private var footerLayout: ConstraintLayout? = null

    /**
     * Set up layout references
     */
    fun setLayouts(
        headerLayout:ConstraintLayout? = null,
        bodyLayout:ConstraintLayout? = null,
        leftLayout: ConstraintLayout? = null,
        rightLayout: ConstraintLayout? = null,
        footerLayout: ConstraintLayout? = null
    ) {
        // Every call replaces all five references, so a panel left out becomes null and
        // updateLayouts skips it.
        this.headerLayout = headerLayout
        this.bodyLayout = bodyLayout
        this.leftLayout = leftLayout
        this.rightLayout = rightLayout
        this.footerLayout = footerLayout
    }

    /**
     * Apply constraints to layout
     */
    private fun applyLayoutConstraints(
        isPortrait: Boolean,
        parentContainer: ConstraintLayout,
        targetLayout: ConstraintLayout
    ) {
        val constraintSet = ConstraintSet()
        // Cloning copies the parent's current constraints, so applyTo at the end changes only the
        // target's width percent and ratio and keeps every other constraint.
        constraintSet.clone(parentContainer)

        val context = appContext
        if (isPortrait) {
            constraintSet.constrainPercentWidth(
                targetLayout.id,
                context.resources.getFloat(DimenResources.portrait_layout_factor)
            )
            constraintSet.setDimensionRatio(
                targetLayout.id,
                context.resources.getString(StringResources.portrait_dimension_ratio)
            )
        } else {
            constraintSet.constrainPercentWidth(
                targetLayout.id,
                context.resources.getFloat(DimenResources.landscape_layout_factor)
            )
            constraintSet.setDimensionRatio(
                targetLayout.id,
                context.resources.getString(StringResources.landscape_dimension_ratio)
            )
        }
        constraintSet.applyTo(parentContainer)
    }

    /**
     * Update layout constraints based on orientation
     */
    private fun updateLayouts(isPortrait: Boolean) {
        // Update left layout
        leftLayout?.let { left ->
            val parent = left.parent as ConstraintLayout
            // The cast requires each panel to sit directly in a ConstraintLayout; any other parent
            // throws ClassCastException. Panels that share a parent are applied in turn, and each
            // clones the result of the previous one. The header and body references are not
            // updated here.
            applyLayoutConstraints(isPortrait, parent, left)
        }

        // Update right layout
        rightLayout?.let { right ->
            val parent = right.parent as ConstraintLayout
            applyLayoutConstraints(isPortrait, parent, right)
        }

        // Update footer layout
        footerLayout?.let { footer ->
            val parent = footer.parent as ConstraintLayout
            applyLayoutConstraints(isPortrait, parent, footer)
        }
    }

    // Orientation change handler
    fun onConfigurationChanged(newConfig: Configuration, callBack: ((Boolean) -> Unit)? = null) {
        // When back animation is unsupported, the stored orientation is not updated either, so the
        // layouts never change and the callback never fires.
        if (!ActivityUtils.isBackAnimSupported()) {
            return
        }

        // A configuration change with an unchanged orientation is ignored, so constraints are
        // rebuilt and the callback runs only when the orientation value actually changes.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation
            // Any value other than ORIENTATION_PORTRAIT, including undefined, is treated as
            // landscape.
            val isPortrait: Boolean = orientation == Configuration.ORIENTATION_PORTRAIT
            updateLayouts(isPortrait)
            DocScannerLog.d(TAG, "onConfigurationChanged orientationConfig=$orientation")
            callBack?.invoke(isPortrait)
        }
    }

    companion object {
        private const val TAG = "OrientationViewManager"
    }
}
