/*
 * Reads results from an output slot: the plugin version string from the frame package, and the
 * JSON result parsed by Gson into an AIResult.
 */
package com.oplus.aiunit.aidocument.slot

import com.google.gson.Gson
import com.oplus.aiunit.aidocument.beans.AIResult
import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.OutputSlot
import com.oplus.aiunit.core.utils.AILog

class AIDocumentOutput(aiContext: AiContext?) : OutputSlot(aiContext) {

    companion object {
        const val TAG = "AIDocumentOutput"
    }

    fun getVersionName(): String{
        // A throw while reading the frame and a null parameter both fall back to the string
        // "1000".
        val versionCode: String? = try {
            val frame = getFramePackage()
            frame.getParamStr("custom::ai_face_plugin_version_code") // PROTOCOL_KEY:ai_face_plugin_version_code
        } catch (throwable: Throwable) {
            null
        }
        return versionCode ?:"1000"
    }
    fun processResult(): AIResult? {
        // A null JSON result returns null before any logging or parsing.
        val jsonResult = jsonResult ?: return null
        AILog.d(TAG, "[processResult] AI SDK, result: $jsonResult")
        return Gson().fromJson(jsonResult, AIResult::class.java)
    }

}
