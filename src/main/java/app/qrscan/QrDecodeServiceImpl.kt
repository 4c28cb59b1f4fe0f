/*
 * Decodes a cached bitmap into QR or barcode results, parses the first non-empty result and routes
 * the parsed content. attach must run first: it sets the activity, context and parser, and without
 * them createTask returns UN_KNOW while dispatch and setState do nothing. createTask starts an
 * asynchronous decode whose DecodeCallback runs parseQrResults, and ParseCallback stores the
 * parsed data in the parseData field. Each stage blocks its caller on a CountDownLatch for up to 3
 * seconds. The stored parseData and subjectName are then read by createTask, fetchResults,
 * release, dispatch, setState and reportResult.
 */
package app.qrscan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import app.scan.callback.ScanRouter
import app.scanner.result.QrResultData
import com.oplus.scanengine.common.data.MultiParseData
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.settings.GlobalConfig
import com.oplus.scanengine.decoder.DecodeCallBack
import com.oplus.scanengine.decoder.Decoder
import com.oplus.scanengine.parser.ParseCallBack
import com.oplus.scanengine.parser.Parser
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.Router
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanner.common.base.types.QrType
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.FeatureSwitch
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.TimeLogger
import linker.LinkerRouter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Description : QR二维码解码
 */
class QrDecodeServiceImpl : ScanRouter<UrlParseData?, ParseData?, QBarScanResult> {
    /**
     * Both stay null until attach, and every method that needs them returns early while they are
     * null.
     */
    private var activity: Activity? = null
    private var context: Context? = null

    /**
     * 用于解析二维码的内容
     */
    private val parser = Parser.getInstance()

    /**
     * 记录subject type， 上报使用
     */
    private var subjectName: String = ""

    /**
     * 二维码解析结果
     */
    private var parseData: ParseData? = null

    /**
     * The application context, not the activity, is kept for decoding and for Router calls in
     * setState.
     */
    override fun attach(activity: Activity) {
        this.activity = activity
        context = activity.applicationContext
        parser.initForOcrScanner(activity)
    }

    /**
     * Returns UN_KNOW for a missing or recycled bitmap, an unsupported subject type, no context, a
     * timeout or no parse result. Otherwise the type follows the parsed data: TEXT gives
     * QrType.TEXT with its displayResult as text, MULTI with 3 routers gives QrType.MULTI, and
     * MULTI with 1 router or any other type gives QrType.OTHER.
     */
    override fun createTask(
        imageKey: String,
        subjectType: SubjectType,
    ): QrResultData<UrlParseData?, ParseData?, QBarScanResult> {
        GlobalConfig.securityDetectionExit = true
        // The QR tab opens a link in the browser: a bound code-scan service sets WeChat as the
        // default for its own calls, and the engine's setting is one for the process.
        parser.setDefaultParser(0)
        val routers = ArrayList<UrlParseData?>()
        val qBarScanResults = ArrayList<QBarScanResult>()
        val bitmap = DiskCacheManager.instanceLazy().getBitmap(imageKey)
        // Cleared before decoding so a result from an earlier task cannot be returned for this
        // image; only ParseCallback.onSuccess sets it again.
        parseData = null
        if (bitmap == null) {
            return QrResultData(QrType.UN_KNOW, routers, "", null, qBarScanResults)
        }
        if (bitmap.isRecycled) {
            LogUtils2.logDebug(TAG, "decodeBitmap: params is null")
            return QrResultData(QrType.UN_KNOW, routers, "", parseData, qBarScanResults)
        }
        // Subject types outside the six mapped ones become -1 and are rejected here before any
        // decode starts.
        val index = subjectTypeToIndex(subjectType)
        if (!isValidFormat(index)) {
            LogUtils2.logDebug(TAG, "decodeBitmap: checkValidDecodeFormat is false")
            return QrResultData(QrType.UN_KNOW, routers, "", parseData, qBarScanResults)
        }

        // 解码
        subjectName = subjectType.name
        // Released exactly once by DecodeCallback, either in onFailed or after onResult has
        // finished parsing.
        val latch = CountDownLatch(1)
        // Without a context, from attach not having run, no decode is started and UN_KNOW is
        // returned.
        context?.let { ctx ->
            Decoder.getInstance().decode(
                ctx,
                bitmap,
                Rect(0, 0, bitmap.width, bitmap.height),
                index,
                DecodeCallback(latch, qBarScanResults, this@QrDecodeServiceImpl, routers),
            )
        }  ?: run {
            return QrResultData(QrType.UN_KNOW, routers, "", parseData, qBarScanResults)
        }
        // After 3 seconds without a result this returns UN_KNOW with new empty lists, since the
        // callbacks may still write to routers later. onResult runs parseQrResults, which can
        // itself wait up to 3 seconds, so this wait may expire before parsing finishes.
        if (!latch.await(3, TimeUnit.SECONDS)) {
            LogUtils2.logDebug(TAG, "decodeBitmap: wait expired")
            return QrResultData(QrType.UN_KNOW, ArrayList(), "", null, ArrayList())
        }
        // Holds whatever ParseCallback.onSuccess stored during this decode. routers then holds
        // that result's multiple routers or a single null entry.
        parseData?.let {
            LogUtils2.logDebug(TAG, "parse data type = ${it.type}")
            return QrResultData(
                when (it.type) {
                    ParsedResultType.TEXT -> QrType.TEXT
                    ParsedResultType.MULTI -> {
                        // A MULTI result counts as QrType.MULTI only when it carries more than one
                        // router.
                        if ((it as MultiParseData).routers.size > 1) {
                            QrType.MULTI
                        } else {
                            QrType.OTHER
                        }
                    }
                    else -> QrType.OTHER
                },
                routers,
                if (it.type == ParsedResultType.TEXT) it.displayResult else "",
                it,
                qBarScanResults
            )
        }
        return QrResultData(QrType.UN_KNOW, routers, "", parseData, qBarScanResults)
    }

