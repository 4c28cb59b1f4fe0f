package app.nlp2

import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.InputSlot

/**
 * Input slot of the NLP text models: the text and the model's named parameters.
 */
open class NlpTextInputSlot(aiContext: AiContext) : InputSlot(aiContext)
