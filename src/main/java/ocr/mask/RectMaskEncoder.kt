package ocr.mask

import android.graphics.RectF
import org.json.JSONArray
import org.json.JSONObject

/**
 * Encodes the regions that recognition is limited to as the detector's "roi_rect_mask" JSON:
 * [{"left":..,"top":..,"right":..,"bottom":..}, ...]; null when there is no region.
 */
class RectMaskEncoder(private val rects: List<RectF>) {
    fun encode(): String? {
        if (rects.isEmpty()) return null
        val array = JSONArray()
        for (rect in rects) {
            array.put(
                JSONObject().put("left", rect.left.toDouble()).put("top", rect.top.toDouble())
                    .put("right", rect.right.toDouble()).put("bottom", rect.bottom.toDouble())
            )
        }
        return array.toString()
    }
}
