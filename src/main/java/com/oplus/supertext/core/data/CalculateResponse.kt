/*
 * Holds a calculation result, action and code, all nullable, and compares instances by the value
 * of these three fields.
 */
package com.oplus.supertext.core.data

class CalculateResponse(
    val result: String?,
    val action: String?,
    val code: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalculateResponse) return false

        if (result != other.result) return false
        if (action != other.action) return false
        if (code != other.code) return false

        return true
    }

    /**
     * Combines the three fields with factor 31, with null fields counted as 0, so instances that
     * are equal also hash alike.
     */
    override fun hashCode(): Int {
        var result1 = result?.hashCode() ?: 0
        result1 = 31 * result1 + (action?.hashCode() ?: 0)
        result1 = 31 * result1 + (code?.hashCode() ?: 0)
        return result1
    }

    override fun toString(): String {
        return "CalculateResp(result=$result, action=$action, code=$code)"
    }


}
