package com.oplus.scanner.common.utils

/** Short forms of [LogUtils2.logDebug] and [LogUtils2.logError]. */
fun LOGD(tag: String, msg: String?) = LogUtils2.logDebug(tag, msg)

fun LOGE(tag: String, msg: String?) = LogUtils2.logError(tag, msg)

fun logDebug(tag: String, msg: String?) = LogUtils2.logDebug(tag, msg)

fun logWarn(tag: String, msg: String?) = LogUtils2.logWarn(tag, msg)
