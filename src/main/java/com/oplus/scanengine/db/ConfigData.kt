/*
 * Pairs the stored and server config versions with the download path and expected MD5.
 */
package com.oplus.scanengine.db

data class ConfigData(val currentVersion: Int, val newVersion: Int, val filePath: String?,
                      val fileMd5: String?)
