/*
 * Builds the ordered list of operation tools for the edit page: optional extras first, then rotate
 * and correction, then the image repair filters. Which tools appear depends on feature flags, the
 * export and light package checks, device support, the entrance name and the hideSmarty switch.
 * isToolEnabled re-checks a single tool id against part of these gates.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import resources.DrawableResources
import resources.StringResources
import android.content.Context
import com.oplus.docscanner.common.utils.DevicesUtils
import com.oplus.docscanner.common.utils.FeatureUtils
import com.oplus.docscanner.common.utils.PackageUtils
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditOperationToolData

class OperationToolsManager(val context: Context) {

    private val continueAddStr: String by lazy { context.getString(StringResources.title_continue_add) }
    private val reshootStr: String by lazy { context.getString(StringResources.title_reshoot) }
    private val rotateStr: String by lazy { context.getString(StringResources.title_rotate) }
    private val correctionStr: String by lazy { context.getString(StringResources.title_correction) }
    private val extractText: String by lazy { context.getString(StringResources.extract_text) }
    //去阴影
    private val removeShadows by lazy {
        // Label for the shadow removal tool.
        context.getString(StringResources.eps_protection_method_deshadow)}
    //去摩尔纹
    private val removeScreenLines by lazy {
        // Label for the screen moiré removal tool.
        context.getString(StringResources.eps_protection_method_demoire)
    }
    //去反光
    private val removeReflection by lazy {
        // Label for the reflection removal tool.
        context.getString(StringResources.eps_protection_method_de_reflection)
    }
    //去模糊
    private val removeBlur by lazy {
        // Label for the blur removal tool.
        context.getString(StringResources.eps_protection_method_de_blur)
    }

    fun isShadowToolEnabled(): Boolean {
        // Builds that are not export builds always allow it. Export builds need a package that is
        // not light and a supported device.
        return if (PackageUtils.isExport(context)) {
            !PackageUtils.isLight(context) && DevicesUtils.isSupportedDevice(context)
        } else {
            true
        }
    }

    fun isDeblurEnabled(): Boolean {
        return FeatureFlagStore.readFlag("enable_deblur_algo") &&
                FeatureUtils.isHyperClearAllowed(PackageUtils.isExport(context), context)
    }

    fun isReflectionEnabled(): Boolean {
        return FeatureFlagStore.readFlag("enable_reflection") &&
                FeatureUtils.isHyperClearAllowed(PackageUtils.isExport(context), context)
    }

    fun isExtractionEnabled(): Boolean {
        return FeatureFlagStore.readFlag("enable_extraction") &&
                FeatureUtils.isExtractDocumentAllowed()
    }


    /**
     * For example, hideSmarty false, the default entrance, all flags off and a non-export build
     * give reshoot, rotate, correction, /deshadow/infer and /demoire/infer.
     */
    fun buildTools(hideSmarty: Boolean, entrance: String = "doc_scan"): List<DocumentEditOperationToolData> {
        val list = mutableListOf<DocumentEditOperationToolData>()
        addExtraTools(list, hideSmarty, entrance)
        addBasicTools(list)
        addFilterTools(list, hideSmarty)
        return list
    }

    private fun addExtraTools(list: MutableList<DocumentEditOperationToolData>,  hideSmarty : Boolean, entrance: String) {
        if (isExtractionEnabled()) {
            list.add(
                DocumentEditOperationToolData(
                    "extract_text", extractText, DrawableResources.icon_extract_text
                )
            )
        }
        // hideSmarty removes reshoot and continue_add, but extract_text above is still added when
        // enabled.
        if (!hideSmarty) {
            if (entrance == "doc_scan") {
                list.add(
                    DocumentEditOperationToolData(
                        "reshoot", reshootStr, DrawableResources.icon_document_edit_reshoot
                    )
                )
            }
            // An entrance matching none of the three names gets neither reshoot nor continue_add.
            if (entrance == "gallery_export_pdf" || entrance == "document_edit_for_result") {
                list.add(
                    DocumentEditOperationToolData(
                        "continue_add", continueAddStr, DrawableResources.icon_continue_add
                    )
                )
            }
        }
    }

    private fun addBasicTools(list: MutableList<DocumentEditOperationToolData>) {
        // Rotate and correction are added whatever the flags, entrance or hideSmarty.
        list.add(
            DocumentEditOperationToolData(
                "rotate", rotateStr, DrawableResources.ic_popup_more_rotate
            )
        )
        list.add(
            DocumentEditOperationToolData(
                "correction", correctionStr, DrawableResources.icon_document_edit_crop
            )
        )
    }

    private fun addFilterTools(list: MutableList<DocumentEditOperationToolData>, hideSmarty: Boolean) {
        // hideSmarty drops every filter tool, leaving only extras and the basic tools.
        if (!hideSmarty) {
            if (isShadowToolEnabled()) {
                list.add(
                    DocumentEditOperationToolData(
                        "/deshadow/infer", removeShadows, DrawableResources.ic_popup_more_remove_shadows
                    )
                )
            }
            // isShadowToolEnabled is always true outside export builds, so this reduces to "not an
            // export build".
            if (isShadowToolEnabled() && !PackageUtils.isExport(context)) {
                list.add(
                    DocumentEditOperationToolData(
                        "/demoire/infer", removeScreenLines, DrawableResources.ic_popup_more_remove_scrnlines
                    )
                )
            }
            if (isReflectionEnabled()) {
                list.add(
                    DocumentEditOperationToolData(
                        "de_reflection", removeReflection, DrawableResources.ic_popup_more_remove_reflection
                    )
                )
            }
            if (isDeblurEnabled()) {
                list.add(
                    DocumentEditOperationToolData(
                        "de_blur", removeBlur, DrawableResources.ic_popup_more_remove_blur
                    )
                )
            }
        }
    }

    fun isToolEnabled(uri: String): Boolean {
        // Only de_blur and de_reflection are re-checked. The shadow, moiré, extract_text and every
        // other id return true even when their gates would hide them from buildTools.
        return when (uri) {
            "de_blur" -> {
                isDeblurEnabled()
            }
            "de_reflection" -> {
                isReflectionEnabled()
            }
            else -> {
                true
            }
        }
    }
}