    /**
     * 如果再有parseData，则启动跳转
     */
    override fun release() {
        // Routes the last parsed result again through dispatch. Nothing happens if the last task
        // produced no parse data.
        dispatch(parseData)
    }

    /**
     * Parses already-decoded results without decoding and blocks the calling thread for up to 3
     * seconds in parseQrResults. It uses the same type mapping as createTask but returns the
     * caller's own result list.
     */
    override fun fetchResults(qBarScanResult: ArrayList<QBarScanResult>): QrResultData<UrlParseData?, ParseData?, QBarScanResult> {
        val routers = ArrayList<UrlParseData?>()
        parseData = null
        routers.clear()
        routers.addAll(parseQrResults(qBarScanResult))
        parseData?.let {
            LogUtils2.logDebug(TAG, "loadParseResult parse data type = ${it.type}")
            return QrResultData(
                when (it.type) {
                    ParsedResultType.TEXT -> QrType.TEXT
                    ParsedResultType.MULTI -> {
                        if ((it as MultiParseData).routers.size > 1) {
                            QrType.MULTI
                        } else {
                            QrType.OTHER
                        }
                    }
                    else -> QrType.OTHER
                },
                routers,
                if (it.type == ParsedResultType.TEXT) it.displayResult else "",
                it,
                qBarScanResult
            )
        }

        return QrResultData(QrType.UN_KNOW, routers, "", parseData, qBarScanResult)
    }

    /**
     * Routes the router at position within the last MULTI result. position must lie in 0 until
     * routers.size, because routerList is indexed directly.
     */
    override fun setState(position: Int) {
        LogUtils2.logDebug(TAG, "routerPosition: position= $position")
        val ctx = context ?: return
        val act = activity ?: return
        val data = parseData as? MultiParseData ?: return
        if (data.routers.isEmpty()) {
            return
        }
        // Each router is copied into UrlRouterData that carries the shared entity of the multi
        // result.
        val routerList = ArrayList<UrlRouterData>()
        for (routerData in data.routers) {
            routerList.add(
                UrlRouterData(
                    routerData.type,
                    routerData.displayResult,
                    routerData.parsedImg,
                    data.entity,
                    routerData.urlInfo,
                    routerData.wxRouteType,
                    routerData.isBack,
                )
            )
        }
        val mLinker = LinkerRouter
        // LinkerRouter gets the content first. If it takes it, Router is never called, and the
        // activity's affinity is finished only when the linker is installed.
        if (mLinker.route(ctx, routerList[position].displayResult)) {
            LogUtils2.logDebug(TAG, "routerPosition interceptRouter")
            if (mLinker.isLinkerInstalled()) {
                LogUtils2.logDebug(TAG, "routerPosition isBackToStartPage finishAffinity ${act.componentName?.className}")
                act.finishAffinity()
            }
            return
        }

        // Every outcome of this Router call goes through reportResult using its default code.
        Router.getInstance().router(ctx, routerList[position], object : IResultRouterCallback {
            override fun onFail(throwable: Throwable, displayResult: String?) {
                reportResult(false, throwable.message.toString(), displayResult, throwable.message.toString())
                LogUtils2.logDebug(TAG, "routerPosition onFail")
            }

            @Suppress("EmptyFunctionBlock")
            override fun onSaveImage(
                qrImage: ByteArray?,
                width: Int?,
                height: Int?,
                isBackToStartPage: Boolean,
            ) {
                // 空实现
            }

            // Starts a dialog activity in a fixed package, passing the router type, content and
            // insecurity type as extras.
            override fun onJump(type: String, contentText: String, insecurityType: String) {
                val intent = Intent()

                intent.setPackage("com.coloros.ocrscanner")
                intent.setClassName("com.coloros.ocrscanner", "com.oplus.scanengine.router.ui.DialogRouterActivity")
                intent.putExtra("router_type", type)
                intent.putExtra("router_content", contentText)
                intent.putExtra("insecurity_type", insecurityType)
                act.startActivity(intent)
            }

            override fun onSuccess(displayResult: String?, isBackToStartPage: Boolean) {
                // status keeps its default "success", and extra marks an install only when
                // isBackToStartPage is true.
                reportResult(true, content = displayResult, extra = if (isBackToStartPage) "success to install" else "")
                LogUtils2.logDebug(TAG, "routerPosition onSuccess")
            }
        })
    }

