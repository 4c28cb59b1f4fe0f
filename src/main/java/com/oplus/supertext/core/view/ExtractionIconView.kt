package com.oplus.supertext.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The round text-extraction button of the super-text page: selected while the text overlay is
 * on; while recognition runs it shows its loading state (activated) and takes no clicks.
 */
class ExtractionIconView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    fun setIconLoading(loading: Boolean) {
        isActivated = loading
        isClickable = !loading
    }
}
