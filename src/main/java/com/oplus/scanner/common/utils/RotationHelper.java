/*
 * Snaps a sensor angle to a multiple of 90 degrees, and keeps the previous rotation while the
 * circular distance stays under 65 degrees.
 */
package com.oplus.scanner.common.utils;

public class RotationHelper {

    // 设备“能稳定接受”的角度偏移范围
    private static final int ROTATION_THRESHOLD = 65;

    //根据传感器的角度获取 稳定的旋转角度
    public static int stabilizeRotation(int rawOrientation, int lastValidRotation) {
        if (lastValidRotation != -1) {
            int diff = Math.abs(rawOrientation - lastValidRotation);
            diff = Math.min(diff, 360 - diff);
            if (diff < ROTATION_THRESHOLD) {
                return lastValidRotation;
            }
        }
        // Adding 30 maps 60..149 to 90; for example 350 gives 380/90*90 = 360, and %360 gives 0.
        return ((rawOrientation + 30) / 90 * 90) % 360;
    }

}
