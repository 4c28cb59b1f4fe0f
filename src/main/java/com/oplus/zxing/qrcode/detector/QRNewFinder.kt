/*
 * Confirms candidate finder-pattern points by rescanning the image around each one, and adds
 * accepted centres to the caller's possibleCenters list. find hands each point to
 * handlePossibleCenter, which skips points near an accepted centre, finds the centre row with a
 * vertical scan and the centre column with a horizontal scan, and needs a diagonal scan to pass
 * before it merges or adds a FinderPattern. Each scan counts five alternating black and white runs
 * into one shared array and tests their proportions. Pixels are read in sequence through
 * QRBitMatrix.get, so its noise filtering applies.
 */
package com.oplus.zxing.qrcode.detector

import java.util.Arrays
import kotlin.math.abs

class QRNewFinder constructor(var image: QRBitMatrix,
                              private var possibleCenters: ArrayList<FinderPattern>,
                              private var possiblePoints: List<FinderPattern>){

    /**
     * When false, scans apply only the five-run ratio test; when true, only
     * foundPatternCrossByThree.
     */
    var extendedFaultTolerance = false

    /**
     * Set by the latest successful scan and kept across points; handlePossibleCenter uses the
     * vertical value to bound its row search and averages both for the stored module size.
     */
    var estimatedVerticalModuleSize = 1f
    var estimatedHorizontalModuleSize = 1f

    private fun checkCenterJ(x: Float, y: Float): Float {
        return if (!y.isNaN()) {
            y
        } else x
    }

    /**
     * For an accepted centre at (100,100) with module size 4, points whose offsets on both axes
     * are under 6 are skipped.
     */
    private fun checkPointIsConfirmed(point: FinderPattern) : Boolean{
        for (p in possibleCenters) {
            if (abs(point.x - p.x) < p.estimatedModuleSize * 1.5f && abs(point.y - p.y) < p.estimatedModuleSize * 1.5f) {
                return true
            }
        }
        return false
    }

    /**
     * end is the first position past the last black run, so the centre run spans end-s4-s3-s2 up
     * to end-s4-s3; with end 30 and runs 6, 2, 2 at indices 2 to 4 this gives 30-2-2-3 = 23.
     */
    private fun centerFromEnd(stateCount: IntArray, end: Int): Float {
        return end - stateCount[4] - stateCount[3] - stateCount[2] / 2.0f
    }


    companion object{
        /**
         * One array shared by every instance and every scan, so each scan overwrites the counts of
         * the one before.
         */
        private val crossCheckStateCount = IntArray(5)

        fun getCrossCheckStateCount() = crossCheckStateCount
    }

    // Returns the shared state counter after resetting it.
    private fun getCrossCheckStateCount(): IntArray {
        doClearCounts(crossCheckStateCount)
        return crossCheckStateCount
    }

    private fun doClearCounts(counts: IntArray) {
        Arrays.fill(counts, 0)
    }

    /**
     * Drops the first two runs so the third moves to index 0, and restarts counting at index 3
     * with one pixel.
     */
    fun doShiftCounts2(stateCount: IntArray) {
        stateCount[0] = stateCount[2]
        stateCount[1] = stateCount[3]
        stateCount[2] = stateCount[4]
        stateCount[3] = 1
        stateCount[4] = 0
    }

    /**
     * Walks left from startX through the black centre run, a white run and a black outer run, then
     * right from startX+1 to extend the centre run and count a white and a black run. On success
     * it stores the horizontal module size and returns the centre column; otherwise it returns
     * NaN.
     */
    private fun crossCheckHorizontal(startX: Int, centerY: Int, maxCount: Int, originalStateCountTotal: Int): Float {
        val width = image.width
        val stateCount = getCrossCheckStateCount()
        var x = startX
        while (x >= 0 && image[x, centerY]) {
            stateCount[2]++
            x--
        }
        if (x < 0) {
            return Float.NaN
        }
        while (x >= 0 && !image[x, centerY]) {
            if (stateCount[1] > maxCount) {
                break
            }
            stateCount[1]++
            x--
        }
        if (x < 0 || stateCount[1] > maxCount) {
            return Float.NaN
        }
        while (x >= 0 && image[x, centerY]) {
            if (stateCount[0] > maxCount) {
                break
            }
            stateCount[0]++
            x--
        }
        var x2 = startX + 1
        while (x2< width && image[x2, centerY]) {
            stateCount[2]++
            x2 += 1
        }
        if (x2 == width) {
            return Float.NaN
        }
        while (x2 < width && !image[x2, centerY]) {
            if (stateCount[3] >= maxCount) {
                break
            }
            stateCount[3]++
            x2 += 1
        }
        if (x2 == width || stateCount[3] >= maxCount) {
            return Float.NaN
        }
        while (x2 < width && image[x2, centerY]) {
            if (stateCount[4] > maxCount) {
                break
            }
            stateCount[4]++
            x2 += 1
        }
        // The scan is rejected only when both outer runs reach maxCount; one long outer run is
        // allowed.
        if (stateCount[4] >= maxCount && stateCount[0] >= maxCount) {
            return Float.NaN
        }
        val stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4]
        // With originalStateCountTotal 21, a difference of 4 passes (20 < 21) but a difference of
        // 5 fails.
        if (Math.abs(stateCountTotal - originalStateCountTotal) * 5 >= 1 * originalStateCountTotal) {
            return Float.NaN
        }
        if (!extendedFaultTolerance && foundPatternCross(stateCount, 2.0f)) {
            estimatedHorizontalModuleSize = FinderPatternFinder.calculateModuleSizeByFive(stateCount)
            return centerFromEnd(stateCount, x2)
        }
        if (!extendedFaultTolerance || !foundPatternCrossByThree(stateCount, 2.0f)) {
            return Float.NaN
        }
        estimatedHorizontalModuleSize = FinderPatternFinder.calculateModuleSizeByThree(stateCount)
        return centerFromEnd(stateCount, x2)
    }

    /**
     * Same walk as crossCheckHorizontal, but along column centerX, and the total may differ from
     * the expected height by up to two fifths.
     */
    private fun crossCheckVertical(startY: Int, centerX: Int, maxCount: Int, originalStateCountTotal: Int): Float {
        val height = image.height
        val stateCount = getCrossCheckStateCount()
        var y = startY
        while (y >= 0 && image[centerX, y]) {
            stateCount[2]++
            y--
        }
        if (y < 0) {
            return Float.NaN
        }
        while (y >= 0 && !image[centerX, y]) {
            if (stateCount[1] > maxCount) {
                break
            }
            stateCount[1]++
            y--
        }
        if (y < 0 || stateCount[1] > maxCount) {
            return Float.NaN
        }
        while (y >= 0 && image[centerX, y]) {
            if (stateCount[0] > maxCount) {
                break
            }
            stateCount[0]++
            y--
        }
        var y2 = startY + 1
        while (y2 < height && image[centerX, y2]) {
            stateCount[2]++
            y2 += 1
        }
        if (y2 == height) {
            return Float.NaN
        }
        while (y2 < height && !image[centerX, y2]) {
            if (stateCount[3] >= maxCount) {
                break
            }
            stateCount[3]++
            y2 += 1
        }
        if (y2 == height || stateCount[3] >= maxCount) {
            return Float.NaN
        }
        while (y2 < height && image[centerX, y2]) {
            if (stateCount[4] > maxCount) {
                break
            }
            stateCount[4]++
            y2 += 1
        }
        if (stateCount[4] >= maxCount && stateCount[0] >= maxCount) {
            return Float.NaN
        }

        val stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4]
        // With originalStateCountTotal 21, a difference of 8 passes (40 < 42) but a difference of
        // 9 fails.
        if (Math.abs(stateCountTotal - originalStateCountTotal) * 5 >= 2 * originalStateCountTotal) {
            return Float.NaN
        }
        if (!extendedFaultTolerance && foundPatternCross(stateCount, 2.0f)) {
            estimatedVerticalModuleSize = FinderPatternFinder.calculateModuleSizeByFive(stateCount)
            return centerFromEnd(stateCount, y2)
        }
        if (!extendedFaultTolerance || !foundPatternCrossByThree(stateCount, 2.0f)) {
            return Float.NaN
        }
        estimatedVerticalModuleSize = FinderPatternFinder.calculateModuleSizeByThree(stateCount)
        return centerFromEnd(stateCount, y2)
    }

    /**
     * d = 1 walks up-left and then down-right from the centre; d = -1 walks up-right and then
     * down-left. Runs have no maxCount cap, and each of the five runs must be non-empty. The ratio
     * tests use 1.33 instead of 2.0, which allows a wider variance.
     */
    private fun crossCheckDiagonal(centerY: Int, centerX: Int, d: Int): Boolean {
        val stateCount = getCrossCheckStateCount()
        if (!image[centerX - d, centerY - 1] || !image[centerX + d, centerY + 1]) {
            return false
        }
        var i = 0
        while (centerY >= i && centerX - i * d in 0 until image.width && image[centerX - i * d, centerY - i]) {
            stateCount[2]++
            i++
        }
        if (stateCount[2] == 0) {
            return false
        }
        while (centerY >= i && centerX - i * d in 0 until image.width && !image[centerX - i * d, centerY - i]) {
            stateCount[1]++
            i++
        }
        if (stateCount[1] == 0) {
            return false
        }
        while (centerY >= i && centerX - i * d in 0 until image.width && image[centerX - i * d, centerY - i]) {
            stateCount[0]++
            i++
        }
        if (stateCount[0] == 0) {
            return false
        }
        val height = image.height
        val width = image.width
        // Starts at 1 because the centre pixel was already counted on the upward walk.
        i = 1
        while (true) {
            if (centerY + i >= height || centerX + i * d !in 0 until width || !image[centerX + i * d, centerY + i]) {
                break
            }
            stateCount[2]++
            i++
        }
        while (centerY + i < height && centerX + i * d in 0 until width && !image[centerX + i * d, centerY + i]) {
            stateCount[3]++
            i++
        }
        if (stateCount[3] == 0) return false
        while (centerY + i < height && centerX + i * d in 0 until width && image[centerX + i * d, centerY + i]) {
            stateCount[4]++
            i++
        }
        if (stateCount[4] == 0) return false
        if (!extendedFaultTolerance && foundPatternCross(stateCount, 1.33f)) {
            return true
        }
        return extendedFaultTolerance && foundPatternCrossByThree(stateCount, 1.33f)
    }

    /**
     * With module size 4, maxCount is 12 and originalStateCountTotal is 28.
     */
    private fun handlePossibleCenter(point: FinderPattern) {
        val maxCount = (point.estimatedModuleSize * 3.0f).toInt()
        val originalStateCountTotal = (point.estimatedModuleSize * 7.0f).toInt()

        if (checkPointIsConfirmed(point)){
            return
        }

        var centerY = crossCheckVertical(point.y.toInt(), point.x.toInt(), maxCount, originalStateCountTotal)
        // If the point's own column fails, every second column from x - module to x + module is
        // tried, skipping the point's column and any column that is white on its row; for x 100
        // and module 4 these are 96, 98 and 102.
        var i = (point.x - point.estimatedModuleSize).toInt()
        val end = (point.x + point.estimatedModuleSize).toInt()
        while (i < end && centerY.isNaN()) {
            if (i != point.x.toInt() && image[i, point.y.toInt()]) {
                centerY = crossCheckVertical(point.y.toInt(), i, maxCount, originalStateCountTotal)
            }
            i += 2
        }

        if (centerY.isNaN()){
            return
        }
        // The horizontal scan always starts at the point's column. The centre keeps centerY even
        // when a neighbouring row succeeds.
        var centerX = crossCheckHorizontal(point.x.toInt(), centerY.toInt(), maxCount, originalStateCountTotal)

        val maxY = (centerY + estimatedVerticalModuleSize).toInt()
        i = (centerY - estimatedVerticalModuleSize).toInt()
        while (i < maxY && centerX.isNaN()) {
            if (i != centerY.toInt() && image[point.x.toInt(), i]) {
                centerX = crossCheckHorizontal(point.x.toInt(), i, maxCount, originalStateCountTotal)
            }
            i += 2
        }

        if (centerX.isNaN()){
            return
        }
        val x = centerX.toInt()
        val y = centerY.toInt()
        if (crossCheckDiagonal(y, x, 1) ||
            crossCheckDiagonal(y, x, -1)){
            val estimatedModuleSize = (estimatedHorizontalModuleSize + estimatedVerticalModuleSize) / 2

            // A centre that aboutEquals an existing entry replaces it with the combined estimate
            // instead of being added again.
            for (index in possibleCenters.indices) {
                val center = possibleCenters[index]
                if (center.aboutEquals(estimatedModuleSize, centerY, centerX)) {
                    possibleCenters[index] = center.combineEstimate(centerY, centerX, estimatedModuleSize)
                    return
                }
            }

            possibleCenters.add(FinderPattern(centerX, centerY, estimatedModuleSize))
        }
    }

    /**
     * Tolerates one damaged outer run. The outer runs only need to be non-empty, and the test
     * fails on them only when both deviate. The average treats the middle three runs as five
     * modules. The allowed variance, average divided by the second argument, gets 1 added when it
     * is below 2. For runs 2, 2, 6, 2, 2 with 2.0, the average is 2, the variance is 1 + 1 = 2 and
     * every deviation is 0, so the test passes.
     */
    @Suppress("MayBeConstant")
    private fun foundPatternCrossByThree(stateCount: IntArray, moduleSize: Float): Boolean {
        if (stateCount[0] == 0 || stateCount[4] == 0) {
            return false
        }
        var totalModuleSize = 0
        for (i in 1..3) {
            val count = stateCount[i]
            if (count == 0) {
                return false
            }
            totalModuleSize += count
        }
        if (totalModuleSize < 5) {
            return false
        }
        val average = totalModuleSize / 5.0f
        var maxVariance = average / moduleSize
        if (maxVariance < 2.0f) {
            maxVariance += 1.0f
        }
        if ((kotlin.math.abs(average - stateCount[0]) > maxVariance &&
                    kotlin.math.abs(average - stateCount[4]) > maxVariance) ||
            kotlin.math.abs(average - stateCount[1]) >= maxVariance ||
            kotlin.math.abs(3.0f * average - stateCount[2]) >= 3 * maxVariance ||
            kotlin.math.abs(average - stateCount[3]) >= maxVariance) {

            return false
        }
        return true
    }

    /**
     * Checks the 1:1:3:1:1 ratio over five non-empty runs whose total is at least 7, with the
     * centre run counted as three shares. For runs 2, 2, 6, 2, 2 with 2.0, the average is 2, the
     * variance is 1 and every deviation is 0, so the test passes; with 1.33 the variance would be
     * 1.5.
     */
    @Suppress("MayBeConstant")
    private fun foundPatternCross(stateCount: IntArray, moduleSize: Float): Boolean {
        var totalModuleSize = 0
        for (i in 0..4) {
            val count = stateCount[i]
            if (count == 0) {
                return false
            }
            totalModuleSize += count
        }
        if (totalModuleSize < 7) {
            return false
        }
        val average = totalModuleSize / 7.0f
        val maxVariance = average / moduleSize
        return kotlin.math.abs(average - stateCount[0]) < maxVariance &&
                kotlin.math.abs(average - stateCount[1]) < maxVariance &&
                kotlin.math.abs(3.0f * average - stateCount[2]) < 3 * maxVariance &&
                kotlin.math.abs(average - stateCount[3]) < maxVariance &&
                kotlin.math.abs(average - stateCount[4]) < maxVariance
    }

    /**
     * Points are handled in list order, and accepted centres go straight into possibleCenters, so
     * checkPointIsConfirmed skips a later point that lies near an earlier accepted one.
     */
    fun find(){
        for (point in possiblePoints) {
            handlePossibleCenter(point)
        }
    }
}
