// Stand-in for the on-device AI unit SDK's Detector2: a detector (see o_2) with typed slots. A
// detector that is used directly, without a subclass that makes its slots, has none to offer,
// unless its model runs here (LocalDetectors): then it takes a plain input slot.
package com.oplus.aiunit.core.base

import android.content.Context
import rensalia.callback.LocalDetectors

abstract class Detector2<I, O>(context: Context, name: String) : o_2<I, O>(context, name) {
    @Suppress("UNCHECKED_CAST")
    override fun createInputSlot(): I =
        if (LocalDetectors.runsModel(name)) InputSlot(this) as I
        else throw UnsupportedOperationException("detector $name makes no input slot")

    override fun createOutputSlot(): O = throw UnsupportedOperationException("detector $name makes no output slot")
}
