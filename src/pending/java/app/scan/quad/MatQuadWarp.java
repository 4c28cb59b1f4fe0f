package app.scan.quad;

import vision.DrawStyle;
import vision.FloatPoint;
import vision.MatType;
import vision.PointList;
import vision.PointMat;
import vision.Size2;
import vision.TrackingState;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class MatQuadWarp {

    public static void drawPolygons(Mat src, List<List<FloatPoint>> polygons, DrawStyle style, int thickness) {
        List<PointMat> mats =
                polygons.stream().map(MatQuadWarp::toPolygon).collect(Collectors.toList());

        Imgproc.k(src, mats, true, style, thickness);
    }

    /**
     * Returns the samples of all regions concatenated in region order. hsv must have depth code 0
     * so that toArray2 yields byte[]; any other array type fails the cast here.
     */
    public static List<double[]> sampleRegions(Mat hsv, List<TrackingState> regions, int n) {
        int cols = hsv.j(), channels = hsv.b();
        byte[] mat = toArray2(hsv);

        return regions.stream()
                .flatMap(r -> Arrays.stream(sampleRegion(mat, cols, channels, r, n)))
                .collect(Collectors.toList());
    }

    public static double[][] sampleRegion(
            byte[] mat, int cols, int channels, TrackingState r, int n) {
        // The sample count per axis rounds up. For example, width 10 with step n 3 samples x
        // offsets 0, 3, 6 and 9, so (9 / 3 + 1) = 4.
        int size = ((r.width - 1) / n + 1) * ((r.height - 1) / n + 1);
        int i = 0;
        double[][] samples = new double[size][];

        for (int y = r.y; y < r.y + r.height; y += n) {
            for (int x = r.x; x < r.x + r.width; x += n) {
                // Assumes rows of cols pixels, each with channels interleaved bytes and no row
                // padding. channels must be at least 3, and the region must lie inside the image.
                int offset = y * cols * channels + x * channels;

                // only the first three channels of each pixel are sampled
                samples[i++] =
                        IntStream.range(offset, offset + 3)
                                .mapToDouble(j -> mat[j] & 0xFF)
                                .toArray();
            }
        }

        return samples;
    }

    /**
     * The array type is chosen by depth at run time. Callers must assign the result to the
     * matching array type, or they get a ClassCastException.
     */
    public static <T> T toArray2(Mat mat) {
        int type = MatType.depth(mat.N());

        // depth codes: 0 = 8U, 2/3 = 16U/16S, 4 = 32S, 5 = 32F, 6 = 64F
        switch (type) {
            case 0 -> {
                return (T) toByteArray(mat);
            }
            case 2, 3 -> {
                return (T) toShortArray(mat);
            }
            case 4 -> {
                return (T) toIntArray(mat);
            }
            case 5 -> {
                return (T) toFloatArray(mat);
            }
            case 6 -> {
                return (T) toDoubleArray(mat);
            }
            default -> throw new UnsupportedOperationException("Unknown Mat data type" + mat.N());
        }
    }

    public static byte[] toByteArray(Mat mat) {
        byte[] buf = new byte[(int) (mat.M() * mat.b())];

        mat.t(0, 0, buf);

        return buf;
    }

    public static short[] toShortArray(Mat mat) {
        short[] data = new short[(int) (mat.M() * mat.b())];

        mat.y(0, 0, data);

        return data;
    }

    public static int[] toIntArray(Mat mat) {
        int[] data = new int[(int) (mat.M() * mat.b())];

        mat.x(0, 0, data);

        return data;
    }

    public static float[] toFloatArray(Mat mat) {
        float[] data = new float[(int) (mat.M() * mat.b())];

        mat.v(0, 0, data);

        return data;
    }

    public static double[] toDoubleArray(Mat mat) {
        double[] data = new double[(int) (mat.M() * mat.b())];

        mat.u(0, 0, data);

        return data;
    }

    public static PointMat toPolygon(List<FloatPoint> corners) {
        PointMat mat = new PointMat();

        mat.fromList(corners);

        return mat;
    }

    public static Mat warpQuad(Mat source, List<FloatPoint> corners) {
        Mat target = new Mat();
        warpQuadInto(source, target, corners);
        return target;
    }

    /**
     * corners must be ordered tl, tr, br, bl to pair with the anchors. quadSizeFromArray reads
     * indices 0, 1 and 3.
     */
    public static void warpQuadInto(Mat source, Mat target, List<FloatPoint> corners) {

        FloatPoint[] anchors = new FloatPoint[4];
        Size2 size = QuadGeometry.quadSizeFromArray(corners.toArray(new FloatPoint[corners.size()]));
        // height takes size.width and becomes the x extent of the destination rectangle; width
        // becomes the y extent.
        int width = (int) size.height;
        int height = (int) size.width;

        anchors[0] = new FloatPoint(0, 0); // tl
        anchors[1] = new FloatPoint(height, 0); // tr
        anchors[2] = new FloatPoint(height, width); // br
        anchors[3] = new FloatPoint(0, width); // bl

        List<FloatPoint> destination = Arrays.asList(anchors);
        warpPerspective(source, target, corners, destination, size);
    }

    public static void warpPerspective(
            Mat source,
            Mat target,
            List<FloatPoint> corners,
            List<FloatPoint> anchors,
            Size2 size) {

        // Points are paired by index, so both lists need the same order and four entries.
        PointList p1 = new PointList();
        p1.fromList(corners);

        PointList p2 = new PointList();
        p2.fromList(anchors);

        Mat matrix = Imgproc.e(p1, p2);

        Imgproc.o(source, target, matrix, size);
    }

    public static Mat unwarpQuad(Mat source, List<FloatPoint> corners, Size2 size) {
        Mat target = new Mat();
        unwarpQuadInto(source, target, corners, size);
        return target;
    }

    /**
     * Inverse of warpQuadInto: the anchor rectangle is mapped onto corners and drawn into a target
     * of the given size.
     */
    public static void unwarpQuadInto(Mat source, Mat target, List<FloatPoint> corners, Size2 size) {
        FloatPoint[] anchors = new FloatPoint[4];
        int width = source.I();
        int height = source.j();

        anchors[0] = new FloatPoint(0, 0); // tl
        anchors[1] = new FloatPoint(height, 0); // tr
        anchors[2] = new FloatPoint(height, width); // br
        anchors[3] = new FloatPoint(0, width); // bl

        warpPerspective(source, target, Arrays.asList(anchors), corners, size);
    }
}
