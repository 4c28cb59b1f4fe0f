package config

import com.oplus.scanner.common.utils.SystemPropertiesUtils

/**
 * The screen translation server's address. The product's server can't be had here, so it comes
 * from the setting debug.ocrscanner.screen_translate_host, and is this machine by default.
 */
object ApiHost {
    private const val HOST_KEY = "debug.ocrscanner.screen_translate_host"
    private const val LOCAL_HOST = "http://localhost/"

    @JvmStatic
    fun getHost(): String = SystemPropertiesUtils.get(HOST_KEY, LOCAL_HOST).ifEmpty { LOCAL_HOST }
}
