/*
 * Maps each LifecycleListener callback to one settings analytics event sent through
 * EventTracker.logSettingsEvent, with no state kept between calls. Six callbacks send only an
 * event name with a null parameter map, while onError, onResult and onVisibilityChanged each add
 * one parameter taken from their argument.
 */
package com.oplus.scanner.other.di.impl

import android.util.ArrayMap
import app.main2.EventTracker
import app.scanner2.LifecycleListener

class PrivacyTrackerImpl : LifecycleListener {

    override fun onStart() {
        EventTracker.logSettingsEvent("enter_privacy_person", null)
    }

    override fun onError(payType: String) {
        EventTracker.logSettingsEvent(
            "selected_pay_preference",
            ArrayMap<String, String>().apply {
                // The argument is already a String, so the template passes it through unchanged.
                put("pay_type", "$payType")
            }
        )
    }

    override fun onStop() {
        EventTracker.logSettingsEvent("enter_privacy", null)
    }

    override fun onPause() {
        EventTracker.logSettingsEvent("enter_user_agreement", null)
    }

    override fun onResult(switchStatus: String) {
        EventTracker.logSettingsEvent(
            "click_sound_switch",
            ArrayMap<String, String>().apply {
                put("switch_status", switchStatus)
            }
        )
    }

    override fun onCancel() {
        EventTracker.logSettingsEvent("enter_privacy_collect", null)
    }

    override fun onVisibilityChanged(isOpen: Boolean) {
        EventTracker.logSettingsEvent(
            "switch_user_exp_improve",
            ArrayMap<String, String>().apply {
                // The Boolean is sent as the text true or false.
                put("is_open", "$isOpen")
            }
        )
    }

    override fun onResume() {
        EventTracker.logSettingsEvent("enter_settings", null)
    }

    override fun onDestroy() {
        EventTracker.logSettingsEvent("enter_privacy_3rd", null)
    }
}
