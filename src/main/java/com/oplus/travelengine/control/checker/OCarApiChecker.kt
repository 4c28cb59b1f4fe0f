/*
 * Decides feature availability by calling a named API on an OCarEngine with a fixed Bundle. It
 * passes no availability consumer to the base class.
 */
package com.oplus.travelengine.control.checker

import android.content.Context
import android.os.Bundle
import api.ApiResultListener
import feature.FeatureCallback
import com.oplus.travelengine.engine.OCarEngine
import com.oplus.travelengine.engine.TravelServiceEngine

class OCarApiChecker(
    featureName: String,
    private val apiName: String,
    private val bundle: Bundle,
    checkerList: List<CheckerCondition>?,
    engine: TravelServiceEngine
) : EngineFeatureChecker(featureName, checkerList, null, engine) {
    override fun featureAvailable(context: Context, callback: FeatureCallback) {
        if (engine is OCarEngine) {
            // When reached through FeatureCheckManager, the inherited check on checkerList has
            // already passed.
            engine.callApi(context, apiName, bundle, ApiCallback(callback))
        }
    }

    class ApiCallback(private val listener: FeatureCallback) : ApiResultListener {
        override fun onResult(code: Int, result: String, data: Bundle?) {
            // Only result code 1 counts as available; any other code reports false.
            listener.onFeatureAvailable(code == 1)
        }
    }
}
