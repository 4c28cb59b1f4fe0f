/*
 * Collects the intents recognized for one intentId, along with per-type debug costs and named
 * detection codes. Intents enter through add, addAll or addWithFilter, or by merging another
 * output with addOutput. addWithFilter uses TextIntent.contains and operateWhenContain, read
 * against the shared priority array, to resolve overlapping text spans. The list stays null until
 * the first insertion, so queries must handle a missing list. Most methods are synchronized on the
 * instance, so concurrent callers serialize on one output.
 */
package com.oplus.ointent.api.config

import com.oplus.ointent.api.utils.IntentLog
import java.util.EnumMap

/**
 * ai意图识别聚合输出参数 com.oplus.ointent.api.config
 */
class IntentOutput(val intentId: String) {
    companion object {

        private const val TAG = "IntentOutput"

        /**
         * Verdicts returned by TextIntent.operateWhenContain. addWithFilter applies them according
         * to which intent holds the other, so SKIP can drop either the new intent or the existing
         * one.
         */
        const val OPERATE_WHEN_CONTAIN_SKIP = 1
        const val OPERATE_WHEN_CONTAIN_REMOVE = 2
    }

    /**
     * Created by the first insertion and assigned only inside this class; the synchronized getter
     * hands out the live list.
     */
    var intentList: ArrayList<OIntent>? = null
        @Synchronized
        get() = field
        private set

    /**
     * 外部提交识别的意图类型优先级
     */
    var priority: Array<IntentType> = arrayOf()

    /**
     * Maps a detector name to its latest code; setDetectCode and addOutput overwrite existing
     * keys.
     */
    val detectCodes = HashMap<String, Int>()

    fun add(intent: OIntent) = add(intent, false)

    @Synchronized
    fun add(intent: OIntent, addFirst: Boolean = false): Int {
        if (intentList == null) {
            intentList = ArrayList()
        }
        if (addFirst) {
            intentList?.add(0, intent)
        } else {
            intentList?.add(intent)
        }
        return intentList?.size ?: 0
    }

