/*
 * Builds the list of effect tools offered on the document edit page, each with an id, a label and
 * an icon. Two entries are fixed, the blur and reflection tools depend on a feature switch plus
 * device support, and the screen-line and shadow tools depend on network state. Every call
 * re-checks those conditions, so the result reflects the state at call time.
 */
package com.oplus.scanner.ui.document.editpage.manager

import android.content.Context
import com.oplus.scanner.common.utils.DeviceUtils
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditEffectToolData
import document.Drawables
import resources.StringRes

class EffectToolsManager(val context: Context) {
    /**
     * Labels are resolved from context on first use and kept for this manager's lifetime.
     */
    private val originalImageName: String by lazy {
        context.getString(StringRes.originalImageName)
    }
    private val blackAndWhiteName: String by lazy {
        context.getString(StringRes.blackAndWhiteName)
    }
    private val removeScreenLines: String by lazy {
        context.getString(StringRes.removeScreenLines)
    }
    private val removeShadows: String by lazy {
        context.getString(StringRes.removeShadows)
    }
    private val removeBlur: String by lazy {
        context.getString(StringRes.removeBlur)
    }
    private val removeReflection: String by lazy {
        context.getString(StringRes.removeReflection)
    }

    private fun isDeblurEnabled(): Boolean {
        // Needs both the feature switch and a supported device.
        return FeatureSwitch.getBoolean("enable_deblur_algo") && DeviceUtils.isSupportedDevice(context)
    }

    /**
     * Same gate as deblur but keyed by "enable_reflection"; the two checks are independent, so
     * either tool can appear without the other.
     */
    private fun isReflectionEnabled(): Boolean {
        return FeatureSwitch.getBoolean("enable_reflection") && DeviceUtils.isSupportedDevice(context)
    }

    /**
     * Original and black-and-white are always the first two entries; the optional tools follow in
     * this fixed order.
     */
    fun getEffectTools(): List<DocumentEditEffectToolData> {
        // A new list is built on each call, so callers never share it. Example: with both switches
        // off and the device online, the result is originalImage, blackAndWhite, de_moire,
        // de_shadow.
        val list = ArrayList<DocumentEditEffectToolData>()
        list.add(
            DocumentEditEffectToolData(
                id = "originalImage",
                name = originalImageName,
                icon = Drawables.originalImage
            )
        )
        list.add(
            DocumentEditEffectToolData(
                id = "blackAndWhite",
                name = blackAndWhiteName,
                icon = Drawables.blackAndWhite
            )
        )
        // When both optional local tools are enabled, de_blur comes before de_reflection.
        if (isDeblurEnabled()) {
            list.add(
                DocumentEditEffectToolData(
                    id = "de_blur",
                    name = removeBlur,
                    icon = Drawables.deBlur
                )
            )
        }
        if (isReflectionEnabled()) {
            list.add(
                DocumentEditEffectToolData(
                    id = "de_reflection",
                    name = removeReflection,
                    icon = Drawables.reflection
                )
            )
        }
        // Screen-line and shadow removal run on the server, so they are listed only when
        // NetworkUtils reports the device as online.
        if (NetworkUtils.isOnline(context)) {
            // de_moire and de_shadow are added together, so they are always both present or both
            // absent.
            list.add(
                DocumentEditEffectToolData(
                    id = "de_moire",
                    name = removeScreenLines,
                    icon = Drawables.moire
                )
            )
            list.add(
                DocumentEditEffectToolData(
                    id = "de_shadow",
                    name = removeShadows,
                    icon = Drawables.shadow
                )
            )
        }
        // The list holds between two and six entries, depending on switches, device support and
        // network.
        return list
    }
}