    /**
     * Same flow as setState but for one ParseData. A null data does nothing, and position is
     * reported as the result code.
     */
    override fun dispatch(data: ParseData?, position: Int) {
        LogUtils2.logDebug(TAG, "router parseData ${data == null}")
        val ctx = context ?: return
        val act = activity ?: return
        act.intent?.getStringExtra("extra_from_package")
        data?.let {
            val mLinker = LinkerRouter
            if (mLinker.route(ctx, it.displayResult)) {
                LogUtils2.logDebug(TAG, "router interceptRouter")
                if (mLinker.isLinkerInstalled()) {
                    LogUtils2.logDebug(TAG, "router isBackToStartPage finishAffinity ${act.componentName.className}")
                    act.finishAffinity()
                }
                return
            }

            // Reset right before routing for the same reason given in createTask, since the
            // setting is process-wide.
            parser.setDefaultParser(0)
            Router.getInstance().router(act, it, object : IResultRouterCallback {
                override fun onFail(throwable: Throwable, displayResult: String?) {
                    reportResult(false, throwable.message.toString(), displayResult, throwable.message.toString(), position)
                    LogUtils2.logDebug(TAG, "router onFail")
                }

                @Suppress("EmptyFunctionBlock")
                override fun onSaveImage(
                    qrImage: ByteArray?,
                    width: Int?,
                    height: Int?,
                    isBackToStartPage: Boolean,
                ) {
                    // 空实现
                }

                override fun onJump(type: String, contentText: String, insecurityType: String) {
                    LogUtils2.logDebug(TAG, "router onJump")
                    val intent = Intent()

                    intent.setPackage("com.coloros.ocrscanner")
                    intent.setClassName("com.coloros.ocrscanner", "com.oplus.scanengine.router.ui.DialogRouterActivity")
                    intent.putExtra("router_type", type)
                    intent.putExtra("router_content", contentText)
                    intent.putExtra("insecurity_type", insecurityType)
                    act.startActivity(intent)
                }

                override fun onSuccess(displayResult: String?, isBackToStartPage: Boolean) {
                    reportResult(true, content = displayResult, extra = if (isBackToStartPage) "success to install" else "", code = position)
                    LogUtils2.logDebug(TAG, "router onSuccess")
                }
            })
        }
    }

    /**
     * Maps each supported subject type to the index passed to the decoder, and gives -1 to any
     * other.
     */
    private fun subjectTypeToIndex(subjectType: SubjectType): Int {
        return when (subjectType) {
            SubjectType.QrCode -> 1
            SubjectType.BarCode -> 0
            SubjectType.WeChatCode -> 2
            SubjectType.DouYinCode -> 3
            SubjectType.AliPayCode -> 4
            SubjectType.TaoBaoCode -> 5
            else -> -1
        }
    }

    private fun isValidFormat(formatIndex: Int): Boolean {
        return formatIndex != -1
    }

    /**
     * Logs only while an activity is attached. Null content or extra is logged as an empty string,
     * and subjectName comes from the latest createTask.
     */
    private fun reportResult(success: Boolean, status: String? = "success", content: String?, extra: String?, code: Int = 2) {
        activity?.let {
            DI.other.logScanResult(PkgUtils.getReferrer(), success, status, content ?: "", subjectName, code)
            DI.other.logClick(extra ?: "", content ?: "")
        }
    }

