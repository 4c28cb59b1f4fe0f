/*
 * Describes one currency and matches text against its symbols.
 */
package com.oplus.ointent.regex.rate

data class CurrencyEntity(
    var cRegion: String,
    var cNameCN: String,
    var cNameEN: String,
    var cUnits: String?,
    var cSymbols: String?,
    var cCode: String
) {
    /**
     * Splits cSymbols on semicolons and returns true if input contains any piece; a null cSymbols
     * gives false.
     */
    fun containerSymbols(input: String): Boolean {
        return cSymbols?.split(";")?.any {
            input.contains(it)
        } ?: false
    }
}
