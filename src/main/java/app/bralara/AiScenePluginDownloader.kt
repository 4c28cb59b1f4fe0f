/*
 * Decides whether the AI component for one scene must be downloaded or updated, and starts that
 * download through DownloadService once privacy is agreed. checkAndDownload and checkNeedDownload
 * first require network availability, then ask needsDownload and, failing that, isUpdateRequired.
 * The privacy path, the update check and the privacy guide callbacks all lead to
 * startDownloadIfSupported. queryAndDownload then queries the scene's current task and starts a
 * fresh request only when the queried status is not 4. The only mutable state is the support
 * cache, so a new instance evaluates support again.
 */
package app.bralara

import android.app.Application
import app.core2.CoreApplication
import app.download2.DownloadRequest
import app.download2.DownloadService
import rensalia.callback.PermissionChecker
import rensalia.listener.PrivacyGuideListener
import com.oplus.rensalia.core.data.DownloadType
import com.oplus.rensalia.download.core.DownloadInfo
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.ToastUtil
import res.ids.StringIds

/**
 * One instance serves a single scene, and sceneName is passed to every PermissionChecker and
 * DownloadService call it makes.
 */
class AiScenePluginDownloader(
    private val sceneName: String,
) {
    private val application: Application = CoreApplication.instance.application

    /**
     * Null until isDependencySupported first runs; after that the stored answer is returned, so
     * changes to version, service or support are not seen for the rest of this instance's life.
     */
    private var supportCache: Boolean? = null

    /**
     * Reports how a started download ends: onSuccess on the success event, and onFailed on cancel
     * or fail.
     */
    interface ResultListener {
        fun onFailed()

        fun onSuccess()
    }

    /**
     * The result means a flow was started, not finished. It is false when offline or when neither
     * a download nor an update applies. A needed download returns true even if only the privacy
     * guide was shown, and a required update calls checkEngineUpdate without a listener.
     */
    fun checkAndDownload(): Boolean {
        LogUtils2.logDebug(TAG, "checkAiEngineDownloadAndDownLoad sceneName=$sceneName")
        if (!NetworkUtils.isNetworkAvailable(application)) return false
        return when {
            needsDownload() -> {
                checkPrivacyAndStartDownload()
                true
            }

            isUpdateRequired() -> {
                checkEngineUpdate(null)
                true
            }

            else -> false
        }
    }

    /**
     * Privacy is checked first. When it is not agreed, the guide's onSwitch continues with a null
     * listener, so the given listener is not used on that path. A required update takes precedence
     * over a direct download and carries the listener into checkEngineUpdate.
     */
    fun checkPrivacyAndStartDownload(listener: ResultListener? = null) {
        LogUtils2.logDebug(TAG, "checkAiEnginePrivacyAndStartDownLoad")
        if (!isPrivacyAgreed()) {
            LogUtils2.logWarn(TAG, "ai engine is not agree privacy, show privacy first!")
            showPrivacyGuide()
            return
        }
        if (isUpdateRequired()) {
            checkEngineUpdate(listener)
            LogUtils2.logWarn(TAG, "ai engine need check update return")
            return
        }
        startDownloadIfSupported(listener)
    }

    /**
     * Reports the same condition checkAndDownload acts on without starting anything; offline it
     * returns false even when a download would be needed.
     */
    fun checkNeedDownload(): Boolean {
        LogUtils2.logDebug(TAG, "checkNeedDownload")
        if (!NetworkUtils.isNetworkAvailable(application)) return false
        return if (needsDownload()) true else isUpdateRequired()
    }

    private fun isPrivacyAgreed(): Boolean {
        // Both must hold: the scene's support value differs from 906, and PermissionChecker
        // reports privacy as agreed.
        val querySceneSupport = PermissionChecker.querySceneSupport(application, sceneName)
        return querySceneSupport.sceneSupport != 906 && PermissionChecker.isPrivacyAgreed(application)
    }

    /**
     * Checks run in order: global version, scene data, service presence, then download support.
     * The first failing check caches false; passing all of them caches true.
     */
    private fun isDependencySupported(): Boolean {
        supportCache?.let {
            return it
        }
        if (!PermissionChecker.isGlobalVersion(application)) {
            LogUtils2.logWarn(TAG, "isGlobalDepSupported = false")
            supportCache = false
            return false
        }
        val sceneData = PermissionChecker.getSceneData(application, sceneName)
        if (sceneData == null) {
            LogUtils2.logWarn(TAG, "scene name [$sceneName] is not support!")
            supportCache = false
            return false
        }
        val downService = DownloadService.getService(application)
        if (downService == null) {
            LogUtils2.logWarn(TAG, "ai Download service is null")
            supportCache = false
            return false
        }
        val isSupport = DownloadService.isDownloadSupported(application)
        if (!isSupport) {
            LogUtils2.logWarn(TAG, "isDownloadSupport false")
            supportCache = false
            return false
        }
        LogUtils2.logInfo(TAG, "check ai engine is support download is true")
        supportCache = true
        return true
    }

    /**
     * Only an onSwitch status of 1 continues into startDownloadIfSupported with the listener.
     * Errors and UI statuses only log, so the listener receives no callback on those paths.
     */
    private fun checkEngineUpdate(listener: ResultListener?) {
        LogUtils2.logDebug(TAG, "checkAiEngineUpdate")
        PermissionChecker.checkEngineUpdate(
            application,
            true,
            object : PrivacyGuideListener {
                override fun onError(code: Int) {
                    LogUtils2.logError(TAG, "checkAiEngineUpdate on error, code=$code")
                }

                override fun onSwitch(status: Int) {
                    LogUtils2.logInfo(TAG, "checkUpdate on switch, status=$status")
                    if (status == 1) startDownloadIfSupported(listener)
                }

                override fun onUi(status: Int) {
                    LogUtils2.logInfo(TAG, "checkUpdate on ui, status=$status")
                }
            },
        )
    }

    private fun startDownloadIfSupported(listener: ResultListener?) {
        if (isDependencySupported()) {
            LogUtils2.logInfo(TAG, "start download!")
            queryAndDownload(listener)
        } else {
            LogUtils2.logWarn(TAG, "ai engine is not support download!")
        }
    }

    /**
     * needsDownload is evaluated again here because this is also reached later from the privacy
     * and update callbacks; if the scene no longer needs a download, nothing happens.
     */
    private fun queryAndDownload(listener: ResultListener?) {
        if (!needsDownload()) return
        // Receives the events of the new download; each terminal event notifies the listener and
        // then calls removeOnly for the scene.
        val sceneCallback =
            object : SceneQueryCallback(sceneName) {
                override fun onSuccess(
                    downloaded: Long,
                    total: Long,
                    isFinish: Boolean,
                ) {
                    LogUtils2.logWarn(TAG, "onSuccess $sceneName")
                    listener?.onSuccess()
                    removeOnly()
                }

                override fun onCancel() {
                    LogUtils2.logWarn(TAG, "onCancel $sceneName")
                    listener?.onFailed()
                    removeOnly()
                }

                override fun onFail(errorCode: Int) {
                    LogUtils2.logWarn(TAG, "onFail $sceneName err=$errorCode")
                    listener?.onFailed()
                    removeOnly()
                }
            }
        LogUtils2.logDebug(TAG, "queryByName $sceneName")
        // Handles the query result below. Status 4 shows a toast on the main thread and starts
        // nothing. Any other status, including null info, cancels and removes the scene's existing
        // entry and then starts a new request bound to sceneCallback.
        val realDownPlugin =
            object : SceneQueryCallback("queryByName $sceneName") {
                override fun onQuery(info: DownloadInfo?) {
                    LogUtils2.logDebug(
                        TAG,
                        "realDownPlugin onQuery(), $description, ${info?.status.toString()}",
                    )
                    if (info?.status == 4) {
                        ThreadUtils.postToMain { ToastUtil.showToast(application, StringIds.downloading_tip) }
                        return
                    }
                    // Both calls swallow exceptions, so a missing prior task does not prevent the
                    // new download from being started.
                    cancelByName()
                    removeOnly()
                    LogUtils2.logDebug(TAG, "start DownloadRequest $sceneName")
                    DownloadService.startDownload(
                        application,
                        DownloadRequest().apply {
                            setSceneName(sceneName)
                            setCallback(sceneCallback)
                        },
                    )
                }
            }
        DownloadService.query(
            application,
            sceneName,
            realDownPlugin,
            0,
            true,
        )
    }

    /**
     * A download is needed only when scene data exists, its support value is 1 and its type is not
     * DOWNLOAD_NONE. For example, support 1 with DOWNLOAD_NONE returns false, and support 2
     * returns false whatever the type.
     */
    private fun needsDownload(): Boolean {
        val sceneData = PermissionChecker.getSceneData(application, sceneName)
        if (sceneData == null) {
            LogUtils2.logWarn(TAG, "need download, scene data is null!")
            return false
        }
        if (sceneData.getSceneSupport() != 1) {
            LogUtils2.logWarn(
                TAG,
                "need download, scene data is not support, support=${sceneData.getSceneSupport()}!",
            )
            return false
        }
        val downloadType = sceneData.getDownloadType()
        if (downloadType == DownloadType.DOWNLOAD_NONE) {
            LogUtils2.logWarn(TAG, "need download, downloadType=$downloadType!")
            return false
        }
        LogUtils2.logInfo(TAG, "scene[$sceneName] need download.")
        return true
    }

    /**
     * True only when the support value is 0 and getUpdateTime returns 0 or less. For example,
     * support 0 with update time 5 returns false.
     */
    private fun isUpdateRequired(): Boolean {
        val isNotSupport =
            PermissionChecker.querySceneSupport(application, sceneName).sceneSupport == 0
        val updateTime = PermissionChecker.getUpdateTime(application)
        return updateTime <= 0 && isNotSupport
    }

    /**
     * Exceptions from cancel are logged at debug level and swallowed, so callers continue
     * regardless.
     */
    private fun cancelByName() {
        LogUtils2.logDebug(TAG, "cancelByName sceneName=$sceneName")
        runCatching { DownloadService.cancel(sceneName) }
            .onFailure { LogUtils2.logDebug(TAG, "cancelByName $sceneName error ${it.message}") }
    }

    /**
     * Like cancelByName, failures are only logged, so the download callbacks that call this never
     * throw from here.
     */
    private fun removeOnly() {
        LogUtils2.logDebug(TAG, "removeOnly sceneName=$sceneName")
        runCatching { DownloadService.removeOnly(sceneName) }
            .onFailure { LogUtils2.logDebug(TAG, "removeOnly $sceneName error ${it.message}") }
    }

    /**
     * An onSwitch status of 1 resumes with startDownloadIfSupported and a null listener, which
     * skips the update check that checkPrivacyAndStartDownload performs.
     */
    private fun showPrivacyGuide() {
        PermissionChecker.showPrivacyGuide(
            application,
            object : PrivacyGuideListener {
                override fun onError(code: Int) {
                    LogUtils2.logError(TAG, "ai privacy guide on error, code=$code")
                }

                override fun onSwitch(status: Int) {
                    LogUtils2.logInfo(TAG, "ai privacy guide on switch, status=$status")
                    if (status == 1) startDownloadIfSupported(null)
                }

                override fun onUi(status: Int) {
                    LogUtils2.logInfo(TAG, "ai privacy guide on ui, status=$status")
                }
            },
            true,
        )
    }

    companion object {
        private const val TAG = "AiScenePluginDownLoader"
    }
}
