/*
 * Rotates a flat array of x,y pairs about the origin with an Android Matrix, then shifts the
 * points back into non-negative coordinates for an image of the given width and height. For 90,
 * 180 and 270 degrees it also shifts the order of the pairs. The float entry point truncates to
 * ints, calls the int version and converts the result back. Any other angle, after reduction to
 * 0–359, is still mapped by the matrix but gets no offset or reordering, and is logged.
 */
package app.zaldavan;

import android.graphics.Matrix;

import app.log.DocScannerLog;

import kotlin.collections.ArraysKt;

public final class RotationUtils {
    public static final RotationUtils INSTANCE = new RotationUtils();

    private RotationUtils() {
    }

    // Rotates the array in place so that it starts at index n.
    private static final void rotateArray(int[] values, int n) {
        // Builds values[n..] followed by values[0..n) and copies it back, so [a,b,c,d,e,f,g,h]
        // with n=2 becomes [c,d,e,f,g,h,a,b]; n must not exceed the array length.
        System.arraycopy(ArraysKt.plus(ArraysKt.copyOfRange(values, n, values.length), ArraysKt.copyOfRange(values, 0, n)), 0, values, 0, values.length);
    }

    /**
     * A null array gives null; the int cast truncates toward zero, so 10.7 becomes 10.
     */
    public static final float[] rotateFloatPoints(float[] points, int rotation, int width, int height) {
        int index = 0;
        int[] intPoints;
        if (points != null) {
            int length = points.length;
            intPoints = new int[length];
            for (int i = 0; i < length; i++) {
                intPoints[i] = (int) points[i];
            }
        } else {
            intPoints = null;
        }
        int[] rotated = rotateIntPoints(intPoints, rotation, width, height);
        if (rotated != null) {
            int length = rotated.length;
            float[] result = new float[length];
            for (; index < length; index++) {
                result[index] = rotated[index];
            }
            return result;
        }
        return null;
    }

    public static final int[] rotateIntPoints(int[] points, int rotation, int width, int height) {
        if (points == null) {
            return null;
        }
        int length = points.length;
        int[] result = new int[length];
        float[] mapped = new float[length];
        float[] source = new float[length];
        int index = 0;
        for (int i = 0; i < length; i++) {
            source[i] = points[i];
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, 0.0F, 0.0F);
        // Only whole pairs are mapped; with an odd length the last entry of mapped stays 0.
        int pointCount = length / 2;
        matrix.mapPoints(mapped, 0, source, 0, pointCount);
        for (int i = 0; i < length; i++) {
            result[i] = (int) mapped[i];
        }
        // Java's remainder keeps the sign, so -90 becomes 270 only after the correction below, and
        // 450 becomes 90.
        int normalized = rotation % 360;
        if (normalized < 0) {
            normalized += 360;
        }
        // Offsets that move the rotated points back into the positive quadrant
        int offsetX;
        int offsetY;
        // With width 100 and height 50, the point (10,20) rotates to (-20,10) at 90 and is offset
        // to (30,10); at 180 it goes (-10,-20) to (90,30); at 270 it goes (20,-10) to (20,90).
        if (normalized != 90) {
            if (normalized != 180) {
                if (normalized != 270) {
                    DocScannerLog.log("RotateUtils", "rotate = " + rotation + ", do not transform");
                    offsetX = 0;
                    offsetY = 0;
                } else {
                    // Moves the pairs forward by one point; with four corners the first corner
                    // becomes the last.
                    rotateArray(result, 2);
                    offsetY = -width;
                    offsetX = 0;
                }
            } else {
                offsetX = -width;
                offsetY = -height;
                // Moves the pairs forward by two points, which needs at least four values.
                rotateArray(result, 4);
            }
        } else {
            offsetX = -height;
            // Moves the pairs forward by three points, which needs at least six values.
            rotateArray(result, 6);
            offsetY = 0;
        }
        // The offsets are negative, so subtracting them adds the width or height to each reordered
        // pair.
        for (; index < pointCount; index++) {
            int position = index * 2;
            result[position] -= offsetX;
            result[position + 1] -= offsetY;
        }
        return result;
    }
}
