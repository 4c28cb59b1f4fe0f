/*
 * Classifies the device from system properties and Build fields and decides whether features may
 * run on it. Every property read goes through getSystemProperty, which turns any failure into an
 * empty string, so callers treat a missing or unreadable property as a negative answer. The two
 * series checks store their first answer in object fields and keep returning it, so later property
 * changes are not seen while the object lives.
 */
package com.oplus.docscanner.common.utils

import android.content.Context
import android.os.Build
import com.oplus.wrapper.os.SystemProperties
import app.log.DocScannerLog

/**
 * Both nullable caches use null to mean not checked yet and are never cleared once set.
 */
object DevicesUtils {
    // 缓存 A_SERIES 设备判断结果
    private var aSeriesCache: Boolean? = null
    
    // 缓存 K_SERIES 设备判断结果
    private var kSeriesCache: Boolean? = null

    /**
     * 安全获取系统属性
     * @param key 属性键
     * @param default 默认值
     * @return 属性值，获取失败时返回空字符串
     */
    @JvmStatic
    fun getSystemProperty(key: String?, default: String? = ""): String {
        // A null key makes key!! throw NullPointerException, which the Exception catch turns into
        // an empty string. NoClassDefFoundError is an Error, so it needs its own catch when the
        // wrapper class is absent at runtime. Both failures return an empty string, not default.
        return try {
            SystemProperties.get(key!!, default)
        } catch (e: Exception) {
            DocScannerLog.error("DevicesUtils", "getSystemPropertiesNativeSafe error: ${e.message}")
            ""
        } catch (e: NoClassDefFoundError) {
            DocScannerLog.error("DevicesUtils", "getSystemPropertiesNativeSafe NoClass error: ${e.message}")
            ""
        }
    }

    /**
     * OS 16后的Update项目需要支持的系统版本
     */
    private const val MIN_API_36 = 36

    /**
     * 检查 API 级别是否低于指定值
     * @return true 表示 API 级别低于指定值，false 表示等于或高于指定值
     */
    @JvmStatic
    fun isApiLevelBelow(apiLevel: Int): Boolean = kotlin.runCatching {
        // The value read is the API level the device launched with, not the running one. For
        // example, 35 against apiLevel 36 gives true, while an empty or non-numeric value makes
        // toInt throw and gives false.
        getSystemProperty("ro.product.first_api_level").toInt() < apiLevel
    }.getOrElse {
        DocScannerLog.error("DevicesUtils", "isUpdateDevice error $it")
        false
    }.also { DocScannerLog.error("DevicesUtils", "isUpdateDevice $it") }

    /**
     * 检查 API 级别是否为 OS 16 或更高版本
     */
    @JvmStatic
    fun isUpdateOS16Device(): Boolean = kotlin.runCatching {
        // Reads the same launch level: 36 or above gives true, and an unreadable value gives
        // false.
        getSystemProperty("ro.product.first_api_level").toInt() >= MIN_API_36
    }.getOrElse {
        DocScannerLog.error("DevicesUtils", "isUpdateOS16Device error $it")
        false
    }.also { DocScannerLog.error("DevicesUtils", "isUpdateOS16Device $it") }

    /**
     * 检查是否为 A_SERIES 设备
     */
    @JvmStatic
    fun isASeries(): Boolean {
        // Only the first call reads the property, and the match is a substring test after
        // uppercasing, so an empty property caches false.
        return aSeriesCache ?: run {
            val productSeries = getSystemProperty("ro.oplus.product.series", "")
            DocScannerLog.debug("DevicesUtils", "isASeries: $productSeries")
            (productSeries.uppercase()).contains("A_SERIES").also { aSeriesCache = it }
        }
    }

    /**
     * 检查是否为 K_SERIES 设备
     * 结果会被缓存以提高性能
     * @return true 如果是 K_SERIES 设备，false 否则
     */
    @JvmStatic
    fun isKSeries(): Boolean {
        // Follows the same scheme as isASeries with its own cache; the property is read once per
        // method, not shared.
        return kSeriesCache ?: run {
            val productSeries = getSystemProperty("ro.oplus.product.series", "")
            DocScannerLog.debug("DevicesUtils", "isKSeries: $productSeries")
            (productSeries.uppercase()).contains("K_SERIES").also { 
                kSeriesCache = it 
            }
        }
    }

    /**
     * 检查设备是否为 Fairlady 设备
     */
    @JvmStatic
    fun isFairladyDevice(): Boolean {
        // Null Build fields become empty strings before the lowercase substring test on either
        // product or model.
        val product = (Build.PRODUCT ?: "").lowercase()
        val model = (Build.MODEL ?: "").lowercase()
        DocScannerLog.debug("DevicesUtils", "isFairladyDevice product $product model $model")
        return product.contains("plz110") || model.contains("plz110")
    }
    
    /**
     * 检查是否为 Realme 设备
     */
    @JvmStatic
    fun isRealme(): Boolean {
        return "realme".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    /**
     * The brand that the document features keep out: Realme, as in [isSupportedDevice].
     */
    @JvmStatic
    fun isUnsupportedBrand(): Boolean = isRealme()

    /**
     * 检查设备是否支持（非真我设备都允许接入，真我设备如需接入需要OS16以上版本）
     */
    @JvmStatic
    fun isSupportedDevice(context: Context): Boolean {
        // Restrictions apply only when PackageUtils.isExport is true. There, the manufacturer
        // matched by isRealme needs a launch API level of 36 or more, and every other case returns
        // true.
        if (PackageUtils.isExport(context)) {
            val isRealme = "realme".equals(Build.MANUFACTURER, ignoreCase = true)
            return if (isRealme) {
                isUpdateOS16Device()
            } else {
                true
            }
        }
        return true
    }
}
