/*
 * Declares one native feature-point detector and loads its library when the class initializes; a
 * failed load is only logged, so class loading still succeeds.
 */
package com.coloros.tool;

import com.coloros.ocrscanner.utils.LogUtils;

public class SmartMotionDetect {
    private static final String TAG = "SmartMotionDetect";

    public static native int nativeDetectFeaturePoints(int width, int height, byte[] imageData, int pointCount, float[] points);

    static {
        try {
            System.loadLibrary("detect_features");
        } catch (UnsatisfiedLinkError e) {
            LogUtils.debug(TAG, "load lib error: " + e.getMessage());
        }
    }
}
