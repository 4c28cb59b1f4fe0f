/*
 * Converts an image key to a PDF, DOCX or JPG document through three cloud endpoints that all
 * follow one pattern. Each call builds a new LatexRequest from the key and a LatexClient from that
 * request's auth token. It then maps the reply body through parseLatexResponse with the matching
 * file suffix. Because decryption uses the request object, each mapper captures the request it was
 * created alongside. The suffix is the only thing the endpoints pass on to ResultConverter.
 */
package com.oplus.scanner.cloud.latex

import Ma.Observable
import Pa.Function
import cloudconvert.ResultConverter
import cloudrequest.LatexRequest
import app.scanner.result.LatexConvertResult
import cloudservice.ImageRepository
import cloudtarget.TaskTarget
import com.alibaba.fastjson.JSON
import com.oplus.scanner.common.utils.AppLog
import latexclient.LatexClient
import okhttp3.ResponseBody

internal class LatexToDocServiceImpl : ImageRepository {
    /**
     * Only this method takes a nullable key; the DOCX and JPG variants require non-null.
     */
    override fun convertToPdf(imageKey: String?): Observable<LatexConvertResult> {
        val request = LatexRequest(imageKey)
        val service = LatexClient(TaskTarget.acquire().getContext(), request.authToken()).getApi()
        // The suffix is fixed per endpoint here, so a PDF reply is always converted with ".pdf".
        val mapper = Function<ResponseBody, LatexConvertResult> { responseBody ->
            parseLatexResponse(responseBody.string(), request, ".pdf")
        }
        return service.toPdf(request).map(mapper)
    }

    override fun convertToDocx(imageKey: String): Observable<LatexConvertResult> {
        val request = LatexRequest(imageKey)
        val service = LatexClient(TaskTarget.acquire().getContext(), request.authToken()).getApi()
        val mapper = Function<ResponseBody, LatexConvertResult> { responseBody ->
            parseLatexResponse(responseBody.string(), request, ".docx")
        }
        return service.toDocx(request).map(mapper)
    }

    override fun convertToJpg(imageKey: String): Observable<LatexConvertResult> {
        val request = LatexRequest(imageKey)
        val service = LatexClient(TaskTarget.acquire().getContext(), request.authToken()).getApi()
        val mapper = Function<ResponseBody, LatexConvertResult> { responseBody ->
            parseLatexResponse(responseBody.string(), request, ".jpg")
        }
        return service.toJpg(request).map(mapper)
    }

    private fun parseLatexResponse(string: String, latexRequest: LatexRequest, suffix: String): LatexConvertResult {
        // Declared non-null, so a null parse result throws here and becomes an error in the
        // calling map.
        val latexBean: LatexBean = JSON.parseObject(string, LatexBean::class.java)
        AppLog.logDebug(TAG, "convertLatexCloud code=${latexBean.code} message=${latexBean.latexData?.message}")
        // Decryption runs only when code is 0, using the same LatexRequest that produced the auth
        // token and body.
        if (latexBean.code == 0) {
            latexBean.latexData?.apply {
                val decryptString = latexRequest.decrypt(text, iv)
                text = decryptString
            }
        } else {
            AppLog.logError(TAG, "convertLatexCloud req_id=${latexBean.id}")
        }
        // This also runs for non-zero codes, so failed replies reach convertLatex with their text
        // undecrypted.
        return ResultConverter.convertLatex(latexBean, suffix)
    }

    companion object {
        private const val TAG = "LatexToDocServiceImpl"
    }
}
