package ai.output

import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.base.a_2

/**
 * Input slot that carries a recognised text to a text model.
 */
open class OcrInputSlot(aiContext: a_2) : InputSlot(aiContext) {
    var text: String?
        get() = textInput
        set(value) = setTextInput(value)
}
