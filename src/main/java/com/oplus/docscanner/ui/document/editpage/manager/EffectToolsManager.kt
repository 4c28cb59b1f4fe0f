/*
 * Builds the list of image effects shown on the edit page, each with an id, a label and an icon,
 * and gates the optional ones behind feature flags. isEffectEnabled applies the same gates to a
 * single effect id. Callers can use it to tell whether an id chosen earlier is still offered.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import resources.DrawableResources
import resources.StringResources
import android.content.Context
import com.oplus.docscanner.common.utils.FeatureUtils
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditEffectToolData

class EffectToolsManager(val context: Context) {

    /**
     * Labels resolve from the context only when effectTools first needs them.
     */
    private val originalImageName by lazy {
        context.getString(StringResources.default_original_image_text)
    }
    private val coloredName by lazy {
        context.getString(StringResources.clarity_color_text)
    }
    private val blackAndWhiteName by lazy {
        context.getString(StringResources.default_black_and_white)
    }
    private val grayscaleName by lazy {
        context.getString(StringResources.default_grayscale)
    }
    private val saveInkName by lazy {
        context.getString(StringResources.default_save_ink)
    }

    /**
     * For example, with clarify off and save ink on, the result is originalImage, blackAndWhite,
     * grayscale and saveInk, in that order.
     */
    fun effectTools(): List<DocumentEditEffectToolData> {
        val tools = mutableListOf<DocumentEditEffectToolData>()
        tools.add(DocumentEditEffectToolData("originalImage", originalImageName, DrawableResources.icon_default_original_image))
        if (isClarifyEnabled()) {
            tools.add(DocumentEditEffectToolData("one_optimization", coloredName, DrawableResources.icon_color_image))
        }
        tools.add(DocumentEditEffectToolData("blackAndWhite", blackAndWhiteName, DrawableResources.icon_default_black_and_white))
        if (isSaveInkEnabled()) {
            // Grayscale and save ink share one flag, so they always appear or disappear together.
            tools.add(DocumentEditEffectToolData("grayscale", grayscaleName, DrawableResources.icon_default_grayscale))
            tools.add(DocumentEditEffectToolData("saveInk", saveInkName, DrawableResources.icon_default_save_ink))
        }
        return tools
    }


    /**
     * Any id not listed, including originalImage, blackAndWhite and unknown ids, counts as
     * enabled.
     */
    fun isEffectEnabled(uri: String): Boolean {
        return when (uri) {
            "one_optimization" -> isClarifyEnabled()
            "grayscale" -> isSaveInkEnabled()
            "saveInk" -> isSaveInkEnabled()
            else -> true
        }
    }

    fun isBlackWhiteEnabled(): Boolean {
        return FeatureFlagStore.readFlag("enable_black_white")
    }

    fun isClarifyEnabled(): Boolean {
        // The first argument to isHyperClearAllowed is fixed at true here. OperationToolsManager
        // instead passes the export status.
        return FeatureFlagStore.readFlag("enable_clarify") &&
                FeatureUtils.isHyperClearAllowed(true, context)
    }

    fun isSaveInkEnabled(): Boolean {
        return FeatureFlagStore.readFlag("enable_save_ink")
    }

}
