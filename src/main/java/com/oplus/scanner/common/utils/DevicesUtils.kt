/*
 * Reads device identity: a brand prefix built from the manufacturer, system properties through a
 * platform wrapper that never throws to the caller, and a cached check for the Find product series
 * built on that property read.
 */
package com.oplus.scanner.common.utils

import android.os.Build
import android.text.TextUtils
import com.oplus.wrapper.os.SystemProperties
import java.util.Locale

object DevicesUtils {

    /**
     * 获取系统品牌信息
     * @return oppo-/ oneplus-/ realme-
     */
    @JvmStatic
    fun getBrand(): String {
        // Any manufacturer other than realme or OnePlus, including an empty one, keeps this
        // default.
        var brand = "oppo"
        val manufacturer = Build.MANUFACTURER
        AppLog.logDebug("DevicesUtils", "getBrand: $manufacturer")
        if (!TextUtils.isEmpty(manufacturer)) {
            if ("realme".equals(manufacturer, ignoreCase = true)) {
                brand = "realme"
                AppLog.logDebug("DevicesUtils", "getBrand: use realme")
            }
        }
        if (!TextUtils.isEmpty(manufacturer)) {
            if ("OnePlus".equals(manufacturer, ignoreCase = true)) {
                brand = "oneplus"
                AppLog.logDebug("DevicesUtils", "getBrand: use OnePlus")
            }
        }
        // For example, manufacturer "OnePlus" gives "oneplus-" and "Realme" gives "realme-".
        return "$brand-"
    }


    /**
     * 获取系统属性
     */
    @JvmStatic
    fun getSystemProperty(key: String?, default: String? = ""): String {
        try {
            // A null key is read as the empty key, and a null result becomes "".
            return SystemProperties.get(key.orEmpty(), default) ?: ""
        } catch (e: Exception) {
            AppLog.logError("DevicesUtils", "getSystemPropertiesNativeSafe error: ${e.message}")
        } catch (e: NoClassDefFoundError) {
            AppLog.logError("DevicesUtils", "getSystemPropertiesNativeSafe NoClass error: ${e.message}")
        }
        return ""
    }

    /**
     * Null until the first isFindSeries call; afterwards the property is not read again.
     */
    private var findSeriesCache: Boolean? = null

    @JvmStatic
    fun isFindSeries(): Boolean {
        if (findSeriesCache != null) return findSeriesCache!!
        val property = getSystemProperty("ro.oplus.product.series", "")
        AppLog.logDebug("DevicesUtils", "isFindSeries: $property")
        // Case-insensitive match, so a series value such as "Find X" gives true and an empty
        // property gives false.
        findSeriesCache =  property.uppercase(Locale.ROOT).contains("FIND")
        return findSeriesCache!!
    }

    /** The brand prefix of brand-specific asset names, e.g. "realme-". */
    @JvmStatic
    val brandAlias: String
        get() = getBrand()
}
