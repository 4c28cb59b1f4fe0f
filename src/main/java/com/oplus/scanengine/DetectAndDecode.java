/*
 * Bridges Java to the qbardecode native library for detecting code regions in a bitmap, rectifying
 * them and decoding them to text. The static wrappers take either a YUV buffer with a crop
 * rectangle or a bitmap's ARGB pixels, clamp the type code to at most 3, log the native result and
 * return it.
 */
package com.oplus.scanengine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.oplus.scanengine.detect.BBox;

public class DetectAndDecode {

    private static final String TAG = "DecodeEntry";
    public static final int QRCODE = 1;                   //0x01
    public static final int BARCODE = 2;                  //0x2
    static {
        // Runs once when the class loads; if this library cannot be loaded, the class itself fails
        // to initialize.
        System.loadLibrary("qbardecode");
    }

    public native boolean init();
    public static native void initZxingDecoder(AssetManager assetManager);
    public native BBox[] codeDetectByBitmap(final Bitmap image);
    public native Bitmap codeRectifyByBitmap(final Bitmap src, final int rotateDegree);


    // types of 3 and above are all passed to the native decoder as 3
    public static String getDecodeResult(int type, byte[] yuvBytes, int imageW, int imageH, int left, int top, int width, int height) {
        String result = null;
        // Only the upper end is clamped: type 7 becomes 3, while 0 or negative types reach native
        // code unchanged.
        if (type < 3) {
            result = decodeFromJNI(type, yuvBytes, imageW, imageH, left, top, width, height);
        } else {
            result = decodeFromJNI(3, yuvBytes, imageW, imageH, left, top, width, height);
        }
        Log.d(TAG, "getDecodeResult = " + result);
        return result;
    }

    public static native String decodeFromJNI(int type, byte[] yuvBytes, int imageW, int imageH, int left, int top, int width, int height);

    public static native String decodeFromJNIZxing(Bitmap input, Bitmap output);

    // reads the bitmap's ARGB pixels and hands them to the native decoder
    public static String getPixelsByBitmap(Bitmap bitmap, int type) {
        if (bitmap == null) {
            return null;
        }
        String result = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, rows packed with stride equal to width; a 1920x1080 bitmap allocates
        // 2,073,600 ints, about 8 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (type < 3) {
            result = decodeFileFromJNI(type, pixels, width,height);
        } else {
            result = decodeFileFromJNI(3, pixels, width,height);
        }
        Log.d(TAG, "getPixelsByBitmap = " + result);
        return result;
    }

    public static native String decodeFileFromJNI(int type, int[] pixels, int width, int height);
}
