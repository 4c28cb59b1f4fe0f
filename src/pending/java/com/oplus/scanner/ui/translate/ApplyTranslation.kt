/*
 * Hands the translation data straight to the fragment's result display.
 */
package com.oplus.scanner.ui.translate

/**
 * 应用翻译动作
 */
private fun TranslateMainPageFragment.applyTranslation(translationData: TranslateMainPageFragment.TranslationData) {
    showTranslationResult(translationData)
}
