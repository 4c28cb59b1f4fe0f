/*
 * Turns the slot's JSON result into a CwsResult using its code and data fields. It returns null
 * when the JSON is absent, empty or malformed, or when either field is missing.
 */
package app.nlp2

import app.cws.CwsResult
import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.OutputSlot
import com.oplus.aiunit.core.utils.AILog
import org.json.JSONException
import org.json.JSONObject

class NlpCwsOutputSlot(aiContext: AiContext) : OutputSlot(aiContext) {
    val result: CwsResult?
        get() {
            // The result is parsed again on every read; nothing is cached.
            val jsonStr = jsonResult
            if (jsonStr == null || jsonStr.isEmpty()) {
                AILog.e(TAG, "getResult err. jsonStr empty")
                return null
            }
            val json: JSONObject?
            try {
                json = JSONObject(jsonStr)
            } catch (e: JSONException) {
                AILog.e(TAG, "getResult err. " + jsonStr + " " + e.message)
                return null
            }
            var result: CwsResult? = null
            try {
                // getInt also accepts a numeric string, so "0" and 0 both give code 0.
                result = CwsResult(json.getInt("code"), json.getString("data"))
            } catch (e: Exception) {
                AILog.e(TAG, "getResult err. " + jsonStr + " " + e.message)
            }
            return result
        }

    companion object {
        private const val TAG = "NlpCwsOutputSlot"
    }
}
