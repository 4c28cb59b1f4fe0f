// Stand-in for the on-device AI unit SDK's parameter package: named values that travel with a
// frame between the app and the AI service.
package com.oplus.aiunit.core

open class ParamPackage {
    private val params = LinkedHashMap<String, Any?>()

    fun setParam(key: String, value: Any?) {
        params[key] = value
    }

    fun getParam(key: String): Any? = params[key]

    fun getParamStr(key: String): String? = params[key]?.toString()

    fun getParamInt(key: String): Int = (params[key] as? Number)?.toInt() ?: params[key]?.toString()?.toIntOrNull() ?: 0

    fun keys(): Set<String> = params.keys

    /** A value the service hands back under a name (e.g. a result image, see IBitmap). */
    fun getParamCallback(key: String): Any? = params[key]
}
