/*
 * Holds one text block's bounding box and selection state for a mask, and parses bbox strings of
 * the form "left,top,right,bottom" into RectF. Blocks that fail to parse are dropped from list
 * results.
 */
package scanner.mask

import android.graphics.RectF
import com.oplus.docscanner.extract.bean.WVJBBlockClickData

/**
 * 掩膜数据模型
 */
data class BlockMaskData(
    val blockRect: RectF = RectF(),       // bbox 文本rect
    var isSelected: Boolean,               // 是否选中
    val borderRect: RectF = RectF(),      // 选中框
    val insideRect: RectF = RectF(),      // 选中内框
) {
    /**
     * Compares all four fields by value. Because isSelected is a var, equality and hashCode change
     * when selection is toggled, so don't mutate an instance while it is a key in a hash set or
     * map.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlockMaskData) return false

        if (blockRect != other.blockRect) return false
        if (isSelected != other.isSelected) return false
        if (borderRect != other.borderRect) return false
        if (insideRect != other.insideRect) return false

        return true
    }

    override fun hashCode(): Int {
        var result = blockRect.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + borderRect.hashCode()
        result = 31 * result + insideRect.hashCode()
        return result
    }

    companion object {
        /**
         * 从文本块数据创建掩膜数据
         */
        fun fromBlockClick(block: WVJBBlockClickData): BlockMaskData? {
            // For bbox "10,20,110,60" this yields RectF(10, 20, 110, 60). Extra parts are ignored
            // and fewer than four give null. A non-numeric part throws inside runCatching, which
            // also gives null.
            return runCatching {
                val bboxParts = block.bbox.split(",")
                if (bboxParts.size >= 4) {
                    val rect = RectF(
                        bboxParts[0].toFloat(),
                        bboxParts[1].toFloat(),
                        bboxParts[2].toFloat(),
                        bboxParts[3].toFloat()
                    )
                    BlockMaskData(blockRect = rect, isSelected = block.isSelected)
                } else {
                    null
                }
            }.getOrNull()
        }

        /**
         * 从文本块列表创建掩膜数据列表
         */
        fun fromBlockClickList(blocks: List<WVJBBlockClickData>): List<BlockMaskData> {
            return blocks.mapNotNull { fromBlockClick(it) }
        }
    }
}
