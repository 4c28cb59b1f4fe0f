/*
 * Immutable record tying a regular string and command to a platform code, a config name and a
 * PkgInfo list.
 */
package com.oplus.ointent.token

data class RegularInfo(
    val regularId: Long,
    val regular: String,
    val command: String,
    val ecommercePlatform: Int,
    val commercialConfigName: String,
    val pkgInfos: List<PkgInfo>
)
