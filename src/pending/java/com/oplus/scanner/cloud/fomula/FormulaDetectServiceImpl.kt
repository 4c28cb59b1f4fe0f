/*
 * Sends a bitmap for cloud formula recognition and maps the reply to a FormulaConverResult. One
 * FormulaRequest supplies the client's auth token, the request body, the decryption and the key
 * passed to the converter. The response must therefore be parsed with the same request instance
 * that was sent. Parsing runs inside map, so a parse failure reaches subscribers as an error
 * signal.
 */
package com.oplus.scanner.cloud.fomula

import Ma.Observable
import Pa.Function
import android.graphics.Bitmap
import cloudconvert.ResultConverter
import cloudrequest.FormulaRequest
import cloudservice.FormulaConverter
import cloudtarget.TaskTarget
import com.alibaba.fastjson.JSON
import com.oplus.scanner.common.base.datas.FormulaConverResult
import com.oplus.scanner.common.utils.AppLog
import formulaclient.OcrClient
import okhttp3.ResponseBody

internal class FormulaDetectServiceImpl : FormulaConverter {
    override fun recognizeFormula(bitmap: Bitmap?): Observable<FormulaConverResult> {
        val formulaRequest = FormulaRequest(bitmap)
        // A new OcrClient is built per call because each request carries its own auth token.
        val service = OcrClient(TaskTarget.acquire().getContext(), formulaRequest.authToken()).getApi()
        val mapper = Function<ResponseBody, FormulaConverResult> { responseBody ->
            parseFormulaResponse(responseBody.string(), formulaRequest)
        }
        return service.recognize(formulaRequest).map(mapper)
    }

    private fun parseFormulaResponse(string: String, formulaRequest: FormulaRequest): FormulaConverResult {
        // Declared non-null, so a null parse result throws at this assignment and surfaces through
        // the map as an error.
        val formulaBean: FormulaBean = JSON.parseObject(string, FormulaBean::class.java)
        AppLog.logDebug(TAG, "convertFormulaCloud code=${formulaBean.code} message=${formulaBean.formulaData?.message}")
        // Only code 0 counts as success; otherwise the text stays as received, yet the bean is
        // still converted below.
        if (formulaBean.code == 0) {
            // The recognized text arrives encrypted and is decrypted with the request's iv
            formulaBean.formulaData?.apply {
                text = formulaRequest.decrypt(text, iv)
            }
        } else {
            AppLog.logError(TAG, "convertFormulaCloud req_id=${formulaBean.id}")
        }
        // The same request's key is handed to the converter, keeping decryption and conversion
        // tied to one request.
        return ResultConverter.convertFormula(formulaBean, formulaRequest.key())
    }

    companion object {
        private const val TAG = "FormulaDetectServiceImpl"
    }
}
