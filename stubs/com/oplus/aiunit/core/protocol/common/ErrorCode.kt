// Stand-in for the on-device AI unit SDK's error codes. value() (short name d()) is the number the
// service reports.
package com.oplus.aiunit.core.protocol.common

enum class ErrorCode(private val code: Int) {
    kErrorNone(0),
    kErrorInvalidParam(-1),
    kErrorNoBufferSpace(-2),
    kErrorNotReady(-3),
    kErrorTimeOut(-4),
    kErrorProcessFail(-5),
    kErrorOaaNotFound(-6),
    kErrorServiceNotFound(-7);

    fun value(): Int = code

    fun d(): Int = code

    companion object {
        fun fromValue(value: Int): ErrorCode = values().firstOrNull { it.code == value } ?: kErrorProcessFail
    }
}
