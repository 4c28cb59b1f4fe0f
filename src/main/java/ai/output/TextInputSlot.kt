/*
 * Packs text and a scene number into one JSON string and submits it as JSON input, e.g. ("hi", 2)
 * becomes {"inputText":"hi","scene":2}.
 */
package ai.output

import com.oplus.aiunit.core.base.a_2
import org.json.JSONObject

class TextInputSlot(aiContext: a_2) : OcrInputSlot(aiContext) {
    fun submitText(inputText: String, scene: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("inputText", inputText)
        jsonObject.put("scene", scene)

        val inputStr = jsonObject.toString()
        setJsonInput(inputStr)
    }

    companion object
}