    fun addWithFilter(intent: OIntent, filter: Boolean) = addWithFilter(intent, filter, false)
    @Synchronized
    fun addWithFilter(intent: OIntent, filter: Boolean, addFirst: Boolean = false): Int {
        // Overlap filtering applies only when filter is true and the intent is a TEXT-format
        // TextIntent; anything else goes to plain add. If an existing item contains the new
        // intent, SKIP discards the new intent and REMOVE drops the item. If the new intent
        // contains the item, SKIP drops the item and REMOVE discards the new intent. With the
        // default verdicts, an existing [0,9] causes a new [3,5] to be discarded, while a new
        // [0,9] removes an existing [3,5].
        if (filter && intent.intentFormat == IntentFormat.TEXT && intent is TextIntent) {
            if (intentList == null) {
                intentList = ArrayList()
            }
            val iterator = intentList?.iterator()
            if (iterator != null) {
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.intentFormat == IntentFormat.TEXT && item is TextIntent) {
                        if (item.contains(intent, priority)) {
                            if (item.operateWhenContain(intent, priority) == OPERATE_WHEN_CONTAIN_SKIP) {
                                IntentLog.d(TAG, "addWithFilter skip for  ${item} > ${intent}. OPERATE_WHEN_CONTAIN_SKIP")
                                return intentList?.size ?: 0
                            } else if (item.operateWhenContain(intent, priority) == OPERATE_WHEN_CONTAIN_REMOVE) {
                                IntentLog.d(TAG, "addWithFilter remove for ${item} < ${intent}. OPERATE_WHEN_CONTAIN_REMOVE")
                                iterator.remove()
                            }
                        } else if (intent.contains(item, priority)) {
                            if (intent.operateWhenContain(item, priority) == OPERATE_WHEN_CONTAIN_SKIP) {
                                IntentLog.d(TAG, "addWithFilter remove for ${item} < ${intent}. OPERATE_WHEN_CONTAIN_SKIP")
                                iterator.remove()
                            } else if (intent.operateWhenContain(item, priority) == OPERATE_WHEN_CONTAIN_REMOVE) {
                                IntentLog.d(TAG, "addWithFilter skip for ${item} < ${intent}. OPERATE_WHEN_CONTAIN_REMOVE")
                                return intentList?.size ?: 0
                            }
                        }
                    }
                }
            }
            if (addFirst) {
                intentList?.add(0, intent)
            } else {
                intentList?.add(intent)
            }
            return intentList?.size ?: 0
        } else {
            return add(intent,addFirst)
        }
    }

    @Synchronized
    fun addAll(tmpList: List<OIntent>): Int {
        if (intentList == null) {
            intentList = ArrayList()
        }
        intentList?.addAll(tmpList)
        return intentList?.size ?: 0
    }

    /**
     * Filled only through addCostForDebug, which stores a value only while IntentLog.isDebugMode
     * is on.
     */
    val costForDebug = EnumMap<IntentType, Long>(IntentType::class.java)

    @Synchronized
    fun addCostForDebug(type: IntentType, cost: Long) {
        if (IntentLog.isDebugMode) {
            costForDebug[type] = cost
        }
    }

    @Synchronized
    fun addOutput(o: IntentOutput) {
        o.intentList?.forEach {
            it.apply {
                // Merges through overlap filtering and puts BANK_NUM and ID_NUM intents at the
                // front, which reverses their relative order from o's list.
                addWithFilter(this, true, it.intentType == IntentType.BANK_NUM || it.intentType == IntentType.ID_NUM)
            }
        }
        o.costForDebug.forEach {
            addCostForDebug(it.key, it.value)
        }
        o.detectCodes.forEach {
            setDetectCode(it.key, it.value)
        }
    }

    @Synchronized
    fun setDetectCode(name: String, code: Int) {
        detectCodes[name] = code
    }

    @Synchronized
    fun contains(type: IntentType): Boolean = intentList?.let {
        it.forEach {
            if (it.intentType == type) {
                return true
            }
        }
        false
    } ?: false

    @Synchronized
    fun containsAtLeastOne(types: Array<IntentType>): Boolean = intentList?.let {
        it.forEach {
            if (types.contains(it.intentType)) {
                return true
            }
        }
        false
    } ?: false

    /**
     * 判断是否所有意图的类型都在types中
     */
    @Synchronized
    fun onlyContains(vararg types: IntentType): Boolean = intentList?.let {
        // A null list yields false, but an empty list yields true, since no intent breaks the
        // condition.
        it.forEach {
            if (!types.contains(it.intentType)) {
                return false
            }
        }
        true
    } ?: false

    @Synchronized
    operator fun get(type: IntentType): List<OIntent>? = intentList?.let {
        // Returns a new filtered copy, or null if nothing was ever added.
        it.filter { it.intentType == type }.toMutableList()
    }

    @Synchronized
    fun size(type: IntentType) = intentList?.let {
        it.filter { it.intentType == type }.toMutableList().size
    } ?: 0

    fun isEmpty(): Boolean = intentList == null || intentList?.isEmpty() == true

    @Synchronized
    fun hasAllMatch(
        inputTxt: String,
    ) = intentList?.find {
        // linkLength counts endIndex inclusively. A span 0..4 on a 5-character input gives 5 - 5 =
        // 0, so it counts as covering the whole input.
        it is TextIntent && inputTxt.length - it.linkLength() < 1
    } != null

    @Synchronized
    fun isFirstToken() = intentList?.let {
        if (it.isEmpty()) {
            false
        } else {
            it[0].intentType == IntentType.TOKEN
        }
    } ?: false


    /**
     * 是否只有一个覆盖整个输入文本的TOKEN，且除SCHEDULE、TRANSLATE外没有其他类型
     */
    @Synchronized
    fun isJustOneFullToken(inputTxt: String): Boolean {
        intentList?.let {
            var hasToken = 0
            var hasOtherType = 0
            // TOKEN entries are cast to TextIntent, and the cast throws for a TOKEN that is not
            // one. A second full-length TOKEN, or any type other than TOKEN, SCHEDULE or
            // TRANSLATE, ends the scan with false.
            it.forEach { intent ->
                if (intent.intentType == IntentType.TOKEN) {
                    (inputTxt.length - (intent as TextIntent).linkLength() < 1).apply {
                        if (this) hasToken++
                    }
                }
                if (!(intent.intentType == IntentType.TOKEN || intent.intentType == IntentType.SCHEDULE || intent.intentType == IntentType.TRANSLATE)) {
                    hasOtherType++
                    if (hasOtherType > 0) return false
                }
                if (hasToken > 1) {
                    return false
                }
            }
            return hasToken == 1
        }
        return false
    }

    /**
     * 只保留filter返回true的意图类型，移除其余意图
     */
    @Synchronized
    fun removeAllButFilter(filter: (IntentType) -> Boolean) {
        // Removes entries in place while the lock is held; a null or empty list is left as it is.
        intentList?.let {
            if (it.isEmpty()) return
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val element = iterator.next()
                if (!filter(element.intentType)) {
                    iterator.remove()
                }
            }
        }
    }

}
