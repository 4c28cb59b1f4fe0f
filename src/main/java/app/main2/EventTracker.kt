/*
 * Sends analytics events to SuperTextTracker under fixed log tags, but only once the
 * privacy-policy gate allows tracking. Each public log method picks a tag and calls track. track
 * calls init, which asks the gate on every event until it first answers true. From then on the
 * flag stays true and the gate is no longer consulted. The flag is volatile, so a true value
 * written on one thread is seen by the others.
 */
package app.main2

import statistics.SuperTextTracker
import analytics.gate.PrivacyPolicyAlert
import com.oplus.scanner.common.utils.LogUtils2

object EventTracker {

    /**
     * Set only in init and never reset to false in this object.
     */
    @Volatile
    private var mInit = false

    /**
     * Only asks the gate while the flag is false. A false answer leaves it false, so the next
     * event asks again.
     */
    private fun init() {
        if (!mInit) {
            val isTrackingAllowed = PrivacyPolicyAlert.isTrackingAllowed(ScannerApplication.app.application)
            mInit = isTrackingAllowed
        }
    }

    /**
     * Events that arrive while tracking is not allowed are dropped, not queued. The debug line is
     * logged only for events actually passed to the tracker.
     */
    private fun track(logTag: String, eventName: String, properties: Map<String, String>?) {
        init()
        if (mInit) {
            SuperTextTracker.trackEvent(ScannerApplication.app.application, logTag, eventName, properties)
            LogUtils2.logDebug("ScannerTrack.DI", "logTag=$logTag, eventName=$eventName, properties=$properties")
        }
    }

    /**
     * Each log method below differs only in the tag it passes. The properties map, including null,
     * is forwarded unchanged.
     */
    fun logPreviewEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_preview", eventName, properties)
    }

    fun logOtherEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_other", eventName, properties)
    }

    fun logCaptureEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_capture", eventName, properties)
    }

    fun logDocumentEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_document", eventName, properties)
    }

    fun logPanelEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_panel", eventName, properties)
    }

    fun logSettingsEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_settings", eventName, properties)
    }

    fun logSupertextEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_supertext", eventName, properties)
    }

    fun logTtsEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_tts", eventName, properties)
    }

    fun logTranslateEvent(eventName: String, properties: Map<String, String>?) {
        track("scanner_translate", eventName, properties)
    }
}
