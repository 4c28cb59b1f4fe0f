/*
 * Parses a natural-language result into an NluResult. The overridden jsonResult first unwraps the
 * raw slot result to an inner string. parseNluResult then reads "entities" into entity groups,
 * "schedule" into schedule groups, and "query" as the query text. Any structural error in the
 * later steps makes the whole parse return null.
 */
package ai.output

import com.oplus.aiunit.core.base.a_2
import com.oplus.aiunit.core.base.q_2
import ai.nlu.model.EntityGroup
import ai.nlu.model.NluResult
import ai.nlu.model.ScheduleDataGroup
import ai.nlu.model.SourcedEntity
import ai.nlu.model.TemporalEntity
import org.json.JSONException
import org.json.JSONObject

class NluOutputSlot(aiContext: a_2) : q_2(aiContext) {

    /**
     * Unwraps the raw result by parsing it as a JSON object and returning its "processedResult"
     * string, falling back to "data". It yields null if the raw result is not a JSON object or
     * neither key is present.
     */
    override val jsonResult: String?
        get() {
            val result = super.jsonResult
            if (result == null) {
                return null
            }

            var resultJson: JSONObject? = null
            try {
                resultJson = JSONObject(result)
            } catch (e: JSONException) {
                // Ignore.
            }

            if (resultJson == null) {
                return null
            }

            var processedResult: String? = null
            try {
                processedResult = resultJson.getString("processedResult")
            } catch (e: JSONException) {
                try {
                    processedResult = resultJson.getString("data")
                } catch (e2: JSONException) {
                    // Ignore.
                }
            }

            return processedResult
        }

    fun parseNluResult(): NluResult? {
        // Reads the unwrapped string from the overridden getter above, not the raw result.
        val nluString = jsonResult

        if (nluString == null || nluString.length == 0) {
            return null
        }

        var nluResultObject: JSONObject? = null
        try {
            nluResultObject = JSONObject(nluString)
        } catch (e: JSONException) {
            // Ignore.
        }
        if (nluResultObject == null) {
            return null
        }

        try {
            // A missing "entities" key leaves entityGroups empty rather than failing.
            val entitiesArray = nluResultObject.optJSONArray("entities")
            val entityGroups: MutableList<EntityGroup> = ArrayList()
            if (entitiesArray != null) {
                for (i in 0..<entitiesArray.length()) {
                    // A non-object element throws here, and the catch below then returns null for
                    // the whole result.
                    val groupedEntityJsonObj = entitiesArray.getJSONObject(i)
                    val entities: MutableList<TemporalEntity?> = ArrayList()
                    // fromJson is tried on the whole element first. Only if it returns null are
                    // the element's values treated as separate entities.
                    val singleEntity = TemporalEntity.fromJson(groupedEntityJsonObj)
                    if (singleEntity != null) {
                        // 此groupedEntityJsonObj是单个对象
                        entities.add(singleEntity)
                    } else {
                        // 此groupedEntityJsonObj的各个值是实体对象
                        val iterator = groupedEntityJsonObj.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            try {
                                // Keys whose value is not an object are skipped, so
                                // {"a":{...},"b":5} contributes at most one entity.
                                val entityJsonObj = groupedEntityJsonObj.getJSONObject(key)
                                val entity = TemporalEntity.fromJson(entityJsonObj)
                                if (entity != null) {
                                    entities.add(entity)
                                }
                            } catch (e: JSONException) {
                                // ignore, can't parse sub JSON to entity.
                            }
                        }
                    }
                    // A group is added even if no entity parsed, so group count matches the array
                    // length.
                    entityGroups.add(EntityGroup(entities))
                }
            }

            val schedulesArray = nluResultObject.optJSONArray("schedule")
            val schedule: MutableList<ScheduleDataGroup?> = ArrayList()
            if (schedulesArray != null) {
                for (i in 0..<schedulesArray.length()) {
                    // Elements that are not arrays are skipped, so schedule can be shorter than
                    // the source array.
                    val scheduleDataEntities = schedulesArray.optJSONArray(i)
                    if (scheduleDataEntities != null) {
                        val scheduleDataEntityList: MutableList<SourcedEntity?> = ArrayList()
                        for (j in 0..<scheduleDataEntities.length()) {
                            // Unlike the entity keys above, a non-object entry here throws, and
                            // the whole parse returns null.
                            val entityJsonObject = scheduleDataEntities.getJSONObject(j)
                            val scheduleEntity = SourcedEntity.fromJson(entityJsonObject)
                            if (scheduleEntity != null) {
                                scheduleDataEntityList.add(scheduleEntity)
                            }
                        }
                        schedule.add(ScheduleDataGroup(scheduleDataEntityList))
                    }
                }
            }

            // optString yields an empty string when "query" is absent.
            val query = nluResultObject.optString("query")
            val nluResult = NluResult()
            nluResult.setEntityGroups(entityGroups)
            nluResult.setSchedule(schedule)
            nluResult.setQuery(query)
            return nluResult
        } catch (e: Exception) {
            // ignore, can't parse to NluResult.
        }
        return null
    }
}
