/*
 * A ResultBase that carries a text string next to its type.
 */
package com.oplus.supertext.core.data

class TextResult(
    val text: String,
    type: Int,
) : ResultBase(
    type = type
)
