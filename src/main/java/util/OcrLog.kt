/*
 * Wraps logcat with a prefixed tag and an optional thread name. The level is set once at load:
 * VERBOSE when a debug property is set, otherwise INFO, so debug calls are dropped. Messages are
 * lambdas, so a message is built only when its level passes. It also masks strings.
 */
package util

import android.util.Log

object OcrLog {

  private val maskBuffer = StringBuilder()

  private var logLevel = Log.VERBOSE

  private var debuggable = checkDebuggable()

  private var includeThreadName = true

  /**
   * Runs after the field initializers above, so checkDebuggable is evaluated a second time and
   * logLevel's VERBOSE default is replaced.
   */
  init {
    initLogLevel()
  }

  private fun initLogLevel() {
    debuggable = checkDebuggable()
    logLevel = if (debuggable) {
      Log.VERBOSE
    } else {
      Log.INFO
    }
  }

  @JvmStatic
  fun debug(tag: String, message: () -> String) {
    // Log levels rise from VERBOSE through DEBUG, INFO and WARN to ERROR, so at INFO this test
    // fails and message() is never invoked.
    if (logLevel <= Log.DEBUG) {
      if (includeThreadName) {
        Log.d("RensaLia-OCR-SDK.$tag", "(" + Thread.currentThread().name + ")" + message())
      } else {
        Log.d("RensaLia-OCR-SDK.$tag", message())
      }
    }
  }

  @JvmStatic
  fun warn(tag: String, message: () -> String) {
    if (logLevel <= Log.WARN) {
      if (includeThreadName) {
        Log.w("RensaLia-OCR-SDK.$tag", "(" + Thread.currentThread().name + ")" + message())
      } else {
        Log.w("RensaLia-OCR-SDK.$tag", message())
      }
    }
  }

  @JvmStatic
  fun error(tag: String, message: () -> String) {
    if (logLevel <= Log.ERROR) {
      if (includeThreadName) {
        Log.e("RensaLia-OCR-SDK.$tag", "(" + Thread.currentThread().name + ")" + message())
      } else {
        Log.e("RensaLia-OCR-SDK.$tag", message())
      }
    }
  }

  @JvmStatic
  fun isDebuggable(): Boolean {
    return debuggable
  }

  // 字符串脱敏，隐藏奇数位上的字符
  @JvmStatic
  @Synchronized
  fun mask(value: String?): String? {
    value ?: return null
    if (value.isEmpty()) return value
    maskBuffer.clear()
    val size = value.length
    for (i in 0 until size) {
      val ch = value[i]
      // Characters at even indices are kept, so "abcde" becomes "a*c*e".
      if (i % 2 == 0) {
        maskBuffer.append(ch)
      } else {
        maskBuffer.append("*")
      }
    }
    return maskBuffer.toString()
  }

  // 允许通过 adb shell setprop persist.sys.assert.panic true 设置为true, 或者debug包支持
  // 允许通过 adb shell setprop persist.sys.assert.panic false 设置为false关闭
  private fun isAssertPanic(): Boolean {
    // This is not wrapped in runCatching, so a reflection failure here escapes from OcrLog's
    // initialization.
    val genericClass = Class.forName("android.os.SystemProperties")
    return genericClass.getDeclaredMethod(
      "getBoolean",
      String::class.java,
      Boolean::class.java
    )
      .invoke(null, "persist.sys.assert.panic", false) as Boolean? ?: false
  }

  private fun checkDebuggable(): Boolean {
    return isAssertPanic() || SystemPropUtil.isDebug()
  }
}
