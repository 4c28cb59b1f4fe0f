/*
 * Answers whether OCR can run on this device and whether the build is the domestic variant. The
 * static and dynamic checks build the same request bundle from a_2.c and differ only in the
 * ocr_type value written into it. Each check needs both booleans read from the d_2.a.b result to
 * be true, and isOcrSupported also needs d_2.a.n. isDomesticVersion keeps its first successful
 * lookup in isDomesticCache for the life of the process.
 */
package com.oplus.supertext.core.utils

import android.content.Context
import android.os.Bundle
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import u3.d_2
import v3.a_2

object OcrVersionUtils {
    private var isDomesticCache: Boolean? = null
    private var cachedOcrType: Int = -1

    private const val OCR_AR = "ocr_ar"

    @JvmStatic
    fun getOcrFeatureKey(): String {
        return OCR_AR
    }

    @JvmStatic
    fun isOcrDynamicSupported(context: Context): Boolean {
        val key = getOcrFeatureKey()

        val bundle = a_2.c(context)
        bundle.putInt("ai::key::ocr::ocr_type", 2)
        val result =
            d_2.a.b(context, key, bundle)
        val ocrDynamicSupport = result.f()
        val ocrDynamicAvailable = result.d()
        SuperTextLog.info(
            "VersionUtils",
            "ocrDynamicSupport = $ocrDynamicSupport ocrDynamicAvailable = $ocrDynamicAvailable"
        )
        return ocrDynamicSupport && ocrDynamicAvailable
    }

    @JvmStatic
    fun isOcrStaticSupported(context: Context): Boolean {
        val key = getOcrFeatureKey()

        val bundle: Bundle = a_2.c(context)
        bundle.putInt("ai::key::ocr::ocr_type", 1)
        val result =
            d_2.a.b(context, key, bundle)
        val ocrStaticSupport = result.f()
        val ocrStaticAvailable = result.d()
        SuperTextLog.info(
            "VersionUtils",
            "ocrStaticSupport = $ocrStaticSupport ocrStaticAvailable = $ocrStaticAvailable"
        )
        return ocrStaticSupport && ocrStaticAvailable
    }

    @JvmStatic
    fun isOcrSupported(context: Context, isOcrStatic: Boolean): Boolean {
        val deviceSupport = d_2.a.n(context)
        // The chosen check runs even when deviceSupport is false, so its log line is written
        // either way, and the method returns true only when both are true.
        val supportOcr = if (isOcrStatic) isOcrStaticSupported(context) else isOcrDynamicSupported(
            context
        )
        SuperTextLog.info(
            "VersionUtils",
            "deviceSupport = $deviceSupport, isOcrStatic=$isOcrStatic, " +
                    "supportOcr = $supportOcr, isSoftWareConfidential = ${IsShowSuperTextUtils.INSTANCE.isSoftWareConfidential2()}"
        )
        SuperTextLog.info("VersionUtils", "sdk version = 16.1.4-alpha8d33061")
        return deviceSupport && supportOcr
    }

    fun isDomesticVersion(context: Context): Boolean {
        // After one successful lookup, later calls return the cached value without querying the
        // content resolver again.
        if (isDomesticCache != null) {
            return isDomesticCache!!
        }
        // If the lookup throws, the error is logged and false is returned without filling the
        // cache, so the next call tries again.
        try {
            val resolver = context.contentResolver
            val isDomestVersion = AppFeatureProviderUtils.g(
                resolver,
                "com.oplus.ocrscanner.inner_sales_version"
            )
            SuperTextLog.debug("VersionUtils", "isDomestVersion：$isDomestVersion")
            isDomesticCache = isDomestVersion
            return isDomestVersion
        } catch (e: Exception) {
            SuperTextLog.error("VersionUtils", "e：${e.message}")
        }
        return false
    }
}
