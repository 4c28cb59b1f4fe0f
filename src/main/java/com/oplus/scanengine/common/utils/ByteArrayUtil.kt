/*
 * Works on raw YUV frames held in byte arrays: cropping, widening with padding, 90-degree
 * rotation, a coarse 100-bucket signature with a similarity test, and luma inversion. In a
 * ByteArrayEntity the buffer's rows are entity.height bytes long, so cropByteArray and
 * widenByteArray swap or rotate coordinates before calling the NV21 routines and swap them back
 * for the result. The crop and widen routines choose a layout from the ratio of bytes to pixels:
 * below 1.75 is a half-height chroma plane, below 2.5 a full-height one, and anything else is
 * rejected. Failures return null, or the unchanged entity when widening.
 */
package com.oplus.scanengine.common.utils

import android.graphics.Rect
import com.oplus.scanengine.common.data.ByteArrayEntity

object ByteArrayUtil {
    const val TAG = "ByteArrayUtil"

    /**
     * Clipping nv21
     */
    fun cropByteArray(entity: ByteArrayEntity, cropRect: Rect): ByteArrayEntity? {
        // cropRect is in the entity's width/height frame. It is rotated into the buffer's frame,
        // where rows are entity.height long, and the result's width and height come from the
        // rotated rect swapped back, so the returned entity keeps the input's convention.
        LogUtils.d(TAG, "start cropNV21 ${entity.byteArray.size}")
        val targetRect = rotationRect(cropRect, entity.width, entity.height)
        val croppedByteArray = cropNV21(
            bytes = entity.byteArray,
            oldWidth = entity.height,
            oldHeight = entity.width,
            rect = targetRect
        )
        // cropNV21 returns null when the size ratio is out of range or the rect passes the frame's
        // right or bottom edge.
        croppedByteArray?.let {
            return ByteArrayEntity(
                byteArray = croppedByteArray,
                width = targetRect.height(),
                height = targetRect.width()
            )
        } ?: run {
            LogUtils.e(TAG, "cropNV21 error!!")
            return null
        }
    }

    /**
     * RECT 90 degree rotation
     */
    private fun rotationRect(targetRect: Rect, width: Int, height: Int): Rect {
        // The new left is the old top, and the new top is the distance from the old right to the
        // width edge. Left and top are rounded down to even, while right and bottom are extended
        // by the old height and width and rounded up to even, keeping 2-pixel alignment for the
        // interleaved chroma. Example: (10,21,51,60) in width 100 gives left 20, top 48, right
        // 20+39=59→60 and bottom 48+41=89→90.
        val rotationLeft = targetRect.top.let { it - it % 2 }
        val rotationTop = (width - targetRect.right).let { it - it % 2 }
        val rotationRight = (targetRect.height() + rotationLeft).let { it + it % 2 }
        val rotationBottom = (targetRect.width() + rotationTop).let { it + it % 2 }
        return Rect(
            /* left = */ rotationLeft,
            /* top = */ rotationTop,
            /* right = */ rotationRight,
            /* bottom = */ rotationBottom
        )
    }

    /**
     * Tailor nv21 according to the specified area
     */
    fun cropNV21(bytes: ByteArray, oldWidth: Int, oldHeight: Int, rect: Rect): ByteArray? {
        // scale is bytes per pixel of the whole buffer. A half-height chroma plane gives 1.5 and a
        // full-height one gives 2.0, and the thresholds 1.75 and 2.5 fall between them. Example:
        // 640x480 with 460800 bytes gives 1.5, so cropNV21By3_2 is used. Values under 1.0, or 2.5
        // and above, return null.
        val scale = bytes.size.times(1.0F) / oldWidth / oldHeight
        LogUtils.d(TAG, "cropNV21 -> scale:  ${scale} ")
        if (scale < 1.0F) {
            return null
        }
        return when {
            scale < 1.75 -> {
                LogUtils.d(TAG, "ues cropNV21By3_2")
                cropNV21By3_2(bytes = bytes, oldWidth = oldWidth, oldHeight = oldHeight, rect = rect)
            }

            scale < 2.5 -> {
                LogUtils.d(TAG, "ues cropNV21By4_2")
                cropNV21By4_2(bytes = bytes, oldWidth = oldWidth, oldHeight = oldHeight, rect = rect)
            }

            else -> {
                return null
            }
        }
    }