    /**
     * Only the first result with a non-empty mShowResult is parsed, and results with an empty one
     * are set aside. The routers list is filled by ParseCallback.
     */
    private fun parseQrResults(qrScanResults: ArrayList<QBarScanResult>): ArrayList<UrlParseData?> {
        TimeLogger.startTiming(TAG_DECODE, "parseQr start")
        val routers = ArrayList<UrlParseData?>()
        val ctx = context ?: return routers
        val validSubList = ArrayList<QBarScanResult>()
        val invalidSubList = ArrayList<QBarScanResult>()
        for (result in qrScanResults) {
            LogUtils2.logDebug(TAG, "result mScanType = ${result.mScanType}")
            if (result.mShowResult.isEmpty()) {
                invalidSubList.add(result)
            } else {
                validSubList.add(result)
            }
        }
        val takePictureParseLatch = CountDownLatch(1)
        // With no non-empty result the latch is released at once and an empty list is returned.
        if (validSubList.isEmpty() || validSubList[0].mShowResult.isEmpty()) {
            LogUtils2.logDebug(TAG, "decodeBitmap: DecodeCallBack empty")
            takePictureParseLatch.countDown()
        } else {
            LogUtils2.logDebug(TAG, "decodeBitmap: DecodeCallBack onSuccess")
            // Network parsing is turned on or off per call from the feature switch.
            parser.setSupNetParse(FeatureSwitch.instance.enabled)
            parser.parse(ctx, validSubList[0], ParseCallback(takePictureParseLatch, this, routers))
        }
        // The outcome of the wait is ignored, so on timeout the list is returned as filled so far.
        takePictureParseLatch.await(3, TimeUnit.SECONDS)
        TimeLogger.logElapsed(TAG_DECODE, "parseQr end result isEmpty = ${routers.isEmpty()}")
        return routers
    }

    /**
     * 二维码解码回调
     *
     * @property latch    CountDownLatch
     * @property results  二维码解码结果
     * @property service  QrDecodeServiceImpl
     * @property routers  解析结果
     */
    class DecodeCallback (
        private val latch: CountDownLatch,
        private val results: ArrayList<QBarScanResult>,
        private val service: QrDecodeServiceImpl,
        private val routers: ArrayList<UrlParseData?>,
    ) : DecodeCallBack {
        /**
         * onFailed
         */
        override fun onFailed() {
            // Releases the wait with nothing added, so createTask finds parseData still null and
            // returns UN_KNOW.
            latch.countDown()
        }

        /**
         * onResult
         *
         * @param qBarScanResults 解码后的二维码结果
         */
        override fun onResult(qBarScanResults: ArrayList<QBarScanResult>) {
            // Parsing runs inside this callback before the countdown, so createTask's single wait
            // covers both decode and parse.
            LogUtils2.logDebug(TAG, "results: ${qBarScanResults.size}")
            results.addAll(qBarScanResults)
            val subRouters = service.parseQrResults(qBarScanResults)
            routers.addAll(subRouters)
            latch.countDown()
        }
    }

    /**
     * 二维码解析回调
     *
     * @property latch    CountDownLatch
     * @property service  QrDecodeServiceImpl
     * @property routers  解析结果
     */
    class ParseCallback(
        private val latch: CountDownLatch,
        private val service: QrDecodeServiceImpl,
        private val routers: ArrayList<UrlParseData?>,
    ) : ParseCallBack {
        /**
         * onFailed
         */
        override fun onFailed() {
            LogUtils2.logDebug(TAG, "decodeBitmap: ParseCallBack onFailed")
            latch.countDown()
        }

        /**
         * onSuccess
         *
         * @param parseData 解析的二维码结果
         */
        override fun onSuccess(parseData: ParseData) {
            LogUtils2.logDebug(TAG, "decodeBitmap: ParseCallBack onSuccess")
            // Stored on the service so createTask, fetchResults, release and dispatch can read it.
            // A later success overwrites it.
            service.parseData = parseData
            // For example, a MULTI result with 3 routers adds 3 entries. Any other result adds one
            // null entry, so a single-entry list marks a single result.
            if (parseData.type == ParsedResultType.MULTI && (parseData as MultiParseData).routers.size > 1) {
                for (router in parseData.routers) {
                    val urlParseData: UrlParseData = router
                    routers.add(urlParseData)
                }
            } else {
                routers.add(null)
            }
            latch.countDown()
        }
    }

    companion object {
        private const val TAG = "QRDecodeServiceImpl"
        private const val TAG_DECODE = "parseQr"
    }
}
