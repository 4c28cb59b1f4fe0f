/*
 * Holds an error code with optional message and extra text, read from JSON keys via Gson
 * annotations.
 */
package com.oplus.aiunit.aikit.base.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ErrorRsp(
    @SerializedName("errorCode")
    val errorCode: Int,
    @SerializedName("errorMsg")
    val errorMsg: String?,
    @SerializedName("expends")
    val expends: String?,
) {
    /**
     * Wraps each field in single quotes, including the numeric code.
     */
    override fun toString(): String {
        return "ErrorRsp{, errorCode='$errorCode', errorMsg='$errorMsg', expends='$expends'}"
    }
}
