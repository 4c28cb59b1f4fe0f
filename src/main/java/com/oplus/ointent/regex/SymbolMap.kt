package com.oplus.ointent.regex

/**
 * Gson-parsed table holding a version string and a string-to-string symbol map.
 */
data class SymbolMap(
    var version: String,
    var symbols: Map<String, String>,
) {
}
