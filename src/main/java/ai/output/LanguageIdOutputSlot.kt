/*
 * Turns the slot's JSON result into language entities. The result is read as a JSON array of
 * strings, each parsed by NlpEntity.fromJson, and entries that parse to null are dropped.
 */
package ai.output

import com.oplus.aiunit.core.base.a_2
import com.oplus.aiunit.core.base.q_2
import com.oplus.aiunit.core.utils.AILog
import ai.nlu.model.NlpEntity
import org.json.JSONArray

open class LanguageIdOutputSlot(aiContext: a_2) : q_2(aiContext) {

    fun parseLanguages(): List<NlpEntity>? {
        val langString = jsonResult

        if (langString == null || langString.length == 0) {
            return null
        }

        // Stays null if the JSONArray constructor throws, so unparsable input returns null. A
        // failure inside the loop instead returns the entities collected before it.
        var languages: ArrayList<NlpEntity>? = null
        try {
            val jsonArray = JSONArray(langString)
            languages = ArrayList()
            for (i in 0..<jsonArray.length()) {
                val languageJsonStr = jsonArray.getString(i)
                val language = NlpEntity.fromJson(languageJsonStr)
                if (language != null) {
                    languages.add(language)
                }
            }
        } catch (e: Exception) {
            AILog.c("LanguageIDOutputSlot", "getResult failed. $langString. ${e.message}")
        }

        return languages
    }

    companion object
}
