// Stand-in for the tracking SDK's module-settings store contract (outside code).
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData

interface ConfigDbIo {
    fun queryModuleIds(callBack: (set: Set<Long>?) -> Unit)

    fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?)

    fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?)

    fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?)
}

/** Stand-in for the tracking SDK's settings store while tracking is off: stores nothing, finds nothing. */
class EmptyTrackConfigDbIo : ConfigDbIo {
    override fun queryModuleIds(callBack: (set: Set<Long>?) -> Unit) = callBack(null)

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }

    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        callBack?.invoke(null)
    }

    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }

    companion object {
        val instance by lazy { EmptyTrackConfigDbIo() }
    }
}
