/*
 * Refreshes the language icon, when its view exists, from the current language state.
 */
package com.oplus.scanner.screentrans.ui

internal fun ScreenTranslationToolCapsule.updateLanguageIcon() {
    languageIconView()?.let { icon ->
        ScreenTranslationToolCapsule.loadIcon(icon, languageState())
    }
}
