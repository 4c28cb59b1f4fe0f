package com.coloros.ocrscanner.objects

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * A part of an object result screen that shows one kind of result inside [parent] and tells the
 * screen through [callback] whether it had anything to show.
 */
abstract class GeneralContainer<T>(
    protected val activity: AppCompatActivity,
    protected val callback: ContainerCallback?,
    protected val parent: View,
) {

    interface ContainerCallback {
        /** [success] is false when there was nothing to show; [errorCode] is the network state then. */
        fun onContentFinished(success: Boolean, errorCode: Int)
    }

    /** Shows [data] in the container. */
    abstract fun bindData(data: T)

    /** Hides what the container shows. */
    abstract fun dismiss()

    /** Lets go of what the container shows; the screen is closing. */
    open fun release() = dismiss()
}
