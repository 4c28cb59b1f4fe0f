/*
 * Marks an empty interface with the ScreenTranslation config code.
 */
package com.oplus.scanner.cloud.config.screen_translate;

import com.heytap.nearx.tangramconfig.anotation.Config;

@Config(configCode = "ScreenTranslation")
public interface ScreenTranslationConfig {
}
