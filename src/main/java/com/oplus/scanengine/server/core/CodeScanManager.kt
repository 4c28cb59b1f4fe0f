/*
 * Runs a code scan in three steps that share state in this singleton. handlerData detects codes in
 * a frame, decodes them, keeps the decoded results that have text in arrayListGlobal and can store
 * the frame in originNv21Global. handleParserResult parses one of those results, chosen by index,
 * into parseDataGlobal and attaches the stored frame to it. handleRouterResult then routes
 * parseDataGlobal. The calls must come in that order: the parser indexes the list from the last
 * decode, and the router reports an error when no parse has succeeded.
 */
package com.oplus.scanengine.server.core

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.MultiParseData
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.decoder.DecodeCallBack
import com.oplus.scanengine.decoder.Decoder
import com.oplus.scanengine.detector.DetectCallBack
import com.oplus.scanengine.detector.Detector
import com.oplus.scanengine.parser.ParseCallBack
import com.oplus.scanengine.parser.Parser
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.Router
import com.oplus.scanengine.router.data.RouterConfig
import com.oplus.scanengine.server.ScanResult
import com.oplus.scanengine.server.ScanResultWrap
import com.oplus.scanengine.server.utils.Constants
import com.oplus.scanengine.server.utils.ReportManager
import java.nio.ByteBuffer

/**
 * One shared instance, so a later handlerData call replaces the list and frame that a pending
 * parse or route would read.
 */
object CodeScanManager {
    const val TAG = "CodeScanManager"
    /**
     * Holds only the decoded results with non-empty text from the latest decode, in decode order;
     * handleParserResult takes its index from this list.
     */
    var arrayListGlobal: ArrayList<QBarScanResult> = ArrayList()
    /**
     * Cleared at the start of each parse and set only when a parse succeeds, so routing never sees
     * data from an earlier parse that has since failed.
     */
    var parseDataGlobal: ParseData? = null
    /**
     * Set to the latest frame unless every decoded code failed; a parse failure sets it back to
     * null.
     */
    var originNv21Global: ByteArrayEntity? = null

    /**
     * Only NET_ACTIVITY, ICBC and NET_SCHEME can give false. For example, NET_ACTIVITY URL data
     * with packageName "Browser" gives true, any other package gives false, and data of these
     * types that is not UrlParseData also gives false.
     */
    fun checkParseTypeIsScanOnce(parseData: ParseData): Boolean {
        var result = true
        when (parseData.type) {
            ParsedResultType.NET_ACTIVITY,
            ParsedResultType.ICBC -> {
                result = when (parseData) {
                    is UrlParseData -> {
                        var packageName = parseData.urlInfo.packageName
                        packageName == "Browser"
                    }
                    else -> {
                        false
                    }
                }
            }
            ParsedResultType.NET_SCHEME -> {
                result = when (parseData) {
                    is UrlParseData -> {
                        parseData.urlInfo.schemeUrl.contains("*#####*")
                    }
                    else -> {
                        false
                    }
                }
            }
            else -> {
                result = true
            }
        }
        return result
    }

