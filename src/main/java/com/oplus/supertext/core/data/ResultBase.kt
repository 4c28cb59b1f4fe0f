/*
 * Sealed base giving each result subclass, such as TextResult, an integer type.
 */
package com.oplus.supertext.core.data

sealed class ResultBase(
    val type: Int,
)
