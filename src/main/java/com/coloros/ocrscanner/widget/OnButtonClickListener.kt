package com.coloros.ocrscanner.widget

/** Told which button of a [CustomFullPageStatement] was tapped. */
fun interface OnButtonClickListener {
    fun onButtonClick(type: ButtonType)
}
