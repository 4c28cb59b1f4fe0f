package com.oplus.scanengine.server.utils

/**
 * 类名：AppSettingData
 * 功能描述：保存智能识别设置状态参数
 */
internal data class AppSettingData(
    val packageName: String,
    val appId: Int,
    val stateKey: String
)
