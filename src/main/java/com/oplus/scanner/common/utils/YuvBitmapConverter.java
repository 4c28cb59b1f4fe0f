/*
 * Turns camera Image frames into NV21 bytes and then into Bitmaps. convertImageToNv21 copies the
 * cropped planes into a reused buffer with imageToByteBuffer, rotates them into another with
 * rotateNv21, and records the rotated size; createCachedBitmap later decodes that result with
 * RenderScript and rotates and scales it with a Matrix. All buffers and sizes are static and
 * shared, so each conversion overwrites the last one. The chroma loops step by 2 and use height/2,
 * so they assume even dimensions.
 */
package com.oplus.scanner.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.Pair;

public class YuvBitmapConverter {

    /**
     * Unrotated NV21 copy of the latest frame, sized crop width*height*bitsPerPixel/8.
     */
    private static byte[] yuvBuffer;

    private static byte[] pixelBuffer;

    /**
     * Output of the latest conversion; it is returned to the caller and reused by
     * createCachedBitmap, so its contents change on the next convertImageToNv21.
     */
    private static byte[] rotatedBuffer;

    /**
     * Size of rotatedBuffer after rotation: the crop size, with width and height swapped for 90
     * and 270.
     */
    private static int cachedWidth;

    private static int cachedHeight;

    private static int lastRotation;

    private static SoftReference<byte[]> cachedBitmapRef;

