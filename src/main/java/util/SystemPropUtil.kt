/*
 * Reads debug system properties by reflection on android.os.SystemProperties and turns them into
 * flags and numbers. Each result is logged, and a fixed fallback applies when a property is unset,
 * cannot be parsed or cannot be read.
 */
package util

import android.annotation.SuppressLint
import com.oplus.aiunit.core.utils.AILog

object SystemPropUtil {
  /**
   * get system property
   * @param propName   property name ,not null
   * @param defValue if value is not set, default value  , may be null.
   */
  @SuppressLint("PrivateApi")
  private fun getSystemProperty(propName: String, defValue: String? = "false"): String? =
    runCatching {
      val genericClass: Class<*> = Class.forName("android.os.SystemProperties")
      val getProperty = genericClass.getDeclaredMethod("get", String::class.java, String::class.java)
      // A reflection failure, or a null result that fails the cast, is turned into null by
      // getOrNull, so callers get null rather than an exception.
      getProperty.invoke(null, propName, defValue) as String
    }.getOrNull()

  /**
   * Only the exact string "true" counts, so the default "false" or a null from a failed read both
   * give false.
   */
  fun isDebug(): Boolean = getSystemProperty("debug.com.oplus.aiunit.ocr.debug.model")
    .also {
      AILog.a(TAG, "<isDebug> result: $it")
    } == "true"

  fun isTest(): Boolean = getSystemProperty("debug.com.oplus.aiunit.ocr.test.model")
    .also {
      AILog.a(TAG, "<isTest> result: $it")
    } == "true"

  fun getTimeoutPeriod(): Long = runCatching {
    // An unset property yields "6". A non-numeric value makes toLong throw, which is caught and
    // replaced by 6, and a null from a failed read also gives 6.
    getSystemProperty("debug.com.oplus.aiunit.ocr.value.timeout", "6")?.toLong() ?: 6L
  }.onFailure {
    AILog.c(TAG, "<getTimeoutPeriod> error: ${it.message}")
  }.getOrDefault(6L).also {
    AILog.a(TAG, "<getTimeoutPeriod> result: $it")
  }

  fun getRequireTextAlignment(): Int = runCatching {
    getSystemProperty(
      "debug.com.oplus.aiunit.ocr.value.require_text_alignment",
      "1"
    )?.toInt() ?: 1
  }.onFailure {
    AILog.c(TAG, "<getRequireTextAlignment> error: ${it.message}")
  }.getOrDefault(1).also {
    AILog.a(TAG, "<getRequireTextAlignment> result: $it")
  }

  private const val TAG = "PropUtil"
}
