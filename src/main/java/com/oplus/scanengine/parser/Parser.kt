/*
 * Singleton entry point that checks a decoded scan result, hands it to ParserManager for
 * classification and reports the outcome through ParseCallBack. parse adds the entity, code count,
 * image and route type from the scan result to the parsed data. The configuration methods write to
 * shared GlobalConfig fields that the parsing code can read later. initForCamera and
 * initForOcrScanner set those fields on the caller's thread and only then call init, which runs
 * the SDK config update and the cache clear inside an io block.
 */
package com.oplus.scanengine.parser

import android.content.Context
import android.graphics.Bitmap
import com.oplus.scanengine.common.data.BarcodeFormat
import com.oplus.scanengine.common.data.MultiParseData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.settings.FunctionType
import com.oplus.scanengine.common.settings.GlobalConfig
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.io
import com.oplus.scanengine.db.SDKConfigUpdater
import kotlin.LazyThreadSafetyMode

/**
 * 扫码结果解析类
 */
class Parser private constructor() {
    companion object {
        const val TAG = "Parser"
        /**
         * SYNCHRONIZED locking means only one Parser is built even if several threads touch
         * instance first at the same moment, so the log line appears once.
         */
        val instance: Parser by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LogUtils.d(TAG, "Parser instance")
            Parser()
        }

        /**
         * The instance property already produces a Java getter named getInstance, so this function
         * needs a different JVM name to avoid a signature clash; Java callers see it as
         * obtainInstance.
         */
        @JvmName("obtainInstance")
        fun getInstance(): Parser = instance
    }

    /**
     * 使用扫描结果与信息初始化后进行解析
     * @param context 上下文
     * @param text 显示结果
     * @param barcodeFormat 扫码类型
     * @param callBack 解析结果回调
     */
    fun parse(
        context: Context,
        text: String,
        barcodeFormat: BarcodeFormat,
        callBack: ParseCallBack
    ) =
        parse(context, QBarScanResult(null, text, barcodeFormat), callBack)

    /**
     * 使用扫描结果与信息初始化后进行解析
     * @param context 上下文
     * @param text 显示结果
     * @param bitmap 解析成功的Bitmap
     * @param barcodeFormat 扫码类型
     * @param callBack 解析结果回调
     */
    fun parse(
        context: Context,
        text: String,
        bitmap: Bitmap?,
        barcodeFormat: BarcodeFormat,
        callBack: ParseCallBack
    ) =
        parse(context, QBarScanResult(bitmap, text, barcodeFormat), callBack)

    /**
     * 解析扫描结果信息
     * @param context 上下文
     * @param decodeResult 扫码信息
     * @param callBack 解析结果回调
     */
    fun parse(context: Context, decodeResult: QBarScanResult, callBack: ParseCallBack) {
        // The check, parse and enrichment all run inside io, and callBack is called from there. A
        // failed check calls onFailed once, and a normal run calls onSuccess once at the end.
        io {
            if (!checkQBarScanResult(decodeResult)) {
                LogUtils.d(TAG, " checkQBarScanResult error")
                callBack.onFailed()
                // return@io leaves only the lambda, so onSuccess is skipped for invalid input.
                return@io
            }

            LogUtils.d(TAG, "parse img : " + decodeResult.decodeImg + ", entity: " + decodeResult.byteArrayEntity)
            // ParserManager may overwrite decodeResult.mShowResult while classifying. Only the
            // image, entity, code count and route type are read back from decodeResult afterwards.
            val data = ParserManager.parse(
                context.applicationContext,
                decodeResult
            ).toParsedData().apply {
                // These two fields are copied onto every result type, including multi and URL
                // results.
                entity = decodeResult.byteArrayEntity
                codeCount = decodeResult.codeCount
            }
            if (data is MultiParseData) {
                // Every router entry must be a UrlParseData because the cast is unchecked. Each
                // router gets the same entity, image and route type as the outer scan result.
                data.routers.forEach {
                    val routerData = (it as UrlParseData)
                    LogUtils.d(TAG, "wxRouteType = " + decodeResult.wxRouteType)
                    routerData.entity = decodeResult.byteArrayEntity
                    routerData.parsedImg = decodeResult.decodeImg
                    routerData.wxRouteType = decodeResult.wxRouteType
                }
            }

            // The entity was already set by the apply block above, so a single URL result only
            // needs the route type and image here.
            if (data is UrlParseData) {
                LogUtils.d(TAG, "parsedImg : " + decodeResult.decodeImg)
                data.wxRouteType = decodeResult.wxRouteType
                data.parsedImg = decodeResult.decodeImg
            }

            callBack.onSuccess(data)
        }
    }

    /**
     * Empty text is always rejected. The text SCAN_DEFAULT passes only if an image or an entity is
     * present. For example, SCAN_DEFAULT with a null image and a non-null entity returns true.
     */
    private fun checkQBarScanResult(result: QBarScanResult): Boolean {
        if ("" == result.mShowResult) {
            LogUtils.d(TAG, " mShowResult is empty")
            return false
        }

        if ("SCAN_DEFAULT" == result.mShowResult && null == result.decodeImg &&
            null == result.byteArrayEntity
        ) {
            LogUtils.d(TAG, " decodeImg or entity is null")
            return false
        }
        return true
    }

    /**
     * SDK信息初始化，执行解析前初始化
     * @param context 上下文
     */
    fun init(context: Context) {
        io {
            // The config update is started before the HTTP cache is cleared, in that order, inside
            // the same io block.
            SDKConfigUpdater.getInstance().doUpdate(context)
            SDKConfigUpdater.getInstance().clearHttpCache(context)
        }
    }

    /**
     * Oplus相机初始化
     * @param context 上下文
     * @param smartSecurityDetect
     * @param textDirectBrowser
     */
    fun initForCamera(context: Context, smartSecurityDetect: Boolean = true, textDirectBrowser: Boolean = true) {
        // These flags are written directly before init, so any parse that runs after this call
        // sees them.
        GlobalConfig.securityDetection = smartSecurityDetect
        GlobalConfig.textDirectBrowser = textDirectBrowser
        GlobalConfig.functionType = FunctionType.OPlusCamera
        init(context.applicationContext)
    }

    /**
     * 设置默认的解析类型
     * @param defaultType 默认类型，BarcodeFormat
     */
    fun setDefaultParser(defaultType: Int) {
        GlobalConfig.defaultType = defaultType
    }

    /**
     * 设置是否解析网络内容，如域名跳转等
     * @param supNetParse true为联网解析、false为不联网解析
     */
    fun setSupNetParse(supNetParse: Boolean) {
        GlobalConfig.supNetParse = supNetParse
    }

    /**
     * This works like initForCamera, but it leaves textDirectBrowser untouched, so it keeps
     * whatever value was set earlier.
     */
    fun initForOcrScanner(context: Context, smartSecurityDetect: Boolean = true) {
        GlobalConfig.securityDetection = smartSecurityDetect
        GlobalConfig.functionType = FunctionType.OcrScanner
        init(context.applicationContext)
    }
}
