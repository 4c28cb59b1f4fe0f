/*
 * Receives AnalyticsReporter callbacks on translation results, entering and exiting, speech,
 * clearing, favourites, language and package changes, sharing, copying, switches, the microphone
 * and history, and ignores them all through empty bodies.
 */
package scanner.tracking

import app.scanner2.AnalyticsReporter

class TranslationTracker : AnalyticsReporter {
    /**
     * state is not range-checked, and blank language strings are accepted.
     */
    override fun onTranslateResult(fromLang: String, toLang: String, state: Int) {

    }

    override fun onEnter() {

    }

    override fun onExit() {

    }

    override fun onSpeakStop() {

    }

    override fun onClear() {

    }

    override fun onFavorite() {

    }

    override fun onUnfavorite() {

    }

    override fun onLanguageChanged(fromLang: String, toLang: String) {

    }

    override fun onPackageChanged(packageName: String) {

    }

    override fun onSpeak() {

    }

    override fun onShare() {

    }

    override fun onCopy() {

    }

    override fun onSwitchChanged(enabled: Boolean) {

    }

    override fun onMicChanged(enabled: Boolean) {

    }

    override fun onHistoryOpen() {

    }

    override fun onHistoryClose() {

    }
}
