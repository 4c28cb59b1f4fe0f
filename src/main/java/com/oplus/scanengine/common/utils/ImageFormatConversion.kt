/*
 * Converts an NV21 frame into an ARGB_8888 bitmap with a RenderScript YUV-to-RGB intrinsic, then
 * rotates it by 90 degrees. The RenderScript context, both allocations and the script are created
 * per call and destroyed before the rotation. The unrotated bitmap is recycled once the rotated
 * copy exists.
 */
package com.oplus.scanengine.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.util.Log

/**
 * 图片格式转换
 *
 */
object ImageFormatConversion {
    /**
     * Skips null or already recycled bitmaps, and logs any Throwable from recycle instead of
     * passing it on.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        } catch (t: Throwable) {
            Log.d("scanEngine", "recycle bitmap error:$t")
        }
    }

    /**
     * 将NV21数据转换为Bitmap，并旋转90度
     */
    fun yuv2Bitmap(context: Context?, nv21: ByteArray, w: Int, h: Int): Bitmap {
        val rs = RenderScript.create(context)
        //Create the YUV to RGB converter
        val yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs))
        //Create IN allocation from RS.
        val yuvType = Type.Builder(rs, Element.U8(rs))
            .setX(nv21.size)
        // The input allocation is one-dimensional with one byte per element, sized to the whole
        // NV21 array, while the output is a w by h RGBA grid.
        val `in` = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT)
        //Create OUT allocation.
        val rgbaType = Type.Builder(rs, Element.RGBA_8888(rs)).setX(w).setY(h)
        val out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT)
        //Copy data to IN allocation
        `in`.copyFrom(nv21)
        //Call the conversion method in the RS script
        yuvToRgbIntrinsic.setInput(`in`)
        yuvToRgbIntrinsic.forEach(out)
        //Finally, create a Bitmap from the OUT allocation.
        val localBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.copyTo(localBitmap)
        `in`.destroy()
        out.destroy()
        yuvToRgbIntrinsic.destroy()
        rs.destroy()
        val matrix = Matrix()
        // A 90-degree rotation swaps the sides, so a 640x480 frame comes back as a 480x640 bitmap.
        matrix.postRotate(90F)
        val rotatedBitmap =
            Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.width, localBitmap.height, matrix, true)
        recycleBitmap(localBitmap)
        return rotatedBitmap
    }

}
