package com.oplus.scanengine.router.utils

import android.content.Context
import android.content.Intent
import android.content.OplusBaseIntent
import android.provider.Settings
import android.util.Log
import com.oplus.multiapp.OplusMultiAppManager
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.util.OplusTypeCastingHelper

object MultiApplicationUtils {
    private const val TAG = "MultiApplicationUtils"

    /**
     * This calls the manager by reflection and returns -1 on any failure, including a missing
     * method.
     */
    fun getAccessModeMultiApp(pkgName: String): Int {
        return try {
            val instance = OplusMultiAppManager.getInstance()
            val m = instance::class.java.getDeclaredMethod(
                "getMultiAppAccessMode", String::class.java
            )
            m.invoke(instance, pkgName) as Int
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, "$e")
            return -1
        }
    }

    /**
     * This returns null when the reflective call fails.
     */
    fun getMultiAppAlias(pkgName: String): String? {

        var alias: String? = null
        try {
            val instance = OplusMultiAppManager.getInstance()
            val m = instance::class.java.getDeclaredMethod(
                "getMultiAppAlias", String::class.java
            )
            alias = m.invoke(instance, pkgName) as String
            LogUtils.d(TAG, "getMultiAppAlias $alias")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, "$e")
        }
        return alias
    }

    fun isFamilySpaceDisableAppBack(context: Context): Boolean {
        try {
            val result = Settings.System.getInt(context.contentResolver, KEY_SYSTEM_LIMIT_STATUS, 0)
            // Kotlin binds infix functions tighter than `==`, so this tests ((result >> 8) & 0xf)
            // == 1. For example, 0x100 gives true, 0x300 gives false, and the default 0 gives
            // false.
            return (result shr 8 and 0xf == 1)
        } catch (ex: Throwable) {
            ex.message?.let { Log.e(TAG, "isFamilySpaceDisableAppBack $it") }
            // A failed read counts as disabled.
            return true
        }
    }

    fun isMultiApp(context: Context, pkgName: String): Boolean {
        var result = false
        try {
            val instance = OplusMultiAppManager.getInstance()
            val m = instance::class.java.getDeclaredMethod(
                "isMultiApp", Int::class.java, String::class.java
            )
            // The 999 is passed through unchanged as the first argument.
            result = m.invoke(instance, 999, pkgName) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, "$e")
        }
        // The settings check runs only when the reflective call returned true. If the settings
        // read fails, the result is false.
        return result && !isFamilySpaceDisableAppBack(context)
    }

    /**
     * The flag is added, not replaced, and the same intent is mutated and returned. Calling this
     * twice with different values sets both flags.
     */
    fun setMultiFlag(intent: Intent, boolean: Boolean): Intent {
        return intent.apply {
            val oplusBaseIntent =
                OplusTypeCastingHelper.typeCasting(OplusBaseIntent::class.java, this)
            if (boolean) {
                oplusBaseIntent.addOplusFlags(4096)
            } else {
                oplusBaseIntent.addOplusFlags(2048)
            }
        }
    }

    const val KEY_SYSTEM_LIMIT_STATUS = "oplus_system_family_defend"
}
