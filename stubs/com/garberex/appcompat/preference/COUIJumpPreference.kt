// Stand-in for the UI kit's COUIJumpPreference: a preference row that leads to another page.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet

open class COUIJumpPreference @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    COUIPreference(context, attrs) {
    var jumpText: CharSequence? = null
        private set
    var jumpMarkType: Int = 0
        private set

    /** Sets the text shown beside the jump mark. */
    fun W0(text: CharSequence?) {
        jumpText = text
        notifyChanged()
    }

    /** Sets the kind of jump mark. */
    fun V0(type: Int) {
        jumpMarkType = type
        notifyChanged()
    }
}
