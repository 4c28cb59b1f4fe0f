/*
 * Runs a detector request for a client and routes its results back to a ClientCallback.
 * processAsync moves the work off the main thread when needed, then processInternal passes
 * runAction a Callback2 that builds an IAIMessenger, whose send hands each incoming FramePackage
 * to handleCallbackIfActive. handleInput fills an input slot with the method name, business key
 * and a Gson JSON body, runs detector.process and returns the output slot's JSON. Callbacks read
 * the callback type and JSON from the frame: error callbacks go to onError with parsed fields, and
 * others go to onCallback. Requests whose id is in the cancelled set get no callback.
 */
package com.oplus.aiunit.aikit.base.aisdk.common

import android.content.Context
import android.os.Looper
import callbacks.ClientCallback
import com.google.gson.Gson
import com.oplus.aiunit.aikit.base.data.BaseExpendRequestData
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import zennelin.ZenneLin
import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput
import java.util.Collections
import org.json.JSONObject
import net.rentarex.RequestConfig
import aiclient.ActionRunner

abstract class BaseClient<IP : ZenneLinInput, OP : ZenneLinOutput, D : ZenneLin<IP, OP>>(
    context: Context,
    private val appTag: String,
    detector: ZenneLin<IP, OP>,
    logTag: String
) : ActionRunner<IP, OP>(context, detector, logTag) {

    /**
     * Holds the ids of cancelled requests and is checked before any callback is delivered; the
     * synchronized wrapper makes concurrent lookups share one lock.
     */
    private val cancelRequestSet: Set<String> by lazy {
        Collections.synchronizedSet(HashSet<String>())
    }

    private fun isRequestCancelled(requestId: String): Boolean {
        return cancelRequestSet.contains(requestId)
    }

    /**
     * Builds and runs one detector request synchronously and returns the output JSON; on any code
     * other than kErrorNone it calls onError and returns an empty string instead.
     */
    fun <T> handleInput(
        input: T, callback: ClientCallback?, methods: String, iAIMessenger: IAIMessenger
    ): String? {
        val inputSlot = detector.createInputSlot()
        inputSlot.setMessenger(iAIMessenger)
        inputSlot.setParamString("custom::method_name", methods)
        AILog.d(TAG, "handleInput bizKey:$appTag")
        inputSlot.setParamString("custom::biz_key", appTag)
        //outputSlot 是用来接收输出的
        val outputSlot = detector.createOutputSlot()
        input?.apply {
            // For BaseExpendRequestData only the inner request is sent as JSON, and a null inner
            // request sets no JSON source at all; any other input is serialized whole.
            val expendRequestData = this as? BaseExpendRequestData<*>
            if (expendRequestData != null) {
                AILog.d(TAG, "expendRequestData != null")
                expendRequestData.request?.also {
                    toJson(it).let { jsonString ->
                        inputSlot.setJsonSource(jsonString)
                        AILog.d(TAG, "resultRequest jsonString:$jsonString")
                    }
                }
            } else {
                //inputSlot 输入解析
                inputSlot.setJsonSource(toJson(this))
            }
        }

        inputSlot.onInput(input, methods)

        val errorCode = detector.process(inputSlot, outputSlot)

        if (errorCode != ErrorCode.kErrorNone) {
            AILog.e(TAG, "handleInput error:${errorCode}")
            callback?.onError(errorCode.value(), "process error code:${errorCode.name}", null)
            return ""
        }
        //解析输出
        val jsonResult = outputSlot.jsonResult
        AILog.d(TAG, "jsonString:$jsonResult")
        return jsonResult
    }

    /**
     * 处理应用发起方的回调
     */
    fun <T> handleCallbackIfActive(
        input: T,
        framePackage: FramePackage?,
        callback: ClientCallback?,
        originMethods: String
    ) {
        // 如果是异步取消，不需要返回结果
        (input as? RequestConfig)?.let {
            // Only RequestConfig inputs carry a request id, so other inputs are never suppressed
            // here.
            if (isRequestCancelled(it.requestId)) {
                return
            }
        }
        dispatchCallback(framePackage, callback)
    }

    fun dispatchCallback(framePackage: FramePackage?, callback: ClientCallback?) {
        invokeCallback(framePackage) { callbackType, jsonString ->
            try {
                AILog.v(TAG, "handleCallback: callbackType = $callbackType jsonString = $jsonString")
                // For an error frame such as {"errorCode":5,"errorMsg":"x"}, this calls onError(5,
                // "x", ...). Missing fields default through optInt and optString, and malformed
                // JSON is only logged.
                if (callbackType == "callback_method_on_error") {
                    try {
                        val jsonObject = JSONObject(jsonString)
                        AILog.v(
                            TAG, "handleOSlotResult jsonObject =:$jsonObject"
                        )
                        val errorCode = jsonObject.optInt("errorCode")
                        val errorMsg = jsonObject.optString("errorMsg")
                        val expends = jsonObject.optString("expends")
                        AILog.d(
                            TAG,
                            "handleCallback errorCode： $errorCode，errorMsg：$errorMsg,expends:$expends"
                        )
                        callback?.onError(errorCode, errorMsg, expends)
                    } catch (exception: java.lang.Exception) {
                        AILog.e(TAG, "handleOSlotResult failed");
                        exception.printStackTrace();
                    }
                } else {
                    framePackage?.apply {
                        callback?.onCallback(jsonString, callbackType, this)
                    }
                }
            } catch (exception: java.lang.Exception) {
                exception.printStackTrace()
            }
        }
    }

    private fun invokeCallback(
        framePackage: FramePackage?,
        callback: (String, String) -> Unit
    ) {
        // Without a frame nothing is called. A null callback type or JSON result throws at !!,
        // which is only logged, so the callback is skipped.
        framePackage?.let { frame ->
            val callbackType = frame.getParamStr("custom::callback_type")
            try {
                val jsonString = frame.getParamStr("package::json_result")
                AILog.d(
                    TAG,
                    "handleCallback ,callbackType: $callbackType, jsonString: $jsonString"
                )
                callback(callbackType!!, jsonString!!)
            } catch (exception: Exception) {
                AILog.e(TAG, exception.stackTraceToString())
            }
        }
    }

    interface ErrorListener {
        fun onFailure(code: ErrorCode, msg: String)
    }

    private fun <T> processInternal(
        input: T, callback: ClientCallback?, methods: String, errorListener: ErrorListener?
    ) {
        // run yields handleInput's JSON, while failure notifies the listener and returns the
        // code's numeric value as text.
        runAction(object : Callback2<String?> {
            override fun run(): String? {
                // 设置AI SDK请求结果回调
                val iAIMessenger = object : IAIMessenger.Stub() {
                    override fun send(framePackage: FramePackage?): Int {
                        framePackage?.let {
                            handleCallbackIfActive(input, framePackage, callback, methods)
                        } ?: run {
                            AILog.e(this@BaseClient.TAG,"IAIMessenger framePackage null")
                            throw IllegalStateException("IAIMessenger framePackage null")
                        }
                        return ErrorCode.kErrorNone.value()
                    }
                }
                // 处理input
                return handleInput(input, callback, methods, iAIMessenger)
            }

            override fun failure(code: ErrorCode, msg: String): String {
                AILog.e(this@BaseClient.TAG,"failure code:$code, msg: $msg")
                errorListener?.onFailure(code, msg)
                return code.value().toString()
            }
        })
    }

    fun <T> processAsync(input: T, callback: ClientCallback?, methods: String) {

        var errorListener: ErrorListener? = null
        // With no callback there is no listener, so runAction failures are only logged.
        if (callback != null) {
            errorListener = object : ErrorListener {
                override fun onFailure(code: ErrorCode, msg: String) {
                    AILog.e(TAG,"processAsyn errorCode:${code.value()},msg:$msg")
                    callback.onError(code.value(), msg, null)
                }
            }
        }

        // 判断当前线程是否是主线程
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            // 新建线程处理
            Thread { processInternal(input, callback, methods, errorListener) }.start()
            AILog.v(TAG, "BaseClient asyn process()....0 method:$methods")
        } else {
            processInternal(input, callback, methods, errorListener)
            AILog.v(TAG, "BaseClient asyn process()....1 method:$methods ")
        }
    }

    /**
     * Each call creates a new Gson with default settings.
     */
    fun <T> toJson(data: T): String {
        return Gson().toJson(data)
    }

    companion object
}
