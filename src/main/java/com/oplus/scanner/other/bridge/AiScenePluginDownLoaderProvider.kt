/*
 * Supplies a new plugin downloader, built with the "ai_omni" argument, on each invoke.
 */
package com.oplus.scanner.other.bridge

import app.bralara.AiScenePluginDownloader

internal object AiScenePluginDownLoaderProvider : Function0<AiScenePluginDownloader> {
    override fun invoke(): AiScenePluginDownloader {
        return AiScenePluginDownloader("ai_omni")
    }
}
