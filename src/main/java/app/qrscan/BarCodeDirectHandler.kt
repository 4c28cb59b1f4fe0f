package app.qrscan

import android.app.Activity
import android.content.Context
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.parser.ParseCallBack
import com.oplus.scanengine.parser.Parser
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.Router
import com.oplus.scanner.common.utils.LogUtils2

/**
 * Handles a code that another app has already decoded and hands in with its intent: the content
 * is parsed and, when [handle] is asked to route, sent on to the app that serves it.
 */
class BarCodeDirectHandler(activity: Activity) {
    private val parser = Parser.getInstance().apply { initForOcrScanner(activity) }

    /**
     * @param route whether a parsed result is routed; when false only [onResult] learns whether the
     * content could be parsed
     * @param onResult called with the route's outcome
     * @param onFail called when the content cannot be parsed
     */
    fun handle(
        context: Context,
        result: QBarScanResult,
        route: Boolean,
        onResult: (Boolean) -> Unit,
        onFail: () -> Unit,
    ) {
        parser.parse(context, result, object : ParseCallBack {
            override fun onSuccess(parseData: ParseData) {
                LogUtils2.logDebug(TAG, "parsed type=${parseData.type}")
                if (!route) {
                    onResult(true)
                    return
                }
                Router.getInstance().router(context, parseData, object : IResultRouterCallback {
                    override fun onJump(action: String, data: String, pkg: String) {
                        onResult(true)
                    }

                    override fun onSuccess(result: String?, isMulti: Boolean) {
                        onResult(true)
                    }

                    override fun onSaveImage(result: ByteArray?, width: Int?, height: Int?, isMulti: Boolean) = Unit

                    override fun onFail(e: Throwable, action: String?) {
                        LogUtils2.logError(TAG, "route failed: ${e.message}")
                        onResult(false)
                    }
                })
            }

            override fun onFailed() {
                LogUtils2.logDebug(TAG, "parse failed")
                onFail()
            }
        })
    }

    private companion object {
        const val TAG = "BarCodeDirectHandler"
    }
}
