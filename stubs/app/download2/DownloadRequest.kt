// Stand-in for the AI unit SDK's plug-in download request (see DownloadService): the scene to
// fetch and the callback that hears the outcome.
package app.download2

import app.bralara.SceneQueryCallback

internal class DownloadRequest {
    var sceneName: String = ""
        private set
    var callback: SceneQueryCallback? = null
        private set

    fun setSceneName(name: String) {
        sceneName = name
    }

    fun setCallback(callback: SceneQueryCallback) {
        this.callback = callback
    }
}
