// Stand-in for the AI download kit's scene helper (outside code). The AI service, its scene downloads and its
// privacy statement are not on this machine, so it answers as PermissionChecker does: no download record, the
// scene's support state as its privacy state, and privacy not agreed.
package download

import android.content.Context
import com.oplus.rensalia.core.data.DownloadType
import rensalia.callback.PermissionChecker

object SceneDownloadHelper {
    /** A scene's state: c() the install or privacy state, b() what is left to download. */
    class State(private val state: Int, private val type: DownloadType = DownloadType.DOWNLOAD_NONE) {
        fun c() = state

        fun b() = type
    }

    @JvmStatic
    fun queryDownloadInfo(context: Context, sceneName: String): State? = null

    @JvmStatic
    fun queryPrivacyState(context: Context, sceneName: String) =
        State(PermissionChecker.querySceneSupport(context, sceneName).sceneSupport)

    @JvmStatic
    fun isPrivacyAgreed(context: Context) = PermissionChecker.isPrivacyAgreed(context)
}
