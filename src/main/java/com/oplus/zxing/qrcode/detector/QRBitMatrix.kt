/*
 * Wraps a BitMatrix so that reads through get can drop single-pixel noise while a caller walks the
 * image one pixel at a time. Each get records its position and answer, and getResult compares the
 * next position with it to pick the direction of travel, so results depend on the order of calls.
 */
package com.oplus.zxing.qrcode.detector

import com.google.zxing.common.BitMatrix
import kotlin.math.abs

class QRBitMatrix(val width: Int, val height: Int, val image: BitMatrix) {

    private var lastX = 0
    private var lastY = 0
    private var lastResult = true

    companion object {
        const val NONE = 0
        const val HORIZONTAL = 1
        const val VERTICAL = 2
        const val DIAGONAL = 3

        const val DEFAULT_MIN_SIZE = 190
        @Suppress("MemberVisibilityCanBePrivate")
        const val TAG = "OPBitMatrix"
    }

    // When reading consecutive pixels, a pixel that differs from both of its
    // neighbours along the direction of movement is treated as noise.
    private fun getResult(x: Int, y: Int) : Boolean{
        val result = image[x, y]
        if (width < DEFAULT_MIN_SIZE || height < DEFAULT_MIN_SIZE){
            return result
        }
        // These bounds keep x-1, x+1, y-1 and y+1 inside the image for the neighbour reads below.
        if (x < 2 || x > width - 2 || y < 2 || y > height - 2){
            return result
        }
        // Reading the same pixel twice in a row returns the earlier answer rather than reading the
        // image again.
        if (x == lastX && y == lastY){
            return lastResult
        }
        var direction = NONE
        var moveX = 0
        var moveY = 0
        if (x == lastX && abs(y - lastY) == 1){
            direction = VERTICAL
            moveX = 0
            moveY = 1
        }
        else if (y == lastY && abs(x - lastX) == 1){
            direction = HORIZONTAL
            moveX = 1
            moveY = 0
        }
        else if (abs(x - lastX) == 1 && abs(y - lastY) == 1){
            // Each diagonal compares the two neighbours along its own direction.
            direction = DIAGONAL
            moveX = 1
            // Moving from (10,10) to (11,11) gives moveY 1 and compares (12,12) with (10,10);
            // moving to (9,11) gives -1 and compares (10,10) with (8,12).
            moveY = (x - lastX) * (y - lastY)
        }
        if (direction != NONE){
            val nextValue = image[x + moveX, y + moveY]
            val lastValue = image[x - moveX, y - moveY]
            if (result != nextValue && lastValue == nextValue){
                return nextValue
            }
        }
        return result
    }

    operator fun get(x: Int, y: Int): Boolean{
        val result = getResult(x, y)
        lastResult = result
        lastX = x
        lastY = y
        return result
    }

}
