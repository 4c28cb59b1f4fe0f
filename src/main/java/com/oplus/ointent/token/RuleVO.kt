/*
 * A plain holder of rule strings, platform type and supplier, where every field has a default.
 */
package com.oplus.ointent.token

data class RuleVO(
    var pwdRules: List<String>? = null,
    var platformType: Int = 0,
    var supplier: String = ""
)
