/*
 * Pairs a regex in num with the name reported as its type.
 */
package com.oplus.ointent.regex.tel

data class PhoneEntity(
    var num: String, var name: String
)
