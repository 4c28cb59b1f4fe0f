/*
 * Converts an entity holding a name, source, optional timex and value to and from org.json
 * objects. Both directions use the same key names, and toString prints the toJson text or the
 * literal "null".
 */
package ai.nlu.model

import org.json.JSONException
import org.json.JSONObject

class SourcedEntity {
    var name = ""
    var source = ""
    var timex: String? = null
    var value = ""
    fun toJson(): JSONObject? {
        return try {
            val jsonObject = JSONObject()
            jsonObject.put("name", name)
            jsonObject.put("source", source)
            // Omitting the key when timex is null lets fromJson's optional lookup restore null on
            // the round trip.
            if (timex != null) {
                jsonObject.put("timex", timex)
            }
            // The try expression's value is this last put call, which returns the same JSONObject,
            // so the filled object is returned.
            jsonObject.put("value", value)
        } catch (e: JSONException) {
            null
        }
    }

    override fun toString(): String {
        val `object` = toJson()
        return `object`?.toString() ?: "null"
    }

    companion object {
        fun fromJson(json: JSONObject?): SourcedEntity? {
            if (json == null) {
                return null
            }
            return try {
                val sourcedEntity = SourcedEntity()
                sourcedEntity.name = json.getString("name")
                sourcedEntity.source = json.getString("source")
                // Only timex is optional: its absence is caught here, while a missing name, source
                // or value fails the outer try and yields null.
                var timex: String?
                try {
                    timex = json.getString("timex")
                } catch (e: JSONException) {
                    timex = null
                }
                sourcedEntity.timex = timex
                sourcedEntity.value = json.getString("value")
                sourcedEntity
            } catch (e: JSONException) {
                null
            }
        }
    }
}
