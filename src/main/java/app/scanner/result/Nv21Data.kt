/*
 * Carries one NV21 frame buffer with its width, height and an optional detection result. It
 * overrides equality and hashing so frames compare by byte content rather than by array identity.
 */
package app.scanner.result

/**
 * @param nv21 yuv数据
 * @param width 数据宽度
 * @param height 数据高度
 * @param detectResult 检测结果
 */
data class Nv21Data(val nv21: ByteArray,
                    val width: Int,
                    val height: Int,
                    val detectResult: String? = null) {

    // detectResult is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Nv21Data

        // contentEquals compares the bytes; the default data-class equals would compare only array
        // references.
        if (!nv21.contentEquals(other.nv21)) return false
        if (width != other.width) return false
        return height == other.height
    }

    override fun hashCode(): Int {
        var result = nv21.contentHashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        // contentToString prints every byte, so the string grows with the frame size.
        return "Nv21Data(nv21=${nv21.contentToString()}, width=$width, height=$height, detectResult=$detectResult)"
    }
}
