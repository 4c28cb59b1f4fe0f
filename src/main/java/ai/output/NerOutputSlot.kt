/*
 * Parses a named-entity result into a flat list of NerEntity. The result is one JSON object keyed
 * by entity type, and each key maps to an array of entity JSON strings. parseResult asks
 * parseEntities about a fixed sequence of keys, and each call appends to one shared list. Every
 * entity is tagged with the key it came from.
 */
package ai.output

import com.oplus.aiunit.core.base.a_2
import com.oplus.aiunit.core.utils.AILog
import ai.nlu.model.NerEntity
import org.json.JSONObject

class NerOutputSlot(aiContext: a_2) : AddressOutputSlot(aiContext) {
    override fun parseResult(): List<NerEntity?>? {
        val nerString = jsonResult
        if (nerString == null || nerString.length == 0) {
            return null
        }

        // The list is returned even when nothing parses. Null comes back only for a null or empty
        // result string.
        val nerEntityList = ArrayList<NerEntity?>()
        try {
            val nerResult = JSONObject(nerString)
            // List order follows this call order, then the order within each key's array.
            parseEntities("name", nerResult, nerEntityList)
            parseEntities("phone", nerResult, nerEntityList)
            parseEntities("email", nerResult, nerEntityList)
            parseEntities("bankCardId", nerResult, nerEntityList)
            parseEntities("bankCardName", nerResult, nerEntityList)
            parseEntities("taxId", nerResult, nerEntityList)
            parseEntities("taxName", nerResult, nerEntityList)
            parseEntities("address", nerResult, nerEntityList)
            parseEntities("autoAddress", nerResult, nerEntityList)
            parseEntities("idCardNum", nerResult, nerEntityList)
            parseEntities("idCardNumExpireStart", nerResult, nerEntityList)
            parseEntities("idCardNumExpireEnd", nerResult, nerEntityList)
            parseEntities("carLicencePlateNum", nerResult, nerEntityList)
            parseEntities("passportNum", nerResult, nerEntityList)
            parseEntities("HKMacauPassportNum", nerResult, nerEntityList)
            parseEntities("flightNumber", nerResult, nerEntityList)
            parseEntities("trainNumber", nerResult, nerEntityList)
            parseEntities("expressNumber", nerResult, nerEntityList)
            parseEntities("intentAddress", nerResult, nerEntityList)
        } catch (e: Exception) {
            // Because parseEntities catches its own per-element errors, this mostly handles a
            // result that is not a JSON object. In that case the empty list is returned.
            AILog.c("NerOutputSlot", "getResult err. $nerString ${e.message}")
        }

        return nerEntityList
    }

    companion object {
        @JvmStatic
        fun parseEntities(entityName: String, nerResult: JSONObject, entityList: ArrayList<NerEntity?>) {
            // A missing key, or a value that is not an array, gives null and adds nothing for that
            // type.
            val confidenceArray = nerResult.optJSONArray(entityName)
            if (confidenceArray == null) {
                return
            }

            for (i in 0..<confidenceArray.length()) {
                // An element lacking startIndex, endIndex or text, or not parsable as JSON, is
                // skipped. The other elements of the same array are still added.
                try {
                    val entityObject = JSONObject(confidenceArray.getString(i))
                    val builder = NerEntity()
                    builder.setStartIndex(entityObject.getInt("startIndex"))
                    builder.setEndIndex(entityObject.getInt("endIndex"))
                    builder.setText(entityObject.getString("text"))
                    builder.setEntityType(entityName)
                    entityList.add(builder)
                } catch (e: Exception) {
                    // Ignore.
                }
            }
        }
    }
}
