/*
 * Holds the outcome of a synchronous request: an error code, default 0, and an optional result
 * URL.
 */
package com.oplus.aiunit.aidocument.beans

data class AIResult (
    var errorCode: Int? = 0,
    val resultUrl: String? = null
)
