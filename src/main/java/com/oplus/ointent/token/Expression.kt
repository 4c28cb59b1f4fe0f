/*
 * Immutable value of an id and rule; pkgNames defaults to null when omitted.
 */
package com.oplus.ointent.token

data class Expression(
    val id: Long,
    val rule: String,
    val pkgNames: List<String>? = null
)
