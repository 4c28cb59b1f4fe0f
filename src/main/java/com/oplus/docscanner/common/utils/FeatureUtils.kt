/*
 * Gates two features on the OS SDK version from OplusBuild and on device checks from DevicesUtils.
 * Each gate returns false at the first check that fails and logs the reason. Document extraction
 * needs SDK version 37 or higher and hyper-clear needs 36 or higher. Both reject A and K series
 * devices below an API level threshold.
 */
package com.oplus.docscanner.common.utils

import android.content.Context
import app.log.DocScannerLog
import com.oplus.os.OplusBuild

object FeatureUtils {
    private const val TAG: String = "FeatureUtils"
    /**
     * 是否命中A,K
     *
     * @return true:未命中，false:命中
     */
    private fun isAllowA_KSeries(): Boolean {
        // The series rejection only applies below API level 36, so from 36 up every device passes
        // this step.
        if (DevicesUtils.isApiLevelBelow(apiLevel = 36))
            if (DevicesUtils.isASeries() || DevicesUtils.isKSeries()) {
                DocScannerLog.debug(TAG, "A K Series")
                return false
            }
        return true
    }

    /**
     * 证件提取功能
     * @return true:支持，false:不支持
     */
    @JvmStatic
    fun isExtractDocumentAllowed(): Boolean {
        if (OplusBuild.VERSION.SDK_VERSION < 37) {
            DocScannerLog.debug(TAG, "isAlloweExtractDocument os version less than 16.0")
            return false
        }
        // This check uses threshold 37, not 36. An A or K device at API level 36 therefore passes
        // the hyper-clear gate but fails extraction.
        if (DevicesUtils.isApiLevelBelow(apiLevel = 37))
        {
            if (DevicesUtils.isASeries()||DevicesUtils.isKSeries()) {
                DocScannerLog.debug(TAG, "isAlloweExtractDocument A K Series")
                return false
            }
        }
        if (DevicesUtils.isUnsupportedBrand()) {
            DocScannerLog.debug(TAG, "isAlloweExtractDocument brand not support")
            return false
        }
        return true
    }

    /**
     * 支持超清功能
     * @return true:支持，false:不支持
     */
    @JvmStatic
    fun isHyperClearAllowed(checkSupport: Boolean,context: Context): Boolean {
        if (OplusBuild.VERSION.SDK_VERSION < 36 ) {
            DocScannerLog.debug(TAG, "isAllowHyperClearDocument os version less than 15.0.2")
            return false
        }
        if (!isAllowA_KSeries()) {
            return false
        }
        // With checkSupport false, the device lookup is skipped and the answer rests on version
        // and series alone. With it true, the result is whatever isSupportedDevice returns.
        if (checkSupport) {
            return DevicesUtils.isSupportedDevice(context)

        }
        return true
    }


}
