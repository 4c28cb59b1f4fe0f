/*
 * Answers screen and window queries. Pixel sizes come from display metrics or the default display,
 * and bar heights come from framework dimension resources. Window size classes are chosen by
 * smallest width, alongside device and fold checks. takeScreenshot picks the capture path by the
 * vendor SDK version: layer or display capture on 34 and above, ScreenshotCapture below. A null
 * context gives zero sizes instead of throwing.
 */
package com.oplus.scanner.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.os.RemoteException
import android.util.Size
import android.view.OplusWindowManager
import android.view.WindowManager
import com.garberex.responsiveui.config.UIConfig
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.os.OplusBuild
import com.oplus.screenshot.OplusScreenCapture
import com.oplus.wrapper.os.SystemProperties
import app.screenshot.ScreenshotCapture

object ScreenUtils {

    /**
     * 获取屏幕宽度
     */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int {
        return when (context) {
            // A null context yields 0 here and in getScreenHeight, so getScreenSize then returns
            // [0, 0].
            null -> 0
            else -> context.resources.displayMetrics.widthPixels
        }
    }

    /**
     * 获取屏幕高度
     */
    @JvmStatic
    fun getScreenHeight(context: Context?): Int {
        return when (context) {
            null -> 0
            else -> context.resources.displayMetrics.heightPixels
        }
    }

    /** The screen's width and height. */
    @JvmStatic
    fun getScreenSize(context: Context?): IntArray = intArrayOf(getScreenWidth(context), getScreenHeight(context))

    /** The room that the status bar takes at the top of the screen. */
    @JvmStatic
    fun getTopInset(context: Context?): Int = getStatusBarHeight(context)

    /** The room that the navigation bar takes at the bottom of the screen. */
    @JvmStatic
    fun getBottomInset(context: Context?): Int = getNavigationBarHeight(context)

