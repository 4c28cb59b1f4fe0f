/*
 * Turns a JSON reply into a result holding code, specificCode, msg, processState, resultUri and
 * the input text, which is kept exactly as received. No field is derived beyond the JSON lookups.
 * Any exception while parsing yields a result that has only the caller's error code and a matching
 * message, with processState left at "failed" and no stored text.
 */
package image.enhance

import com.oplus.aiunit.core.utils.AILog
import org.json.JSONObject

class DebluringResult {
    private var code: Int = -1
    private var msg: String? = null
    private var specificCode: Int = -1
    private var jsonString: String? = null
    /**
     * Only the error path keeps "failed", because on success a missing key becomes an empty
     * string.
     */
    private var processState: String? = "failed"
    private var resultUri: String? = null

    fun setCode(code: Int) {
        this.code = code
    }

    fun getCode(): Int {
        return code
    }

    fun setMessage(code: String?) {
        this.msg = code
    }

    fun setSpecificCode(code: Int) {
        this.specificCode = code
    }

    fun setJsonString(jsonString: String?) {
        this.jsonString = jsonString
    }

    fun getJsonString(): String? {
        return jsonString
    }

    fun getProcessState(): String? {
        return processState
    }

    fun setProcessState(processState: String?) {
        this.processState = processState
    }

    fun setResultUri(resultUri: String?) {
        this.resultUri = resultUri
    }

    /**
     * The fallback appears only when no text was stored, as on the error path.
     */
    override fun toString(): String {
        return jsonString ?: "DebluringResult(code = $code)"
    }

    companion object Parser {
        /**
         * errCode is used only when parsing throws; valid JSON without a code key gives -1.
         * Example: {"code":0,"resultUri":"x"} gives code 0, resultUri "x", and empty msg and
         * processState.
         */
        fun fromJson(errCode: Int, jsonStr: String): DebluringResult {
            try {
                AILog.a("DebluringResult", "jsonStr = $jsonStr")

                val json = JSONObject(jsonStr)
                val code: Int = json.optInt("code", -1)
                val specificCode: Int = json.optInt("specificCode", -1)
                // optString yields an empty string, not null, for missing keys, so these never
                // hold null.
                val msg: String? = json.optString("msg")
                val processState: String? = json.optString("processState")
                val resultUri: String? = json.optString("resultUri")

                return DebluringResult().apply {
                    setCode(code)
                    setSpecificCode(specificCode)
                    setMessage(msg)
                    setProcessState(processState)
                    setResultUri(resultUri)
                    // Stores the original argument rather than a re-serialised copy, so key order
                    // and spacing are kept.
                    setJsonString(jsonStr)
                }

            } catch (e: Exception) {
                AILog.c("DebluringResult", "fromJson err. ${e.message}")
                return DebluringResult().apply {
                    setCode(errCode)
                    // getCode() reads the value just set, so errCode 7 gives "DebluringResult(code
                    // = 7)".
                    setMessage("DebluringResult(code = ${getCode()})")
                }
            }
        }
    }
}
