/*
 * Exposes two native YUV-to-RGB conversions, one taking byte arrays and one taking ByteBuffers,
 * each returning a byte array.
 */
package com.oplus.rensalia.core.jni;

import app.util.Logger;

import java.nio.ByteBuffer;

public class YUVImageJNI {
    private static final String TAG = "YUVImageJNI";

    static {
        // Runs once, when the class is first used; the native methods below need this library
        // loaded, and a load failure caught here is only logged.
        try {
            System.loadLibrary("rensalia_sdk_core");
        } catch (Exception e) {
            Logger.error(TAG,"YUVImageJNI load err. " + e.getMessage());
        }
    }

    public static native byte[] yuv2RGB(int i, int i2, int[] iArr, byte[] bArr, byte[] bArr2, byte[] bArr3, int i3, int i4, int i5);

    public static native byte[] yuv2RGB2(int i, int i2, int[] iArr, ByteBuffer byteBuffer, ByteBuffer byteBuffer2, ByteBuffer byteBuffer3, int i3, int i4, int i5);
}
