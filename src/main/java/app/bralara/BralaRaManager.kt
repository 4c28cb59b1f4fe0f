/*
 * Starts and stops AI component downloads for named scenes, optionally bound to the camera feature
 * given by the caller. checkAndStartDownload stores that feature and goes through the privacy
 * guide if needed. startCheckAndDownload then checks cached download support, decides with
 * shouldDownloadScene, verifies the feature is unchanged, and queries the existing task before
 * starting a new request. The support cache and bindFeature are shared across every scene this
 * manager handles, so a later call overwrites the feature bound by an earlier one. Success,
 * cancellation and failure of a download all end in removeOnly for the scene.
 */
package app.bralara

import android.content.Context
import android.os.Bundle
import camera.CameraStateManager
import app.core2.CoreApplication
import app.download2.DownloadRequest
import app.download2.DownloadService
import rensalia.callback.PermissionChecker
import rensalia.listener.PrivacyGuideListener
import com.oplus.rensalia.core.data.DownloadType
import com.oplus.rensalia.download.core.DownloadInfo
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PkgUtils

class BralaRaManager {
    private val appContext = CoreApplication.instance.application

    /**
     * Cached result of isDownloadSupported; once set, it is reused for every scene and never
     * reset.
     */
    private var supportCache: Boolean? = null
    /**
     * Feature stored by the last checkAndStartDownload; 0 disables the feature comparison in
     * startCheckAndDownload.
     */
    private var bindFeature = 0

    /**
     * 用于检查是否可以 下载Ai组件，并在符合条件的时候自动检查并下载可用组件。
     *
     * 如果尚未同意隐私，则会弹出安全告知对话框，用户同意安全告知后才会启动下载任务。
     *
     * @param sceneName 场景的唯一标识符。
     * @param feature 绑定的feature，为0时不绑定；如果在之后Feature发生改变，则不会开始下载
     */
    fun checkAndStartDownload(sceneName: String, feature: Int = 0) {
        // Stored before the privacy check, so a start that waits on the privacy guide still
        // compares against this call's feature, unless another call overwrites it meanwhile.
        bindFeature = feature
        LogUtils2.logDebug(TAG, "checkAndStartDownload sceneName=$sceneName")
        if (!isPrivacyAgreed()) {
            showAiEnginePrivacyGuide(sceneName)
            return
        }
        startCheckAndDownload(sceneName)
    }

    /**
     * Stopping goes through cancelDownload, which calls removeOnly rather than
     * DownloadService.cancel.
     */
    fun checkAndStopDownload(sceneName: String) {
        LogUtils2.logDebug(TAG, "checkAndStopDownload $sceneName")
        cancelDownload(sceneName)
    }

    private fun isPrivacyAgreed(): Boolean =
        PermissionChecker.isPrivacyAgreed(appContext)

    /**
     * Removes the scene's entry with DownloadService.removeOnly; exceptions are only logged.
     */
    private fun cancelDownload(sceneName: String) {
        LogUtils2.logDebug(TAG, "cancelDownload sceneName=$sceneName")
        runCatching {
            DownloadService.removeOnly(sceneName)
        }.onFailure {
            LogUtils2.logDebug(TAG, "removeOnly $sceneName error ${it.message}")
        }
    }

    private fun cancelByName(sceneName: String) {
        LogUtils2.logDebug(TAG, "cancelByName sceneName=$sceneName")
        runCatching {
            DownloadService.cancel(sceneName)
        }.onFailure {
            LogUtils2.logDebug(TAG, "cancelByName $sceneName error ${it.message}")
        }
    }

    /**
     * Scene data is not consulted, so the cached answer applies to every scene. The first failing
     * check among global version, service presence and download support caches false.
     */
    private fun isDownloadSupported(): Boolean {
        supportCache?.let {
            return it
        }
        if (!PermissionChecker.isGlobalVersion(appContext)) {
            LogUtils2.logDebug(TAG, "isGlobalVersion false")
            supportCache = false
            return false
        }
        val downService = DownloadService.getService(appContext)
        if (downService == null) {
            LogUtils2.logDebug(TAG, "ai Download service is null")
            supportCache = false
            return false
        }
        val isSupport = DownloadService.isDownloadSupported(appContext)
        if (!isSupport) {
            LogUtils2.logDebug(TAG, "isDownloadSupport false")
            supportCache = false
            return false
        }
        LogUtils2.logDebug(TAG, "checkRensaLiaDownloadSupport true")
        supportCache = true
        return true
    }

    /**
     * Every terminal event of a started download calls the manager's cancelDownload, which removes
     * the scene's entry; no result is reported to any other caller.
     */
    private class SceneDownloadCallback(
        private val sceneName: String,
        private val manager: BralaRaManager,
    ) : SceneQueryCallback(sceneName) {
        override fun onSuccess(
            downloaded: Long,
            total: Long,
            isFinish: Boolean,
        ) {
            LogUtils2.logWarn(TAG, "onSuccess $sceneName")
            manager.cancelDownload(sceneName)
        }

        override fun onCancel() {
            LogUtils2.logWarn(TAG, "onCancel $sceneName")
            manager.cancelDownload(sceneName)
        }

        override fun onFail(errorCode: Int) {
            LogUtils2.logWarn(TAG, "onFail $sceneName err=$errorCode")
            manager.cancelDownload(sceneName)
        }
    }

