/*
 * Holds one scene's support value and download details, filled from a Bundle by parseBundle, which
 * returns the same instance so the call can be chained.
 */
package com.oplus.aiunit.core.data

import android.os.Bundle

class SceneData {
    private var sceneName: String = ""
    private var sceneSupport: Int = 0
    private var downloadType: DownloadType = DownloadType.DOWNLOAD_NONE
    private var downloadSize: Long = 0

    /**
     * Each missing key falls back to its default: an empty name, support 0, size 0, and whatever
     * DownloadType.fromInt maps 0 to.
     */
    fun parseBundle(bundle: Bundle): SceneData {
        sceneName = bundle.getString("package::scene_name", "")
        sceneSupport = bundle.getInt("ai::key::scene_support", 0)
        downloadType =
            DownloadType.fromInt(bundle.getInt("ai::key::scene_download_type", 0))
        downloadSize = bundle.getLong("ai::key::scene_download_size", 0)
        return this
    }

    fun getDownloadType(): DownloadType {
        return downloadType
    }

    fun getSceneSupport(): Int {
        return sceneSupport
    }

    fun setSceneName(name: String) {
        sceneName = name
    }

    override fun toString(): String {
        return "SceneData($sceneName, $sceneSupport, $downloadType, $downloadSize)"
    }
}
