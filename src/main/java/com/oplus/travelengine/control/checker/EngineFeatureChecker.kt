/*
 * Decides whether a feature is usable in two stages: check runs local CheckerCondition
 * preconditions, then featureAvailable connects the engine and asks a supplied consumer to report
 * availability through an adapter. The engine is released on each of the three paths: success,
 * exception and failed connection.
 */
package com.oplus.travelengine.control.checker

import android.content.Context
import availability.AvailabilityListener
import feature.FeatureCallback
import app.util.Logger
import com.oplus.travelengine.engine.TravelServiceEngine
import com.oplus.travelengine.listener.CallbackReference
import java.util.function.Consumer

open class EngineFeatureChecker constructor(
    private val featureType: String,
    private val checkerList: List<CheckerCondition>?,
    private val call: Consumer<AvailabilityListener.AvailabilityAdapter>?,
    val engine: TravelServiceEngine
) : CheckerCondition {
    override val name: String
        get() = "EngineFeatureChecker"

    override fun check(context: Context): Boolean {
        // Conditions run in list order, and the first one that fails stops the rest. A null or
        // empty list passes.
        checkerList?.forEach {
            if (!it.check(context)) {
                Logger.info("EngineFeatureChecker", "the checker:${it.name} check failed")
                return false
            }
        }
        return true
    }

    open fun featureAvailable(context: Context, callback: FeatureCallback) {
        engine.connect(context, {
            // The callback is wrapped in CallbackReference, and each result goes through resolve,
            // whose lambda receives a nullable callback; hence the safe calls.
            val adapter = CallbackReference(callback)
            Logger.info("EngineFeatureChecker", "check feature:$featureType available")
            try {
                // With a null call, nothing reports availability here. If accept throws,
                // false is reported instead.
                call?.accept(object : AvailabilityListener.AvailabilityAdapter() {
                    override fun featureAvailable(available: Boolean) {
                        adapter.resolve {
                            it?.onFeatureAvailable(available)
                        }
                    }
                })
                engine.release()
            } catch (e: Exception) {
                Logger.error("EngineFeatureChecker", "check feature:$featureType exception", e)
                adapter.resolve {
                    it?.onFeatureAvailable(false)
                }
                engine.release()
            }
        }, {
            Logger.info("EngineFeatureChecker", "featureAvailable checkServiceConnected connFailed")
            // On a failed connection, the plain callback is told false directly, without the
            // CallbackReference wrapper.
            callback.onFeatureAvailable(false)
            engine.release()
        })
    }
}
