package com.coloros.ocrscanner.utils

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Lets a page draw under a transparent status bar; the page pads its own top (a status-bar placeholder). */
class ImmersionHelper {
    @Suppress("DEPRECATION")
    fun applyImmersion(activity: Activity) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
