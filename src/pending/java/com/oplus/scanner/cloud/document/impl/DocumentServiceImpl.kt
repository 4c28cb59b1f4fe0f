/*
 * Sends document file items as a request and turns the response body into a BatchRecord. Both
 * fetch methods build a DocumentRequest, get a DocumentApi from DocumentRequestBuilder and map
 * each body through convertDocumentCloud, which decrypts the payload on success. The task-based
 * fetch also stores a new DocumentTask in a companion field shared by every instance, and
 * isRunning and cancel act on whichever task was stored last.
 */
package com.oplus.scanner.cloud.document.impl

import Ma.e_2
import api.DocumentApi
import api.DocumentRequestBuilder
import api.DocumentResultConverter
import com.alibaba.fastjson.JSON
import com.oplus.scanner.common.utils.AppLog
import provider.TaskTarget
import request.DocumentRequest
import app.scanner.result.BatchRecord
import app.scanner.result.DocumentFileItem
import result.DocumentTask
import service.IDocumentService

class DocumentServiceImpl : IDocumentService {

    /**
     * Parses the body into a DocumentBean, decrypts and unpacks the document when code is 0, then
     * always hands the bean to DocumentResultConverter. A non-zero code or a missing document
     * skips decryption, and the converter gets the original fileSuffix.
     */
    private fun convertDocumentCloud(
        body: String,
        params: DocumentRequest,
        fileSuffix: String
    ): BatchRecord {
        val respBean = JSON.parseObject(body, DocumentBean::class.java)
        AppLog.logDebug(
            "DocumentServiceImpl",
            "convertDocumentCloud code=${respBean.code} message=${respBean.documentData?.message} ${respBean.message}"
        )
        var bFileSuffix = fileSuffix
        val doc = respBean.documentData
        if (respBean.code == 0) {
            if (doc != null && doc.document != null) {
                val textLength = doc.document.text?.length ?: 0
                AppLog.logDebug("DocumentServiceImpl", "body length = $textLength")
                // The limit is 8 * 1024 * 1024 = 8,388,608 characters of text before decryption; a
                // missing text counts as length 0.
                if (textLength > 8 * 1024 * 1024) {
                    // 文本过长时返回空结果
                    return BatchRecord()
                }
                // 说明接口调用成功，要对返回的内容进行解密
                val decryptText = params.decryptText(
                    doc.document.text,
                    doc.document.iv
                )
                // The bean keeps the plaintext in place of the ciphertext, so the converter later
                // reads decrypted text.
                doc.document.text = decryptText
                val document = JSON.parseObject(decryptText, DocumentBuffer::class.java)
                respBean.fileString = document.buffer
                // A suffix in the decrypted payload overrides the passed fileSuffix; both callers
                // pass an empty one.
                if (document.suffix != null) {
                    bFileSuffix = document.suffix
                }
            }
        }
        AppLog.logInfo(
            "DocumentServiceImpl",
            "convertDocumentCloud req_id=${respBean.id} requestId=${respBean.documentData?.requestId}"
        )
        return DocumentResultConverter.toBatchRecord(respBean, bFileSuffix)
    }

    override fun isRunning(): Boolean {
        // The shared field is copied once, so the null check and isFinished both use the same task
        // even if another fetch replaces it.
        val temp = task
        return temp != null && !temp.isFinished()
    }

    override fun cancel() {
        val temp = task
        temp?.cancel(false)
    }

    override fun fetchDocument(documentFileItems: MutableList<DocumentFileItem>): e_2<BatchRecord> {
        val request = DocumentRequest(documentFileItems)
        return (DocumentRequestBuilder(TaskTarget.instance.get().taskManager(), request.toParams())
            .build() as DocumentApi)
            .requestDocument(request)
            .map { body ->
                convertDocumentCloud(
                    body.string(),
                    request,
                    ""
                )
            }
    }

    override fun fetchDocumentWithTask(documentFileItems: MutableList<DocumentFileItem>): e_2<BatchRecord> {
        // Set before the request is built, so isRunning and cancel reach this task; any earlier
        // task is no longer referenced here.
        task = DocumentTask()
        val request = DocumentRequest(documentFileItems, task)
        return (DocumentRequestBuilder(TaskTarget.instance.get().taskManager(), request.toParams())
            .build() as DocumentApi)
            .requestDocumentWithTask(request)
            .map {
                convertDocumentCloud(
                    it.string(),
                    request,
                    ""
                )
            }
    }

    companion object {
        /**
         * A companion field, so every instance shares one task slot.
         */
        private var task:DocumentTask? = null
    }
}
