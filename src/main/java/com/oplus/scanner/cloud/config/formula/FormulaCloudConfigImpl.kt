/*
 * Pulls remote formula detection settings and passes the first received entry to
 * FormulaConfigurator. The first call to init builds the controller, creates the
 * FormulaDetectConfig source and subscribes to its data, and each emitted list goes through
 * update.
 */
package com.oplus.scanner.cloud.config.formula

import app.CounterTarget
import cloudconfig.IFormulaCloudConfig
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.oplus.scanner.common.utils.AppLog
import formula.FormulaConfigurator
import formula.config.FormulaDetectConfig
import formula.config.FormulaDetectEntity

class FormulaCloudConfigImpl() : IFormulaCloudConfig {

    companion object {
        private const val TAG = "FormulaCloudConfigImpl"
    }

    /**
     * Built once, on first access from init; CounterTarget.instance.get() must be non-null at that
     * moment, or the !! throws.
     */
    private val cloudConfig: TangramConfigCtrl by lazy {
        val builder = TangramConfigCtrl.Builder()
            .apiEnv(Env.RELEASE)
            .productId("")
            .logLevel(LogLevel.LEVEL_NONE)
            .areaHost(DynamicAreaHost())
            .defaultConfigs(FormulaDetectConfig::class.java)

        return@lazy builder.build(CounterTarget.instance.get()!!.application)
    }

    override fun init() {
        AppLog.logDebug(TAG, "start init formula could config")
        cloudConfig.create(FormulaDetectConfig::class.java).let {
            // The first lambda handles each emitted list and the second only logs errors; if data
            // is null, nothing is subscribed.
            it.data?.subscribe({ item ->
                update(item)
            }) { t -> AppLog.logError(TAG, "update formula err $t") }
        }
    }

    /**
     * Only element 0 is reported, so for [a, b] only a reaches FormulaConfigurator; a null list,
     * an empty list or a null first element is skipped.
     */
    private fun update(item: List<FormulaDetectEntity?>?) {
        item?.let {
            if (it.isNotEmpty()) {
                val data = it.get(0)
                data?.let { config ->
                    AppLog.logDebug(TAG, "update formula data=$data")
                    FormulaConfigurator.reportConfig(config)
                }
            }
        }
    }
}
