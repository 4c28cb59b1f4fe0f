/*
 * Exposes one lazily created scan engine that builds a fresh chain for each request. Each entry
 * point creates a ChainFactory head, appends links looked up by annotation type through
 * ChainCreator, and dispatches its input through them. The IChainCall outcomes are translated into
 * the caller's CallBack or DownloadDialogCallBack. Both router overloads submit their work through
 * ScanEngineTaskQueue.addTaskAfterClear. init runs the SDK config update and then HTTP cache
 * clearing inside the io block.
 */
package com.oplus.scanengine.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.oplus.scanengine.annotation.ChainDecoder
import com.oplus.scanengine.annotation.ChainMultiDecoder
import com.oplus.scanengine.annotation.ChainObjectDetector
import com.oplus.scanengine.annotation.ChainParser
import com.oplus.scanengine.annotation.ChainRouter
import com.oplus.scanengine.annotation.ChainScaler
import com.oplus.scanengine.core.ScanEngineTaskQueue
import com.oplus.scanengine.core.chain.ChainCreator
import com.oplus.scanengine.core.chain.IChainCall
import com.oplus.scanengine.core.data.FrameData
import com.oplus.scanengine.core.db.SDKConfigUpdater
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.scanengine.tools.utils.io

class QBarScanEngine private constructor() : ScanEngine {
    companion object {
        /**
         * Created on first access under a lock, so concurrent callers share one engine; with the
         * private constructor this is the only way to obtain it.
         */
        val instance: ScanEngine by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Log.i(TAG, "scan engine sdk version:0.0.6")
            QBarScanEngine()
        }
        private const val TAG = "QBarScanEngine"
    }


    override fun init(context: Context) {
        io {
            // The config update is issued before the HTTP cache is cleared, both within the same
            // io block.
            SDKConfigUpdater.getInstance().doUpdate(context)
            // clear http cache
            SDKConfigUpdater.getInstance().clearHttpCache(context)
        }
    }

    override fun start() {
        TODO("Not yet implemented")
    }

    override fun process(context: Context, bytes: ByteArray, width: Int, height: Int, callBack: CallBack) {

        Log.d(TAG, "process")
        LogUtils.d(
            TAG,
            "byte length:${bytes.size}, width:$width, height:$height, currentTimeMillis:${System.currentTimeMillis()}"
        )

        // The first ChainFactory only serves to call create, which returns the head actually used.
        val chainFactory = ChainFactory<Any>(context).create(context)
        // Links are appended in call order, so detection precedes decoding, parsing and routing;
        // any type ChainCreator cannot build is simply left out.
        createChain(context, ChainObjectDetector::class.java, chainFactory)
        createChain(context, ChainDecoder::class.java, chainFactory)
        createChain(context, ChainParser::class.java, chainFactory)
        createChain(context, ChainRouter::class.java, chainFactory)

        chainFactory.dispatch(FrameData(bytes, null, null, width, height), object : IChainCall<Any> {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailed() {
            }

            override fun onIntercept() {
            }

            override fun onError(e: Exception) {
            }


        })
    }

    override fun setScanType(scanType: Int) {
        TODO("Not yet implemented")
    }


    /**
     * Runs object detection, multi-decoding and scaling on an already built FrameData and reports
     * the result to callBack.
     */
    override fun decodeWithByteArray(context: Context, data: FrameData, callBack: CallBack) {

        val chainFactory = ChainFactory<Any>(context).create(context)
        createChain(context, ChainObjectDetector::class.java, chainFactory)
        createChain(context, ChainMultiDecoder::class.java, chainFactory)
        createChain(context, ChainScaler::class.java, chainFactory)
        chainFactory.dispatch(data, object : IChainCall<Array<QBarScanResult>> {
            override fun onSuccess(data: Array<QBarScanResult>?) {
                // A null success payload leads to no callback at all.
                data?.let {
                    callBack.onSuccess(it)
                }
            }

            override fun onFailed() {
                LogUtils.d(TAG, "decodeWithByteArray  onFailed")
                callBack.onFailed()
            }

            override fun onIntercept() {
            }

            // Exceptions share callBack.onFailed with ordinary chain failures, so the caller
            // cannot tell them apart.
            override fun onError(e: Exception) {
                LogUtils.d(TAG, "decodeWithByteArray  onError")
                callBack.onFailed()
            }
        })
    }

    override fun destroy() {
        TODO("Not yet implemented")
    }

    /**
     * Parses and routes a result as a queued task; no outcome is passed back to the caller.
     */
    override fun router(context: Context, qBarScanResult: QBarScanResult) {
        ScanEngineTaskQueue.addTaskAfterClear {
            val chainFactory = ChainFactory<Any>(context).create(context)
            createChain(context, ChainParser::class.java, chainFactory)
            createChain(context, ChainRouter::class.java, chainFactory)
            chainFactory.dispatch(qBarScanResult, object : IChainCall<QBarScanResult> {
                override fun onSuccess(data: QBarScanResult?) {
                }

                override fun onFailed() {
                }

                override fun onIntercept() {
                }

                override fun onError(e: Exception) {
                }
            })
        }
    }

    /**
     * Same parse-and-route chain as the two-argument router. Intercepts reach neither
     * downloadDialogCallBack method; errors are reported as a failure.
     */
    override fun router(context: Context, qBarScanResult: QBarScanResult, downloadDialogCallBack: DownloadDialogCallBack) {
        ScanEngineTaskQueue.addTaskAfterClear {
            val chainFactory = ChainFactory<Any>(context).create(context)
            createChain(context, ChainParser::class.java, chainFactory)
            createChain(context, ChainRouter::class.java, chainFactory)
            chainFactory.dispatch(qBarScanResult, object : IChainCall<QBarScanResult> {
                override fun onSuccess(data: QBarScanResult?) {
                    Log.d(TAG, "router onSuccess")
                    downloadDialogCallBack.onDialogShow()
                }

                override fun onFailed() {
                    Log.d(TAG, "router onFailed")
                    downloadDialogCallBack.onFailed()
                }

                override fun onIntercept() {
                }

                // The exception is only logged; the caller receives the same onFailed as for a
                // chain failure.
                override fun onError(e: Exception) {
                    Log.d(TAG, "router onError", e)
                    downloadDialogCallBack.onFailed()
                }
            })
        }
    }

    /**
     * Appends the link built for the annotation type, or nothing when ChainCreator returns null;
     * chain order therefore follows the order of these calls.
     */
    private fun createChain(context: Context, type: Class<out Any>, chainFactory: ChainFactory<Any>) {
        ChainCreator.createByType(context, type)?.also {
            chainFactory.next(it)
        }
    }

    /**
     * Returns true when the package manager finds info for the name, and false on
     * NameNotFoundException. GET_UNINSTALLED_PACKAGES also lets it find packages removed with
     * their data kept.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
