/*
 * Prepares an input slot for document and image conversion requests. Each public call stores an
 * action name under one custom parameter, and the four process calls also set a JSON source built
 * with Gson from the given bean. The action name picks the operation and the JSON carries its
 * data. getVersion sets only the action, while cancelTask passes the raw id string as the source.
 */
package com.oplus.aiunit.aidocument.slot

import android.util.Log
import com.google.gson.Gson
import com.oplus.aiunit.aidocument.beans.DocumentInfo
import com.oplus.aiunit.aidocument.beans.ImageInfo
import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.BitmapInputSlot

class AIDocumentInputSlot(aiContext: AiContext) : BitmapInputSlot(aiContext) {

    companion object {
        const val TAG = "AIDocumentInputSlot"
    }

    /**
     *  获取 DocumentProcess 结果
     *  */
    fun docProcess(documentInfo: DocumentInfo) {
        putActionEvent("ai_document_plugin_param_DOC_to_word")
        setJsonSource(Gson().toJson(documentInfo))
    }

    //获取 DocumentProcess 异步结果
    fun docProcessAsync(documentInfo: DocumentInfo) {
        putActionEvent("ai_document_plugin_param_DOC_to_word_async")
        setJsonSource(Gson().toJson(documentInfo))
    }

    // 获取 ImageToDocProcess 结果
    fun imageProcess(imageInfos: ImageInfo) {
        putActionEvent("ai_document_plugin_param_image_to_word")
        setJsonSource(Gson().toJson(imageInfos))

    }

    //获取 ImageToDoc Process 异步结果
    fun imageProcessAsync(imageInfos: ImageInfo) {
        putActionEvent("ai_document_plugin_param_image_to_word_async")
        setJsonSource(Gson().toJson(imageInfos))
    }

    fun getVersion(){
        putActionEvent("ai_face_plugin_action_get_version_code")
    }

    fun cancelTask(id: String){
        putActionEvent("ai_document_plugin_param_cancel_task")
        // The task id goes in as is, not JSON-encoded, so the receiver gets a bare string.
        setJsonSource(id)
    }

    private fun putActionEvent(value: String) {
        // All actions use this one parameter name; the value, not the name, tells the receiver
        // which operation to run.
        putParam("ai_document_plugin_param_name", value)
    }

    private fun putParam(paramName: String, param: String) {
        Log.d(TAG, "[putParam] AI SDK, paramName: $paramName param: $param")
        setCustomParam(paramName, param)
    }
}
