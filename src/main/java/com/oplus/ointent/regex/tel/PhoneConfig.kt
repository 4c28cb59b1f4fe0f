/*
 * Holds a version string and a list of phone pattern entries.
 */
package com.oplus.ointent.regex.tel

data class PhoneConfig(
    var version: String, var phones: List<PhoneEntity>
)
