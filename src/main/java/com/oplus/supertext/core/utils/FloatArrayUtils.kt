/*
 * Copies a FloatArray into a new DoubleArray of the same size, widening each element in index
 * order.
 */
package com.oplus.supertext.core.utils

object FloatArrayUtils {
    @JvmStatic
    fun toDoubleArray(array: FloatArray): DoubleArray {
        return DoubleArray(array.size).also { result ->
            array.forEachIndexed { index, element ->
                result[index] = element.toDouble()
            }
        }
    }
}
