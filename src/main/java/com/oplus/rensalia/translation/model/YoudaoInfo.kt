/*
 * Holds appKey, appSecret and url, passed in PhotoTranslateRequest.youdaoInfo.
 */
package com.oplus.rensalia.translation.model

data class YoudaoInfo(
    val appKey: String,
    val appSecret: String,
    val url: String,
    val private: String,
)
