// Stand-in for the UI kit's COUIRotateView: an image view that turns its arrow.
package com.garberex.appcompat.rotateview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class COUIRotateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    /** Turns the arrow half round: down after up, up after down. */
    fun g() {
        animate().rotation(if (rotation == 0f) 180f else 0f).setDuration(200).start()
    }
}
