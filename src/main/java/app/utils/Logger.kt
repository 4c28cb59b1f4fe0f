/*
 * Two static pass-throughs to AILog; logTagged also prefixes the message with the tag, so "A" and
 * "x" log "A-x".
 */
package app.utils

import com.oplus.aiunit.core.utils.AILog

class Logger {
    companion object {
        fun log(tag: String, msg: String) {
            AILog.c(tag, msg)
        }

        fun logTagged(tag: String, msg: String) {
            AILog.g(tag, "$tag-$msg")
        }
    }
}
