// Stand-in for the on-device AI unit SDK's plain input slot under its short name c_2.
package com.oplus.aiunit.core.base

open class c_2(aiContext: AiContext?) : p_2(aiContext)
