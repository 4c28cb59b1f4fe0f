/*
 * Routes feature queries to registered EngineFeatureChecker instances keyed by feature type.
 * checkFeature runs the checker's preconditions and, only if they pass, its availability query.
 */
package com.oplus.travelengine.control.checker

import android.content.Context
import feature.FeatureCallback
import app.util.Logger
import com.oplus.travelengine.engine.EngineSingleton
import com.oplus.travelengine.engine.NotionEngine
import com.oplus.travelengine.engine.OCarEngine

object FeatureCheckManager {
    private val checkers = mutableMapOf<String, EngineFeatureChecker>()

    private fun getChecker(type: String): EngineFeatureChecker? {
        return checkers[type]
    }

    // touches the engine singletons so that they are initialised
    private fun initEngines() {
        OCarEngine
        NotionEngine
        EngineSingleton.INSTANCE
    }

    fun registerChecker(type: String, checker: EngineFeatureChecker) {
        // Registering the same type again replaces the earlier checker.
        checkers[type] = checker
    }

    fun checkFeature(context: Context, featureType: String, callback: FeatureCallback) {

        initEngines()
        val checker = getChecker(featureType)
        // A missing type or a failed precondition reports false at once, without opening any
        // engine connection.
        if (checker == null || !checker.check(context)) {
            Logger.info("FeatureCheckManager", "this feature:$featureType config not found or preCheck not passed!")
            callback.onFeatureAvailable(false)
            return
        }
        checker.featureAvailable(context, callback)
    }

}
