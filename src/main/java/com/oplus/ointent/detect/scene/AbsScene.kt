/*
 * Base scene that runs one strategy, an ordered array of intent types, through a detect chain that
 * SceneManager builds when the strategy constructor is used. createIO produces an input and an
 * output that share a timestamp id and the strategy as their priority. detect runs that main chain
 * once or in full, depending on the input's options. optimizeDetect instead builds and caches one
 * chain per type group, runs the groups in parallel on SceneManager's executor with separate
 * outputs, and merges the results in submission order. release frees the main chain and the cached
 * group chains.
 */
package com.oplus.ointent.detect.scene

import android.content.Context

import com.oplus.ointent.api.base.IDetectChain
import com.oplus.ointent.api.base.IntentOptions
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

abstract class AbsScene: IScene {

    /**
     * Starts as SceneManager.SCENE_STRATEGY_DEFAULT and is copied into the priority of every input
     * and output.
     */
    var strategy: Array<IntentType>
    val name: String
    val context: Context

    /**
     * Only the strategy constructor builds this; with the two-argument constructor it stays null,
     * and detect's safe calls then find nothing.
     */
    var detectChain: IDetectChain? = null
    var detectChainList: ArrayList<IDetectChain>? = null

    constructor(context: Context, name: String) {
        this.context = context
        this.name = name
        this.strategy = SceneManager.SCENE_STRATEGY_DEFAULT
    }

    constructor(context: Context, name: String, strategy: Array<IntentType>?) : this(context, name) {
        // A null or empty strategy keeps the default assigned by the delegated constructor.
        if (!strategy.isNullOrEmpty()) {
            this.strategy = strategy
        }
        // createChain may return null; init runs only on a chain that was actually created.
        detectChain = SceneManager.INSTANCE.createChain(this.strategy, context)?.apply { init() }
    }

    /***************** Detect Function *****************/

    open fun getOptimizeStrategies(): Array<Array<IntentType>> = emptyArray()

    override fun createIO(text: String, options: IntentOptions): Pair<IntentInput, IntentOutput> {
        // The id is the current time down to the millisecond, so two calls in the same millisecond
        // produce the same id.
        val intentId = SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().time)
        val intentInput = IntentInput(intentId, text)
        // The input gets a clone, so scene tweaks such as ClipboardScene's flag changes stay off
        // the options passed in.
        intentInput.options = options.clone()
        intentInput.priority = strategy
        val intentOutput = IntentOutput(intentId)
        intentOutput.priority = strategy

        return Pair(intentInput, intentOutput)
    }

    /**
     * Gives each parallel task its own output with the same id and priority as the input.
     */
    fun createOutput(input: IntentInput): IntentOutput {
        val output = IntentOutput(input.intentId)
        output.priority = strategy
        return output
    }

    fun createChains(typeArrays: Array<Array<IntentType>>): List<IDetectChain> {
        // The list is built once and cached, so later calls return it whatever typeArrays they
        // pass until release clears it; groups whose chain is null are left out.
        if (detectChainList == null) {
            val tmpList = arrayListOf<IDetectChain>()
            for (t in typeArrays) {
                val chain = SceneManager.INSTANCE.createChain(t, context)
                chain?.apply {
                    init()
                    tmpList.add(this)
                }
            }
            detectChainList = tmpList
        }
        return detectChainList!!
    }

    override fun detect(input: IntentInput, output: IntentOutput) {
        // enableOnce chooses detectOnce over detectAll on the main chain.
        val enable = input.options.enableOnce
        if (enable) {
            detectChain?.detectOnce(input, output)
        } else {
            detectChain?.detectAll(input, output)
        }
    }

    open fun optimizeDetect(input: IntentInput, output: IntentOutput) {
        IntentLog.d(name, "optimizeDetect")
        val chainList = createChains(getOptimizeStrategies())
        val executor = SceneManager.INSTANCE.getExecutor()
        val futureList = arrayListOf<Future<IntentOutput>>()
        // All tasks share the input, but each writes to its own output, so the parallel chains
        // never touch the caller's output.
        chainList.forEach { chain ->
            val taskOutput = createOutput(input)
            val future = executor.submit(Callable {
                chain.detectAll(input, taskOutput)
                taskOutput
            })
            futureList.add(future)
        }
        // Results merge in submission order; each get waits up to NUM_TEN seconds, so five groups
        // can wait up to 50 seconds. A timeout or task failure is logged and only that group's
        // result is lost.
        futureList.forEach {
            try {
                output.addOutput(it.get(NUM_TEN, TimeUnit.SECONDS))
            } catch (e: Throwable) {
                IntentLog.e(name, "optimizeDetect AbsScene Error: $e")
            }
        }
    }

    /***************** Common Function *****************/

    override fun release() {
        // Only the list reference is cleared, so a later createChains builds new group chains;
        // detectChain is released but kept.
        detectChain?.release()
        detectChainList?.forEach { it.release() }
        detectChainList = null
    }

    override fun toString(): String {
        return "$name($detectChain)"
    }

    companion object {
        const val NUM_TEN = 10L
    }
}
