/*
 * Response envelope holding code, message, company and data as strings.
 */
package com.oplus.scanner.common.base.networks.client

import androidx.annotation.Keep

@Keep
data class BaseResponse(
    val code: String,
    val message: String,
    val company: String,
    val data: String,
)
