/*
 * Pulls remote document export settings and passes the first received entry to ExportConfigurator.
 * The first call to init builds the controller, creates the DocumentExportConfig source and
 * subscribes to its data, and each emitted list goes through update.
 */
package com.oplus.scanner.cloud.config.document

import app.CounterTarget
import cloudconfig.IDocumentCloudConfig
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.oplus.scanner.common.utils.AppLog
import export.DocumentExportConfig
import app.export.ExportConfigurator
import app.export.ScanExportConfig

class DocumentCloudConfigImpl() : IDocumentCloudConfig {

    companion object {
        private const val TAG = "DocumentCloudConfigImpl"
    }

    /**
     * Built once, on first access from init; CounterTarget.instance.get() must be non-null then,
     * or the !! throws.
     */
    private val cloudConfig: TangramConfigCtrl by lazy {
        val builder = TangramConfigCtrl.Builder()
            .apiEnv(Env.RELEASE)
            .productId("")
            .logLevel(LogLevel.LEVEL_NONE)
            .areaHost(DynamicAreaHost())
            .defaultConfigs(DocumentExportConfig::class.java)

        return@lazy builder.build(CounterTarget.instance.get()!!.application)
    }

    override fun init() {
        AppLog.logDebug(TAG, "start init document could config")
        cloudConfig.create(DocumentExportConfig::class.java).let {
            // The first lambda handles each emitted list and the second only logs errors; if data
            // is null, nothing is subscribed.
            it.data?.subscribe({ item ->
                update(item)
            }) { t -> AppLog.logError(TAG, "update doc err $t") }
        }
    }

    /**
     * Only element 0 is reported, so for [a, b] only a reaches ExportConfigurator; a null list, an
     * empty list or a null first element is ignored.
     */
    private fun update(item: List<ScanExportConfig?>?) {
        item?.let {
            if (it.isNotEmpty()) {
                val data = it.get(0)
                data?.let { config ->
                    AppLog.logDebug(TAG, "update doc config=$data")
                    ExportConfigurator.reportConfig(config)
                }
            }
        }
    }
}
