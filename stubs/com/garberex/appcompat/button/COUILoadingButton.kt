// Stand-in for the UI kit's COUILoadingButton: a button that shows a loading text while busy.
package com.garberex.appcompat.button

import android.content.Context
import android.util.AttributeSet

open class COUILoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    COUIButton(context, attrs) {
    private var showLoadingText = false
    /** The text shown while loading. */
    var loadingText: String = ""
        private set
    private var idleText: CharSequence? = null
    var isLoading = false
        private set

    fun setShowLoadingText(show: Boolean) { showLoadingText = show }

    fun setLoadingText(text: String?) {
        loadingText = text ?: ""
        if (isLoading && showLoadingText) setText(text)
    }

    /** Starts the loading state. */
    fun M() {
        if (isLoading) return
        isLoading = true
        idleText = text
        isEnabled = false
        if (showLoadingText && loadingText.isNotEmpty()) setText(loadingText)
    }

    /** Ends the loading state. */
    fun L() {
        if (!isLoading) return
        isLoading = false
        isEnabled = true
        if (showLoadingText) setText(idleText)
    }
}
