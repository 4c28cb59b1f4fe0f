package com.oplus.ointent.detect.scene

import com.oplus.ointent.api.base.IntentOptions
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput

/**
 * A detection scene: builds the input/output pair for a text and runs its detectors over it.
 */
interface IScene {
    fun createIO(text: String, options: IntentOptions): Pair<IntentInput, IntentOutput>

    fun detect(input: IntentInput, output: IntentOutput)

    fun release()
}
