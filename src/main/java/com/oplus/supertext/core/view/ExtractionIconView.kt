package com.oplus.supertext.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * The round text-extraction button of the super-text page: selected while the text overlay is
 * on; while recognition runs it shows its loading state (activated) and takes no clicks. On the
 * camera page it shows only while text is tracked, and it passes its rotation on to its host.
 */
class ExtractionIconView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /** Told when the icon is turned with the device, so the host can turn its preview too. */
    fun interface RotationCallback {
        fun onRotate(rotation: Float)
    }

    private var rotationCallback: RotationCallback? = null

    fun setIconLoading(loading: Boolean) {
        isActivated = loading
        isClickable = !loading
    }

    fun setRotationCallback(callback: RotationCallback?) {
        rotationCallback = callback
    }

    fun setIconDisplay(display: Boolean) {
        visibility = if (display) View.VISIBLE else View.GONE
    }

    override fun setRotation(rotation: Float) {
        super.setRotation(rotation)
        rotationCallback?.onRotate(rotation)
    }
}
