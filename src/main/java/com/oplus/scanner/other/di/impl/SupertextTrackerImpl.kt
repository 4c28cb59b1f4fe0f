/*
 * Sends three supertext events through EventTracker.logSupertextEvent, one for each
 * ScanStateListener callback: setLoading reports its Boolean as show_navigation, onShow tags the
 * referrer package, and onHide sends only an event name.
 */
package com.oplus.scanner.other.di.impl

import android.util.ArrayMap
import app.main2.EventTracker
import app.scanner2.ScanStateListener
import com.oplus.scanner.common.utils.PkgUtils

class SupertextTrackerImpl : ScanStateListener {
    override fun setLoading(showNavigation: Boolean) {
        EventTracker.logSupertextEvent(
            "click_supertext_outside",
            ArrayMap<String, String>().apply {
                put("show_navigation", "$showNavigation")
            }
        )
    }
    override fun onShow() {
        EventTracker.logSupertextEvent(
            "click_supertext_translate",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
            }
        )
    }
    override fun onHide() {
        EventTracker.logSupertextEvent("enter_supertext", null)
    }
}