    /**
     * Copies the rect's luma rows, then cropHeight/2 chroma rows starting at chroma row cropTop/2.
     * Chroma rows are oldWidth bytes of interleaved pairs, so cropLeft also serves as the byte
     * offset there. An even cropLeft and cropTop keep the pairs and rows aligned, as
     * rotationRect's output has.
     */
    fun cropNV21By3_2(bytes: ByteArray, oldWidth: Int, oldHeight: Int, rect: Rect): ByteArray? {
        val cropWidth = rect.width()
        val cropHeight = rect.height()
        val cropLeft = rect.left
        val cropTop = rect.top
        LogUtils.d(TAG, "orig :${bytes.size}  $oldWidth  $oldHeight  ")
        LogUtils.d(TAG, "cropNV21 :$cropWidth  $cropHeight  $cropLeft  $cropTop")
        // Only the far edges are checked, so the caller must supply non-negative left and top.
        if (cropLeft + cropWidth > oldWidth || cropTop + cropHeight > oldHeight) {
            LogUtils.e(TAG, "size error!!")
            return null
        }
        // A full-frame rect returns the input array itself, not a copy, so later in-place edits
        // such as colorInversion also change the caller's buffer.
        if (oldWidth == cropWidth && oldHeight == cropHeight && cropLeft == 0 && cropTop == 0) {
            LogUtils.d(TAG, "return origin bytes")
            return bytes
        }
        val ySize = cropWidth * cropHeight
        // This is the whole output size, luma plus half as much chroma. For example, a 100x50 crop
        // gives 5000*3/2 = 7500 bytes.
        val uvSize = ySize * 3 / 2
        val resultBytes = ByteArray(uvSize)
        LogUtils.d(TAG, "cropBytes bytes :$uvSize")
        for (h in 0 until cropHeight) { // Y
            for (w in 0 until cropWidth) {
                val oldIndex = (h + cropTop) * oldWidth + cropLeft + w
                val resultIndex = h * cropWidth + w
                resultBytes[resultIndex] = bytes[oldIndex]
            }
        }
        for (h in 0 until cropHeight / 2) { // UV
            for (w in 0 until cropWidth) {
                // Chroma starts after oldWidth*oldHeight luma bytes, and each chroma row serves
                // two luma rows, hence cropTop/2.
                val oldIndex = oldWidth * oldHeight + (h + cropTop / 2) * oldWidth + cropLeft + w
                val resultIndex = ySize + h * cropWidth + w
                resultBytes[resultIndex] = bytes[oldIndex]
            }
        }

        return resultBytes
    }

    /**
     * Works like the 3:2 path, but the chroma plane has one row per luma row. It copies cropHeight
     * chroma rows starting at row cropTop, and the output is twice the luma size.
     */
    fun cropNV21By4_2(bytes: ByteArray, oldWidth: Int, oldHeight: Int, rect: Rect): ByteArray? {
        val cropWidth = rect.width()
        val cropHeight = rect.height()
        val cropLeft = rect.left
        val cropTop = rect.top
        LogUtils.d(TAG, "orig :${bytes.size}  $oldWidth  $oldHeight  ")
        LogUtils.d(TAG, "cropNV21 :$cropWidth  $cropHeight  $cropLeft  $cropTop")
        if (cropLeft + cropWidth > oldWidth || cropTop + cropHeight > oldHeight) {
            LogUtils.e(TAG, "size error!!")
            return null
        }
        if (oldWidth == cropWidth && oldHeight == cropHeight && cropLeft == 0 && cropTop == 0) {
            LogUtils.d(TAG, "return origin bytes")
            return bytes
        }
        val ySize = cropWidth * cropHeight
        val uvSize = ySize * 2
        val resultBytes = ByteArray(uvSize)
        LogUtils.d(TAG, "cropBytes bytes :$uvSize")
        for (h in 0 until cropHeight) { // Y
            for (w in 0 until cropWidth) {
                val oldIndex = (h + cropTop) * oldWidth + cropLeft + w
                val resultIndex = h * cropWidth + w
                resultBytes[resultIndex] = bytes[oldIndex]
            }
        }
        for (h in 0 until cropHeight) { // UV
            for (w in 0 until cropWidth) {
                val oldIndex = oldWidth * oldHeight + (h + cropTop) * oldWidth + cropLeft + w
                val resultIndex = ySize + h * cropWidth + w
                resultBytes[resultIndex] = bytes[oldIndex]
            }
        }
        return resultBytes
    }

