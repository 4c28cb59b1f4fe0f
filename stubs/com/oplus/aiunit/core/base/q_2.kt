// Stand-in for the on-device AI unit SDK's output slot under its short name q_2.
package com.oplus.aiunit.core.base

open class q_2(aiContext: AiContext?) : OutputSlot(aiContext)
