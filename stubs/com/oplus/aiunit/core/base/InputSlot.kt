// Stand-in for the on-device AI unit SDK's input slot: it holds the parameters a detector is
// handed (text, JSON input, named parameters).
package com.oplus.aiunit.core.base

open class InputSlot(val aiContext: a_2) {
    val params = LinkedHashMap<String, String>()
    var textInput: String? = null
        private set
    var jsonInput: String? = null
        private set

    fun setCustomParam(key: String, value: String) {
        params[key] = value
    }

    fun setTextInput(text: String?) {
        textInput = text
    }

    fun setJsonInput(json: String?) {
        jsonInput = json
    }
}
