/*
 * Answers two device feature questions and keeps each answer in a nullable field, where null means
 * the answer is not yet known.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * Centralized feature flag checks.
 * Each flag is lazily queried once and cached for the process lifetime.
 */
object FeatureFlags2 {

    private var hqValvoNoCache: Boolean? = null
    private var pcConnectCache: Boolean? = null

    /** HQ doc scan capability */
    @JvmStatic
    fun isHqValvoNoEnabled(context: Context): Boolean {
        // A cached value returns at once. Otherwise the result of c is stored, so c is not called
        // again.
        hqValvoNoCache?.let { return it }
        val result = AppFeatureProviderUtils.c(
            context.contentResolver,
            "com.oplus.feature.hq_doc_scan_enable",
            false
        )
        hqValvoNoCache = result
        return result
    }

    /** PC/PAD connect support */
    @JvmStatic
    fun isPcConnectSupported(): Boolean {
        return try {
            pcConnectCache ?: run {
                // Tablets are checked for the pad connect feature, and all other devices for the
                // PC connect feature.
                val result = if (ScreenUtils.isTablet()) {
                    OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.padconnect.support")
                } else {
                    OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pcconnect.support")
                }
                pcConnectCache = result
                result
            }
        } catch (e: Exception) {
            false
        }
    }
}
