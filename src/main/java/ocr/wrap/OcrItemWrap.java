package ocr.wrap;

import com.oplus.rensalia.ocr.result.OCRItem;

import org.opencv.core.Point;
import org.opencv.core.RotatedRect;

import cvutils.CvUtils;

/**
 * One recognised text item of an OcrResultWrap with the rotated box around its corners, kept in
 * step when the item's points are mapped into another image's coordinates.
 */
public class OcrItemWrap {
    public OCRItem ocrItem;
    public RotatedRect boxRect;

    public OcrItemWrap(OCRItem ocrItem) {
        this.ocrItem = ocrItem;
        this.boxRect = CvUtils.pointsToRect(ocrItem.rect);
    }

    /**
     * Maps the item's corners, polygon and character boxes through a 3x3 perspective matrix (row
     * by row, nine values); scale is the factor between the item's and the matrix's pixels.
     * Returns 0, or -1 when the matrix can't be applied.
     */
    public int warp(double[] matrix9, double scale) {
        if (matrix9 == null || matrix9.length != 9 || scale == 0) {
            return -1;
        }
        double[] rect = warpPoints(ocrItem.rect, matrix9, scale);
        double[] polygon = warpPoints(ocrItem.polygon, matrix9, scale);
        if (rect == null || polygon == null) {
            return -1;
        }
        double[][] charBoxes = new double[ocrItem.charBoxesRect.length][];
        for (int i = 0; i < charBoxes.length; i++) {
            charBoxes[i] = warpPoints(ocrItem.charBoxesRect[i], matrix9, scale);
            if (charBoxes[i] == null) {
                return -1;
            }
        }
        ocrItem.rect = rect;
        ocrItem.polygon = polygon;
        ocrItem.charBoxesRect = charBoxes;
        boxRect = CvUtils.pointsToRect(rect);
        return 0;
    }

    private static double[] warpPoints(double[] points, double[] matrix9, double scale) {
        if (points == null) {
            return null;
        }
        double[] out = new double[points.length];
        for (int i = 0; i + 1 < points.length; i += 2) {
            Point p = CvUtils.perspectiveWarpPoint(new Point(points[i], points[i + 1]), matrix9, scale);
            if (p == null || Double.isNaN(p.x) || Double.isNaN(p.y)) {
                return null;
            }
            out[i] = p.x;
            out[i + 1] = p.y;
        }
        return out;
    }

    /** The item's corners under the affine map x' = a*x + b*y + c, y' = d*x + e*y + f. */
    public double[] transformPoints(double a, double b, double c, double d, double e, double f) {
        double[] rect = ocrItem.rect;
        if (rect == null || rect.length < 2) {
            return null;
        }
        double[] out = new double[rect.length];
        for (int i = 0; i + 1 < rect.length; i += 2) {
            out[i] = a * rect[i] + b * rect[i + 1] + c;
            out[i + 1] = d * rect[i] + e * rect[i + 1] + f;
        }
        return out;
    }

    /** The item's corners under a six-value affine map (see CvUtils.transformPointAffine). */
    public double[] getAdjustedPoints(double[] affine6) {
        if (affine6 == null || affine6.length != 6) {
            return ocrItem.rect.clone();
        }
        return transformPoints(affine6[0], affine6[1], affine6[2], affine6[3], affine6[4], affine6[5]);
    }
}
