/*
 * Completes a photo capture. After checking that the reader is still the impl's photo reader, it
 * blocks on the image queue until a JPEG frame arrives. It then detaches the reader's listener,
 * publishes the capture scale and writes the bytes to a cache file. Next it decodes and rotates
 * the bytes into a bitmap and closes any leftover queued images. Finally it reports the bitmap, or
 * a failure, through the callback.
 */
package com.oplus.scanner.ui.preview.camera_2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import capture.CaptureCallback
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.TimeLogger
import exif.ExifUtils
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import kotlin.math.max

internal fun completeTakePhoto(
    impl: Camera2PreviewImpl,
    reader: ImageReader,
    captureCallback: CaptureCallback,
    imageQueue: ArrayBlockingQueue<Image>
) {
    // A reader that was swapped out after the capture started fails the callback right away,
    // without touching the queue.
    if (Camera2PreviewImpl.getPhotoImageReader(impl) != reader) {
        captureCallback.onFailed()
        LogUtils2.logDebug("Camera2PreviewImpl", "imageReader changed")
        return
    }
    // Keeps dequeuing until a JPEG frame has been handled; errors before the listener is
    // detached are logged and retried.
    var listenerDetached = false
    while (true) {
        try {
            val image = imageQueue.take()
            if (image.format == ImageFormat.JPEG) {
                LogUtils2.logDebug("Camera2PreviewImpl", "Matching image dequeued: ${image.timestamp}")
                reader.setOnImageAvailableListener(null, null)
                listenerDetached = true
                TimeLogger.logElapsed("camera2 take photo", "handle buffer")
                // Ratio of the JPEG's longer side to the larger of the impl's image dimensions.
                // For example, a 4000x3000 photo against 1920x1080 gives 4000/1920 ≈ 2.08. Image
                // dimensions of zero yield Infinity.
                val captureScale: Float = max(
                    image.width.toFloat(), image.height.toFloat()
                ) / max(
                    Camera2PreviewImpl.getImageWidth(impl),
                    Camera2PreviewImpl.getImageHeight(impl)
                )
                PreviewObservable.scaleFactor = captureScale
                LogUtils2.logDebug("Camera2PreviewImpl", "camera2 take photo captureScale = $captureScale")
                val buffer = image.planes[0].buffer
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                // The raw JPEG bytes are saved before decoding, so the fallback below can reload
                // the bitmap from this file.
                val cacheFile: File = Camera2PreviewImpl.FINDER.buildCacheFile(Camera2PreviewImpl.getActivity(impl))
                cacheFile.outputStream().use { output -> output.write(bytes) }
                image.close()
                TimeLogger.logElapsed("camera2 take photo", "output")
                var bitmap: Bitmap? = null
                // If decoding, EXIF reading or rotation throws, the bitmap is reloaded from the
                // cache file instead. This includes a null decode failing at !!.
                try {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    TimeLogger.logElapsed("camera2 take photo", "decodeByteArray")
                    val rotate = ExifUtils.readExifRotation(bytes)
                    bitmap = BitmapUtils.rotateBitmap(bitmap!!, rotate)
                } catch (e: Exception) {
                    bitmap = ImageUtils.loadBitmapFromFile(cacheFile, false)
                }
                // Frames still queued after the JPEG are closed so their buffers return to the
                // reader. The size check keeps take from blocking.
                while (imageQueue.size > 0) {
                    imageQueue.take().close()
                }
                TimeLogger.logElapsed("camera2 take photo", "finish")
                // A bitmap that is still null after the fallback is reported as a failure.
                if (bitmap != null) {
                    captureCallback.onCaptured(bitmap)
                } else {
                    captureCallback.onFailed()
                }
                break
            }
        } catch (e: Exception) {
            // Errors before the listener is detached return to waiting on the queue; later
            // errors end the loop with a failure, since no more images will arrive.
            LogUtils2.logError("Camera2PreviewImpl", "capture error=$e")
            if (listenerDetached) {
                captureCallback.onFailed()
                break
            }
        }
    }
}
