/*
 * Groups stateless helpers for screen translation: JPEG encoding, silent animator cancellation,
 * choosing the screen or split-screen area and capturing it, checking the top activity against a
 * package blacklist or a windowing mode, watching a secure setting, and building a hex request
 * signature. getScreenRect fills a caller-supplied Rect that can then go to getScreenshot. The
 * only shared state is the lazily created window manager, which is null below API 33, so each use
 * is version-checked or null-safe.
 */
package com.oplus.scanner.screentrans.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.text.TextUtils
import android.view.Display
import android.view.OplusWindowManager
import android.view.WindowManager
import com.google.gson.reflect.TypeToken
import com.oplus.scanner.common.utils.JsonParseUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PreferenceUtils
import com.oplus.scanner.common.utils.ScreenUtils
import com.oplus.scanner.screentrans.business.BlackListConfig
import com.oplus.scanner.screentrans.ui.AppContextHolder
import digest.Digest
import java.io.ByteArrayOutputStream
import org.apache.commons.codec.binary.Hex
import java.lang.reflect.Type
import java.util.TreeMap

object Utils {
    private const val TAG = "Utils"
    /**
     * Created on first access; null below TIRAMISU (API 33), where getScreenRect falls back to the
     * full screen size.
     */
    val additionalWindowManager: OplusWindowManager? by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) null else OplusWindowManager()
    }

    @JvmStatic
    fun compressToJpeg(bitmap: Bitmap, quality: Int): ByteArray {
        // Encodes in memory; quality follows Bitmap.compress, from 0 to 100.
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        return outputStream.toByteArray()
    }

    @JvmStatic
    fun cancelAnimator(animator: Animator?) {
        // Null is ignored. Listeners are removed before cancel() so no cancel or end callbacks
        // run, and sets are walked recursively so nested value animators also lose their update
        // listeners.
        animator ?: return
        LogUtils2.logDebug("AnimatorUtils", "cancelNoEnd $animator")
        animator.removeAllListeners()
        if (animator is ValueAnimator) {
            animator.removeAllUpdateListeners()
        } else if (animator is AnimatorSet) {
            animator.childAnimations.forEach {
                cancelAnimator(it)
            }
        }
        animator.cancel()
    }

    @JvmStatic
    fun getScreenRect(rect: Rect) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Full screen from the origin, e.g. 0,0,1080,2400 for a 1080 by 2400 screen.
            rect.set(0, 0, ScreenUtils.getScreenWidth(AppContextHolder.getContext()), ScreenUtils.getScreenHeight(AppContextHolder.getContext()))
        } else {
            additionalWindowManager?.getFocusedWindowFrame(rect)
            val areaRegions = additionalWindowManager?.splitAreaRegion ?: return
            // In split screen, fall back to the first split area when the focused frame is not one of them
            if (areaRegions.contains(rect)) {
                return
            }
            // With no split regions the focused window frame is kept; otherwise a frame that
            // matches no region is replaced by the first region.
            if (areaRegions.size > 0) {
                rect.set(areaRegions[0])
            }
        }
    }

    @JvmStatic
    fun getScreenshot(context: Context, srcRect: Rect): Bitmap? {
        // Returns null when the window service is not a WindowManager; the rect's width and height
        // are used as the output size.
        val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return null
        val display: Display = windowManager.defaultDisplay
        val rotation = display.rotation
        // Any capture exception is logged and becomes null, so callers must handle a missing
        // bitmap.
        return try {
            ScreenUtils.takeScreenshot(srcRect, srcRect.width(), srcRect.height(), -1, rotation)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "getScreenshot UnSupportedApiVersionException")
            null
        }
    }

    @JvmStatic
    fun getTopComponentName(): ComponentName? {
        val activityManager = OplusActivityManager()
        try {
            return activityManager.topActivityComponentName
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "getTopComponentName : exception = ${e.message}")
        }
        return null
    }

    @JvmStatic
    fun isInAppBlackList(): Boolean {
        // Any exception in the lookup ends in false rather than propagating.
        try {
            val componentName = getTopComponentName() ?: return false

            val packageName = componentName.packageName
            if (packageName == "") {
                return false
            }

            val context: Context = AppContextHolder.getContext()
            // The stored value is a JSON array of package strings; when it parses to null or is
            // empty, the built-in default apps are checked instead.
            val jsonStr = PreferenceUtils.getString(context, "pref_screen_translation_black_list", "")
            val type: Type = object : TypeToken<List<String?>?>() {}.type
            val appBlackList = JsonParseUtils.fromJson(jsonStr, type) as List<String?>?

            if (appBlackList == null || appBlackList.isEmpty()) {
                for (value in BlackListConfig.getDefaultApps()) {
                    // Matching is by substring, so an entry com.example also matches
                    // com.example.app.
                    if (packageName.contains(value.packageName)) {
                        return true
                    }
                }
            } else {
                for (value in appBlackList) {
                    // Null and empty entries are skipped, since an empty string would match every
                    // package.
                    if (value != null && value != "" && packageName.contains(value)) {
                        LogUtils2.logWarn(TAG, "current app is in black list!")
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "isContainsInAppBlackList exception ${e.message}")
        }
        return false
    }

    @JvmStatic
    fun isZoomWindow(): Boolean {
        val oplusActivityManager = OplusActivityManager()
        try {
            // Only the first top app info is inspected, and only RemoteException is caught, so
            // other exceptions reach the caller.
            val oplusAppInfoList = oplusActivityManager.allTopAppInfos
            if (oplusAppInfoList.isNullOrEmpty()) {
                return false
            }
            val info = oplusAppInfoList[0]
            if (info?.appInfo == null) {
                return false
            }
            val packageName = info.appInfo.packageName
            // True only when the package name is non-empty and the windowing mode equals 100.
            if (!TextUtils.isEmpty(packageName) && info.windowingMode == 100) {
                LogUtils2.logDebug(TAG, "this is zoom window")
                return true
            }
        } catch (e: RemoteException) {
            LogUtils2.logError(TAG, e.message)
        }
        return false
    }

    @JvmStatic
    fun registerHideNavigationObserver(contentResolver: ContentResolver, observer: ContentObserver) {
        // With notifyForDescendants false, only changes to this exact setting URI reach the
        // observer; pair with unregisterHideNavigationObserver.
        contentResolver.registerContentObserver(
            Settings.Secure.getUriFor("hide_navigationbar_enable"),
            false, observer
        )
    }

    @JvmStatic
    fun unregisterHideNavigationObserver(contentResolver: ContentResolver, observer: ContentObserver) {
        contentResolver.unregisterContentObserver(observer)
    }

    private val sharedProviderUri: Uri = Uri.parse("content://com.coloros.support.services.SharedProvider")

    @JvmStatic
    fun signParams(
        appId: String,
        timeStamp: String,
        params: Map<String, String>?,
        body: String,
        secret: String
    ): String {
        // Input is appId, timeStamp, each param as key=value& in sorted key order, then body and
        // secret; e.g. a, 1, {b=2, a=1}, x, s gives a1a=1&b=2&xs.
        val signOriRequest = StringBuilder(appId)
            .append(timeStamp)
        if (!params.isNullOrEmpty()) {
            // TreeMap sorts keys in natural String order, so the result does not depend on the
            // caller's map order; null or empty params add nothing.
            val sortMap = TreeMap(params)
            for ((key, value) in sortMap.entries) {
                signOriRequest.append(key).append("=").append(value).append("&")
            }
        }
        signOriRequest.append(body).append(secret)
        val signStr = signOriRequest.toString()

        // The digest bytes are rendered as lowercase hex characters.
        return String(Hex.encodeHex(Digest.digest(signStr)))
    }
}
