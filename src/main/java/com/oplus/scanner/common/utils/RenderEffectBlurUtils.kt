/*
 * Blurs a bitmap on the GPU. It scales the source to a third of each side, records it into a
 * RenderNode carrying a blur RenderEffect, and renders that node through a HardwareRenderer into a
 * one-image ImageReader. The resulting HardwareBuffer is then wrapped as a hardware Bitmap. The
 * finally block tears down the renderer, node, reader, image and scaled copy on both success and
 * failure, and any exception yields null.
 */
package com.oplus.scanner.common.utils

import android.graphics.Bitmap
import android.graphics.HardwareRenderer
import android.graphics.PixelFormat
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.Shader
import android.hardware.HardwareBuffer
import android.media.Image
import android.media.ImageReader
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.S)
object RenderEffectBlurUtils {
    @JvmStatic
    fun blurBitmap(bitmap: Bitmap, radius: Int): Bitmap? {
        var input: Bitmap? = null
        var output: Bitmap? = null
        var imageReader: ImageReader? = null
        var renderNode: RenderNode? = null
        var hardwareRenderer: HardwareRenderer? = null
        var inImage: Image? = null
        var inImageBuffer: HardwareBuffer? = null
        try {
            TimeLogger.startTiming("bitmap blur", "start blur")
            // Blur a downscaled copy to reduce rendering cost
            input = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width / 3.0f).toInt(),
                (bitmap.height / 3.0f).toInt(),
                false
            )
            TimeLogger.logElapsed("bitmap blur", "bitmap scaled")
            // With a 1080x2400 source, the scaled copy is 360x800, so the reader, node bounds and
            // result are all 360x800. A side under 3 pixels scales to 0, createScaledBitmap
            // throws, and the catch returns null.
            val inputWidth = input.width
            val inputHeight = input.height
            // One image is enough because a single frame is drawn; the usage flags let the GPU
            // render into the buffer and sample from it.
            imageReader =
                ImageReader.newInstance(
                    inputWidth,
                    inputHeight,
                    PixelFormat.RGBA_8888,
                    1,
                    HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE or HardwareBuffer.USAGE_GPU_COLOR_OUTPUT
                )
            renderNode = RenderNode("RenderEffect")
            hardwareRenderer = HardwareRenderer()
            hardwareRenderer.setSurface(imageReader.surface)
            hardwareRenderer.setContentRoot(renderNode)
            renderNode.setPosition(0, 0, imageReader.width, imageReader.height)
            // The radius applies equally in x and y to the downscaled image, so it looks about
            // three times stronger on the original. MIRROR tiling samples reflected pixels past
            // the edges instead of transparent ones.
            val blurRenderEffect =
                RenderEffect.createBlurEffect(
                    radius.toFloat(),
                    radius.toFloat(),
                    Shader.TileMode.MIRROR
                )
            renderNode.setRenderEffect(blurRenderEffect)
            val renderCanvas = renderNode.beginRecording()
            renderCanvas.drawBitmap(input, 0f, 0f, null)
            renderNode.endRecording()
            // Waiting for present makes syncAndDraw block until the frame reaches the reader's
            // surface, so acquireNextImage below finds it.
            hardwareRenderer.createRenderRequest().setWaitForPresent(true).syncAndDraw()

            inImage = imageReader.acquireNextImage()
            inImageBuffer = inImage?.hardwareBuffer
            output = inImageBuffer?.let { Bitmap.wrapHardwareBuffer(it, null) }
            TimeLogger.logElapsed("bitmap blur", "end blur")
            return output
        } catch (e: Exception) {
            LogUtils2.logError("RenderEffectBlur", "blur bitmap error: ${e.message}")
            return null
        } finally {
            // The caller's bitmap is never recycled here, only the scaled copy.
            inImageBuffer?.close()
            inImage?.close()
            hardwareRenderer?.destroy()
            renderNode?.discardDisplayList()
            imageReader?.close()
            input?.recycle()
        }
    }
}
