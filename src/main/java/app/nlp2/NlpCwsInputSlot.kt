/*
 * Submits text as slot input, first recording the same text and the model id, as a string, as
 * custom parameters.
 */
package app.nlp2

import com.oplus.aiunit.core.base.AiContext

class NlpCwsInputSlot(aiContext: AiContext) : NlpTextInputSlot(aiContext) {
    fun submitText(text: String, modelId: Int) {
        setCustomParam("nlp_cws_parsed_text", text)
        setCustomParam("nlp_cws_model", modelId.toString())
        setTextInput(text)
    }

    companion object {
    }
}
