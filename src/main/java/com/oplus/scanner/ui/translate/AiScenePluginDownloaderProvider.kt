/*
 * Holds one AiScenePluginDownloader, built on first access and then reused.
 */
package com.oplus.scanner.ui.translate

import app.bralara.AiScenePluginDownloader

private val aiScenePluginDownLoader: AiScenePluginDownloader by lazy {
    AiScenePluginDownloader("ai_omni")
}
