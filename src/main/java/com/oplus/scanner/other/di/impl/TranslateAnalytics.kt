/*
 * Turns user actions on the translate screens into analytics calls: each override forwards a fixed
 * event name to EventTracker.logTranslateEvent, passing null when the event has no parameters, or
 * else a fresh ArrayMap of string values. The only state is resultSource, which setResultSource
 * writes and enterTranslate reads. So setResultSource has to run before enterTranslate for its
 * mark to appear in that event.
 */
package com.oplus.scanner.other.di.impl

import app.scanner2.AnalyticsReporter
import android.util.ArrayMap
import com.oplus.scanner.common.utils.PkgUtils
import app.main2.EventTracker

class TranslateAnalytics : AnalyticsReporter {

    override fun clickEditSourceText() {
        EventTracker.logTranslateEvent("click_edit_source_text", null)
    }

    /**
     * Every value is sent as a string: withData 1 becomes "1", and result_source is "-1" until
     * setResultSource has run on this instance. After that it is "2" for good, since nothing
     * resets it.
     */
    override fun enterTranslate(fromLang: String, toLang: String, withData: Int) {
        EventTracker.logTranslateEvent("enter_translate", ArrayMap<String, String>().apply {
            put("source_pkg_name", PkgUtils.getReferrer())
            put("from_lang", fromLang)
            put("to_lang", toLang)
            put("is_has_result", withData.toString())
            put("result_source", resultSource.toString())
        })
    }

    override fun editTextAndTranslate() {
        EventTracker.logTranslateEvent("edit_text_and_translate", null)
    }

    override fun saveTranslatePic() {
        EventTracker.logTranslateEvent("save_translate_pic", null)
    }

    /**
     * The flag is logged under the show_translate key as "true" or "false".
     */
    override fun switchTranslateResult(isBilingual: Boolean) {
        EventTracker.logTranslateEvent("switch_translate_result", ArrayMap<String, String>().apply {
            put("show_translate", isBilingual.toString())
        })
    }

    override fun bilingualPanelExposure() {
        EventTracker.logTranslateEvent("bilingual_panel_exposure", null)
    }

    override fun switchLanguage(fromLang: String, toLang: String) {
        EventTracker.logTranslateEvent("switch_language", ArrayMap<String, String>().apply {
            put("from_lang", fromLang)
            put("to_lang", toLang)
        })
    }

    override fun clickTranslateCompare() {
        EventTracker.logTranslateEvent("click_translate_compare", null)
    }

    /**
     * The event name differs from the method name here, as it also does in reportClose, which logs
     * click_close_translate_compare.
     */
    override fun reportExport() {
        EventTracker.logTranslateEvent("click_export_translate_text", null)
    }

    override fun reportClose() {
        EventTracker.logTranslateEvent("click_close_translate_compare", null)
    }

    override fun clickCopyTranslateText() {
        EventTracker.logTranslateEvent("click_copy_translate_text", null)
    }

    override fun clickSwitchLanguage() {
        EventTracker.logTranslateEvent("click_switch_language", null)
    }

    override fun clickSaveToNote() {
        EventTracker.logTranslateEvent("click_save_to_note", null)
    }

    override fun clickTakeNewPhoto() {
        EventTracker.logTranslateEvent("click_take_new_photo", null)
    }

    // Reported as "result_source"; stays -1 until setResultSource() marks it
    private var resultSource = -1

    override fun setResultSource() {
        resultSource = 2
    }

    override fun clickTextUnfold() {
        EventTracker.logTranslateEvent("click_text_unfold", null)
    }

    override fun translateResultStatus(succeed: Boolean) {
        EventTracker.logTranslateEvent("translate_result_status", ArrayMap<String, String>().apply {
            put("is_success", succeed.toString())
        })
    }

    /**
     * The caller's package name goes through PkgUtils.normalizePkg before it is reported as
     * source_app.
     */
    override fun enterUnifiedTranslate(packageName: String) {
        EventTracker.logTranslateEvent("enter_unified_translate", ArrayMap<String, String>().apply {
            put("source_app", PkgUtils.normalizePkg(packageName))
        })
    }

    companion object
}
