// Stand-in for the tracking SDK's extension helpers (outside code): its shared logger, log
// shorthands, stack-trace text, JSON helpers, the switches that say whether tracking and its
// preferences are in use, and its worker thread.
package com.heytap.nearx.track.internal.extension

import android.content.Context
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.utils.LogLevel
import com.heytap.nearx.track.internal.utils.Logger
import org.json.JSONObject
import java.util.concurrent.Executors

private val trackLogger = Logger(LogLevel.LEVEL_DEBUG)

private val worker = Executors.newSingleThreadExecutor { Thread(it, "track_worker").apply { isDaemon = true } }

fun getTrackLogger(): Logger = trackLogger

fun getLogger(): Logger = trackLogger

/** The logger under the name the SDK's parsers use. */
fun appContext(): Logger = trackLogger

fun context(): Context? = runCatching { GlobalConfigHelper.getContext() }.getOrNull()

fun String.w(tag: String) = trackLogger.w(tag, this)

fun String.log(tag: String) = trackLogger.d(tag, this)

fun String.logWarning(tag: String) = trackLogger.w(tag, this)

fun logW(msg: String, tag: String) = trackLogger.w(tag, msg)

fun Throwable.toStackTraceString(): String = android.util.Log.getStackTraceString(this)

@JvmName("stackTraceText")
fun Throwable.stackTraceOf(): String = toStackTraceString()

fun stackTraceOf(e: Throwable): String = e.toStackTraceString()

fun JSONObject.toJsonString(): String = toString()

fun JSONObject.jsonObjectToMap(): Map<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    keys().forEach { map[it] = opt(it) }
    return map
}

/** Tracking is in use once the host has initialised the SDK. */
fun isTrackSupport(): Boolean = context() != null

fun isSharePreEnabled(): Boolean = isTrackSupport()

/** Runs the block on the host's executor, or on the SDK's own worker thread. */
fun execute(block: () -> Unit) {
    (GlobalConfigHelper.threadExecutor ?: worker).execute(block)
}

fun runOnWorker(block: () -> Unit) = execute(block)

fun warn(msg: String, tag: String) = trackLogger.w(tag, msg)
