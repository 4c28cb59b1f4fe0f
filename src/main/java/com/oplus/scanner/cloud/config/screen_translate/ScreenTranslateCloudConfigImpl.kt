/*
 * Holds a lazily built config controller whose default configs come from ScreenTranslationConfig.
 */
package com.oplus.scanner.cloud.config.screen_translate

import app.CounterTarget
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl

class ScreenTranslateCloudConfigImpl() {

    companion object

    /**
     * Read at construction, so CounterTarget.instance.get() must already be non-null when an
     * instance is created, or the !! throws.
     */
    private val application = CounterTarget.instance.get()!!.application

    private val cloudConfig: TangramConfigCtrl by lazy {
        val builder = TangramConfigCtrl.Builder()
            .apiEnv(Env.RELEASE)
            .productId("")
            .logLevel(LogLevel.LEVEL_NONE)
            .areaHost(DynamicAreaHost())
            .defaultConfigs(ScreenTranslationConfig::class.java)

        return@lazy builder.build(application)
    }
}
