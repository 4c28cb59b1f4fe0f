/*
 * Per-module tracking handle that keeps one module's cached configuration, its batch-upload
 * counters and an exception collector. Instances are obtained through ContextManager with create,
 * and getDefault does the same for TrackSettings.defaultModuleId. A Config built with its Builder
 * becomes a ModuleConfig, which is cached in memory and written to the config database.
 * fetchConfig reads that database only while nothing is cached. Entity saving, flushing and
 * processes are handed to the collector, while recordAndCheckRule decides when a batch is due and
 * then restarts both counters.
 */
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.cloudctrl.EventRuleService
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.troublectrl.HealthChecker
import com.heytap.nearx.track.internal.db.TrackEntity
import com.heytap.nearx.track.internal.extension.log
import com.heytap.nearx.track.internal.extension.toJsonString
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class TrackContext internal constructor(internal val moduleId: Long) {

  /**
   * A cached config is returned at once. Otherwise the database query's callback caches any stored
   * row and then reports the cache.
   */
  internal fun fetchConfig(callback: (ModuleConfig?) -> Unit) {
    if (moduleConfig != null) {
      callback(moduleConfig!!)
    } else {
      TrackDbManager.instance.getConfigDb().queryModuleConfig(moduleId) {
        it?.run {
          // With updateDb false, the stored row only fills an empty cache and never replaces a
          // config set meanwhile through setConfig.
          updateModuleConfig(this, updateDb = false)
        }
        // The cached value is passed rather than the row, so it is null only when no row exists
        // and no config was set.
        callback(moduleConfig)
      }
    }
  }

  /**
   * Equality and hashCode depend only on moduleId, so contexts for the same module compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as TrackContext
    return moduleId == other.moduleId
  }

  internal val eventRuleService: EventRuleService by lazy {
    EventRuleService(moduleId)
  }
  private var moduleConfig: ModuleConfig? = null
  internal val healthChecker: HealthChecker by lazy {
    HealthChecker(moduleId)
  }

  private val recordCount = AtomicInteger()

  /**
   * Starts at construction time, so the time rule counts from creation until the first reset.
   */
  private val lastUploadTime = AtomicLong(System.currentTimeMillis())

  /**
   * Built during construction, so GlobalConfigHelper.application must already be set by then.
   */
  private val collector = TrackExceptionCollector.create(
          GlobalConfigHelper.application,
          moduleId)

  /**
   * 获取探针
   */
  internal fun getProcess(): TrackProcess? {
    return collector.getProcessWrapper()?.trackProcess
  }

  override fun hashCode(): Int {
    return moduleId.hashCode()
  }


  fun getModuleKey() = moduleId


  /**
   * 记录数据并检测是否满足批量上传条件
   * @param addCounts 新增的数量
   * @return 是否满足上传条件
   */
  internal fun recordAndCheckRule(addCounts: Int): Boolean {
    val allRecord = recordCount.addAndGet(addCounts)
    // The absolute value keeps a clock moved backwards from disabling the rule. For example, with
    // an interval of 30000 ms and the last upload 40000 ms ago, this is true.
    val isLimitedTime = Math.abs(System.currentTimeMillis() - lastUploadTime.get()) > SDKConfigService.instance.getUploadIntervalTime()
    // With a threshold of 100 and 95 already recorded, adding 10 gives 105, so the count rule
    // holds.
    val isLimitedCount = allRecord >= SDKConfigService.instance.getUploadIntervalCount()
    if (isLimitedCount || isLimitedTime) {
      "moduleId=[$moduleId], 满条数规则=[$isLimitedCount], 满时间规则=[$isLimitedTime]".log("TrackCount")
      // Both counters restart so the next batch is measured from zero and from now.
      resetCounters()
      return true
    }
    return false
  }

  fun saveEntity(trackEntity: TrackEntity) {
    collector.saveEntity(trackEntity)
  }

  fun flush() {
    collector.flush()
  }

  internal fun resetCounters() {
    recordCount.set(0)
    lastUploadTime.set(System.currentTimeMillis())
  }

  fun setConfig(config: Config) {
    updateModuleConfig(config.toModuleConfig(moduleId), updateDb = true)
  }

  fun addProcess(process: TrackProcess) {
    collector.addProcess(process)
  }

  fun setNetworkAdapter(networkAdapter: NetworkAdapter) {
    // The adapter is stored in the global map under this module, replacing any earlier one.
    GlobalConfigHelper.networkAdapterMap[moduleId] = networkAdapter
  }

  fun upload() {
    // Only this module's id is passed to the upload.
    TrackUploadManager.upload(listOf(moduleId))
  }

  @Synchronized
  internal fun updateModuleConfig(moduleConfig: ModuleConfig, updateDb: Boolean = false) {
    if (updateDb) {
      this.moduleConfig = moduleConfig
      TrackDbManager.instance.getConfigDb().insertOrUpdateModuleConfig(moduleConfig, null)
    } else if (this.moduleConfig == null) {
      this.moduleConfig = moduleConfig
    }
  }

  companion object {

    @JvmStatic
    fun create(moduleId: Long) = ContextManager.instance.getTrackContext(moduleId)

    @JvmStatic
    fun getDefault(): TrackContext? {
      val defaultModuleId = TrackSettings.defaultModuleId
      // A default module id of 0 is treated as unset.
      return if (defaultModuleId == 0L) {
        null
      } else {
        create(defaultModuleId)
      }
    }
  }

  class Config private constructor(builder: Builder) {

    internal val headProperty: JSONObject = builder.getHeadProperty()

    internal val eventProperty: JSONObject = builder.getEventProperty()

    internal val uploadUrl: String = builder.getUploadUrl()

    internal val channel: String = builder.getChannel()


    internal fun toModuleConfig(moduleId: Long): ModuleConfig {
      // Both property objects are serialized to JSON strings for storage.
      return ModuleConfig(0, moduleId, uploadUrl, channel, headProperty.toJsonString(), eventProperty.toJsonString())
    }

    class Builder {

      /**
       * getHeadProperty returns this same object, so the built Config shares it. Later additions
       * through this builder also appear in that Config.
       */
      private val headProperty = JSONObject()

      fun addHeadProperty(key: String, value: String): Builder {
        headProperty.put(key, value)
        return this
      }

      internal fun getHeadProperty(): JSONObject {
        return headProperty
      }

      private val eventProperty = JSONObject()

      internal fun getEventProperty(): JSONObject {
        return eventProperty
      }

      fun addEventProperty(key: String, value: String): Builder {
        eventProperty.put(key, value)
        return this
      }

      /**
       * Stays an empty string unless withUploadUrl or setUploadUrl is called.
       */
      private var uploadUrl: String = ""

      internal fun getUploadUrl(): String {
        return uploadUrl
      }

      fun withUploadUrl(url: String): Builder {
        uploadUrl = url
        return this
      }

      /**
       * Same effect as withUploadUrl, without returning the builder for chaining.
       */
      internal fun setUploadUrl(url: String) {
        uploadUrl = url
      }

      private var channel: String = ""

      internal fun getChannel(): String {
        return channel
      }

      fun withChannel(channel: String): Builder {
        this.channel = channel
        return this
      }

      internal fun setChannel(channel: String) {
        this.channel = channel
      }


      fun build(): Config {
        return Config(this)
      }
    }
  }
}
