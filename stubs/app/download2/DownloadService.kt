// Stand-in for the AI unit SDK's plug-in download service (the system AI service that fetches
// AI engine plug-ins for scenes). That service is not on this machine: there is no service to
// bind, no download is supported, and a query or download request reports that the download failed.
package app.download2

import android.content.Context
import android.os.IBinder
import app.bralara.SceneQueryCallback

internal object DownloadService {
    private const val ERROR_NO_SERVICE = -1

    fun getService(context: Context): IBinder? = null

    fun isDownloadSupported(context: Context): Boolean = false

    fun query(context: Context, sceneName: String, callback: SceneQueryCallback, flag: Int, includeInstalled: Boolean) {
        callback.onQuery(null)
    }

    fun startDownload(context: Context, request: DownloadRequest) {
        request.callback?.onFail(ERROR_NO_SERVICE)
    }

    fun cancel(sceneName: String) = Unit

    fun removeOnly(sceneName: String) = Unit
}
