package com.oplus.supertext.core.utils

/**
 * Widening from float to double is exact, and an empty array gives an empty result.
 */
fun FloatArray.toDoubleArray(): DoubleArray {
    return DoubleArray(size).also { result ->
        forEachIndexed { index, element ->
            result[index] = element.toDouble()
        }
    }
}
