/*
 * Forwards to AILog: log passes the message unchanged, while logPrefixed puts the tag before it.
 */
package sdkstate

import com.oplus.aiunit.core.utils.AILog

internal class AiLogger {
    companion object {
        fun log(tag: String, msg: String) {
            AILog.c(tag, msg)
        }

        fun logPrefixed(tag: String, msg: String) {
            AILog.g(tag, "$tag-$msg")
        }
    }
}
