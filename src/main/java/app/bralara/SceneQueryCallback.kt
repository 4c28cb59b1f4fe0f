package app.bralara

import com.oplus.rensalia.download.core.DownloadInfo

/**
 * Hears one AI-scene plug-in query or download of DownloadService; description names the request
 * in logs. Each receiver overrides the outcomes it handles.
 */
internal open class SceneQueryCallback(val description: String) {

    open fun onQuery(info: DownloadInfo?) = Unit

    open fun onSuccess(downloaded: Long, total: Long, isFinish: Boolean) = Unit

    open fun onCancel() = Unit

    open fun onFail(errorCode: Int) = Unit
}
