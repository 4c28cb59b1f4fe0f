/*
 * Classifies the form factor: the device counts as a small-screen phone only when ModelUtils
 * reports no tablet and the folding-mode global setting is absent.
 */
package com.oplus.docscanner.common.utils

import android.content.Context
import android.provider.Settings
import appcontext.AppContextHolder
import com.oplus.os.OplusBuild
import app.log.DocScannerLog

object FeatureCompat {

    /**
     * 判断是否是小屏手机
     */
    @JvmStatic
    fun isSmallScreenPhone(): Boolean {
        val tabletFlag = ModelUtils.isTablet()
        val isFold = isFoldDevice(AppContextHolder.getAppContext())
        DocScannerLog.error("FeatureCompat", "isSmallScreenPhone osVersion:${OplusBuild.getOplusOSVERSION()} isTablet:${tabletFlag} isFold:${isFold}")
        return !tabletFlag && !isFold
    }

    /**
     * 系统存在折叠模式设置时视为折叠屏设备
     */
    @JvmStatic
    fun isFoldDevice(context: Context): Boolean {
        // A missing setting yields the default -1 and gives false, while any stored value,
        // including 0, marks a fold device.
        return -1 != Settings.Global.getInt(
            context.contentResolver, "oplus_system_folding_mode", -1
        )
    }
}
