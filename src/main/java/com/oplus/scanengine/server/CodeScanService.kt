/*
 * Bound service that exposes the scan engine through IScanServer. A client passes a frame in
 * shared memory to processData, which copies it into a byte array and hands it to CodeScanManager
 * for decoding; the client can then call processParser and processRouter to act on what was found.
 * onCreate initialises the parser and decoder before onBind returns the binder. processData lets
 * one frame through at a time using isTaskRunning. The SharedMemoryHolder it keeps is also used by
 * processRouter to write a bitmap back into the client's region.
 */
package com.oplus.scanengine.server

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SharedMemory

import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.decoder.Decoder
import com.oplus.scanengine.parser.Parser
import com.oplus.scanengine.router.WifiRouterActivity
import com.oplus.scanengine.router.ui.DialogRouter
import com.oplus.scanengine.server.core.CodeScanManager
import com.oplus.scanengine.server.core.SharedMemoryHolder
import com.oplus.scanengine.server.utils.ReportManager

class CodeScanService : Service() {

    companion object {
        const val TAG = "CodeScanService"
    }

    /**
     * Lets processData work on one frame at a time; it is set under the service's lock and cleared
     * on each early return and in the result callback. Volatile so a value written on one thread
     * is seen by the next call on another binder thread.
     */
    @Volatile
    var isTaskRunning = false

    /**
     * Kept across calls so the mapping is rebuilt only when needed; read in processData and
     * written in onSaveBitmap.
     */
    var sharedMemoryHolder: SharedMemoryHolder? = null

    val binder: IScanServer.Stub = object : IScanServer.Stub() {
        override fun processData(
            shouldRecreate: Boolean,
            sharedMemory: SharedMemory?,
            writeLength: Int,
            width: Int,
            height: Int,
            pixelStride: Int,
            rotation: Float
        ): ScanResultWrap? {
            // The check and the set share one lock so two binder threads can't both pass; a busy
            // call returns null at once instead of waiting.
            synchronized(this@CodeScanService) {
                if (isTaskRunning) {
                    LogUtils.d(TAG, "code task is busy, skip this task")
                    return null
                }
                isTaskRunning = true
            }
            WifiRouterActivity.wifiRouterActivity?.releaseActivity()
            LogUtils.d(TAG, "start processData")
            if (sharedMemory == null) {
                isTaskRunning = false
                return null
            }
            // writeLength must lie in 0..size; e.g. a 1000-byte region with writeLength 1200 is
            // rejected, and the flag is cleared so later frames aren't blocked.
            if (writeLength < 0 || writeLength > sharedMemory.size) {
                LogUtils.d(TAG, "invalid writeLength = $writeLength, size = ${sharedMemory.size}")
                isTaskRunning = false
                return null
            }

            // 共享内存大小变化或要求重建时重新创建
            sharedMemoryHolder.let {
                // A new holder is made when none exists, when the region's size differs from the
                // kept one, or on shouldRecreate; a new SharedMemory of the same size without
                // shouldRecreate leaves the old holder in place.
                if (it == null || it.sharedMemory!!.size != sharedMemory.size || shouldRecreate) {
                    sharedMemoryHolder = SharedMemoryHolder(sharedMemory)
                }
            }

            // Only writeLength bytes are copied, from offset 0 of the region into offset 0 of the
            // array.
            val byteArray = ByteArray(writeLength)
            sharedMemoryHolder?.readBytes(byteArray, 0, 0, writeLength)
            LogUtils.d(TAG, "complete read bytes size = $writeLength")
            var scanResultWrap: ScanResultWrap? = null

            // The value returned is whatever onResult has set by the time handlerData returns,
            // else null; on this path isTaskRunning is cleared only in onResult.
            CodeScanManager.handlerData(
                this@CodeScanService,
                byteArray,
                width,
                height,
                pixelStride,
                rotation,
                object :CodeScanManager.ResultCallback {
                    override fun onResult(resultWrap: ScanResultWrap) {
                        LogUtils.d(TAG, "onResult: resultWrap")
                        scanResultWrap = resultWrap
                        isTaskRunning = false
                    }
                }
            )
            LogUtils.d(TAG, "return resultWrap")
            return scanResultWrap
        }

        override fun processParser(code: Int, parserResultCallback: IParserResultCallback?) {
            LogUtils.d(TAG, " do processParser")
            // The service's callers get WeChat as the default app for a link. The engine's setting is
            // one for the process, so it is set for each of their calls; the QR tab sets its own.
            Parser.getInstance().setDefaultParser(1)
            CodeScanManager.handleParserResult(
                this@CodeScanService,
                code,
                object : CodeScanManager.ParserCallback {
                    override fun onParserResult(errorCode: Int, scanOnce: Boolean) {
                        LogUtils.d(TAG, "handleParserResult: code: $errorCode, scanOnce:$scanOnce")
                        parserResultCallback?.onParserResult(ParserResultWrap(errorCode, scanOnce))
                    }
                }
            )
        }

        override fun processRouter(packageName: String, callback: IRouterResultCallback?) {
            LogUtils.d(TAG, " do processRouter")
            // Set again here because the default is shared by the whole process, as in
            // processParser.
            Parser.getInstance().setDefaultParser(1)
            CodeScanManager.handleRouterResult(this@CodeScanService, packageName , object : CodeScanManager.RouterCallback{
                override fun onRouter(code: Int, packageName: String, className: String) {
                    LogUtils.d(TAG, "handleRouterResult: code: $code, pkg:$packageName, cls:$className")
                    callback?.onRouterResult(code, packageName, className)
                }

                override fun onJump(type: String, contentText: String, insecurityType: String) {
                    LogUtils.d(TAG, "onJumpInService, type:$type, contentText:$contentText, insecurityType: $insecurityType")
                    callback?.onJump(type, contentText, insecurityType)
                }

                // The bytes go to offset 0 of the kept region and only their length is passed
                // back, so the client reads them from the memory it gave processData. If no holder
                // exists yet, the write is skipped but the callback still fires; width and height
                // must be non-null whenever data is.
                override fun onSaveBitmap(data: ByteArray?, width: Int?, height: Int?, pixelStride: Boolean) {
                    data?.apply {
                        LogUtils.d(TAG, "processAction: onSaveBitmap")
                        sharedMemoryHolder?.writeBytes(data, 0, 0, data.size)
                        callback?.onSaveBitmap(data.size, width!!, height!!, pixelStride)
                    }
                }
            })
        }

        override fun dismissRouterActivity() {
            LogUtils.d(TAG, "server dismissRouterActivity")
            DialogRouter.finishDialogActivity()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        LogUtils.d(TAG, "CodeScanService, onBind()")
        return binder
    }

    /**
     * The parser and decoder are initialised here, and onCreate runs before onBind hands out the
     * binder. The default parser is set per call (processParser, processRouter), not here.
     */
    override fun onCreate() {
        super.onCreate()
        LogUtils.d(TAG, "CodeScanService, onCreate()")
        Parser.getInstance().initForOcrScanner(this, true)
        Decoder.getInstance().initForOcrScanner()
        ReportManager.reportSuperLaunch(this)
    }

    override fun onDestroy() {
        LogUtils.d(TAG, "CodeScanService, onDestroy()")
        super.onDestroy()
    }
}