    @SuppressLint("InternalInsetResource")
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        // The framework dimension is looked up by name. getIdentifier returns 0 when no such
        // resource exists, and that is reported as a height of 0, as is a null context.
        return context?.run {
            val resources = this.resources
            resources.getIdentifier("status_bar_height", "dimen", "android").let { resId ->
                if (resId != 0) {
                    resources.getDimensionPixelSize(resId)
                } else {
                    0
                }
            }
        } ?: 0
    }

    @SuppressLint("InternalInsetResource")
    @JvmStatic
    fun getNavigationBarHeight(context: Context?): Int {
        return context?.run {
            val resources = this.resources
            // The value is the resource's pixel size; nothing here checks whether a navigation bar
            // is currently shown.
            resources.getIdentifier("navigation_bar_height", "dimen", "android").let { resId ->
                if (resId != 0) {
                    resources.getDimensionPixelSize(resId)
                } else {
                    0
                }
            }
        } ?: 0
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getRealScreenSize(): Size {
        // Without an application in ApplicationHolder the size is 0x0. getRealSize covers the
        // whole display, including system-bar areas that displayMetrics can leave out.
        val context = ApplicationHolder.getApplication() ?: return Size(0, 0)
        val displayManager = context.getSystemService(Context.WINDOW_SERVICE)
        val display = (displayManager as WindowManager).defaultDisplay
        val outPoint = Point()
        display.getRealSize(outPoint)
        return Size(outPoint.x, outPoint.y)
    }

    /**
     * The screen's orientation (a Configuration.ORIENTATION_* value, as its caller reads it). The
     * build it came from held it as a config integer at ResourceIds.layoutId, whose type byte is
     * anim in this resource table, so the configuration answers.
     */
    @JvmStatic
    fun getConfigInteger(context: Context): Int {
        return context.resources.configuration.orientation
    }

    @JvmStatic
    fun captureLayerOrDisplay(
        rect: Rect,
        width: Int,
        height: Int,
        colorSpaceNamed: Int,
        pixelFormat: Int
    ): Bitmap? {
        return try {
            // A zero width or height selects layer capture of the window from
            // getLongshotWindowByTypeForR(-1), cropped to rect at scale 1 in RGBA_8888. Otherwise
            // display 0 is captured, cropped to rect and scaled to width x height.
            if (width == 0 || height == 0) {
                OplusWindowManager().getLongshotWindowByTypeForR(-1).let {
                    // captureLayers may return null, and the ?. then makes the whole result null.
                    OplusScreenCapture.getInstance().captureLayers(
                        OplusScreenCapture.LayerCaptureArgs.Builder(it)
                            .setSourceCrop(rect)
                            .setFrameScale(1f)
                            .setPixelFormat(PixelFormat.RGBA_8888)
                            .build()
                    )?.asBitmap()
                }
            } else {
                OplusScreenCapture.getInstance().captureDisplay(
                    OplusScreenCapture.DisplayCaptureArgs.Builder(0)
                        .setSourceCrop(rect)
                        .setSize(width, height)
                        .build()
                ).asBitmap()
            }
        } catch (e: RemoteException) {
            // RemoteException is logged and reported as a null bitmap; other exceptions propagate.
            LogUtils2.logError(TAG, "takeScreenShot ignore ${e.message}")
            null
        }

    }

    @JvmStatic
    fun takeScreenshotCompat(
        rect: Rect,
        width: Int,
        height: Int,
        colorSpaceNamed: Int,
        pixelFormat: Int
    ): Bitmap? {
        // The arguments are passed through unchanged to the capture helper.
        return ScreenshotCapture.captureScreen(rect, width, height, colorSpaceNamed, pixelFormat)
    }

    @JvmStatic
    fun takeScreenshot(
        rect: Rect,
        width: Int,
        height: Int,
        colorSpaceNamed: Int,
        pixelFormat: Int
    ): Bitmap? {
        // For example, SDK_VERSION 34 goes to captureLayerOrDisplay and logs whether the bitmap is
        // null, while 33 goes to takeScreenshotCompat.
        if (OplusBuild.VERSION.SDK_VERSION >= 34) {
            val bitmap = captureLayerOrDisplay(
                rect,
                width,
                height,
                colorSpaceNamed,
                pixelFormat
            )
            LogUtils2.logDebug(TAG, "bitmap is null " + (bitmap == null))
            return bitmap
        } else {
            return takeScreenshotCompat(rect, width, height, colorSpaceNamed, pixelFormat)
        }
    }

    @JvmStatic
    fun isTablet(): Boolean {
        return try {
            // A missing feature, or any exception reading the feature config, counts as not a
            // tablet.
            OplusFeatureConfigManager.getInstance()
                .hasFeature("oplus.hardware.type.tablet")
        } catch (e: Exception) {
            LogUtils2.logDebug(TAG, "getIsTabletDevices error: " + e.message)
            false
        }
    }

    private const val TAG = "ScreenUtils"

    /**
     * 判断折叠屏态处于 Tablet Layout
     * @return true if is in tablet mode
     */
    @JvmStatic
    fun isTabletLayout(context: Context): Boolean {
        // Folding mode means tablet layout except when ro.boot.prjname is 22021.
        return FoldingUtils.isFoldingModeEnabled(context) && !isProject22021()
    }

    @JvmStatic
    private fun getWindowType(context: Context): UIConfig.WindowType {
        val configuration = context.resources.configuration
        // Classes by smallest width are below 600dp SMALL, 600 to 839 MEDIUM, and 840 up LARGE;
        // for example, 411dp is SMALL and 673dp is MEDIUM. Smallest width does not change with
        // rotation, so the class holds in both orientations.
        val smallestScreenWidthDp = configuration.smallestScreenWidthDp
        LogUtils2.logDebug(TAG, "getWindowType smallestScreenWidthDp $smallestScreenWidthDp")
        return when {
            smallestScreenWidthDp < 600 -> {
                UIConfig.WindowType.SMALL
            }

            smallestScreenWidthDp < 840 -> {
                UIConfig.WindowType.MEDIUM
            }

            else -> {
                UIConfig.WindowType.LARGE
            }
        }
    }

    @JvmStatic
    fun isProject22021(): Boolean {
        return "22021" == SystemProperties.get("ro.boot.prjname")
    }

    @JvmStatic
    fun isSmallWindow(context: Context): Boolean {
        val windowType = getWindowType(context)
        LogUtils2.logDebug(TAG, "status: $windowType")
        return (UIConfig.WindowType.SMALL === windowType)
    }

    /** A medium or large window, such as an unfolded or tablet screen. */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean = getWindowType(context) !== UIConfig.WindowType.SMALL

    /**
     * Any orientation other than ORIENTATION_PORTRAIT, including undefined, gives false.
     */
    @JvmStatic
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
}
