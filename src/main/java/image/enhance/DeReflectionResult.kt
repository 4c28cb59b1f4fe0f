/*
 * Turns a JSON reply into a result object holding code, specificCode, msg, processState, resultUri
 * and the JSON text. When code is 0, the base64 "imgMask" field is decoded into an ALPHA_8 bitmap
 * and the stored text is the edited JSON. If that decode fails, the error is logged and the bitmap
 * stays null, while the other fields are still kept. Any other parse failure yields a result
 * carrying only the caller's error code.
 */
package image.enhance

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.oplus.aiunit.core.utils.AILog
import org.json.JSONObject

class DeReflectionResult {
    private var code: Int = -1
    private var msg: String? = null
    private var specificCode: Int = -1
    private var jsonString: String? = null
    /**
     * Only the error path keeps "failed". On success, a missing key becomes an empty string
     * instead.
     */
    private var processState: String? = "failed"
    private var resultUri: String? = null
    private var maskBitmap: Bitmap? = null

    fun setCode(code: Int) {
        this.code = code
    }

    fun setMessage(code: String?) {
        this.msg = code
    }
    fun getCode(): Int {
        return code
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

    fun setMaskBitmap(bitmap: Bitmap?) {
        this.maskBitmap = bitmap
    }

    /**
     * The fallback text appears only when no JSON was stored, which is the case on the error path.
     */
    override fun toString(): String {
        return jsonString ?: "DeReflectionResult(code = $code)"
    }

    companion object Parser {
        /**
         * errCode is used only when parsing throws; valid JSON without a code key gives -1.
         * Example: {"code":3} gives code 3, specificCode -1, empty msg, processState and
         * resultUri, and no bitmap.
         */
        fun fromJson(errCode: Int, jsonStr: String): DeReflectionResult {
            try {
                AILog.a("DeReflectionResult", "jsonStr = ${jsonStr.length}")

                val json = JSONObject(jsonStr)
                val code: Int = json.optInt("code", -1)
                val specificCode: Int = json.optInt("specificCode", -1)
                // optString returns an empty string, not null, for a missing key, so these three
                // hold no null despite their types.
                val msg: String? = json.optString("msg")
                val processState: String? = json.optString("processState")
                val resultUri: String? = json.optString("resultUri")

                var bitmap: Bitmap? = null
                // For any code other than 0, an imgMask field, if present, stays in the stored
                // JSON text untouched.
                if (code == 0) {
                    try {
                        // the base64 mask is taken out of the json and only a flag is kept in its place
                        val maskImageBase64Str: String? = json.remove("imgMask")?.toString()
                        AILog.a("DeReflectionResult", "maskImageBase64Str = ${maskImageBase64Str.isNullOrEmpty()}")
                        json.put("maskBitmap", maskImageBase64Str.isNullOrEmpty().not())

                        maskImageBase64Str?.let {
                            Base64.decode(it, Base64.NO_WRAP)?.let {
                                val options = BitmapFactory.Options().apply {
                                    inPreferredConfig = Bitmap.Config.ALPHA_8
                                }

                                // Bad base64 throws IllegalArgumentException, which the catch
                                // below handles. Bytes that are not an image make decodeByteArray
                                // return null, without throwing.
                                bitmap = BitmapFactory.decodeByteArray(it, 0, it.size, options)
                                AILog.a("DeReflectionResult", "maskBitmap = ${bitmap?.width},${bitmap?.height},${bitmap?.config?.name}")
                            }
                        }
                    } catch (e: Exception) {
                        // Catching here keeps a mask failure from discarding the already parsed
                        // fields.
                        AILog.c("DeReflectionResult", "maskBitmap base64ToBytes err. ${e.message}")
                    }
                }

                return DeReflectionResult().apply {
                    setCode(code)
                    setSpecificCode(specificCode)
                    setMessage(msg)
                    setJsonString(json.toString())
                    setResultUri(resultUri)
                    setProcessState(processState)
                    setMaskBitmap(bitmap)
                }

            } catch (e: Exception) {
                AILog.c("DeReflectionResult", "fromJson err. ${e.message}")
                return DeReflectionResult().apply {
                    setCode(errCode)
                    // getCode() runs inside apply after setCode, so the message embeds errCode;
                    // errCode 5 gives "DeReflectionResult(code = 5)".
                    setMessage("DeReflectionResult(code = ${getCode()})")
                }
            }
        }

    }

}
