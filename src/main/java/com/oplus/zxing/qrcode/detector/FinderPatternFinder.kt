package com.oplus.zxing.qrcode.detector

/**
 * Module-size estimates of a finder pattern's black/white runs (1:1:3:1:1), as QRNewFinder's
 * cross checks take them.
 */
object FinderPatternFinder {

    /** All five runs span seven modules. */
    @JvmStatic
    fun calculateModuleSizeByFive(stateCount: IntArray): Float =
        (stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4]) / 7.0f

    /** The three inner runs span five modules. */
    @JvmStatic
    fun calculateModuleSizeByThree(stateCount: IntArray): Float =
        (stateCount[1] + stateCount[2] + stateCount[3]) / 5.0f
}
