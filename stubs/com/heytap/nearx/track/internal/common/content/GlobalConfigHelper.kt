// Stand-in for the tracking SDK's global settings holder (outside code; the SDK and its analytics
// server are not rebuilt). It keeps what the SDK's init hands it: the application, environment,
// build info, executor, the network switch and the modules' network adapters.
package com.heytap.nearx.track.internal.common.content

import android.app.Application
import android.content.Context
import com.heytap.nearx.track.ApkBuildInfo
import com.heytap.nearx.track.NetworkAdapter
import com.heytap.nearx.track.internal.common.TrackEnv
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

object GlobalConfigHelper {
    lateinit var application: Application
        private set

    var env: TrackEnv = TrackEnv.RELEASE
        private set

    var apkBuildInfo: ApkBuildInfo? = null
        private set

    var threadExecutor: Executor? = null
        private set

    var netRequestEnable = true
        private set

    val networkAdapterMap = ConcurrentHashMap<Long, NetworkAdapter>()

    val instance: GlobalConfigHelper get() = this

    val applicationContext: Context get() = application.applicationContext

    fun getContext(): Context = application

    fun setApplication(application: Application) {
        this.application = application
    }

    fun setEnv(env: TrackEnv) {
        this.env = env
    }

    fun setApkBuildInfo(apkBuildInfo: ApkBuildInfo) {
        this.apkBuildInfo = apkBuildInfo
    }

    fun setThreadExecutor(executor: Executor?) {
        threadExecutor = executor
    }

    fun setNetRequestEnable(enable: Boolean) {
        netRequestEnable = enable
    }
}
