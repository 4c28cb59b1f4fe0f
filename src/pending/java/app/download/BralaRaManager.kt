/*
 * Gates and starts a resource download for a named scene. checkAndStartDownload first requires
 * privacy guide acceptance, otherwise showing the guide and retrying when it reports status 1.
 * startCheckAndDownload then checks, with a cached result, the global version and download service
 * availability, asks whether the scene needs a download, and submits a DownloadRequest. The
 * downloading flag, set at submission and updated by the request's listener, decides whether
 * stopDownload cancels.
 */
package app.download

import rensalia.callback.PermissionChecker
import rensalia.callback.PrivacyGuideCallback
import android.content.Context
import android.os.Bundle
import app.download2.DownloadRequest
import app.download2.DownloadService
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.aiunit.core.data.DownloadType
import com.oplus.aiunit.core.data.d_2
import com.oplus.aiunit.download.core.e_2
import com.oplus.docscanner.common.utils.PackageUtils

class BralaRaManager {
    private val context: Context = AppContextHolder.getAppContext()

    /**
     * Holds the first support check result, true or false, for this instance's lifetime; later
     * changes in version or service state are not re-checked.
     */
    private var supportCache: Boolean? = null
    /**
     * Read only by stopDownload to decide whether to cancel; written at submission and by the
     * listener below.
     */
    private var downloading = false

    private fun checkRensaLiaDownloadSupport(): Boolean {
        supportCache?.let {
            return it
        }

        // Each failing check stores false before returning, so later calls stop at the cache.
        if (!PermissionChecker.isGlobalVersion(context)) {
            DocScannerLog.debug(TAG, "isGlobalVersion false")
            supportCache = false
            return false
        }

        if (DownloadService.getService(context) == null) {
            DocScannerLog.debug(TAG, "ai Download service is null")
            supportCache = false
            return false
        }

        if (!DownloadService.isDownloadSupport(context)) {
            DocScannerLog.debug(TAG, "isDownloadSupport false")
            supportCache = false
            return false
        }

        DocScannerLog.debug(TAG, "checkRensaLiaDownloadSupport true")
        supportCache = true
        return true
    }

    private fun isPrivacyGuideAccepted(): Boolean {
        return PermissionChecker.isPrivacyGuideAccepted(context)
    }

    /**
     * The context parameter shadows the field; the only caller passes the field.
     */
    private fun shouldSceneDownload(sceneName: String, context: Context): Boolean {
        val sceneData: d_2?
        if (PackageUtils.isLight(context)) {
            sceneData = PermissionChecker.getSceneDataWithParams(context, sceneName, Bundle().apply {
                putInt("ai::key::ocr::ocr_type", 1)
            })
        } else {
            sceneData = PermissionChecker.getSceneData(context, sceneName)
        }
        val support = sceneData?.c()
        val downloadType = sceneData?.b()
        DocScannerLog.debug(
            TAG,
            "data.support =" + support + " data.support =" + downloadType
        )
        sceneData?.apply {
            // When c() is 0, a positive update time returns false; an update time of zero or less
            // only logs and falls through to the download type check.
            if (c() == 0) {
                val updateTime = PermissionChecker.getUpdateTime(context)
                if (updateTime <= 0) {
                    DocScannerLog.debug(
                        TAG,
                        "shouldDownloadScene updateTime <= 0 need update"
                    )
                } else {
                    DocScannerLog.debug(
                        TAG,
                        "shouldDownloadScene sceneName = $sceneName not support"
                    )
                    return false
                }
            }
            // Only DOWNLOAD_LOST and DOWNLOAD_NEW lead to true; a null sceneData, DOWNLOAD_NONE or
            // any other type ends in false.
            when (downloadType) {
                DownloadType.DOWNLOAD_LOST, DownloadType.DOWNLOAD_NEW -> {
                    DocScannerLog.debug(
                        TAG,
                        "shouldDownloadScene downloadType != DOWNLOAD_NONE"
                    )
                    return true
                }

                DownloadType.DOWNLOAD_NONE -> {
                    // 如果下载类型被设置为NONE，不需要下载
                    DocScannerLog.debug(
                        TAG,
                        "shouldDownloadScene downloadType = DOWNLOAD_NONE"
                    )
                    return false
                }

                else -> {}
            }
        }
        return false
    }

    private fun showPrivacyGuide(sceneName: String) {
        PermissionChecker.showPrivacyGuide(context, object : PrivacyGuideCallback {
            override fun a(errorType: Int) {
                DocScannerLog.error(TAG, "ai privacy guide on error, code=$errorType")
            }

            override fun b(status: Int) {
                DocScannerLog.info(TAG, "ai privacy guide on switch, status=$status")
                // Status 1 goes straight to startCheckAndDownload, skipping the acceptance check
                // that checkAndStartDownload would repeat.
                if (status == 1) {
                    // 权限设置返回后，再次执行权限检查，以继续后续流程
                    startCheckAndDownload(sceneName)
                }
            }

            override fun c(status: Int) {
                DocScannerLog.info(TAG, "ai privacy guide on ui, status=$status")
            }
        }, true)
    }

    private fun startCheckAndDownload(sceneName: String) {
        DocScannerLog.debug(TAG, "startCheckAndDownload $sceneName")
        // 检查AI引擎SDK是否支持下载功能，如果不支持，直接返回
        if (!checkRensaLiaDownloadSupport()) {
            return
        }

        // 检查当前场景是否需要下载资源，如果不需要下载，返回
        if (!shouldSceneDownload(sceneName, context)) {
            DocScannerLog.debug(TAG, "shouldSceneDownload false")
            return
        }

        // 构造下载请求，包括场景名称和下载进度监听器
        val downloadRequest = DownloadRequest().apply {
            this.sceneName = sceneName
            // onCancel, onFail and b clear the flag and f sets it; a, c and e are empty.
            this.listener = object : e_2 {
                override fun onCancel() {
                    downloading = false
                }

                override fun onFail(b: Int) {
                    downloading = false
                }

                override fun b(
                    a: Long,
                    b: Long,
                    z: Boolean
                ) {
                    downloading = false
                }

                override fun c(a: Long, b: Long, c: Long) {}
                override fun a(a: Long, b: Long) {}
                override fun f(a: Long, b: Long) {
                    downloading = true
                }
                override fun e() {}
            }
        }
        DocScannerLog.debug(
            TAG,
            "startCheckAndDownload start ai download sceneName $sceneName"
        )
        //启动下载
        DownloadService.startDownload(context, downloadRequest)
        // The flag is set without waiting for any callback, so stopDownload can cancel right after
        // submission.
        downloading = true
    }

    /**
     * When the guide must be shown, the download starts only later from the guide's status
     * callback, if at all.
     */
    fun checkAndStartDownload(sceneName: String){
        DocScannerLog.debug(TAG, "checkAndStartDownload sceneName=$sceneName")
        if (!isPrivacyGuideAccepted()) {
            DocScannerLog.info(TAG, "showAiEnginePrivacyGuide")
            showPrivacyGuide(sceneName)
            return
        } else {
            startCheckAndDownload(sceneName)
        }
    }

    fun stopDownload(sceneName: String) {
        DocScannerLog.debug(TAG, "stopDownload")
        //没有下载，或者下载完成
        if (!downloading) {
            DocScannerLog.debug(TAG, "no need download, or download is finished!")
            return
        }
        DocScannerLog.debug(TAG, "stopDownload remove sceneName = $sceneName")
        DownloadService.cancelDownload(sceneName)
    }

    companion object {
        private const val TAG = "BralaRaManager"
    }

}
