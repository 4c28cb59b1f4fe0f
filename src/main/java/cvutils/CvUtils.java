/*
 * Static OpenCV geometry helpers for text-line boxes and document regions in Android bitmaps. They
 * test whether points lie in polygons or in margin-expanded rotated rects. They measure overlap
 * between rotated rects by intersecting them, taking the convex hull of the intersection and
 * dividing its area by a reference area. They apply affine or perspective matrices to points and
 * rects, and rectifyBySpecifiedPoints warps a four-corner region into an upright image, recording
 * the matrix through matToMatrix and matToBitmap. rectToPixelCoords runs sortPointsWithRect, which
 * relies on orderPoints, computeDirection and cross, then clamps the corners into the bitmap; no
 * state is shared between calls.
 */
package cvutils;

import org.opencv.core.CvType;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Size;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.oplus.supertext.core.utils.SuperTextLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ocr.wrap.BitmapInfo;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Holds only static methods and no fields, so every result depends on the arguments alone.
 */
public class CvUtils {
    /**
     * 判断点是否在多边形内
     *
     * @param poly  多边形的顶点
     * @param point 待判断的点
     */
    public static boolean isPointInPolygon(MatOfPoint2f poly, Point point) {
        // Without distance measuring, pointPolygonTest returns +1 inside, 0 on an edge and -1
        // outside, so points exactly on the outline count as inside.
        return Imgproc.pointPolygonTest(poly, point, false) >= 0;
    }

    /**
     * 检查坐标点是否在文本行扩展一定像素（最大20%，不超过50像素，最少不低于15像素）的包围盒内
     *
     * @param textLineRect 文本行包围盒
     * @param point        待检查的坐标点
     * @return 点是否在包围盒内
     */
    public static boolean isPointInExpandedRect(RotatedRect textLineRect, Point point) {
        // The margin is 20% of each side, clamped into 15 to 50 pixels per axis. Example: a 400x30
        // line gets 80 cut to 50 in width and 6 raised to 15 in height, giving a 450x45 test box.
        double margin = 0.2;
        double maxExpandSize = 50.0;
        double minExpandSize = 15.0;
        return isPointInRectWithMargin(textLineRect, point, margin, maxExpandSize, minExpandSize);
    }

    /**
     * margin最小不低于minMargin，最大不超过maxMargin
     */
    public static boolean isPointInRectWithMargin(RotatedRect textLineRect, Point point, double margin, double maxMargin, double minMargin) {
        // A missing rect or point counts as outside instead of throwing.
        if (textLineRect == null || point == null) {
            return false;
        }
        double rh = textLineRect.size.height;
        // The minimum is applied after the maximum cap, so if minMargin exceeds maxMargin the
        // result is minMargin whatever the side length.
        double marginH = Math.max(minMargin, Math.min(margin * rh, maxMargin));
        double rw = textLineRect.size.width;
        double marginW = Math.max(minMargin, Math.min(margin * rw, maxMargin));
        // The whole margin is added to the side while the center stays fixed, so each edge moves
        // out by half of it; a 50 px width margin pushes the left and right edges out 25 px each.
        Size expandSize = new Size(rw + marginW, rh + marginH);
        // Keeping the center and angle makes the expansion follow the text line's rotation instead
        // of growing an axis-aligned box.
        RotatedRect expandedRect = new RotatedRect(textLineRect.center, expandSize, textLineRect.angle);
        Point[] pts = new Point[4];
        // points() fills the four corners of the rotated box, which then serve as the polygon for
        // the inside test.
        expandedRect.points(pts);
        MatOfPoint2f expandedPl = new MatOfPoint2f(pts);
        return isPointInPolygon(expandedPl, point);
    }

