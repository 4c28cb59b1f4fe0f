// Stand-in for the on-device AI unit SDK's input slot: it holds the parameters a detector is
// handed (see p_2).
package com.oplus.aiunit.core.base

open class InputSlot(aiContext: AiContext?) : p_2(aiContext)