    /**
     * NV21 compression
     */
    fun oneHundredDivided(input: ByteArray): IntArray {
        // Splits the input into 100 slices of size/100 bytes and sums each slice as signed bytes,
        // so high byte values count as negative. Bytes past 100*divideLength are ignored, and
        // inputs shorter than 100 give all zeros. Example: 1050 bytes give slices of 10, and the
        // last 50 bytes are unused.
        var divideLength = input.size / 100
        val ret = IntArray(100)
        for (i in 0..99) {
            var res = 0
            for (j in (i * divideLength) until ((i + 1) * divideLength)) {
                res += input[j]
            }
            ret[i] = res
        }
        return ret
    }

    /**
     * YUV_420 90 degree rotation
     */
    fun rotationByteArray90(bytes: ByteArray, width: Int, height: Int): ByteArray {
        // Sizes are rounded up to even. The source is read as rows of newHeight bytes and written
        // as rows of newWidth, so source row i becomes output column newWidth-1-i. The input must
        // hold at least newWidth*newHeight*3/2 bytes.
        val newWidth = width + width % 2
        val newHeight = height + height % 2
        val ret = ByteArray(newWidth * newHeight * 3 / 2)
        for (i in 0 until newWidth) {
            for (j in 0 until newHeight) {
                ret[j * newWidth + newWidth - i - 1] = bytes[i * newHeight + j]
            }
        }
        val startPos: Int = newWidth * newHeight
        var i = 0
        // Chroma is rotated the same way at half resolution. Each source chroma row of newHeight
        // bytes holds newHeight/2 pairs, and j*newWidth/2 equals output chroma row j/2 because j
        // is even, so each pair lands intact in pair column newWidth/2-1-i.
        while (i < newWidth / 2) {
            var j = 0
            while (j < newHeight) {
                ret[startPos + j * newWidth / 2 + (newWidth / 2 - i - 1) * 2] = bytes[startPos + i * newHeight + j]
                ret[startPos + j * newWidth / 2 + (newWidth / 2 - i - 1) * 2 + 1] = bytes[startPos + i * newHeight + j + 1]
                j += 2
            }
            ++i
        }
        return ret
    }


    /**
     * Counts positions whose ratio b1/b2 lies in [0.9, 1.1] and returns true when more than 65%
     * qualify. A zero in b2 gives an infinite or NaN ratio, which never counts, and empty arrays
     * give NaN and return false. Example: 66 of 100 give 0.66 and return true, while 65 give
     * 0.65f, which is just below the double 0.65, and return false.
     */
    fun byteSimilarity(b1: IntArray, b2: IntArray): Boolean {
        if (b1.size != b2.size) {
            LogUtils.e(TAG, " size error")
            return false
        }
        var count = 0
        for (i in b2.indices) {
            if (0.9 <= b1[i] * 1.0f / b2[i] && b1[i] * 1.0f / b2[i] <= 1.1) {
                count++
            }
        }
        val similarity = count * 1.0f / (b1.size * 1.0f)
        LogUtils.d(TAG, "Similarity ：$similarity")
        if (similarity > 0.65) {
            LogUtils.d(TAG, "Similarity is above 65%")
            return true
        }
        return false
    }


    /**
     * Inverts only the first width*height bytes, the luma plane, in place and returns the same
     * array. Because 255 minus the signed value is truncated to a byte, unsigned v becomes 255-v:
     * byte -1 (255) becomes 0 and byte 0 becomes -1 (255).
     */
    fun colorInversion(bytes: ByteArray, width: Int, height: Int): ByteArray {
        LogUtils.d(TAG, "colorInversion :${bytes.size}  $width  $height  ")

        for (h in 0 until height) { // Y
            for (w in 0 until width) {
                val index = h * width + w
                bytes[index] = (255 - bytes[index].toInt()).toByte()
            }
        }
        return bytes
    }