    /**
     * With rotatedBuffer gone, createCachedBitmap returns null until the next conversion;
     * yuvBuffer and the cached sizes stay.
     */
    public static void clearCache() {
        pixelBuffer = null;
        rotatedBuffer = null;
        cachedBitmapRef = null;
    }

    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        return rotateAndScaleBitmap(src, degrees, 1.0f);
    }

    /**
     * The scale is applied before the rotation in one createBitmap pass; a 0-degree request
     * returns src untouched and ignores scaleFactor.
     */
    public static Bitmap rotateAndScaleBitmap(Bitmap src, int degrees, float scaleFactor) {
        if (src == null || src.isRecycled() || degrees == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postRotate(degrees);
        if (src.getWidth() <= 0 || src.getHeight() <= 0) {
            return src;
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    /**
     * Decodes the last converted frame at its rotated size, then turns it by rotation+90; returns
     * null before any conversion or after clearCache.
     */
    public static Bitmap createCachedBitmap(Context context, float scale, int rotation) {
        if (rotatedBuffer == null || cachedWidth <= 0 || cachedHeight <= 0) {
            return null;
        }
        return nv21ToBitmapScaled(context, rotatedBuffer, cachedWidth, cachedHeight, scale, rotation);
    }

    /**
     * This and the two methods below reallocate whenever the length differs, not only when it is
     * too small, so the array always has exactly the requested length.
     */
    private static byte[] ensurePixelBuffer(int minSize) {
        if (pixelBuffer == null || pixelBuffer.length != minSize) {
            pixelBuffer = new byte[minSize];
        }
        return pixelBuffer;
    }

    private static byte[] ensureYuvBuffer(int minSize) {
        if (yuvBuffer == null || yuvBuffer.length != minSize) {
            yuvBuffer = new byte[minSize];
        }
        return yuvBuffer;
    }

    private static byte[] ensureRotatedBuffer(int minSize) {
        if (rotatedBuffer == null || rotatedBuffer.length != minSize) {
            rotatedBuffer = new byte[minSize];
        }
        return rotatedBuffer;
    }

    /**
     * Example: a 640x480 YUV_420_888 crop at rotation 90 needs 640*480*12/8 = 460800 bytes and
     * leaves a cached size of 480x640.
     */
    public static byte[] convertImageToNv21(Image image, int rotation) {
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int srcWidth = crop.width();
        int srcHeight = crop.height();
        if (rotation % 180 == 0) {
            cachedWidth = srcWidth;
            cachedHeight = srcHeight;
        } else {
            cachedWidth = srcHeight;
            cachedHeight = srcWidth;
        }
        int totalSize = (srcWidth * srcHeight * ImageFormat.getBitsPerPixel(format)) / 8;
        byte[] yuv = ensureYuvBuffer(totalSize);
        imageToByteBuffer(yuv, image, 2);
        byte[] rotated = ensureRotatedBuffer(totalSize);
        rotateNv21(yuv, rotated, srcWidth, srcHeight, rotation);
        lastRotation = rotation;
        return rotatedBuffer;
    }

    private static boolean isSupportedFormat(int format) {
        return format == ImageFormat.NV21 || format == ImageFormat.YUV_420_888 || format == ImageFormat.YV12;
    }

    // 1: planar YUV420 layout, 2: interleaved NV21 layout
    private static boolean isSupportedMode(int mode) {
        return mode == 1 || mode == 2;
    }

    /**
     * Copies only the crop rectangle of each plane, dropping row padding and pixel stride; mode
     * chooses where each plane lands through getPlaneOffsetAndStride. An unknown mode or image
     * format throws IllegalArgumentException.
     */
    public static void imageToByteBuffer(byte[] buffer, Image image, int mode) {
        if (!isSupportedMode(mode)) {
            throw new IllegalArgumentException();
        }
        if (!isSupportedFormat(image.getFormat())) {
            throw new IllegalArgumentException();
        }
        Rect crop = image.getCropRect();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        byte[] rowData = ensurePixelBuffer(planes[0].getRowStride());
        for (int planeIndex = 0, n = planes.length; planeIndex < n; planeIndex++) {
            Pair<Integer, Integer> outParams = getPlaneOffsetAndStride(planeIndex, mode, width, height);
            int offset = outParams.getFirst().intValue();
            int rowStride = outParams.getSecond().intValue();
            Image.Plane plane = planes[planeIndex];
            ByteBuffer byteBuffer = plane.getBuffer();
            int imgRowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            int planeShift = planeIndex == 0 ? 0 : 1;
            int planeWidth = width >> planeShift;
            int planeHeight = height >> planeShift;
            ((Buffer) byteBuffer).position(((crop.top >> planeShift) * imgRowStride) + ((crop.left >> planeShift) * pixelStride));
            for (int row = 0; row < planeHeight; row++) {
                int rowLen;
                // Fast path: when source and destination pixels are both contiguous, each row is
                // one bulk copy; in mode 2 only the Y plane qualifies, because chroma has step 2.
                if (pixelStride == 1 && rowStride == 1) {
                    rowLen = planeWidth;
                    byteBuffer.get(buffer, offset, rowLen);
                    offset += rowLen;
                } else {
                    // Reads only up to the last needed pixel, so a final row shorter than the
                    // stride stays in bounds. Example: chroma width 320 with pixel stride 2 reads
                    // 639 bytes.
                    rowLen = ((planeWidth - 1) * pixelStride) + 1;
                    byteBuffer.get(rowData, 0, rowLen);
                    for (int col = 0; col < planeWidth; col++) {
                        buffer[offset] = rowData[col * pixelStride];
                        offset += rowStride;
                    }
                }
                // No move after the last row, so the position is never set past the buffer limit,
                // which would throw.
                if (row < planeHeight - 1) {
                    ((Buffer) byteBuffer).position((byteBuffer.position() + imgRowStride) - rowLen);
                }
            }
        }
    }

    /**
     * Returns where a plane starts in the output and the step between its pixels; format here is
     * the mode. For 640x480, mode 1 puts U at 307200 and V at 384000 with step 1, and mode 2 puts
     * V at 307200 and U at 307201 with step 2, giving VUVU.
     */
    private static Pair<Integer, Integer> getPlaneOffsetAndStride(int planeIndex, int format, int imageWidth, int imageHeight) {
        int offset = 0;
        int rowStride = 1;
        if (planeIndex != 0) {
            if (planeIndex == 1) {
                if (format == 1) {
                    offset = imageWidth * imageHeight;
                } else if (format == 2) {
                    offset = (imageWidth * imageHeight) + 1;
                    rowStride = 2;
                }
            } else if (planeIndex == 2) {
                if (format == 1) {
                    offset = (int) (imageWidth * imageHeight * 1.25d);
                } else if (format == 2) {
                    offset = imageWidth * imageHeight;
                    rowStride = 2;
                }
            }
        }
        return new Pair<>(Integer.valueOf(offset), Integer.valueOf(rowStride));
    }

    /**
     * Reverses the Y bytes, then walks the chroma pairs from the end and copies each V,U pair in
     * its original order, so the output stays NV21.
     */
    public static void rotateNv21By180(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int totalSize = (ySize * 3) / 2;
        int dstIndex = 0;
        int srcIndex = ySize - 1;
        while (srcIndex >= 0) {
            dst[dstIndex] = src[srcIndex];
            dstIndex++;
            srcIndex--;
        }
        int srcUvIndex = totalSize - 1;
        while (srcUvIndex >= ySize) {
            int vValue = srcUvIndex - 1;
            dst[dstIndex] = src[vValue];
            int uValue = srcUvIndex;
            srcUvIndex -= 2;
            dst[dstIndex + 1] = src[uValue];
            dstIndex += 2;
        }
    }

    /**
     * Rotates 90 degrees clockwise: output row r is source column r read bottom to top, so the
     * result is height wide. Chroma is written from the end backwards, with U at the higher index
     * of each pair.
     */
    public static void rotateNv21By270(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int totalSize = (ySize * 3) / 2;
        int rotateYIndex = 0;
        int srcYIndex = ((height - 1) * width) + 0;
        int rotateUVIndex = totalSize - 1;
        for (int x = 0; x < width; x++) {
            int yRow = srcYIndex;
            for (int y = height - 1; y >= 0; y--) {
                dst[rotateYIndex] = src[yRow + x];
                rotateYIndex++;
                yRow -= width;
            }
        }
        for (int x2 = width - 1; x2 > 0; x2 -= 2) {
            int uvRow = ySize;
            for (int y2 = 0; y2 < height / 2; y2++) {
                dst[rotateUVIndex] = src[uvRow + x2];
                dst[rotateUVIndex - 1] = src[(x2 - 1) + uvRow];
                rotateUVIndex -= 2;
                uvRow += width;
            }
        }
    }

    /**
     * Rotates 90 degrees counter-clockwise: output row r is source column width-1-r read top to
     * bottom, so the result is height wide. Chroma pairs are read from the rightmost pair first
     * and written forwards as V,U.
     */
    public static void rotateNv21By90(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int rotateYIndex = 0;
        for (int x = width - 1; x >= 0; x--) {
            int yRow = 0;
            for (int y = 0; y < height; y++) {
                dst[rotateYIndex] = src[yRow + x];
                rotateYIndex++;
                yRow += width;
            }
        }
        int rotateUVIndex = ySize;
        for (int x2 = width - 1; x2 > 0; x2 -= 2) {
            int uvRow = ySize;
            for (int y2 = 0; y2 < height / 2; y2++) {
                dst[rotateUVIndex] = src[(x2 - 1) + uvRow];
                dst[rotateUVIndex + 1] = src[uvRow + x2];
                rotateUVIndex += 2;
                uvRow += width;
            }
        }
    }

    public static Bitmap nv21ToBitmapRotated90(Context context, byte[] nv21, int width, int height) {
        Bitmap bitmap = nv21ToBitmap(context, nv21, width, height);
        return rotateBitmap(bitmap, 90);
    }

    /**
     * Adds 90 to rotation, so -90 yields 0 and returns the bitmap unscaled, while 270 yields 360
     * and still applies the scale.
     */
    public static Bitmap nv21ToBitmapScaled(Context context, byte[] nv21, int width, int height, float scaleFactor, int rotation) {
        Bitmap bitmap = nv21ToBitmap(context, nv21, width, height);
        return rotateAndScaleBitmap(bitmap, rotation + 90, scaleFactor);
    }

    /**
     * Any rotation other than 90, 180 or 270 copies src as it is, so dst must be at least
     * src.length long.
     */
    public static void rotateNv21(byte[] src, byte[] dst, int width, int height, int rotation) {
        if (rotation == 90) {
            rotateNv21By90(src, dst, width, height);
            return;
        }
        if (rotation == 180) {
            rotateNv21By180(src, dst, width, height);
            return;
        }
        if (rotation == 270) {
            rotateNv21By270(src, dst, width, height);
        } else {
            System.arraycopy(src, 0, dst, 0, src.length);
        }
    }

    /**
     * Creates and destroys a RenderScript context on every call; width and height must match the
     * NV21 data. If the context or the input is null, the blank ARGB bitmap is returned.
     */
    public static Bitmap nv21ToBitmap(Context context, byte[] nv21, int width, int height) {
        RenderScript rs = RenderScript.create(context);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (rs == null || nv21 == null) {
            if (rs != null) {
                rs.destroy();
            }
            return bitmap;
        }
        ScriptIntrinsicYuvToRGB yuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
        Allocation yuvIn = Allocation.createTyped(rs, new Type.Builder(rs, Element.U8(rs)).setX(nv21.length).create(), 1);
        Allocation rgbOut = Allocation.createTyped(rs, new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height).create(), 1);
        yuvIn.copyFrom(nv21);
        yuvToRgb.setInput(yuvIn);
        yuvToRgb.forEach(rgbOut);
        rgbOut.copyTo(bitmap);
        yuvIn.destroy();
        rgbOut.destroy();
        yuvToRgb.destroy();
        rs.destroy();
        return bitmap;
    }
}
