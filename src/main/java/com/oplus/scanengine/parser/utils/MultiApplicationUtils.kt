/*
 * Queries the platform multi-app manager through reflection, and reads a system setting, to decide
 * whether a package runs as a multi-app instance. isMultiApp returns the reflected check only when
 * isFamilySpaceDisableAppBack is false. getAccessModeMultiApp returns the reflected access mode,
 * or -1 when the call throws.
 */
package com.oplus.scanengine.parser.utils

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.oplus.multiapp.OplusMultiAppManager
import com.oplus.scanengine.common.utils.LogUtils
import java.lang.reflect.Method

object MultiApplicationUtils {
    private const val TAG = "MultiApplicationUtils"

     fun getAccessModeMultiApp(pkgName: String): Int {
        try {
            val mgr = OplusMultiAppManager.getInstance()
            val method: Method = mgr.javaClass.getDeclaredMethod(
                "getMultiAppAccessMode",
                String::class.java)
            return method.invoke(mgr, pkgName) as Int
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, Unit.toString())
            return -1
        }
    }

    fun isFamilySpaceDisableAppBack(context: Context): Boolean {
        return try {
            val settingNum = Settings.System.getInt(context.contentResolver, KEY_SYSTEM_LIMIT_STATUS, 0)
            // Bits 8–11 of the setting hold the flag. For 0x1A5, masking gives 0x100 and the shift
            // gives 1, so the result is true; 0x2A5 gives 2, so the result is false.
            val defendBack = (settingNum and 0xF00) shr 8
            return defendBack == 1
        } catch (th: Throwable) {
            Log.e(TAG, "isFamilySpaceDisableAppBack ${th.message}")
            // A failure to read the setting counts as disabled, so isMultiApp then returns false.
            true
        }
    }

     fun isMultiApp(context: Context, pkgName: String): Boolean{
        try {
            val mgr = OplusMultiAppManager.getInstance()
            val method: Method = mgr.javaClass.getDeclaredMethod(
                "isMultiApp",
                Int::class.java,
                String::class.java)
            // The reflected call receives the constant 999 and the package name. A true result
            // still becomes false while the family-space flag is set.
            return method.invoke(mgr, 999,pkgName) as Boolean && !isFamilySpaceDisableAppBack(context)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, Unit.toString())
        }
        return false
    }
    const val KEY_SYSTEM_LIMIT_STATUS = "oplus_system_family_defend"
}
