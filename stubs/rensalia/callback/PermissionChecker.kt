// Stand-in for the AI unit SDK's availability and authorisation checks. The AI service, its
// scenes, downloads and account authorisation are not on this machine: a detector counts as
// available only when a stand-in here does its work (see LocalDetectors), no scene can be
// downloaded, and no feature is authorised. An authorisation state can be set only by a test's
// own call (setAuthorizedForTest).
package rensalia.callback

import android.content.Context
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import authcallback.AuthorizeListener
import rensalia.listener.PrivacyGuideListener
import com.oplus.aiunit.core.data.SceneData

object PermissionChecker {
    /** The scene state the service reports for a scene that this device doesn't support. */
    const val SCENE_UNSUPPORTED = 906
    private const val ERROR_SERVICE_MISSING = -1
    private val authorized = HashMap<String, Int>()

    class QueryData(val name: String, val isAvailable: Boolean, val isSupported: Boolean)

    class SceneSupport(val sceneName: String, val sceneSupport: Int)

    @JvmStatic
    fun query(context: Context, name: String, extras: Bundle?): QueryData {
        val local = LocalDetectors.isAvailable(name)
        return QueryData(name, local, local)
    }

    @JvmStatic
    fun isSupported(context: Context, name: String): Boolean = LocalDetectors.isAvailable(name)

    @JvmStatic
    fun isDetectSupported(context: Context, name: String): Boolean = LocalDetectors.isAvailable(name)

    @JvmStatic
    fun isFeatureSupported(context: Context, name: String): Boolean = LocalDetectors.isAvailable(name)

    @JvmStatic
    fun isFeatureAvailable(context: Context, name: String): Boolean = LocalDetectors.isAvailable(name)

    @JvmStatic
    fun isSceneAvailable(context: Context, sceneName: String): Boolean = LocalDetectors.isAvailable(sceneName)

    @JvmStatic
    fun querySceneSupport(context: Context, sceneName: String): SceneSupport =
        SceneSupport(sceneName, if (LocalDetectors.isAvailable(sceneName)) 0 else SCENE_UNSUPPORTED)

    /** No scene of the AI service can be had here. */
    @JvmStatic
    fun getSceneData(context: Context, sceneName: String): SceneData? = null

    @JvmStatic
    fun getSceneDataWithBundle(context: Context, sceneName: String, bundle: Bundle?): SceneData? = null

    @JvmStatic
    fun getSceneDataWithParams(context: Context, sceneName: String, bundle: Bundle?): SceneData? = null

    @JvmStatic
    fun getUpdateTime(context: Context): Long = 0L

    /** The AI service's own privacy statement is not on this machine, so it is never agreed. */
    @JvmStatic
    fun isPrivacyAgreed(context: Context): Boolean = false

    /** The AI service's privacy guide can't be shown here: the listener hears an error. */
    @JvmStatic
    fun showPrivacyGuide(context: Context, listener: PrivacyGuideListener, fromApp: Boolean) {
        listener.onError(ERROR_SERVICE_MISSING)
    }

    /** No AI service here to ask for an engine update: the listener hears an error. */
    @JvmStatic
    fun checkEngineUpdate(context: Context, fromApp: Boolean, listener: PrivacyGuideListener) {
        listener.onError(ERROR_SERVICE_MISSING)
    }

    @JvmStatic
    fun isPrivacyGuideAccepted(context: Context): Boolean = false

    @JvmStatic
    fun isGlobalVersion(context: Context): Boolean = false

    /** 1 means authorised; no feature is, unless a test set it. */
    @JvmStatic
    fun checkState(context: Context, feature: String): Int = authorized[feature] ?: 0

    /** No authorisation guide can be shown here: the request doesn't start. */
    @JvmStatic
    fun requestAuthorize(context: Context, feature: String, listener: AuthorizeListener?): Boolean = false

    @VisibleForTesting
    @JvmStatic
    fun setAuthorizedForTest(feature: String, authorized: Boolean) {
        if (authorized) this.authorized[feature] = 1 else this.authorized.remove(feature)
    }
}
