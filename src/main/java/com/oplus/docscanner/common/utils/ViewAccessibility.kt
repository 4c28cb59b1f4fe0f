/*
 * Extension functions that replace a view's accessibility delegate so services read a fixed
 * description, optionally with a Button class name and a selected state. The values are captured
 * at call time, so a change needs another call. Each call also discards the delegate set by the
 * previous one.
 */
package com.oplus.docscanner.common.utils

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * 使用 Button 类型展示文本资源，以提供 View 类型给服务解析
 */
fun View.setDescriptionRes(@StringRes textRes: Int) {
    // The string is resolved once here, not on each accessibility query.
    val text = context.getString(textRes)
    setButtonDescription(text)
}

/**
 * 使用 Button 类型展示文本，以提供 View 类型给服务解析
 */
fun View.setButtonDescription(text: String) {
    accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            // Reporting the Button class makes services announce the view as a button whatever its
            // real type.
            info.className = Button::class.java.name
            info.contentDescription = text
        }
    }
}

/**
 * 通过 Button 展示 label 和 state 信息.
 */
@Suppress("unused")
fun View.setSelectableButtonDescription(text: String, selected: Boolean) {
    accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
            info.contentDescription = text
            info.isSelected = selected
        }
    }
}

/**
 * 不通过 Button 展示 label 和 state 信息.
 */
@Suppress("unused")
fun View.setSelectableDescription(text: String, selected: Boolean) {
    accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            // With no class name override, the node keeps the class name the framework reports for
            // the view.
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.contentDescription = text
            info.isSelected = selected
        }
    }
}
