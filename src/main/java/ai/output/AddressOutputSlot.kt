package ai.output

import ai.nlu.model.NerEntity
import com.oplus.aiunit.core.base.a_2
import com.oplus.aiunit.core.base.q_2
import com.oplus.aiunit.core.utils.AILog
import org.json.JSONObject

/**
 * Output slot of the address model: entities under the key "address".
 */
open class AddressOutputSlot(aiContext: a_2) : q_2(aiContext) {

    open fun parseResult(): List<NerEntity?>? {
        val result = jsonResult
        if (result.isNullOrEmpty()) {
            return null
        }
        val list = ArrayList<NerEntity?>()
        try {
            NerOutputSlot.parseEntities("address", JSONObject(result), list)
        } catch (e: Exception) {
            AILog.c("AddressOutputSlot", "getResult err. ${e.message}")
        }
        return list
    }

    fun parseAddresses(): List<NerEntity> = parseResult()?.filterNotNull() ?: emptyList()
}
