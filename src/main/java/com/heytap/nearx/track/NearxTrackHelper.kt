/*
 * Sets up the tracking SDK from a config. A caller chains Builder setters, then calls build with
 * the required ApkBuildInfo, and passes the resulting TrackConfig with the Application to init.
 * init marks the SDK as initialized and copies the environment, application, build info and
 * executor into GlobalConfigHelper. It then creates the shared logger and starts the app-lifecycle
 * manager, the auto-event controller through execute, and TrackInitializer. setNetRequestEnable
 * writes straight to GlobalConfigHelper.
 */
package com.heytap.nearx.track

import android.app.Application
import com.heytap.nearx.track.internal.autoevent.AutoEventController
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.execute
import com.heytap.nearx.track.internal.utils.LogLevel
import com.heytap.nearx.track.internal.utils.Logger
import java.util.concurrent.Executor
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Description：Export Init Interface
 */
object NearxTrackHelper {

  /**
   * Stays null until init runs, so internal readers must handle null before initialization.
   */
  internal var logger : Logger? = null

  @JvmField
  var hasInit = false

  /**
   * Initializes the tracking SDK.
   */
  @JvmStatic
  fun init(application: Application, trackConfig: TrackConfig) {
    // Set before any setup step runs, so it already reads true if a later step throws.
    hasInit = true
    GlobalConfigHelper.apply {
      // global init configs.
      setEnv(trackConfig.env)
      setApplication(application)
      setApkBuildInfo(trackConfig.apkBuildInfo)
      //获取全局执行器
      setThreadExecutor(trackConfig.threadExecutor)
    }

      // The level comes from the config, and a hook is attached only when the Builder supplied
      // one.
      logger = Logger(trackConfig.logLevel).apply {
        trackConfig.logHook?.let { setLogHook(it) }
      }

      // init components
      AppLifeManager.getInstance().init(application)
      execute {
         AutoEventController.start()
      }
      TrackInitializer.initialize(application)
  }

  /**
   * 设置网络请求
   */
  @JvmStatic
  fun setNetRequestEnable(isNetRequestEnable: Boolean) {
    val configHelper = GlobalConfigHelper
      configHelper.setNetRequestEnable(isNetRequestEnable)
  }
  /**
   * Configuration used to initialize tracking.
   */
  class TrackConfig private constructor(builder: Builder) {
    /**
     * Each value is read from the builder once, at construction, so later Builder changes don't
     * alter a built config.
     */
    internal val env = builder.env
    internal val apkBuildInfo = builder.apkBuildInfo
    internal val logLevel = builder.logLevel
    internal val logHook = builder.logHook
    internal val threadExecutor = builder.threadExecutor

    class Builder {
      /**
       * Defaults are the release environment, no logging, no hook and a null executor, which init
       * passes on to setThreadExecutor.
       */
      internal var env = TrackEnv.RELEASE
      internal var logLevel = LogLevel.LEVEL_NONE
      /**
       * Only build assigns this, just before the constructor reads it, so build is the only way to
       * create a config.
       */
      internal lateinit var apkBuildInfo: ApkBuildInfo
      internal var logHook: Logger.LogHook? = null
      internal var threadExecutor: Executor? = null
      /**
       * @param env            Environment Mode
       */
      fun withEnv(env: TrackEnv): Builder {
        this.env = env
        return this
      }

      /**
       * @param logHook an object that receives the event log
       */
      fun withLogHook(logHook: Logger.LogHook): Builder {
        this.logHook = logHook
        return this
      }

      /**
       * @param logLevel with log level
       */
      fun withLogLevel(logLevel: LogLevel): Builder {
        this.logLevel = logLevel
        return this
      }


      fun build(buildInfo: ApkBuildInfo): TrackConfig {
        this.apkBuildInfo = buildInfo
        return TrackConfig(this)
      }

      fun withThreadExecutor(executor: Executor): Builder {
        this.threadExecutor= executor
        return this
      }
    }
  }

}
