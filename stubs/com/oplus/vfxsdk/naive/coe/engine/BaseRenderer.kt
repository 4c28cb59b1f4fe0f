// Stand-in for the effects engine's BaseRenderer: keeps the parameters that the callers set on a render pass.
package com.oplus.vfxsdk.naive.coe.engine

class BaseRenderer(val index: Int) {
    private val parameters = HashMap<String, Pair<Int, Array<*>>>()

    fun setParameter(type: Int, name: String, values: Array<*>) {
        parameters[name] = type to values
    }

    fun getParameter(name: String): Array<*>? = parameters[name]?.second
}
