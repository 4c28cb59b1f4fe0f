/*
 * Classifies screen size and sets up system windows for activities. Size checks read the width in
 * dp, the smallest width, the responsive config manager, or raw dimensions mapped to SMALL, MIDDLE
 * and LARGE. Other queries read the navigation setting, real display size, orientation and night
 * mode. The window helpers make the bars transparent with content drawn behind them, choose bar
 * icon shades, and toggle full screen. initWindowInsets combines the first two and then installs a
 * content-view listener that turns bar insets into margins.
 */
package com.oplus.docscanner.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.Keep
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.responsiveui.config.UIConfig

@Keep
object WindowUtils {

    private const val TAG = "WindowUtils"

    private const val SMALL_SCREEN_WIDTH_RANGE = 600
    private const val SMALL_SCREEN_HEIGHT_RANGE = 480
    private const val MIDDLE_SCREEN_MAX_WIDTH = 840
    private const val SCREEN_MAX_HEIGHT = 900
    private const val HIDE_NAV_ENABLE_KEY = "hide_navigationbar_enable"
    private const val NAV_STATE_VIRTUAL_KEY = 0
    private const val NAV_STATE_SWIPE_UP_GESTURE = 2
    private const val NAV_STATE_SWIPE_SIDE_GESTURE = 3
    private const val PERSIST_SYS_DISPLAY_DENSITY_DEFAULT = -1
    private const val PERSIST_SYS_DISPLAY_DENSITY = "persist.sys.display.density"

    const val SMALL = 1
    const val MIDDLE = 2
    const val LARGE = 3

    @JvmStatic
    fun isSmallScreen(context: Context): Boolean {
        return COUIResponsiveUtils.isSmallScreenDp(context.resources.configuration.screenWidthDp)
    }

    /**
     * 是否是小屏幕
     * @return 是否是小屏幕
     */
    @JvmStatic
    fun isSmallScreen(context: Context, configuration: Configuration? = null): Boolean {
        // A configuration passed in takes priority over the context's current one, which matters
        // during a configuration change.
        return configuration?.let {
            COUIResponsiveUtils.isSmallScreenDp(configuration.screenWidthDp)
        } ?: COUIResponsiveUtils.isSmallScreenDp(context.resources.configuration.screenWidthDp)
    }

    /**
     * 是否是中屏或大屏
     */
    @JvmStatic
    fun isMiddleAndLargeScreen(context: Context?, configuration: Configuration? = null): Boolean {
        // The smallest width ignores orientation, so a 411 by 891 dp phone stays below 600 even in
        // landscape. With no configuration and no context the value is 0, which gives false.
        return (configuration?.smallestScreenWidthDp ?: context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600
    }

    @JvmStatic
    fun getCurrentWindowType(context: Context?): Int {
        // A null context counts as SMALL. So does a null anywhere in the config manager chain, or
        // any type other than LARGE or MEDIUM.
        if (context == null) return SMALL
        val configManager = com.garberex.responsiveui.config.a_2.p(context)
        return when (configManager?.m()?.value?.d()) {
            UIConfig.WindowType.LARGE -> LARGE
            UIConfig.WindowType.MEDIUM -> MIDDLE
            else -> SMALL
        }
    }

    @JvmStatic
    fun getScreenWindowType(w: Int, h: Int): Int {
        // The thresholds apply in order to whatever units the caller passes. A width of 500 gives
        // SMALL, 700 by 800 gives MIDDLE, and 700 by 1000 gives LARGE, because MIDDLE needs both
        // bounds.
        return if (w < SMALL_SCREEN_WIDTH_RANGE) {
            SMALL
        } else if (w < MIDDLE_SCREEN_MAX_WIDTH && h < SCREEN_MAX_HEIGHT) {
            MIDDLE
        } else {
            LARGE
        }
    }

    /**
     * 检查系统导航栏模式。
     *
     * 用于判断当前系统是否多为手势导航或者三大金刚键。
     *
     * @param context 用于获取 contentResolver。
     */
    @JvmStatic
    fun checkIsGestureNavMode(context: Context): Boolean {
        // A missing setting reads as NAV_STATE_VIRTUAL_KEY and so gives false. Only the two swipe
        // gesture states count.
        val navigationType = Settings.Secure.getInt(
            context.contentResolver, HIDE_NAV_ENABLE_KEY, NAV_STATE_VIRTUAL_KEY
        )
        return navigationType == NAV_STATE_SWIPE_UP_GESTURE ||
            navigationType == NAV_STATE_SWIPE_SIDE_GESTURE
    }

    @SuppressLint("WrongConstant")
    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        val screenHeight =
            (context.getSystemService("window") as WindowManager).defaultDisplay
        val point = Point()
        // If the display is null, the point stays at 0 and this returns 0.
        screenHeight?.getRealSize(point)
        return point.y
    }

