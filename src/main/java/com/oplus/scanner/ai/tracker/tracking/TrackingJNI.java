/*
 * Loads the native library image-native-lib-subject when the class is first used, then exposes
 * native functions for blur scoring and box tracking on byte-array images. createTrackerByte
 * returns a long that updateTrackerByte and releaseTracker take as their tracker argument.
 */
package com.oplus.scanner.ai.tracker.tracking;

public class TrackingJNI {
    static {
        System.loadLibrary("image-native-lib-subject");
    }

    public static native double blurDetectorByte(byte[] image, int width, int height, int format);

    public static native long createTrackerByte(byte[] image, double[] box, int[] size, int format, float scale);

    public static native void releaseTracker(long tracker);

    public static native double[] updateTrackerByte(byte[] image, long tracker, int width, int height, boolean reset);
}
