/*
 * Asks the shared LanguageManager instance to refresh its omni languages.
 */
package com.oplus.scanner.ui.translate

import com.oplus.scanner.unit.translate.engine.language.LanguageManager

private fun refreshLanguageManager() {
    LanguageManager.getInstance().refreshOmniLanguages()
}