    /**
     * Builds the detect callback first, then starts detection. The caller's callback gets exactly
     * one ScanResultWrap, from whichever of detect failure, decode failure or decode result
     * happens first.
     */
    fun handlerData(
        context: Context,
        nv21: ByteArray,
        width: Int,
        height: Int,
        sourceType: Int,
        currentZoom: Float,
        callback: ResultCallback
    ) {
        val detectCallBack = object : DetectCallBack {
            override fun onFailed() {
                Log.e(TAG, "detect failed")
                callback.onResult(
                    ScanResultWrap(Constants.ERROR_CODE_DETECT_FIALED, null, null)
                )
            }

            override fun onSuccess(results: ArrayList<DetectData>) {
                LogUtils.d(
                    TAG, "detect onSuccess, result size: ${results.size}, width: ${width}, height: ${height} , sourceType: ${sourceType}"
                )
                // The super-detect report is sent only when the first detection's score is above
                // 0.6.
                if (results[0].score > 0.6) {
                    ReportManager.reportSuperDetect(context, results.size)
                }
                Decoder.getInstance().decode(context, results, object : DecodeCallBack {
                    override fun onResult(arrayList: ArrayList<QBarScanResult>) {
                        LogUtils.d(TAG, "decode onSuccess, arrayList.size: ${arrayList.size}")
                        // Cleared before refilling so that indices given to handleParserResult
                        // refer only to this decode.
                        arrayListGlobal.clear()
                        val listSuccess = arrayListOf<ScanResult>()
                        val listFailed = arrayListOf<ScanResult>()
                        // Each decoded entry is paired with the detection at the same index, which
                        // supplies its code format.
                        for (i in arrayList.indices) {
                            LogUtils.d(TAG,
                                "index $i result: text=${arrayList[i].mShowResult}, detect type=${results[i].codeFormat}, decode type=${arrayList[i].mScanType}, rect=${arrayList[i].mRect}"
                            )
                            // An entry with empty text goes to the failed list and stays out of
                            // arrayListGlobal.
                            if (arrayList[i].mShowResult.isNotEmpty()) {
                                LogUtils.d(
                                    TAG,
                                    "decode imgByteArray: ${arrayList[i].decodeImg}\ndisplayBitmap:${arrayList[i].byteArrayEntity}",
                                )
                                arrayListGlobal.add(arrayList[i])
                                listSuccess.add(
                                    ScanResult(
                                        arrayList[i].mShowResult, results[i].codeFormat, arrayList[i].mRect,
                                    )
                                )
                            } else {
                                listFailed.add(
                                    ScanResult(
                                        arrayList[i].mShowResult, results[i].codeFormat, arrayList[i].mRect,
                                    )
                                )
                            }
                        }
                        // ERROR_CODE_ZOOM is used only when nothing decoded and at least one code
                        // failed. Two failures and no successes give ZOOM and leave the stored
                        // frame as it was. No entries at all give ZERO and store the frame.
                        var code = Constants.ERROR_CODE_ZERO
                        if (listSuccess.isEmpty() && !listFailed.isEmpty()) {
                            code = Constants.ERROR_CODE_ZOOM
                        } else {
                            originNv21Global = ByteArrayEntity(nv21, width, height)
                        }
                        // The decode, extreme-scene and identify reports are sent only when at
                        // least one code decoded.
                        if (listSuccess.size > 0) {
                            ReportManager.reportSuperDecode(context, listSuccess.size)
                            ReportManager.reportExtremeScene(
                                context,
                                results,
                                arrayList,
                                width,
                                height,
                                currentZoom
                            )
                            ReportManager.reportScanIdentify(
                                context,
                                results,
                                arrayList,
                                sourceType
                            )
                        }
                        callback.onResult(
                            ScanResultWrap(code, listSuccess, listFailed)
                        )
                    }

                    override fun onFailed() {
                        Log.e(TAG, "decode failed")
                        callback.onResult(
                            ScanResultWrap(Constants.ERROR_CODE_DECODE_FIALED, null, null)
                        )
                    }
                })
            }
        }
        // A sourceType of 1 passes the raw bytes and size to the detector. Any other value first
        // copies the bytes into an ARGB_8888 bitmap of the same size.
        if (sourceType == 1) {
            Detector.instance.detect(context, nv21, width, height, detectCallBack, currentZoom)
        } else {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            try {
                // 直接通过字节数组创建 ByteBuffer
                val byteBuffer = ByteBuffer.wrap(nv21)
                byteBuffer.rewind() // 重置缓冲区的位置到开头，确保读取正确的数据
                // copyPixelsFromBuffer throws when the buffer holds fewer bytes than the bitmap
                // needs. The catch below sends that case to the detect-failure result.
                bitmap.copyPixelsFromBuffer(byteBuffer) // 将字节数组直接填充到 bitmap 中
            } catch (e: Exception) {
                LogUtils.d(TAG, "bytes to bitmap error: ${e.message}")
                detectCallBack.onFailed()
                // Returns so that detection is not started with a bitmap that was never filled.
                return
            }
            LogUtils.d(TAG, "detect bitmap  ${bitmap.width} ${bitmap.height}")
            Detector.instance.detect(context, bitmap, detectCallBack, currentZoom)
        }
    }


