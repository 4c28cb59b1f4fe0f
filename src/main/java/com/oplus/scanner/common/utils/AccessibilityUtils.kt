/*
 * Makes a view announce itself to accessibility services as a button with a chosen description,
 * taken either from a string resource or from a plain string, by installing a replacement
 * accessibility delegate.
 */
package com.oplus.scanner.common.utils

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button

fun View.setAccessibilityTextRes(resId: Int) {
    val text = context.getString(resId)
    setAccessibilityText(text)
}

fun View.setAccessibilityText(text: String) {
    // Replaces any delegate set earlier on this view, so the last call wins and its text is the
    // one read out.
    accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View,
            info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
            info.contentDescription = text
        }
    }
}
