package imageoptions

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions

/**
 * Builds the image-load options that apply a bitmap transformation (such as a blur).
 */
object BlurTransformUtils {
    @JvmStatic
    fun bitmapTransform(transformation: Transformation<Bitmap>): RequestOptions =
        RequestOptions.bitmapTransform(transformation)
}
