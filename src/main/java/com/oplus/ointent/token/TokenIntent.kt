/*
 * Describes a matched token as a text intent that also carries the rule's platformType and
 * supplier, a separate link range, the pattern that matched, and the patterns matched in the same
 * detection. The link getters return the link range in place of the match range. toJson and
 * fromJson write and read all these extra fields.
 */
package com.oplus.ointent.token

import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog

import org.json.JSONArray
import org.json.JSONObject

class TokenIntent : TextIntent(IntentType.TOKEN) {
    var platformType = 0
    var supplier = ""
    var linkStartIndex = 0
    var linkEndIndex = 0
    var regular: String = ""
    var matchedList: ArrayList<String>? = null

    override fun getLinkStart(): Int {
        return linkStartIndex
    }

    override fun getLinkEnd(): Int {
        return linkEndIndex
    }

    /**
     * Returns 2 when the other intent is a TokenIntent with the same platformType, when this is
     * type 1 and the other is type 2, or when this is type 11 and the other is any TokenIntent.
     * For example, type 11 against type 5 gives 2, but type 2 against type 1 falls through to the
     * base rule.
     */
    override fun operateWhenContain(
        intent: TextIntent,
        priority: Array<IntentType>
    ): Int {
        return if ((intent is TokenIntent && intent.platformType == platformType)
            || (intent is TokenIntent && platformType == 1 && intent.platformType == 2)
            || (intent is TokenIntent && platformType == 11)
        ) {
            2
        } else {
            super.operateWhenContain(intent, priority)
        }
    }

    /**
     * The matchedList key is written only when the list is non-null; fromJson reads a missing key
     * back as null.
     */
    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("platformType", platformType)
            putOpt("supplier", supplier)
            putOpt("linkStartIndex", linkStartIndex)
            putOpt("linkEndIndex", linkEndIndex)
            putOpt("regular", regular)
            matchedList?.also {
                putOpt("matchedList", JSONArray(it))
            }
        }
    }

    companion object {

        private const val TAG = "NerIntent"

        @JvmStatic
        fun fromJson(json: String?): TokenIntent? {
            if (json.isNullOrEmpty()) {
                return null
            }
            return try {
                val obj = JSONObject(json)
                TokenIntent().apply {
                    startIndex = obj.getInt("startIndex")
                    endIndex = obj.getInt("endIndex")
                    text = obj.getString("text")
                    platformType = obj.optInt("platformType")
                    supplier = obj.optString("supplier")
                    linkStartIndex = obj.optInt("linkStartIndex")
                    linkEndIndex = obj.optInt("linkEndIndex")
                    regular = obj.optString("regular")
                    val array = obj.optJSONArray("matchedList")
                    if (array != null) {
                        val list = arrayListOf<String>()
                        for (i in 0 until array.length()) {
                            list.add(array.optString(i))
                        }
                        matchedList = list
                    }
                }
            } catch (e: Exception) {
                IntentLog.e(TAG, "fromJson $json failed. ${e.message}")
                null
            }
        }
    }
}