    /**
     * Widen nv21 according to the specified area
     */
    fun widenByteArray(entity: ByteArrayEntity, addW: Int, addH: Int): ByteArrayEntity {

        // Pads the frame by addW on the left and right and addH on the top and bottom, after
        // trimming the sizes to even and rounding the additions up to even. In the buffer's frame
        // the roles swap: rows are newHeight long and the original sits at column evenAddH, row
        // evenAddW. Example: 640x480 with addW 3 and addH 5 gives adds of 4 and 6, a 648x492
        // result, and the original at buffer offset (6,4). Any exception or a null from widenNV21
        // returns the input entity.
        LogUtils.d(TAG, "start widenByteArray ${entity.width}, ${entity.height}")
        LogUtils.d(TAG, "addW $addW, addH $addH")
        try {
            val oldWidth = entity.width - entity.width % 2
            val oldHeight = entity.height - entity.height % 2
            val evenAddW = addW + addW % 2
            val evenAddH = addH + addH % 2
            val newWidth = oldWidth + evenAddW * 2
            val newHeight = oldHeight + evenAddH * 2
            val widenByteArray = widenNV21(
                bytes = entity.byteArray,
                oldWidth = newHeight,
                oldHeight = newWidth,
                rect = Rect(
                    /* left = */ evenAddH,
                    /* top = */ evenAddW,
                    /* right = */ oldHeight + evenAddH,
                    /* bottom = */ oldWidth + evenAddW
                )
            )
            widenByteArray?.let {
                return ByteArrayEntity(
                    byteArray = it,
                    width = newWidth,
                    height = newHeight
                )
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "widenByteArray error: ${e.message}")
            return entity
        }
        return entity
    }

    /**
     * Widen nv21 according to the specified area
     */
    fun widenNV21(bytes: ByteArray, oldWidth: Int, oldHeight: Int, rect: Rect): ByteArray? {
        // scale is measured against the rect's area, because bytes holds only the content being
        // placed. Only the range below 1.75 is built; the 1.75–2.5 range and every other value
        // return null, which widenByteArray turns into the unchanged entity.
        val scale = bytes.size.times(1.0F) / rect.width() / rect.height()
        LogUtils.d(TAG, "widenNV21 -> scale:  ${scale} ")
        if (scale < 1.0F) {
            return null
        }
        return when {
            scale < 1.75 -> {
                LogUtils.d(TAG, "ues widenNV21By3_2")
                widenNV21By3_2(bytes = bytes, oldWidth = oldWidth, oldHeight = oldHeight, rect = rect)
            }

            scale < 2.5 -> {
                LogUtils.d(TAG, "ues widenNV21By4_2")
                null
            }

            else -> {
                return null
            }
        }
    }

    /**
     * Builds an oldWidth x oldHeight frame with a half-height chroma plane and places the source
     * inside the rect. The source has rows of cropWidth bytes, and its chroma starts at
     * cropWidth*cropHeight, so bytes needs cropWidth*cropHeight*3/2 bytes. Every output byte is
     * written.
     */
    fun widenNV21By3_2(bytes: ByteArray, oldWidth: Int, oldHeight: Int, rect: Rect): ByteArray {
        val cropWidth = rect.width()
        val cropHeight = rect.height()
        val cropLeft = rect.left
        val cropTop = rect.top

        val cropRight = rect.right
        val cropBottom = rect.bottom

        LogUtils.d(TAG, "orig :${bytes.size}  ${rect.width()}  ${rect.height()}  ")
        LogUtils.d(TAG, "widenNV21 :$oldWidth  $oldHeight  ")


        val ySize = oldWidth * oldHeight
        val uvSize = ySize * 3 / 2
        val resultBytes = ByteArray(uvSize)
        LogUtils.d(TAG, "widenBytes bytes :$uvSize")
        for (h in 0 until oldHeight) { // Y
            for (w in 0 until oldWidth) {

                if (w in cropLeft until cropRight && h in cropTop until cropBottom) {
                    // Subtracting cropLeft makes w = cropLeft land on the start of source row h -
                    // cropTop.
                    val oldIndex = (h - cropTop) * cropWidth - cropLeft + w
                    val resultIndex = h * oldWidth + w
                    resultBytes[resultIndex] = bytes[oldIndex]
                } else {
                    // Pixels outside the rect get a fixed luma byte instead of staying 0, and the
                    // chroma pass below does the same with its own constant.
                    resultBytes[h * oldWidth + w] = -21
                }


            }
        }

        for (h in 0 until oldHeight / 2) { // UV
            for (w in 0 until oldWidth) {
                // Chroma row h serves luma rows 2h and 2h+1, so the copied range is cropTop/2
                // until cropBottom/2; an even top and bottom keep it aligned with the luma.
                if (w in cropLeft until cropRight && h in cropTop / 2 until cropBottom / 2) {
                    val oldIndex = cropWidth * cropHeight + (h - cropTop / 2) * cropWidth -
                            cropLeft + w
                    val resultIndex = ySize + h * oldWidth + w
                    resultBytes[resultIndex] = bytes[oldIndex]
                } else {
                    resultBytes[ySize + h * oldWidth + w] = -128
                }
            }
        }
        return resultBytes
    }
}
