/*
 * A text intent covering the inclusive span startIndex..endIndex of the input, together with its
 * matched text. Span checks go through the overridable getLinkStart and getLinkEnd, which feed
 * IntentOutput's overlap filtering and full-match tests. toJson and fromJson round-trip the span
 * and the text.
 */
package com.oplus.ointent.api.config

import com.oplus.ointent.api.utils.IntentLog
import org.json.JSONObject

/**
 * 定义意图数据类，以字符串形式处理数据
 */
open class TextIntent(intentType: IntentType) :
    OIntent(IntentFormat.TEXT, intentType) {

    companion object {
        private const val TAG = "TextIntent"
        @JvmStatic
        fun fromJson(description: String?): TextIntent? {
            if (description.isNullOrEmpty()) {
                return null
            }
            try {
                val jsonObject = JSONObject(description)
                val intentType = IntentType.valueOf(jsonObject.getString(OIntent.KEY_INTENT_TYPE))
                return TextIntent(intentType).apply {
                    startIndex = jsonObject.getInt("startIndex")
                    endIndex = jsonObject.getInt("endIndex")
                    text = jsonObject.getString("text")
                }
            } catch (e: Exception) {
                IntentLog.e(TAG, "fromJson $description failed. ${e.message}")
                return null
            }
        }
    }

    /**
     * 链接的起止位置，子类可重写
     */
    open fun getLinkStart(): Int = startIndex
    open fun getLinkEnd(): Int = endIndex

    var startIndex: Int = 0
    var endIndex: Int = 0

    var text: String = ""

    /**
     * 是否包含intent
     */
    open fun contains(intent: TextIntent, priority: Array<IntentType>): Boolean {
        // True when this span encloses the other one. A partial overlap also counts, but only if
        // this type's priority index is at least the other's. Absent types both give -1, so [2,5]
        // and [4,8] contain each other.
        return (getLinkEnd() >= intent.getLinkEnd() && getLinkStart() <= intent.getLinkStart())
            || (((getLinkStart() <= intent.getLinkStart() && getLinkEnd() >= intent.getLinkStart() && (getLinkEnd() <= intent.getLinkEnd()))
            || (intent.getLinkStart() <= getLinkStart() && intent.getLinkEnd() >= getLinkStart() && (intent.getLinkEnd() <= getLinkEnd())))
            && priority.indexOf(intentType) >= priority.indexOf(intent.intentType))
    }

    /**
     * 包含关系时的处理方式：CURRENCY_RATE包含TRAIN_NUM时移除，其余情况跳过
     */
    open fun operateWhenContain(
        intent: TextIntent,
        priority: Array<IntentType>
    ): Int {
        // Compares type names as strings rather than enum values.
        return if (intentType.name == "CURRENCY_RATE" && intent.intentType.name == "TRAIN_NUM") {
            IntentOutput.OPERATE_WHEN_CONTAIN_REMOVE
        } else {
            IntentOutput.OPERATE_WHEN_CONTAIN_SKIP
        }
    }

    fun linkLength(): Int {
        return getLinkEnd() - getLinkStart() + 1
    }

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("startIndex", startIndex)
            putOpt("endIndex", endIndex)
            putOpt("text", text)
        }
    }
}