    /**
     * 判定此scene是否需要下载
     * 1. true 则表示需要下载
     * 2. false 表示不需要下载.
     */
    private fun shouldDownloadScene(
        sceneName: String,
        context: Context,
    ): Boolean {
        // When PkgUtils.isLight is true, scene data is fetched with a bundle carrying that int key
        // set to 1; otherwise the plain lookup is used.
        val sceneData =
            if (PkgUtils.isLight(context)) {
                val bundle = Bundle().apply { putInt("ai::key::ocr::ocr_type", 1) }
                PermissionChecker.getSceneDataWithBundle(context, sceneName, bundle)
            } else {
                PermissionChecker.getSceneData(context, sceneName)
            }
        // A support value of 0 rejects the scene only when the update time is above 0; with 0 or
        // less it falls through to the download-type check.
        if (sceneData?.getSceneSupport() == 0) {
            val updateTime: Long = PermissionChecker.getUpdateTime(context)
            if (updateTime > 0) {
                LogUtils2.logDebug(TAG, "shouldDownloadScene sceneName = $sceneName not support")
                return false
            }
            LogUtils2.logDebug(TAG, "shouldDownloadScene updateTime <= 0 need update")
        }
        // Only DOWNLOAD_LOST and DOWNLOAD_NEW return true; DOWNLOAD_NONE, any other type and null
        // scene data return false. For example, support 0 with update time 0 and DOWNLOAD_NEW
        // yields true.
        sceneData?.let {
            if (it.getDownloadType() == DownloadType.DOWNLOAD_LOST || it.getDownloadType() == DownloadType.DOWNLOAD_NEW
            ) {
                LogUtils2.logDebug(TAG, "shouldDownloadScene downloadType != DOWNLOAD_NONE")
                return true
            }
            if (it.getDownloadType() == DownloadType.DOWNLOAD_NONE) {
                LogUtils2.logDebug(TAG, "shouldDownloadScene downloadType = DOWNLOAD_NONE")
                return false
            }
        }
        return false
    }

    /**
     * An onSwitch status of 1 resumes startCheckAndDownload for this scene; errors and other
     * statuses only log, so no download starts.
     */
    private fun showAiEnginePrivacyGuide(sceneName: String) {
        LogUtils2.logInfo(TAG, "showAiEnginePrivacyGuide")
        PermissionChecker.showPrivacyGuide(
            appContext,
            object : PrivacyGuideListener {
                override fun onError(code: Int) {
                    LogUtils2.logError(TAG, "ai privacy guide on error, code=$code")
                }

                override fun onSwitch(status: Int) {
                    LogUtils2.logInfo(TAG, "ai privacy guide on switch, status=$status")
                    if (status == 1) startCheckAndDownload(sceneName)
                }

                override fun onUi(status: Int) {
                    LogUtils2.logInfo(TAG, "ai privacy guide on ui, status=$status")
                }
            },
            true,
        )
    }

    private fun startCheckAndDownload(sceneName: String) {
        LogUtils2.logDebug(TAG, "startCheckAndDownload $sceneName")
        // Support and need are checked before the request is built; the feature check comes after,
        // so a changed feature still stops the download.
        if (!isDownloadSupported()) return
        if (!shouldDownloadScene(sceneName, appContext)) {
            LogUtils2.logDebug(TAG, "shouldSceneDownload false")
            return
        }
        val request =
            DownloadRequest().apply {
                setSceneName(sceneName)
                setCallback(SceneDownloadCallback(sceneName, this@BralaRaManager))
            }
        LogUtils2.logDebug(
            TAG,
            "start download sceneName=$sceneName bindFeature=$bindFeature current=${CameraStateManager.currentFeature()}",
        )
        // With bindFeature 0 the check is skipped. For example, bindFeature 3 with current feature
        // 5 aborts, while 3 with 3 proceeds.
        if (bindFeature != 0 && bindFeature != CameraStateManager.currentFeature()) {
            LogUtils2.logWarn(TAG, "feature is change or page is change: no need download")
            return
        }
        // Handles the query result. Status 4 returns silently with no request. Otherwise the
        // scene's existing task is cancelled and removed, both with swallowed exceptions, and the
        // prebuilt request is started.
        val realDownPlugin =
            object : SceneQueryCallback("queryByName $sceneName") {
                override fun onQuery(info: DownloadInfo?) {
                    LogUtils2.logDebug(
                        TAG,
                        "realDownPlugin onQuery(), $description, ${info?.status.toString()}",
                    )
                    if (info?.status == 4) {
                        return
                    }
                    cancelByName(sceneName)
                    cancelDownload(sceneName)
                    LogUtils2.logDebug(TAG, "start DownloadRequest $sceneName")
                    DownloadService.startDownload(appContext, request)
                }
            }
        DownloadService.query(
            appContext,
            sceneName,
            realDownPlugin,
            0,
            true,
        )
    }

    companion object {
        private const val TAG = "BralaRaManager"
    }
}
