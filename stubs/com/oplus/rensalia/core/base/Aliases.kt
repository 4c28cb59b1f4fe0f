// Stand-in for the on-device AI service SDK's base classes under the service SDK's package: the
// same classes as the AI unit SDK's (com.oplus.aiunit.core.base).
package com.oplus.rensalia.core.base

typealias AiContext = com.oplus.aiunit.core.base.AiContext
typealias a_2 = com.oplus.aiunit.core.base.a_2
typealias q_2 = com.oplus.aiunit.core.base.q_2
typealias o_2<I, O> = com.oplus.aiunit.core.base.o_2<I, O>
typealias Detector2<I, O> = com.oplus.aiunit.core.base.Detector2<I, O>
typealias InputSlot = com.oplus.aiunit.core.base.InputSlot
typealias OutputSlot = com.oplus.aiunit.core.base.OutputSlot
