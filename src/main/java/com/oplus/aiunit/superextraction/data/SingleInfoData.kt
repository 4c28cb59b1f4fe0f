/*
 * One page of a result: its index, paragraph blocks, discarded blocks and size.
 */
package com.oplus.aiunit.superextraction.data

import androidx.annotation.Keep

@Keep
data class SingleInfoData(
    val pageIdx: Int = 0,
    val paraBlocks: List<SingleParaBlockData>? = null,
    val discardedBlocks: List<Any>? = null,
    val pageSize: List<Int>? = null
)