    /**
     * 多边形各点坐标是否全部在某多边形内
     *
     * @param pl     多边形各点坐标，x1,y1,x2,y2...
     * @param poly   坐标点阵
     */
    public static boolean areAllPointsInPolygon(double[] pl, MatOfPoint2f poly) {
        // pl holds interleaved x,y pairs; an empty or odd-length array returns false rather than
        // being vacuously true, as does a null polygon.
        if (poly == null || pl == null || pl.length == 0 || pl.length % 2 != 0) {
            return false;
        }
        // Steps by two, and the even-length check keeps pl[i + 1] in range; the first point
        // outside ends the loop with false.
        for (int i = 0; i < pl.length; i += 2) {
            if (!isCoordInPolygon(poly, pl[i], pl[i + 1])) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCoordInPolygon(MatOfPoint2f poly, double x, double y) {
        return isPointInPolygon(poly, new Point(x, y));
    }

    /**
     * @param inputBitmap 输入图像bitmap
     * @param boundingBox 待矫正的8个坐标点
     * @param ratioThres  矫正框和图像的面积比阈值，面积太小不矫正
     * @return 矫正后的图片和矫正矩阵
     */
    public static BitmapInfo rectifyBySpecifiedPoints(Bitmap inputBitmap, int[] boundingBox, float ratioThres) {
        // Start time, used only for the debug timing log at the end.
        long t0 = System.currentTimeMillis();

        // Needs exactly four corners given as x,y ints; this is the only exit that returns null,
        // and every later exit returns a BitmapInfo.
        if (inputBitmap == null || boundingBox == null || 8 != boundingBox.length) {
            SuperTextLog.warn("CvUtils", "docRectifyBySpecifiedPoints - input is null, retrun null");
            return null;
        }
        // The source is recorded first so it is also set when the small-region exit is taken.
        BitmapInfo bitmapInfo = new BitmapInfo();
        bitmapInfo.setSourceBitmap(inputBitmap);

        // Corner order matters: edge 0→1 gives the output width, edge 0→3 the output height, and
        // the corners map to the output's top-left, top-right, bottom-right and bottom-left in
        // that order. Another order mirrors or rotates the result.
        Point[] boundPts = new Point[4];
        boundPts[0] = new Point(boundingBox[0], boundingBox[1]);
        boundPts[1] = new Point(boundingBox[2], boundingBox[3]);
        boundPts[2] = new Point(boundingBox[4], boundingBox[5]);
        boundPts[3] = new Point(boundingBox[6], boundingBox[7]);

        int srcHeight = inputBitmap.getHeight();
        int srcWidth = inputBitmap.getWidth();

        // 太小则不矫正
        if (ratioThres > 0.) {
            // A non-positive ratioThres skips this check. Otherwise the area of the minimum-area
            // rect around the corners is compared with that fraction of the image area: on a
            // 1000x2000 image with 0.1 the limit is 200000, so a 300x500 region (150000) is left
            // unrectified.
            RotatedRect tmpR = Imgproc.minAreaRect(new MatOfPoint2f(boundPts));
            double area = tmpR.size.width * tmpR.size.height;
            if (area < ratioThres * srcHeight * srcWidth) {
                SuperTextLog.error("CvUtils", "docRectifyBySpecifiedPoints - crop region to small, return origin image.");
                // On this exit the result is the input bitmap itself and the transform is null,
                // which marks that no warp was done.
                bitmapInfo.setResultBitmap(inputBitmap);
                bitmapInfo.setTransformMatrix(null);
                return bitmapInfo;
            }
        }
        // bitmapToMat fills a four-channel 8-bit Mat from the bitmap; dstMat takes the same type
        // so it can be turned back into a bitmap.
        Mat srcMat = new Mat(srcHeight, srcWidth, CvType.CV_8UC4);
        Utils.bitmapToMat(inputBitmap, srcMat);

        // The output size comes from the lengths of the two edges leaving corner 0, truncated to
        // int. Example: corners (10,10), (310,10), (310,410), (10,410) give a 300x400 output whose
        // corners are (0,0), (300,0), (300,400), (0,400).
        Point[] dstCorners = new Point[4];
        // 获取文档的宽高
        int cropWidth = (int) Math.sqrt(Math.pow(boundPts[0].x - boundPts[1].x, 2) +
                Math.pow(boundPts[0].y - boundPts[1].y, 2));
        int cropHeight = (int) Math.sqrt(Math.pow(boundPts[0].x - boundPts[3].x, 2) +
                Math.pow(boundPts[0].y - boundPts[3].y, 2));
        dstCorners[0] = new Point(0.0, 0.0);
        dstCorners[1] = new Point(cropWidth, 0);
        dstCorners[2] = new Point(cropWidth, cropHeight);
        dstCorners[3] = new Point(0, cropHeight);
        /**
         * 获取透视变换矩阵，src与dst的4个顶点坐标一一对应
         */
        Mat transMat = Imgproc.getPerspectiveTransform(new MatOfPoint2f(boundPts), new MatOfPoint2f(dstCorners));
        // getPerspectiveTransform maps the source corners onto the output corners, so the stored
        // Android Matrix takes source-bitmap coordinates into the rectified image.
        bitmapInfo.setTransformMatrix(matToMatrix(transMat));
        Mat dstMat = new Mat(cropWidth, cropHeight, srcMat.type());
        // 透视变换，输出图像大小为cropWidth x cropHeight
        Imgproc.warpPerspective(srcMat, dstMat, transMat, new Size(cropWidth, cropHeight), 4);
        // matToBitmap allocates a new ARGB_8888 bitmap sized to dstMat, or yields null if dstMat
        // is empty.
        bitmapInfo.setResultBitmap(matToBitmap(dstMat));
        SuperTextLog.debug("CvUtils", "all time = " + (System.currentTimeMillis() - t0));
        // The pixel buffers of these Mats live in native memory, so they are released once the
        // bitmap holds the pixels.
        srcMat.release();
        dstMat.release();
        return bitmapInfo;
    }

    /**
     * 将输入的矩形框放大/缩小
     *
     * @param boxes  输入框
     * @param factor 缩放因子
     * @return 返回框
     */
    public static RotatedRect[] scaleRects(RotatedRect[] boxes, double factor) {
        // Center, width and height are multiplied by factor while the angle stays. Example: factor
        // 0.5 turns center (100,40) with size 200x20 into center (50,20) with size 100x10. New
        // rects are built, so the input array is left as it was.
        int n = boxes.length;
        RotatedRect[] res = new RotatedRect[n];
        for (int i = 0; i < n; i++) {
            res[i] = new RotatedRect(
                    new Point(boxes[i].center.x * factor, boxes[i].center.y * factor),
                    new Size(boxes[i].size.width * factor, boxes[i].size.height * factor),
                    boxes[i].angle);
        }
        return res;
    }

    /**
     * 将输入的矩形框序列转为5*数量的点数组，即offset=5
     * 每个矩形框由中心点(cx,cy)，宽度w，高度h和偏转角度degree组成
     *
     * @param boxes 输入框
     * @return 输入框的点数组
     */
    public static double[] rectsToArray(RotatedRect[] boxes) {
        // Five doubles per box, box i starting at index 5i: cx, cy, width, height, angle. With
        // three boxes, box 2 fills indices 10 to 14 of a 15-element array.
        double[] pts = new double[boxes.length * 5];
        for (int i = 0; i < boxes.length; i++) {
            int startIdx = i * 5;
            pts[startIdx + 0] = boxes[i].center.x;
            pts[startIdx + 1] = boxes[i].center.y;
            pts[startIdx + 2] = boxes[i].size.width;
            pts[startIdx + 3] = boxes[i].size.height;
            pts[startIdx + 4] = boxes[i].angle;
        }
        return pts;
    }

    public static Matrix matToMatrix(Mat mat) {
        // Only a 3x3 matrix is accepted; anything else, such as a 2x3 affine matrix, yields null.
        if (mat == null || mat.rows() != 3 || mat.cols() != 3) {
            return null;
        }
        float[] arr = new float[9];
        // Entries are copied row by row, the order Android's Matrix.setValues expects: scale x,
        // skew x, translate x, skew y, scale y, translate y, then the three perspective terms.
        // Each value narrows from double to float.
        arr[0] = (float) mat.get(0, 0)[0];
        arr[1] = (float) mat.get(0, 1)[0];
        arr[2] = (float) mat.get(0, 2)[0];
        arr[3] = (float) mat.get(1, 0)[0];
        arr[4] = (float) mat.get(1, 1)[0];
        arr[5] = (float) mat.get(1, 2)[0];
        arr[6] = (float) mat.get(2, 0)[0];
        arr[7] = (float) mat.get(2, 1)[0];
        arr[8] = (float) mat.get(2, 2)[0];
        SuperTextLog.warn("CvUtils", Arrays.toString(arr));
        Matrix matrix = new Matrix();
        matrix.setValues(arr);
        return matrix;
    }

    /**
     * 将2x3的仿射变换矩阵，转成6个数值
     */
    public static double[] matToAffineArray(Mat mat) {
        // Accepts only a non-empty 2x3 matrix, such as the result of getAffineTransform, and
        // returns null otherwise.
        if (mat == null || mat.empty() || mat.rows() != 2 || mat.cols() != 3) {
            return null;
        }
        double[] transformVector = new double[6];
        double[] line00 = new double[1];
        double[] line01 = new double[1];
        double[] line02 = new double[1];
        double[] line10 = new double[1];
        double[] line11 = new double[1];
        double[] line12 = new double[1];
        // Values come out row-major as a, b, tx, c, d, ty, the layout transformPointAffine reads:
        // x' = a*x + b*y + tx and y' = c*x + d*y + ty.
        mat.get(0, 0, line00);
        transformVector[0] = line00[0];
        mat.get(0, 1, line01);
        transformVector[1] = line01[0];
        mat.get(0, 2, line02);
        transformVector[2] = line02[0];
        mat.get(1, 0, line10);
        transformVector[3] = line10[0];
        mat.get(1, 1, line11);
        transformVector[4] = line11[0];
        mat.get(1, 2, line12);
        transformVector[5] = line12[0];
        return transformVector;
    }

    public static Point[] matToPoints(Mat mat) {
        // Expects one two-channel point per row, the shape rotatedRectangleIntersection produces;
        // an empty or non-two-channel Mat returns null.
        if (mat == null || mat.empty() || mat.channels() != 2) {
            return null;
        }
        int rows = mat.rows();
        Point[] pointss = new Point[rows];
        float[] pt = new float[2];
        for (int i = 0; i < rows; i++) {
            // Reads column 0 of row i as two floats, matching the 32-bit float points of an
            // intersection result.
            mat.get(i, 0, pt);
            Point tmpP = new Point(pt[0], pt[1]);
            pointss[i] = tmpP;
        }
        return pointss;
    }

    public static Bitmap matToBitmap(Mat matrix) {
        // An empty Mat gives null; otherwise a new ARGB_8888 bitmap of the Mat's size receives the
        // pixels.
        if (matrix.empty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(matrix.cols(), matrix.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(matrix, bitmap);
        return bitmap;
    }

    /**
     * Z component of the 2D cross product. In image coordinates, with y pointing down, a positive
     * value means v2 lies clockwise on screen from v1; for example (1,0)×(0,1) = 1.
     */
    public static double cross(Point v1, Point v2) {
        // a×b |a||b|sinα, for a(x,y), b(p,q) => x*q - y*p
        return v1.x * v2.y - v1.y * v2.x;  // 向量a与向量b具有相同的起点
    }

    public static Point transformPointAffine(Point inputPt, double[] affine6) {
        // A null point, a null matrix or a length other than six returns inputPt unchanged rather
        // than null. Example: [1,0,5,0,1,-3] moves (2,2) to (7,-1).
        if (inputPt != null && affine6 != null && 6 == affine6.length) {
            double x = affine6[0] * inputPt.x + affine6[1] * inputPt.y + affine6[2];
            double y = affine6[3] * inputPt.x + affine6[4] * inputPt.y + affine6[5];
            inputPt = new Point(x, y);
        }
        return inputPt;
    }

    /**
     * When a third row is present, each point is divided by its homogeneous weight; a 2x3 matrix
     * moves points as under an affine transform.
     */
    public static Point[] transformPointsPerspective(Point[] inputPts, Mat matrix) {
        double[] line0 = new double[1];
        double[] line1 = new double[1];
        double[] line2 = new double[1];
        double[] line3 = new double[1];
        double[] line4 = new double[1];
        double[] line5 = new double[1];
        matrix.get(0, 0, line0);
        matrix.get(0, 1, line1);
        matrix.get(0, 2, line2);
        matrix.get(1, 0, line3);
        matrix.get(1, 1, line4);
        matrix.get(1, 2, line5);
        double[] line6 = {0.};
        double[] line7 = {0.};
        double[] line8 = {1.};
        if (matrix.rows() >= 3) {
            matrix.get(2, 0, line6);
            matrix.get(2, 1, line7);
            matrix.get(2, 2, line8);
        }

        // A null inputPts throws; an empty array gives an empty result.
        Point[] pts = new Point[inputPts.length];
        for (int i = 0; i < inputPts.length; i++) {
            Point inputPt = inputPts[i];
            double x = line0[0] * inputPt.x + line1[0] * inputPt.y + line2[0];
            double y = line3[0] * inputPt.x + line4[0] * inputPt.y + line5[0];
            // w is the homogeneous weight, and a w of 0 makes the coordinates infinite or NaN.
            // Example: rows [2,0,0], [0,2,0], [0,0.01,1] send (10,100) to (20,200) with w = 2, so
            // the result is (10,100).
            double w = line6[0] * inputPt.x + line7[0] * inputPt.y + line8[0];
            pts[i] = new Point(x / w, y / w);
        }
        return pts;
    }

    public static Point perspectiveWarpPoint(Point inputPt, double[] matrix9, double factor) {
        // A null point, a null or non-9 matrix, or a zero factor is logged and returns null; zero
        // is refused because the result is divided by factor.
        if (inputPt == null || matrix9 == null || 9 != matrix9.length || 0. == factor) {
            SuperTextLog.warn("CvUtils", "doPerspectiveWarp: invalid input");
            return null;
        }
        // The point is scaled into the space the matrix was built for, warped, then divided by
        // factor to come back. Example: matrix [1,0,10,0,1,0,0,0,1], factor 0.5, point (100,0):
        // scaled x 50, warped 60, result 120, so a 10 px shift in scaled space becomes 20 px here.
        double x = inputPt.x * factor;
        double y = inputPt.y * factor;
        double offsetx = matrix9[0] * x + matrix9[1] * y + matrix9[2];
        double offsety = matrix9[3] * x + matrix9[4] * y + matrix9[5];
        // Homogeneous weight of the warped point; both coordinates are divided by it before the
        // scale is undone.
        double scale = x * matrix9[6] + y * matrix9[7] + matrix9[8];
        return new Point((offsetx / scale) / factor,
                (offsety / scale) / factor);
    }

    /**
     * Same input checks and null result as perspectiveWarpPoint.
     */
    public static RotatedRect perspectiveWarpRect(RotatedRect inputRect, double[] matrix9, double factor) {
        if (inputRect == null || matrix9 == null || 9 != matrix9.length || 0. == factor) {
            SuperTextLog.warn("CvUtils", "doPerspectiveWarp: invalid input");
            return null;
        }
        Point[] inputPs = new Point[4];
        inputRect.points(inputPs);
        Point[] outputPs = new Point[4];
        // Each corner is warped with the same formula as perspectiveWarpPoint.
        for (int i = 0; i < 4; ++i) {
            double x = inputPs[i].x * factor;
            double y = inputPs[i].y * factor;
            double offsetx = matrix9[0] * x + matrix9[1] * y + matrix9[2];
            double offsety = matrix9[3] * x + matrix9[4] * y + matrix9[5];
            double scale = x * matrix9[6] + y * matrix9[7] + matrix9[8];
            outputPs[i] = new Point((offsetx / scale) / factor,
                    (offsety / scale) / factor);
        }
        // Warped corners generally no longer form a rectangle, so minAreaRect fits the smallest
        // rotated rect around them; the shape of a skewed quad is not kept.
        return Imgproc.minAreaRect(new MatOfPoint2f(outputPs));
    }

    /**
     * 根据向量夹角来确定两点的顺逆时针关系，p1绕p2的顺逆时针角度
     */
    public static double angleBetween(Point p1, Point p2) {
        // cross gives the sign of the turn from p1 to p2, and dot over the product of lengths
        // gives its cosine. Example: p1 (1,0), p2 (0,1): cross 1, dot 0, result +π/2; with p2
        // (0,-1) the result is -π/2.
        double cross = p1.x * p2.y - p2.x * p1.y;  // 向量p1与向量p2具有相同的起点
        double dot = p1.x * p2.x + p1.y * p2.y;
        // 向量p1与p2.的夹角的余弦值，然后用反余弦acos求得弧度：
        double value = dot / Math.sqrt((Math.pow(p1.x, 2) + Math.pow(p1.y, 2)) * (Math.pow(p2.x, 2) + Math.pow(p2.y, 2)));
        // 考虑误差，酌情定义门限
        double threshold = 1.e-4;
        // A cosine within 1e-4 of 1 is taken as parallel and returns 0, which also keeps rounding
        // that pushes value just above 1 away from acos, where it would give NaN.
        final double delta = Math.abs(1. - value);
        if (delta < threshold) {
            return 0;
        }
        // acos returns a value in [0, π], so the signed result lies in [-π, π] with its sign set
        // by cross.
        double angle = Math.acos(value);
        return cross > 0 ? angle : -angle;
    }

    public static double distance(Point p1, Point p2) {
        if (p1 == null || p2 == null) {
            // -1 marks missing input, since real distances are never negative.
            return -1.;
        }
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distanceToRect(Point point, RotatedRect rect) {
        Point[] corners = new Point[4];
        rect.points(corners);
        // With distance measuring on, the test returns a signed distance: positive inside,
        // negative outside. Points inside or on the rect therefore get 0, outside ones their
        // distance to the nearest edge.
        double dist = Imgproc.pointPolygonTest(new MatOfPoint2f(corners), point, true);
        // dist < 0 时取其绝对值作为到矩形的距离，否则为0
        return dist < 0 ? -dist : 0;
    }

    /**
     * 两个矩形框交集与较小框的面积之比
     *
     * @param rect1 矩形框1
     * @param rect2 矩形框2
     */
    public static double intersectionRatio(RotatedRect rect1, RotatedRect rect2) {
        // A missing rect counts as no overlap.
        if (rect1 == null || rect2 == null) {
            return 0.0;
        }
        double intersectedArea;
        double ratio;
        try {
            Mat t1 = new Mat();
            // t1 receives the vertices of the overlap region and stays empty when the rects do not
            // meet.
            Imgproc.rotatedRectangleIntersection(rect1, rect2, t1);

            // 无交点
            if (t1.empty()) {
                return 0.;
            }
            MatOfInt hull1 = new MatOfInt();
            Point[] points2 = matToPoints(t1);
            if (points2 == null) {
                return 0.0;
            }
            // convexHull returns indices into points2; copying the points in hull order gives
            // contourArea a simple polygon whatever order the intersection vertices came in.
            Imgproc.convexHull(new MatOfPoint(points2), hull1);
            int[] ids = hull1.toArray();
            int pointSize = ids.length;

            Point[] tmpPoints = new Point[pointSize];
            for (int i = 0; i < pointSize; i++) {
                tmpPoints[i] = points2[ids[i]].clone();
            }
            intersectedArea = Imgproc.contourArea(new MatOfPoint2f(tmpPoints));
            // 较小框的面积
            double minArea = Math.min(rect1.size.area(), rect2.size.area());
            // The reference is the smaller rect's area, and a zero area returns 0 instead of
            // dividing.
            if (0. == minArea) {
                return 0.0;
            }
            // Example: a 10x10 box wholly inside a 100x100 box gives 100/100 = 1.0; two 10x10
            // boxes overlapping by half give 50/100 = 0.5.
            ratio = intersectedArea / minArea;
        } catch (Exception e) {
            // Any exception from the OpenCV calls is logged and treated as no overlap.
            SuperTextLog.error("CvUtils", "getIntersectionRatioBetweenRects - error: " + e.toString());
            return 0.;
        }
        return ratio;
    }

    /**
     * Values below min give min, values above max give max, others are truncated toward zero: with
     * range 0..10, -3.7 gives 0, 12.9 gives 10 and 5.9 gives 5. NaN fails both comparisons and
     * casts to 0.
     */
    public static int clamp(double v, int min, int max) {
        if (v < min) {
            return min;
        }
        return v > max ? max : (int) v;
    }

    /**
     * 根据边界点，获取存在double数值的矩形框
     *
     * @param pointList 边界点
     * @return 矩形框
     */
    public static RotatedRect pointsToRect(double[] pointList) {
        // Null, empty or odd-length input returns null; otherwise the pairs become points and
        // minAreaRect fits the smallest rotated rect around them. Exceptions from OpenCV are not
        // caught here, unlike in rectFromPoints.
        if (pointList == null || pointList.length == 0 || pointList.length % 2 != 0) {
            return null;
        }
        Point[] outputPts = new Point[pointList.length / 2];
        for (int i = 0; i < pointList.length; i = i + 2) {
            outputPts[i / 2] = new Point(pointList[i], pointList[i + 1]);
        }
        return Imgproc.minAreaRect(new MatOfPoint2f(outputPts));
    }

    /**
     * 交集与点集外接矩形框的面积之比
     *
     * @param pointList 坐标列表
     * @param rect      矩形框
     */
    public static double minIou(double[] pointList, RotatedRect rect) {
        try {
            // pointList holds interleaved x,y pairs; null input or an odd count returns 0.
            if (pointList == null || pointList.length % 2 != 0 || rect == null) {
                return 0.0;
            }
            /**
             *  获得点集的最小包围盒
             *  创建FloatPoint对象数组outputPts，其大小为pointList长度的一半，因为每个坐标点包含x和y两个数值，占两个double位置。
             *  遍历pointList数组，每次跳过两个元素，将每对x和y坐标创建一个FloatPoint对象，并存储在outputPts数组中
             */
            Point[] outputPts = new Point[pointList.length / 2];
            for (int i = 0; i < pointList.length; i = i + 2) {
                outputPts[i / 2] = new Point(pointList[i], pointList[i + 1]);
            }
            //对给定的多边形outputPts进行外接最小矩形框bbox的计算
            RotatedRect bbox = Imgproc.minAreaRect(new MatOfPoint2f(outputPts));
            /**
             *  计算bbox与rect的交集
             *  计算出这两个旋转矩形的几何交集，并将结果存储在 t1这个Mat对象中
             */
            Mat t1 = new Mat();
            // t1 gets the overlap vertices of the fitted box and rect; matToPoints returns null
            // for an empty result, which is handled as no overlap.
            Imgproc.rotatedRectangleIntersection(bbox, rect, t1);
            Point[] points2 = matToPoints(t1);
            //若无交集，直接返回0
            if (points2 == null || points2.length == 0) {
                return 0.;
            }
            // 计算交点的凸包顶点索引
            MatOfPoint tmpInputPt = new MatOfPoint(points2);
            MatOfInt hull1 = new MatOfInt();
            Imgproc.convexHull(tmpInputPt, hull1);
            int[] ids = hull1.toArray();
            int pointSize = ids.length;

            Point[] tmpPs = new Point[pointSize];
            for (int i = 0; i < pointSize; ++i) {
                tmpPs[i] = points2[ids[i]];
            }
            double intersectedArea = Imgproc.contourArea(new MatOfPoint2f(tmpPs));
            // Divides by the area of the fitted box, not of rect, so the result is 1.0 when the
            // point box lies wholly inside rect. Example: a 20x10 box with an overlap of 150 gives
            // 0.75.
            return intersectedArea / bbox.size.area();
        } catch (Exception e) {
            // Exceptions are logged and fall through to the 0 returned below.
            SuperTextLog.error("CvUtils", "getMinIOU - error: " + e.toString());
        }
        return 0.;
    }

    /**
     * 根据边界点，获取存在double数值的矩形框
     *
     * @param pointList 边界点
     * @return 矩形框
     */
    public static RotatedRect rectFromPoints(double[] pointList) {
        // Same fitting as pointsToRect, but any exception is logged and turns into null.
        try {
            if (pointList == null || pointList.length == 0 || pointList.length % 2 != 0) {
                return null;
            }
            Point[] outputPts = new Point[pointList.length / 2];
            for (int i = 0; i < pointList.length; i = i + 2) {
                outputPts[i / 2] = new Point(pointList[i], pointList[i + 1]);
            }
            MatOfPoint2f outputP = new MatOfPoint2f(outputPts);
            return Imgproc.minAreaRect(outputP);
        } catch (Exception e) {
            SuperTextLog.error("CvUtils", "getRectFromPointList - error: " + e.toString());
            return null;
        }
    }

    /**
     * 根据矩形框，获取四个点的坐标
     *
     * @param rect      矩形框
     * @param angle     矩形框旋转角度
     * @param rawRegion 用来决定最终返回点的顺序的矩形框
     * @return 四个点的坐标
     */
    public static int[] rectToPixelCoords(RotatedRect rect, Bitmap bitmap, int angle, RotatedRect rawRegion) {
        // A missing rect, a missing bitmap or a recycled bitmap is logged and returns null.
        if (rect == null || bitmap == null || bitmap.isRecycled()) {
            SuperTextLog.error("CvUtils", "getRectPoint\uff0c data is invalidate, return");
            return null;
        }
        int[] rectPoint = new int[8];
        Point[] pt = new Point[4];
        // Corners arrive in RotatedRect.points order; sortPointsWithRect then rotates them so
        // index 0 is the top-left relative to the text direction taken from rawRegion and angle,
        // keeping their cyclic order.
        rect.points(pt);
        SuperTextLog.warn("CvUtils", "pt = " + Arrays.toString(pt));
        /**
         * 对点进行排序，返回一个新的排列：
         * 第一个点是左上角的点
         */
        Point[] sortedPt = sortPointsWithRect(pt, angle, rawRegion);
        SuperTextLog.warn("CvUtils", "sort pt = " + Arrays.toString(sortedPt));

        // x，y坐标值的范围约束，防止坐标点越界问题
        int imgHeight = bitmap.getHeight() - 1;
        // The limits are the last valid pixel indices. Example: a 1080-wide bitmap caps x at 1079,
        // so 1085.2 becomes 1079 and -2 becomes 0; values in range are truncated by clamp.
        int imgWidth = bitmap.getWidth() - 1;

        rectPoint[0] = clamp(sortedPt[0].x, 0, imgWidth);
        rectPoint[1] = clamp(sortedPt[0].y, 0, imgHeight);
        rectPoint[2] = clamp(sortedPt[1].x, 0, imgWidth);
        rectPoint[3] = clamp(sortedPt[1].y, 0, imgHeight);
        rectPoint[4] = clamp(sortedPt[2].x, 0, imgWidth);
        rectPoint[5] = clamp(sortedPt[2].y, 0, imgHeight);
        rectPoint[6] = clamp(sortedPt[3].x, 0, imgWidth);
        rectPoint[7] = clamp(sortedPt[3].y, 0, imgHeight);

        SuperTextLog.warn("CvUtils", "rectPoint = " + Arrays.toString(rectPoint));
        return rectPoint;
    }

    /**
     * @return 返回一系列矩形框
     */
    public static ArrayList<RotatedRect> parseRects(String context) {
        try {
            // Null or empty text returns null.
            if (context == null || context.isEmpty()) {
                return null;
            }
            // Every signed integer in the text is collected whatever the separators, so
            // "[10,20,110,60]" and "10 20 110 60" parse alike, while "1.5" yields two numbers, 1
            // and 5. A value too large for int makes parseInt throw, which ends in the catch below
            // with null.
            String numberFormat = "-?[0-9]+";
            Pattern pattern = Pattern.compile(numberFormat);
            Matcher matcher = pattern.matcher(context);
            ArrayList<Integer> numbers = new ArrayList<>();
            while (matcher.find()) {
                numbers.add(Integer.parseInt(matcher.group()));
            }
            int size = numbers.size();
            // Numbers are taken four at a time as x1, y1, x2, y2; a count of zero or one not
            // divisible by four returns null.
            if (0 != size && 0 == size % 4) {
                ArrayList<RotatedRect> rects = new ArrayList<>();
                for (int i = 0; i < size; i = i + 4) {
                    double x1 = numbers.get(i);
                    double y1 = numbers.get(i + 1);
                    double x2 = numbers.get(i + 2);
                    double y2 = numbers.get(i + 3);
                    // Each group becomes an axis-aligned rect with angle 0, centered between its
                    // two corners. Example: 10,20,110,60 gives center (60,40) and size 100x40. If
                    // x2 < x1 or y2 < y1 the size comes out negative, as the corners are not
                    // reordered.
                    Point center = new Point((x1 + x2) / 2.0, (y1 + y2) / 2.0);
                    Size size2 = new Size(x2 - x1, y2 - y1);
                    RotatedRect rect = new RotatedRect(center, size2, 0.0);
                    rects.add(rect);
                }
                return rects;
            }
        } catch (Exception e) {
            SuperTextLog.error("CvUtils", "getRectsFromString - error: " + e.toString());
            return null;
        }
        return null;
    }

    /**
     * Any count other than four returns null. The result points from the quad's center toward the
     * midpoint of edge 0→1, which is the top edge when the points come ordered by orderPoints.
     */
    public static Point computeDirection(Point[] pts) {
        // size 是4
        if (pts == null || 4 != pts.length) {
            return null;
        }
        // Sums are kept in float; the center is their mean.
        float sumX = 0;
        float sumY = 0;
        for (Point pt : pts) {
            sumX += pt.x;
            sumY += pt.y;
        }
        // 获取四边形的中心点
        Point center = new Point(sumX / pts.length, sumY / pts.length);
        // The vectors from the center to corners 0 and 1 add up to twice the vector from the
        // center to the midpoint of edge 0→1. Example: corners (0,0),(10,0),(10,4),(0,4) have
        // center (5,2); (-5,-2) + (5,-2) = (0,-4), normalized to about (0,-1), straight up in
        // image coordinates.
        Point cross = subtractPoints(pts[0], center);
        Point longEdge = subtractPoints(pts[1], center);
        // 向量合并
        Point longDirection = new Point(cross.x + longEdge.x, cross.y + longEdge.y);
        // norm
        double norm = Math.sqrt(longDirection.x * longDirection.x + longDirection.y * longDirection.y) + 1e-6;
        // The 1e-6 added to the norm keeps the division finite when the two vectors cancel, giving
        // about (0,0) instead of NaN.
        return new Point(longDirection.x / norm, longDirection.y / norm);
    }

    /**
     * 判断两个点是否相同
     */
    public static boolean isSamePoint(Point p1, Point p2) {
        // A missing point on either side counts as different.
        if (p1 == null || p2 == null) {
            return false;
        }
        // TODO 这里设置2是否合适呢？？？
        double thresh = 2;
        // The sum of the absolute x and y gaps must stay under 2: (0,0) and (1,0.5) match at 1.5,
        // while (0,0) and (1,1) do not at exactly 2.
        return (Math.abs(p1.x - p2.x) + Math.abs(p1.y - p2.y)) < thresh;
    }

    public static Point subtractPoints(Point p1, Point p2) {
        return new Point(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * 判断rect1是否在rect2内，内部使用Imgproc.m求两个矩形的交集
     * 再根据交集的凸包面积与rect1面积比较，大于阈值认为在rect2内
     */
    public static boolean isRectInRect(RotatedRect rect1, RotatedRect rect2, double thresh) {
        // Any exception inside, including one from a null rect, is logged and returns false.
        double intersectedArea;
        try {
            Mat t1 = new Mat();
            Imgproc.rotatedRectangleIntersection(rect1, rect2, t1);

            // 无交点
            if (t1.empty()) {
                return false;
            }
            MatOfInt hull1 = new MatOfInt();
            Point[] points2 = matToPoints(t1);
            if (points2 == null) {
                return false;
            }
            Imgproc.convexHull(new MatOfPoint(points2), hull1);
            int[] ids = hull1.toArray();
            int pointSize = ids.length;

            Point[] tmpPoints = new Point[pointSize];
            for (int i = 0; i < pointSize; i++) {
                tmpPoints[i] = points2[ids[i]].clone();
            }
            intersectedArea = Imgproc.contourArea(new MatOfPoint2f(tmpPoints));
        } catch (Exception e) {
            SuperTextLog.error("CvUtils", "isRectInRect - error: " + e.toString());
            return false;
        }
        // Containment is judged against rect1's area only: with a 10x10 rect1 and thresh 0.8, more
        // than 80 square pixels must overlap, and exactly 80 returns false.
        if (intersectedArea > rect1.size.area() * thresh) {
            return true;
        }
        return false;
    }

    /**
     * 矩形框面积与thres中较小者是否大于较大者乘以errorThres
     *
     * @param rect1 输入框
     * @param thres 阈值
     */
    public static boolean isRatioWithin(RotatedRect rect1, double thres, double errorThres) {
        // thres serves as a reference area and must be at least 1, and errorThres must lie in [0,
        // 1]; otherwise the answer is false.
        if (rect1 == null || 1.0 > thres || 0 > errorThres || 1.0 < errorThres) {
            return false;
        }
        // 矩形框的面积
        double area = rect1.size.area();
        double minArea = Math.min(area, thres);
        double maxArea = Math.max(area, thres);
        // 较小值在较大值的阈值之内
        if (minArea > maxArea * errorThres) {
            // Example: area 90, reference 100, errorThres 0.8: 90 > 80 gives true. An area of 70
            // gives false, and so does 130, since 100 > 104 fails.
            return true;
        }
        return false;
    }

    /**
     * 对点进行排序，返回一个新的排列，0 为左上，顺时针排序
     *
     * @param pts      需要排序的各点
     * @param rotation 文本行旋转角度
     * @return 返回一个新的排列
     */
    public static Point[] orderPoints(Point[] pts, int rotation) {
        // Any length other than four is logged and the same array comes back unordered.
        if (pts == null || 4 != pts.length) {
            SuperTextLog.error("CvUtils", "orderPts - illegal input: " +
                    (pts == null ? "null" : pts.length));
            return pts;
        }
        // Sums are kept in float; the center is their mean.
        float sumX = 0;
        float sumY = 0;
        for (Point pt : pts) {
            sumX += pt.x;
            sumY += pt.y;
        }
        // 获取四边形的中心点
        Point center = new Point(sumX / pts.length, sumY / pts.length);

        // The distance from the center to corner 0 sets how far the reference point lies from the
        // center; for a rectangle it is the half-diagonal.
        float dist = (float) Math.sqrt(
                Math.pow(center.x - pts[0].x, 2) +
                        Math.pow(center.y - pts[0].y, 2)
        );

        // 根据旋转角度确定参考点相对中心的偏移
        float offsetx;
        float offsety;
        // The reference direction from the center is up (negative y) for 0, right for 90, down for
        // 180 and left for 270; any other value is handled as 0.
        switch (rotation) {
            case 90:
                offsetx = dist;
                offsety = 0;
                break;
            case 180:
                offsetx = 0;
                offsety = dist;
                break;
            case 270:
                offsetx = -dist;
                offsety = 0;
                break;
            default:  // 和预测角度为0时，等价
                offsetx = 0;
                offsety = -dist;
                break;
        }
        // cps[i] runs from corner i to the reference point. Because cross(oc, oPoint - p) equals
        // cross(oc, center - p), the test below keeps corners on the left of the reference
        // direction: with direction up these are the corners whose x is below the center's.
        Point oPoint = new Point(center.x + offsetx, center.y + offsety);
        Point oc = subtractPoints(oPoint, center);
        Point[] cps = new Point[4];
        for (int i = 0; i < 4; ++i) {
            cps[i] = subtractPoints(oPoint, pts[i]);
        }
        // 取位于参考方向一侧的点
        List<Integer> candidateIdx = new ArrayList<>(2);
        for (int i = 0; i < 4; ++i) {
            if (cross(oc, cps[i]) > 0) {
                candidateIdx.add(i);
            }
        }

        // 候选点应该有两个
        if (2 != candidateIdx.size()) {
            // A corner on the line through the center along the reference direction has cross 0
            // and is not a candidate, so a quad turned by 45 degrees or a degenerate one can give
            // another count; then the input is returned unchanged.
            SuperTextLog.error("CvUtils", "orderPts - candidateIdx size != 2");
            return pts;
        }
        int topLeftIdx;
        // a×b |a||b|sinα, for a(x,y), b(p,q) => x*q - y*p
        if (cross(cps[candidateIdx.get(0)], cps[candidateIdx.get(1)]) < 0) {
            // Of the two left-side corners, the sign of the cross between their vectors to the
            // reference point picks the upper one. Example: box (0,0),(10,0),(10,4),(0,4) with
            // rotation 0 has center (5,2) and reference (5,-3.39); vectors (5,-3.39) for (0,0) and
            // (5,-7.39) for (0,4) give cross -20, so (0,0) is chosen.
            topLeftIdx = candidateIdx.get(0);
        } else {
            topLeftIdx = candidateIdx.get(1);
        }
        // When corner 0 is already the top-left, the input array itself is returned.
        if (0 == topLeftIdx) {  // 第一个点就是左上角
            return pts;
        }
        Point[] orderedPts = new Point[4];
        // The output starts at the chosen corner and steps forward with wraparound, so the input's
        // cyclic order is kept and a clockwise input stays clockwise. Example: topLeftIdx 2 gives
        // corners 2, 3, 0, 1.
        for (int i = 0; i < 4; ++i) {
            orderedPts[i] = pts[topLeftIdx];
            topLeftIdx = (topLeftIdx + 1) >= 4 ? 0 : (topLeftIdx + 1);
        }
        return orderedPts;
    }

    /**
     * 对点进行排序，返回一个新的排列：第一个点是左上角的点
     *
     * @param pts      需要排序的各点
     * @param rotation 文本行旋转角度
     * @param rect     用来获取文本行方向的矩形框
     * @return 返回一个新的排列
     */
    public static Point[] sortPointsWithRect(Point[] pts, int rotation, RotatedRect rect) {
        // Same length check and unchanged return as orderPoints.
        if (pts == null || 4 != pts.length) {
            SuperTextLog.error("CvUtils", "orderPts - illegal input: " + (pts == null ? "null" : pts.length));
            return pts;
        }
        float sumX = 0.0F;
        float sumY = 0.0F;

        for (Point pt : pts) {
            sumX += pt.x;
            sumY += pt.y;
        }
        // 获取四边形的中心点
        Point center = new Point(sumX / pts.length, sumY / pts.length);
        // Any exception inside, for example from a null rect, falls back to orderPoints with the
        // fixed offset for rotation.
        try {
            float dist = (float) Math.sqrt(
                    Math.pow(center.x - pts[0].x, 2.0) + Math.pow(center.y - pts[0].y, 2.0)
            );

            Point[] rPts = new Point[4];
            // The reference direction comes from rect rather than from rotation alone: its corners
            // are ordered with rotation, and computeDirection turns corners 0 and 1 into a unit
            // vector from its center toward its top edge.
            rect.points(rPts);
            // 获取文本方向向量, 是单位向量
            Point directionPoint = computeDirection(orderPoints(rPts, rotation));
            if (directionPoint == null) {
                return orderPoints(pts, rotation);
            }
            // Scaling the unit direction by dist puts the reference point as far from this quad's
            // center as corner 0; the candidate and top-left selection that follows works as in
            // orderPoints.
            double offsetx = directionPoint.x * dist;
            double offsety = directionPoint.y * dist;

            Point oPoint = new Point(center.x + offsetx, center.y + offsety);
            Point oc = subtractPoints(oPoint, center);
            Point[] cps = new Point[4];
            for (int i = 0; i < 4; ++i) {
                cps[i] = subtractPoints(oPoint, pts[i]);
            }
            // 取位于参考方向一侧的点
            List<Integer> candidateIdx = new ArrayList<>(2);
            for (int i = 0; i < 4; ++i) {
                if (cross(oc, cps[i]) > 0) {
                    candidateIdx.add(i);
                }
            }
            // 候选点应该有两个
            if (2 != candidateIdx.size()) {
                SuperTextLog.error("CvUtils", "orderPts - candidateIdx size != 2");
                return pts;
            }
            int topLeftIdx;  // a×b |a||b|sinα for a(x,y), b(p,q) => x*q - y*p
            if (cross(cps[candidateIdx.get(0)], cps[candidateIdx.get(1)]) < 0) {
                topLeftIdx = candidateIdx.get(0);
            } else {
                topLeftIdx = candidateIdx.get(1);
            }
            if (0 == topLeftIdx) {  // 第一个点就是左上角
                return pts;
            }
            Point[] orderedPts = new Point[4];
            for (int i = 0; i < 4; ++i) {
                orderedPts[i] = pts[topLeftIdx];
                topLeftIdx = (topLeftIdx + 1) >= 4 ? 0 : (topLeftIdx + 1);
            }
            return orderedPts;
        } catch (Exception e) {
            SuperTextLog.error("CvUtils", "sort error: " + e.toString());
            // Falls back to the rotation-only ordering, which needs no rect.
            return orderPoints(pts, rotation);
        }
    }
}
