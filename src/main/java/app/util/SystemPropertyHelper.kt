/*
 * Reads system properties as strings and derives boolean flags from them.
 */
package app.util

import com.oplus.wrapper.os.SystemProperties

object SystemPropertyHelper {

    /**
     * 获取系统属性 persist.sys.assert.panic是否打开
     * @return 是否打开
     */
    @JvmStatic
    val isAssertPanicEnabled: Boolean
        get() = getBooleanProperty("persist.sys.assert.panic")

    private fun getBooleanProperty(propertyName: String): Boolean {
        val propertyValue = getProperty(propertyName, "false")
        // This is a substring test: "true" gives true, while "1" or "TRUE" give false.
        return propertyValue.contains("true")
    }

    fun getProperty(propertyName: String, defValue: String): String {
        val result = SystemProperties.get(propertyName, defValue)
        // A null result becomes an empty string.
        return result ?: ""
    }
}