    fun handleParserResult(context: Context, index: Int, callback: ParserCallback?) {
        LogUtils.d(TAG, "handleParserResult: index:$index")
        val result = arrayListGlobal[index]
        result.codeCount = arrayListGlobal.size
        parseDataGlobal = null
        Parser.getInstance().parse(context, result, object : ParseCallBack {
            override fun onFailed() {
                LogUtils.d(TAG, "parse onFailed()")
                // Dropping the frame on failure means a later successful parse carries no frame
                // until handlerData stores one again.
                originNv21Global = null
                callback?.onParserResult(Constants.ERROR_CODE_PARSER_FIALED)
            }

            override fun onSuccess(parseData: ParseData) {
                LogUtils.d(TAG, "parse success")
                parseDataGlobal = parseData
                // The stored frame and the chosen code's rect travel with the parse result to the
                // router.
                parseDataGlobal?.originNv21 = originNv21Global
                parseDataGlobal?.scanResultRect = result.mRect
                // For multi-result data, scanOnce is true only if every routed entry passes the
                // check. An empty routers list gives true.
                var scanOnce = when (parseData) {
                    is MultiParseData -> {
                        var scanOnce = true
                        for (parseData1 in parseData.routers) {
                            if (!checkParseTypeIsScanOnce(parseData1)) {
                                scanOnce = false
                            }
                        }
                        scanOnce
                    }
                    else -> {
                        checkParseTypeIsScanOnce(parseData)
                    }
                }
                LogUtils.d(TAG, "scanOnce = $scanOnce")
                callback?.onParserResult(Constants.ERROR_CODE_ZERO, scanOnce)
            }
        })
    }


    /**
     * Routes the last successful parse result. When none exists, it reports
     * ERROR_CODE_ROUTER_FIALED with empty strings and does not call the router.
     */
    fun handleRouterResult(context: Context, packageName: String, callback: RouterCallback?) {
        val parseData = parseDataGlobal
        if (parseData == null) {
            LogUtils.e(TAG, "handleRouterResult, parseDataGlobal = null")
            callback?.onRouter(Constants.ERROR_CODE_ROUTER_FIALED, "", "")
            return
        }
        ReportManager.reportSuperRoute(context)
        LogUtils.d(TAG, "set routerConfig: false, packageName: $packageName")
        // The router config is reset before every route, with false and the caller's package name.
        Router.getInstance()
            .setConfig(
                RouterConfig(
                    false,
                    packageName,
                )
            )
        Router.getInstance().router(context, parseData, object : IResultRouterCallback {
            override fun onFail(throwable: Throwable, message: String?) {
                LogUtils.d(TAG, "router onFail: ${throwable.message}")
                callback?.onRouter(Constants.ERROR_CODE_ROUTER_FIALED, "", "")
            }

            // On success, the caller receives the parse type's name as the type and an empty text.
            override fun onSuccess(result: String?, flag: Boolean) {
                LogUtils.d(TAG, "router onSuccess()")
                callback?.onRouter(
                    Constants.ERROR_CODE_ZERO,
                    parseData.type.toString(),
                    ""
                )
            }

            // Jump and save-image events are passed to the caller unchanged.
            override fun onJump(type: String, contentText: String, insecurityType: String) {
                LogUtils.d(
                    TAG,
                    "onJumpInCodeScanManager, type:$type, contentText:$contentText, insecurityType: $insecurityType"
                )
                callback?.onJump(type, contentText, insecurityType)
            }

            override fun onSaveImage(bytes: ByteArray?, width: Int?, height: Int?, flag: Boolean) {
                LogUtils.d(TAG, "onSaveImage")
                callback?.onSaveBitmap(bytes, width, height, flag)
            }
        })
    }

    interface ResultCallback {
        fun onResult(wrap: ScanResultWrap)
    }

    interface ParserCallback {
        /**
         * scanOnce defaults to true, so the failure call in handleParserResult, which passes only
         * a code, reports true.
         */
        fun onParserResult(code: Int, scanOnce: Boolean = true)
    }

    interface RouterCallback {
        fun onSaveBitmap(bytes: ByteArray?, width: Int?, height: Int?, flag: Boolean)
        fun onRouter(code: Int, type: String, text: String)
        fun onJump(type: String, contentText: String, insecurityType: String)

    }
}
