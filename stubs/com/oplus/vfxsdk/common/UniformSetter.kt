// Stand-in for the effects engine's UniformSetter: keeps the shader values that the callers set.
package com.oplus.vfxsdk.common

class UniformSetter {
    private val floats = HashMap<String, Float>()

    fun setFloat(name: String, value: Float) { floats[name] = value }

    fun getFloat(name: String): Float? = floats[name]
}
