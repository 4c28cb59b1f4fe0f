/*
 * Drops a click when ClickUtils.isFastClick returns true, returning false without running the
 * superclass click handling, so the box neither toggles nor notifies; other clicks pass through
 * unchanged.
 */
package com.coloros.ocrscanner.widget

import android.content.Context
import android.util.AttributeSet
import com.oplus.scanner.common.utils.ClickUtils
import com.garberex.appcompat.checkbox.COUICheckBox

class CustomCOUICheckBox @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    COUICheckBox(context, attributeSet) {
    override fun performClick(): Boolean {
        if (ClickUtils.isFastClick()
        ) {
            return false
        }
        return super.performClick()
    }
}
