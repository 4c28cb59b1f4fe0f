/*
 * Maps a time entity to and from org.json objects, holding its offset and length, timex, type,
 * value and value_ori. toJson writes every field; fromJson requires all keys except value_ori, and
 * any other missing or mistyped key makes it return null.
 */
package ai.nlu.model

import org.json.JSONException
import org.json.JSONObject

class TemporalEntity {
    var length = 0
    var offset = 0
    var timex = ""
    var type = ""
    var value = ""
    var valueOri = ""
    fun toJson(): JSONObject? {
        return try {
            val jsonObject = JSONObject()
            jsonObject.put("length", length)
            jsonObject.put("offset", offset)
            jsonObject.put("timex", timex)
            jsonObject.put("type", type)
            jsonObject.put("value", value)
            // put returns the same JSONObject, so this last call supplies the filled object as the
            // try expression's result, or null if a put throws JSONException.
            jsonObject.put("value_ori", valueOri)
        } catch (e: JSONException) {
            null
        }
    }

    override fun toString(): String {
        val `object` = toJson()
        return `object`?.toString() ?: "null"
    }

    companion object {
        fun fromJson(json: JSONObject?): TemporalEntity? {
            if (json == null) {
                return null
            }
            return try {
                // value is read first so it can stand in for value_ori below; e.g.
                // {"value":"8:00", ...} without value_ori gives valueOri "8:00".
                val value = json.getString("value")
                val temporalEntity = TemporalEntity()
                temporalEntity.length = json.getInt("length")
                temporalEntity.offset = json.getInt("offset")
                temporalEntity.timex = json.getString("timex")
                temporalEntity.type = json.getString("type")
                temporalEntity.value = value
                var valueOri: String
                try {
                    valueOri = json.getString("value_ori")
                } catch (e: JSONException) {
                    valueOri = value
                }
                temporalEntity.valueOri = valueOri
                temporalEntity
            } catch (e: JSONException) {
                null
            }
        }
    }
}
