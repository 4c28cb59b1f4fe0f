// Stand-in for the on-device AI unit SDK's frame package: the parameters and frames of one
// message between the app and the AI service.
package com.oplus.aiunit.core

open class FramePackage {
    private val paramPackage = ParamPackage()
    val frameUnits = ArrayList<FrameUnit>()

    fun getParamPackage(): ParamPackage = paramPackage

    fun setParam(key: String, value: Any?) = paramPackage.setParam(key, value)

    fun getParamStr(key: String): String? = paramPackage.getParamStr(key)

    fun getParamInt(key: String): Int = paramPackage.getParamInt(key)

    fun getFrameUnit(index: Int): FrameUnit? = frameUnits.getOrNull(index)

    fun getFrameUnit(name: String): FrameUnit? = frameUnits.firstOrNull { it.name == name }
}
