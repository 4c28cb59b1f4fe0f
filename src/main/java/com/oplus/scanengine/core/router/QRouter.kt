/*
 * Mutable holder for a route target: type, package, version, activity, intent and widgets are set
 * at construction, while app name, icon, url and accessibility intent are optional and stay null
 * until assigned.
 */
package com.oplus.scanengine.core.router

import android.content.Intent
import android.graphics.drawable.Drawable

class QRouter(
    var type: Int,

    var packageName: String,

    var appVersion: Int,

    var activityName: String,
    var intent: Intent,

    var widgets: String
) {
    var appName: String? = null

    var appIcon: Drawable? = null

    var url: String? = null

    var accessibilityIntent: Intent? = null

    override fun toString(): String {
        // appName, appIcon and url are not included in this text.
        return "QRouter(type=$type, packageName='$packageName', appVersion=$appVersion, activityName='$activityName', intent=$intent, widgets='$widgets',accessibilityIntent=$accessibilityIntent)"
    }

}
