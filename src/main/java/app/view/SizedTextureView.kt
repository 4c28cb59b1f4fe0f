/*
 * A TextureView whose surface buffer size can be set from code, followed by a fresh layout pass.
 */
package app.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView

class SizedTextureView@JvmOverloads constructor(
        context: Context, set: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        TextureView(context, set, defStyleAttr) {

    companion object {
        private val TAG = SizedTextureView::class.java.simpleName
    }

    /**
     * Zero is rejected as well as negative sizes; if the surface texture is not yet available, the
     * buffer is left as it is but a layout pass is still requested.
     */
    fun setBufferSize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) {
            throw IllegalArgumentException("Size cannot be negative")
        } else {
            // the buffer takes the dimensions in swapped order
            surfaceTexture?.run {
                setDefaultBufferSize(height, width)
            }
            requestLayout()
        }
    }

}
