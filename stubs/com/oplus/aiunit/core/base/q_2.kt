// Stand-in for the on-device AI unit SDK's output slot. The service that fills it is not on this
// machine, so a slot holds a result only when one is set on it.
package com.oplus.aiunit.core.base

open class q_2(val aiContext: a_2) {
    private var result: String? = null

    open val jsonResult: String?
        get() = result

    fun setJsonResult(json: String?) {
        result = json
    }
}
