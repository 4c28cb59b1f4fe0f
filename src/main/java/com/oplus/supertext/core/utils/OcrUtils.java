/*
 * Geometry helpers for flat coordinate arrays: one maps x,y pairs in place through a 3x3
 * projective matrix, and the other measures two edge lengths of a four-corner quad.
 */
package com.oplus.supertext.core.utils;

public class OcrUtils {
    /**
     * Returns 0 on success, 1 for bad pts, 2 for a matrix that is not 9 values and 3 for zero
     * scale. Each point is scaled up, mapped row-major, divided by the third row and scaled back.
     * E.g. scale 2, matrix [1,0,4,0,1,0,0,0,1] and point (10,5): x=20, newX=24, w=1, so the result
     * is (12,5).
     */
    public static int doPerspectiveWarp(double[] pts, double[] matrix, double scale) {
        if ((pts == null) || (pts.length == 0) || (pts.length % 2 != 0)) {
            SuperTextLog.error("OcrUtils", "doPerspectiveWarp - illegal pts");
            return 1;
        } else if ((matrix == null) || (9 != matrix.length)) {
            SuperTextLog.error("OcrUtils", "doPerspectiveWarp - illegal matrix");
            return 2;
        } else if (0.0 == scale) {
            SuperTextLog.error("OcrUtils", "doPerspectiveWarp - illegal scale");
            return 3;
        }

        try {
            for (int i = 0; i < pts.length; i = i + 2) {
                double x = pts[i] * scale;
                double y = pts[i + 1] * scale;
                double newX = x * matrix[0] + y * matrix[1] + matrix[2];
                double newY = x * matrix[3] + y * matrix[4] + matrix[5];
                double newNor = x * matrix[6] + y * matrix[7] + matrix[8];
                pts[i] = newX / newNor / scale;
                pts[i + 1] = newY / newNor / scale;
            }
        } catch (Exception e) {
            SuperTextLog.error("OcrUtils", "doPerspectiveWarp - Exception: " + e.toString());
            return -1;
        }

        return 0;
    }


    /**
     * Reads four corners as 8 values and returns the distances from corner 0 to corner 1 and to
     * corner 2; e.g. (0,0),(3,4),(0,5) give {5,5}. Null input, or any length other than 8, returns
     * null.
     */
    public static double[] getSizeOfRectPoints(double[] pts) {
        if ((pts == null) || (8 != pts.length)) {
            String err = (pts == null) ? "null" : "" + pts.length;
            SuperTextLog.error("OcrUtils", "getSizeOfRectPoints - illegal input " + err);
            return null;
        }
        double X = pts[0], Y = pts[1];
        double[] size = {0, 0};
        size[0] = Math.sqrt(Math.pow(X - pts[2], 2) + Math.pow(Y - pts[3], 2));
        size[1] = Math.sqrt(Math.pow(X - pts[4], 2) + Math.pow(Y - pts[5], 2));

        return size;
    }
}
