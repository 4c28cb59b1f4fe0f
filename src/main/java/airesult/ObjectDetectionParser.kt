/*
 * Turns the slot's JSON result into a list of ObjectInfo entries. Each element of "objectInfoList"
 * supplies an objectId, a bbox with corner points p1 and p2 and a confidence "conf", and a
 * superCls value. The corners and the confidence are narrowed from double to float and wrapped in
 * a PointPairWithScale. A missing result or any parsing error yields null rather than a partial
 * list.
 */
package airesult

import com.coloros.ocrscanner.repository.docprocess.DetectPoint
import app.geometry.ObjectInfo
import app.geometry.PointPairWithScale
import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.OutputSlot
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class ObjectDetectionParser(aiContext: AiContext) : OutputSlot(aiContext) {
    fun parseObjectList(): MutableList<ObjectInfo?>? {
        // With no JSON result there is nothing to parse, so null is returned before any work.
        val json = jsonResult ?: return null

        try {
            val objectList: MutableList<ObjectInfo?> = ArrayList<ObjectInfo?>()
            val root: JSONObject = JSONObject(json)
            val objectArray: JSONArray = root.getJSONArray("objectInfoList")
            // An empty array gives an empty list, not null; a missing "objectInfoList" key throws
            // and ends in the catch below.
            for (i in 0..<objectArray.length()) {
                val objectId = objectArray.getJSONObject(i)
                    .getInt("objectId")
                val p1: JSONObject = objectArray.getJSONObject(i)
                    .getJSONObject("bbox")
                    .getJSONObject("p1")
                val p2: JSONObject = objectArray.getJSONObject(i)
                    .getJSONObject("bbox")
                    .getJSONObject("p2")
                val p1XValue = p1.getDouble("x")
                    .toFloat()
                val p1YValue = p1.getDouble("y")
                    .toFloat()
                val p2XValue = p2.getDouble("x")
                    .toFloat()
                val p2YValue = p2.getDouble("y")
                    .toFloat()
                val score = objectArray.getJSONObject(i)
                    .getJSONObject("bbox")
                    .getDouble("conf")
                    .toFloat()
                val box = PointPairWithScale(
                    DetectPoint(p1XValue, p1YValue),
                    DetectPoint(p2XValue, p2YValue),
                    score
                )
                val superCls = objectArray.getJSONObject(i)
                    .getInt("superCls")
                objectList.add(ObjectInfo(objectId, box, superCls))
            }
            return objectList
        } catch (e: Exception) {
            return null
        }
    }
}