    @SuppressLint("WrongConstant")
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val screenWidth =
            (context.getSystemService("window") as WindowManager).defaultDisplay
        val point = Point()
        screenWidth?.getRealSize(point)
        return point.x
    }

    @JvmStatic
    fun isInMultiWindowMode(activity: Activity): Boolean {
        return COUIPanelMultiWindowUtils.isInMultiWindowMode(activity)
    }

    @JvmStatic
    fun isLandscape(activity: Activity): Boolean {
        return activity.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun isDarkUiMode(context: Context?): Boolean {
        val config = context?.resources?.configuration ?: return false
        // Only the night bits of uiMode are compared, so an undefined night mode or a null context
        // reads as not dark.
        return config.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    @JvmStatic
    fun enableEdgeToEdge(window: Window?) {
        window?.apply {
            Log.i(TAG, "navicolor enableEdgeToEdge")
            // With the decor not fitting system windows, content draws under the bars. The
            // transparent colours and disabled contrast enforcement keep the system from painting
            // a scrim over it.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            isStatusBarContrastEnforced = false
            isNavigationBarContrastEnforced = false
        }
    }

    @JvmStatic
    fun setAppearanceLightSystemBars(window: Window?, isLight: Boolean) {
        window?.apply {
            WindowCompat.getInsetsController(this, decorView)?.isAppearanceLightStatusBars = isLight
            WindowCompat.getInsetsController(this, decorView)?.isAppearanceLightNavigationBars = isLight
        }
    }

    @JvmStatic
    fun removeInsetsListener(activity: Activity) {
        // Passing null removes the decor view's insets listener, so the decor view returns to
        // default inset handling.
        activity.window.decorView.setOnApplyWindowInsetsListener(null)
    }

    @JvmStatic
    fun initWindowInsets(activity: Activity) {
        if (VersionUtils.isAndroid15OrLater()) {
            // Edge to edge: the content view keeps margins for the left, right and bottom insets
            val window = activity.window
            enableEdgeToEdge(window)
            // Bar icons follow night mode: dark icons on a light theme, light icons on a dark one.
            setAppearanceLightSystemBars(window, !isDarkUiMode(activity))
            window.attributes.apply {
                this?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }
            val contentView = activity.findViewById<View>(android.R.id.content)
            contentView?.let { v ->
                ViewCompat.setOnApplyWindowInsetsListener(v) { v, insets ->
                    val barsInsets: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // The cast expects margin layout params on the content view. Only the
                        // left, right and bottom insets become margins, so content still runs
                        // under the status bar. For example, a bottom inset of 63 with 0 at the
                        // sides gives a 63 px bottom margin.
                        leftMargin = barsInsets.left
                        bottomMargin = barsInsets.bottom
                        rightMargin = barsInsets.right
                        v.layoutParams = this
                    }
                    Log.d(
                        "initWindowInsets",
                        "onApplyWindowInsets (${barsInsets.left}, ${barsInsets.bottom}, ${barsInsets.right}, ${barsInsets.top})"
                    )
                    // Returning CONSUMED keeps the insets from reaching child views, which would
                    // otherwise make room for the same bars a second time.
                    WindowInsetsCompat.CONSUMED
                }
            }
        }
    }

    /**
     * Full screen display.
     */
    @JvmStatic
    fun fullScreen(activity: Activity?, isFullScreen: Boolean) {
        val window = activity?.window ?: return
        window.decorView.let {
            // The current flags are read first so that only the fullscreen bit changes. The other
            // bits are kept by the or and by the and with the inverted flag.
            val uiOptions = it.systemUiVisibility
            if (isFullScreen) {
                it.systemUiVisibility = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
                // Entering full screen also sets the cutout mode and a translucent status bar.
                // Leaving clears only the translucent flag and makes the status bar colour
                // transparent, so the cutout mode and the bar behaviour stay as they were set.
                window.attributes?.apply {
                    layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                WindowCompat.getInsetsController(window, it)?.systemBarsBehavior = 2
            } else {
                it.systemUiVisibility = uiOptions and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = Color.TRANSPARENT
            }
        }
    }
}
