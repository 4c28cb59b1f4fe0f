package cvutils

import android.content.Context
import android.graphics.Bitmap
import com.oplus.scanengine.common.utils.ImageUtil

/** Turns a camera frame (NV21) into a bitmap, through the decoder's own conversion. */
object ImageDecoder {

    fun decode(context: Context, nv21: ByteArray, width: Int, height: Int): Bitmap? =
        ImageUtil.yuv2Bitmap(context, nv21, width, height)
}
