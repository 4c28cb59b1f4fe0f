package com.oplus.aiunit.aikit.base.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldName

/**
 * Kept from shrinking so its fields keep their names when read reflectively.
 */
@Keep
data class ErrorRsp(
    @FieldName("errorCode")
    val errorCode: Int,
    @FieldName("errorMsg")
    val errorMsg: String?,
    @FieldName("expends")
    val expends: String?,
) {
    override fun toString(): String {
        return "ErrorRsp{, errorCode='$errorCode', errorMsg='$errorMsg', expends='$expends'}"
    }
}
