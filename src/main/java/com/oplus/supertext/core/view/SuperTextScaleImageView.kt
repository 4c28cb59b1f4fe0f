package com.oplus.supertext.core.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView

/**
 * The zoomable picture under the super-text overlay. Its matrix changes reach the SuperTextLayout
 * that holds it (ImageStatusListener), so the text boxes follow the picture.
 */
class SuperTextScaleImageView(context: Context, attrs: AttributeSet) : ScannerScaleImageView(context, attrs) {

    interface OnResizeListener {
        fun onFinishResize()

        fun onStartResize()
    }

    /** The largest zoom, and the smallest (only values below 1 are taken). */
    fun setScaleLimits(maxScale: Float, minScale: Float) {
        setMaxScaleSize(maxScale)
        setMinScaleSize(minScale)
    }

    /**
     * Brings the picture back to its fitted size and tells [listener] when that starts and ends;
     * a page waits for the end before it leaves.
     */
    fun setOnResizeFinishedListener(listener: OnResizeListener) {
        resizeWithCallback(object : ResizeCallback {
            override fun onResizeStart() = listener.onStartResize()

            override fun onResizeEnd() = listener.onFinishResize()

            override fun onResizing(rect: RectF) {}
        })
    }
}
