/*
 * Builds a request signature by joining body, appKey and timestamp with "&", digesting the result
 * and hex-encoding it.
 */
package com.oplus.scanner.common.utils

import digest.Digest
import org.apache.commons.codec.binary.Hex
import java.util.TreeMap

object SignUtils {
    @JvmStatic
    fun sign(
        appKey: String,
        nonce: String?,
        timestamp: String,
        params: Map<String, String>?,
        body: String
    ): String {
        val sb = StringBuilder()
        params?.let {
            if (it.size > 0) {
                val treeMap = TreeMap(it)
                // entries are walked but not added to the sign string
                treeMap.forEach { (k, v) ->
                }
            }
        }
        sb.append(body)
        sb.append("&")
        sb.append(appKey)
        sb.append("&")
        sb.append(timestamp)

        val signStr = sb.toString()
        // Only the masked string is logged. For body "{}", appKey "k" and timestamp "1", the
        // string is "{}&k&1" and the log shows "{}**&1".
        LogUtils2.logDebug("SignUtil", "signStr=${signStr.mask()}")
        return String(Hex.encodeHex(Digest.digest(signStr)))
    }
}
