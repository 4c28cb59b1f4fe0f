package com.coloros.ocrscanner.widget

/**
 *  Enumeration class of [CustomFullPageStatement] button type.
 */
enum class ButtonType {
    /**
     * TOP is sent for the first button and BOTTOM for the exit text button.
     */
    TOP, BOTTOM
}
