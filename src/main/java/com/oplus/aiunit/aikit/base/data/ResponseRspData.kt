/*
 * Carries a status code and message, plus optional untyped data and request id.
 */
package com.oplus.aiunit.aikit.base.data

import androidx.annotation.Keep

@Keep
data class ResponseRspData(
    val code: Int,
    val message: String,
    val data: Any?,
    val reqId: String?
)
