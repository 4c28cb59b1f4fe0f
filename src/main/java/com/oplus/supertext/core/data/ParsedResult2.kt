/*
 * Pairs an ImageItem with an integer result type under ResultBase.
 */
package com.oplus.supertext.core.data

class ParsedResult2(
    val result: ImageItem,
    type: Int
) : ResultBase(
    type = type
)
