/*
 * Loads a native decode library once, in a static block, and declares its entry points for reading
 * codes from byte buffers, bitmaps and pixel arrays, plus blur, variance, rectification and
 * deblurring routines. The Java helpers route to decodeFromJNI or decodeFileFromJNI, lower any
 * type of 3 or more to 3 before the native call, and log what comes back. A native method whose
 * library failed to load throws UnsatisfiedLinkError, so isLoaded must be checked before calling
 * any of them.
 */
package com.oplus.scanengine.decode;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.oplus.scanengine.common.utils.LogUtils;

public class AlgorithmDecoder {

    private static final String TAG = "AlgorithmDecoder";

    /**
     * Type codes for the native decoders; the helpers pass any value below 3 unchanged, so these
     * reach native code as 1 and 2.
     */
    public static final int QRCODE = 1;
    public static final int BARCODE = 2;

    /**
     * Set only inside the static block; class initialization publishes it to all threads, so it
     * needs no volatile.
     */
    private static boolean sLoaded;

    static {
        // Runs once, when the class is first loaded. Where the library is not installed the
        // native methods stay unusable and the callers decode with zxing alone.
        try {
            System.loadLibrary("scan_engine_decode");
            sLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Catching the error keeps class initialization from failing, so isLoaded and
            // getPixelsByBitmap stay callable.
            LogUtils.Companion.e(TAG, "scan_engine_decode not loaded: " + e.getMessage());
        }
    }

    public static boolean isLoaded() {
        return sLoaded;
    }

    /**
     * 解码二维码
     */
    public static native String decodeFromJNI(int type, byte[] imageData, int dataWidth, int dataHeight,
                                              int left, int top, int right, int bottom);

    public static native String decodeFromJNIZxing(Bitmap bitmap, boolean isqrcode);

    public static native String decodeFromJNIZxingByte(byte[] imageData, int dataWidth, int dataHeight, boolean isqrcode);

    public static native String decodeFromJNIZxingLong(Bitmap bitmap1, Bitmap bitmap2, boolean isqrcode);

    public static native String decodeFromJNIZxingLongByte(byte[] imageData, int dataWidth, int dataHeight, boolean isqrcode);

    public static native void initZxingDecoder(AssetManager assetManager);


    /**
     * 计算图片模糊度
     */
    public static native double calBlurCLSFromBytes(byte[] imageData, int dataWidth, int dataHeight);

    public static native double calBlurCLSFromBitmap(Bitmap bitmap);

    /**
     * 计算统计分区差方
     */
    public static native double calPartVarFromBytes(byte[] imageData, int dataWidth, int dataHeight);

    public static native double calPartVarFromBitmap(Bitmap bitmap);

    /**
     * 扭曲码校正
     */
    public static native Bitmap codeRectifyByBytes(int typeCode, byte[] imageData, int dataWidth,
                                                   int dataHeight);

    public static native Bitmap codeRectifyByBitmap(Bitmap bitmap, int typeCode);

    public static native boolean initCodeRectifier(AssetManager assetManager);

    /**
     * 去模糊
     */
    public static native Bitmap deblurring(byte[] y, int dataWidth, int dataHeight);

    /**
     * 解码文件
     */
    public static native String decodeFileFromJNI(int type, int[] imageData, int dataWidth, int dataHeight);

    /**
     * 解码接口，类型大于3时按3处理
     */
    public static String getDecodeResult(int type, byte[] imageData, int dataWidth, int dataHeight,
                                         int left, int top, int right, int bottom) {
        String result;
        // Types of 3 or more collapse to 3: type 5 is sent as 3, type 2 as 2, and a negative type
        // passes through unchanged.
        if (type < 3) {
            result = AlgorithmDecoder.decodeFromJNI(type, imageData, dataWidth, dataHeight, left, top, right, bottom);
        } else {
            result = AlgorithmDecoder.decodeFromJNI(3, imageData, dataWidth, dataHeight, left, top, right, bottom);
        }
        LogUtils.Companion.d(TAG, "getDecodeResult = " + result);
        return result;
    }

    /**
     * 通过bitmap得到图片像素数据，bitmap = null跳过
     */
    public static int[] getPixelsByBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int [] pixels;
        int widht = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One packed ARGB int per pixel; a 1080 by 1920 bitmap gives 2,073,600 ints, about 8 MB.
        pixels = new int[widht * height];
        // Stride equals the width, so rows sit back to back with no padding and pixel (x, y) lands
        // at index y * width + x.
        bitmap.getPixels(pixels, 0, widht, 0, 0, widht, height);
        return pixels;
    }

    /**
     * ZBar解码Bitmap
     */
    public static String zBarDecodeBitmap(Bitmap bitmap, int type) {
        // Returning early means a null bitmap never reaches native code from this path.
        if (bitmap == null) {
            return null;
        }
        int dataWidth = bitmap.getWidth();
        int dataHeight = bitmap.getHeight();
        int[] imageData = getPixelsByBitmap(bitmap);

        String result;
        // Same clamp as getDecodeResult, applied to the ARGB pixel array rather than a byte
        // buffer.
        if (type < 3) {
            result = AlgorithmDecoder.decodeFileFromJNI(type, imageData, dataWidth, dataHeight);
        } else {
            result = AlgorithmDecoder.decodeFileFromJNI(3, imageData, dataWidth, dataHeight);
        }
        LogUtils.Companion.d(TAG, "zBarDecodeBitmap = " + result);
        return result;
    }

    /**
     * ZBar解码像素数据
     */
    public static String zBarDecodePixels(int[] pixels, int width, int height, int decodeType) {
        // Exceptions from the native call are logged and turned into null; Errors such as
        // UnsatisfiedLinkError are not Exceptions and pass through.
        try {
            String result;
            if (decodeType < 3) {
                result = AlgorithmDecoder.decodeFileFromJNI(decodeType, pixels, width, height);
            } else {
                result = AlgorithmDecoder.decodeFileFromJNI(3, pixels, width, height);
            }
            LogUtils.Companion.d(TAG, "zBarDecodePixels = " + result);
            return result;
        }catch (Exception e){
            LogUtils.Companion.d(TAG, "Exception :  "+e.getMessage());
            return null;
        }

    }
}
