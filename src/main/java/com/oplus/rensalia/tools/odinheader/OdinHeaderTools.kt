/*
 * Builds a map of request header values from device system properties, a cached device ID and
 * caller-supplied version and package strings. buildHeaders runs getprop through readSystemProps,
 * gets the ID from getDuid, picks a region with resolveRegion, and writes everything into the
 * shared headerParams map while holding its lock, then returns a copy. Each background lookup is
 * bounded by a two-second wait, so a slow lookup gives an empty or partial result instead of
 * blocking longer.
 */
package com.oplus.rensalia.tools.odinheader

import android.content.Context
import android.text.TextUtils
import openid.IdType
import openid.OpenIdUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

object OdinHeaderTools {

    /**
     * Holds the first successfully fetched ID, so later calls skip the background lookup.
     */
    private var duidCache = ""
    /**
     * Shared across all buildHeaders calls and never cleared, so a key written by an earlier call
     * stays in later results unless overwritten.
     */
    private val headerParams = mutableMapOf<String, String>()

    /**
     * 获取缓存数据
     */
    private fun getDuid(context: Context): String {
        val countDownLatch = CountDownLatch(1)
        synchronized(duidCache) {
            // Once a lookup has succeeded, the cached value is returned without starting a thread.
            if (duidCache.isNotEmpty()) {
                return duidCache
            }
            thread {
                runCatching {
                    val openId = OpenIdUtils.getOpenId(context, IdType.DUID)
                    val duidTemp = openId
                    duidCache = duidTemp
                }.onFailure { it.printStackTrace() }
                countDownLatch.countDown()
            }
            // Waits at most two seconds; if the lookup has not finished by then, the current
            // cache, possibly still empty, is returned.
            countDownLatch.await(2, TimeUnit.SECONDS)
        }
        return duidCache
    }

    /**
     * 读取系统属性cache
     */
    private fun readSystemProps(): Map<String, String> {
        val resultCache: MutableMap<String, String> = mutableMapOf()
        runCatching {
            // The count of two matches the two reader threads, each counting down once when done.
            val countDownLatch = CountDownLatch(2)
            val process = Runtime.getRuntime().exec("getprop")
            thread {
                BufferedReader(InputStreamReader(process.errorStream))
                countDownLatch.countDown()
            }
            thread {
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                do {
                    val line = reader.readLine()
                    // Reading stops at end of stream or at the first empty line.
                    if ((line == null) || line.isEmpty()) {
                        break
                    }
                    val parts = TextUtils.split(line, ": ")
                    if (parts.size < 2) {
                        continue
                    }
                    val key = parts[0]
                    val value = parts[1]
                    // getprop prints lines like "[ro.product.model]: [ABC]", so dropping the first
                    // and last character yields the key ro.product.model and the value ABC.
                    resultCache[key.substring(1, key.length - 1)] = value.substring(1, value.length - 1)
                } while (true)
                countDownLatch.countDown()
            }
            // Returns whatever properties were parsed within two seconds, which may be fewer than
            // getprop prints.
            countDownLatch.await(2, TimeUnit.SECONDS)
        }.onFailure { it.printStackTrace() }
        return resultCache
    }

    /**
     * 解析地区
     */
    private fun resolveRegion(systemProps: Map<String, String>): String {
        // Properties are tried in a fixed order, and the first one present wins; if none of the
        // four is present, the region is "".
        val currentRegion = systemProps["persist.sys.oplus.region"]
        if (currentRegion != null) return currentRegion

        val removedRegion = systemProps["persist.sys.remove.region.apk"]
        if (removedRegion != null) return removedRegion

        val pipelineRegion = systemProps["ro.oplus.pipeline.region"]
        if (pipelineRegion != null) return pipelineRegion

        return systemProps["ro.vendor.oplus.regionmark"] ?: ""
    }

    /**
     * 构建Header信息
     */
    fun buildHeaders(
        context: Context,
        rensaliaVersion: String,
        rensaliaPlgVersion: String,
        appPackageName: String,
        isSpecialModel: Boolean = false,
        requestExtra: String? = null,
    ): Map<String, String> {
        synchronized(headerParams) {
            val systemProps = readSystemProps()

            //duid
            headerParams["duid"] = getDuid(context)
            // Encodes the flag as "1" or "0".
            headerParams["specialModel"] = if (isSpecialModel) "1" else "0"
            //机型
            headerParams["model"] = systemProps["ro.product.model"] ?: ""
            //ota版本号
            headerParams["otaVersion"] = systemProps["ro.build.version.ota"] ?: ""
            //ColorOs 版本
            headerParams["colorOSVersion"] = systemProps["ro.build.version.oplusrom"] ?: ""
            // system版本
            headerParams["sdkVersion"] = systemProps["ro.build.version.release"] ?: ""
            // Reads the same property as sdkVersion, so both headers always carry the same value.
            headerParams["androidVersion"] = systemProps["ro.build.version.release"] ?: ""
            //timestamp
            headerParams["timestamp"] = System.currentTimeMillis().toString()
            //Ai servicev version
            headerParams["rensaliaVersion"] = rensaliaVersion
            //Ai plugin version
            headerParams["rensaliaPlgVersion"] = rensaliaPlgVersion
            // 地区
            headerParams["uRegion"] = resolveRegion(systemProps)
            //跟踪地区
            headerParams["trackRegion"] = systemProps["ro.vendor.oplus.regionmark"] ?: ""
            //rom版本
            headerParams["romVersion"] = systemProps["ro.build.display.id"] ?: ""
            // Joins the configured locales as comma-separated tags, for example "en-US,fr-FR".
            headerParams["language"] = context.resources.configuration.locales.toLanguageTags()
            // 是否为root版本 ro.build.user
            headerParams["isRooted"] = systemProps["ro.build.user"] ?: ""
            // 运营商
            headerParams["operator"] = systemProps["gsm.operator.alpha"] ?: ""
            // 调用者包名
            headerParams["callingPkg"] = appPackageName
            requestExtra?.let { headerParams[""] = it }
            // Returns a copy so later writes to headerParams do not change maps already handed
            // out.
            return headerParams.toMap()
        }
    }
}
