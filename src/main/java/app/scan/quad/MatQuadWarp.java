/*
 * Provides static OpenCV helpers: copying a Mat's pixel data into a primitive Java array, sampling
 * colours from rectangular regions, drawing closed polygon outlines, and perspective-warping quads
 * to and from upright rectangles. sampleRegions copies the image once through toArray2 and then
 * hands the flat buffer to sampleRegion for each rectangle. warpQuadInto gets the output size from
 * QuadGeometry.quadSizeFromArray and maps the four corners onto a rectangle of that size.
 * unwarpQuadInto does the reverse, mapping the source's whole frame back onto the corners. Both go
 * through warpPerspective, and no state is kept between calls.
 */
package app.scan.quad;

import org.opencv.core.Scalar;
import org.opencv.core.Point;
import org.opencv.core.CvType;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Size;
import org.opencv.core.Rect;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class MatQuadWarp {

    /**
     * Each inner list becomes one MatOfPoint, which holds integer vertices. All of them are drawn
     * as closed outlines directly onto src.
     */
    public static void drawPolygons(Mat src, List<List<Point>> polygons, Scalar style, int thickness) {
        List<MatOfPoint> mats =
                polygons.stream().map(MatQuadWarp::toPolygon).collect(Collectors.toList());

        Imgproc.polylines(src, mats, true, style, thickness);
    }

    /**
     * Copies the image into a byte array once, then concatenates each region's samples in region
     * order. hsv must have 8-bit depth: toArray2 returns byte[] only for that depth, and any other
     * array fails the assignment here with ClassCastException.
     */
    public static List<double[]> sampleRegions(Mat hsv, List<Rect> regions, int n) {
        int cols = hsv.cols(), channels = hsv.channels();
        byte[] mat = toArray2(hsv);

        return regions.stream()
                .flatMap(r -> Arrays.stream(sampleRegion(mat, cols, channels, r, n)))
                .collect(Collectors.toList());
    }

    public static double[][] sampleRegion(
            byte[] mat, int cols, int channels, Rect r, int n) {
        // Takes one sample per step of n in each direction, which gives ceil(width/n) ×
        // ceil(height/n) samples. For example, width 10, height 5 and n 4 give 3 × 2 = 6 samples,
        // at x offsets 0, 4, 8 and y offsets 0, 4. n must be positive.
        int size = ((r.width - 1) / n + 1) * ((r.height - 1) / n + 1);
        int i = 0;
        double[][] samples = new double[size][];

        for (int y = r.y; y < r.y + r.height; y += n) {
            for (int x = r.x; x < r.x + r.width; x += n) {
                // Index into the packed row-major buffer. r must lie inside the image, and each
                // pixel must have at least three channels. The & 0xFF below turns Java's signed
                // bytes back into 0..255.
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

    public static <T> T toArray2(Mat mat) {
        // T is an unchecked cast, so the caller's target type must match the Mat depth. Signed
        // 8-bit (depth 1) and any other code not listed reach the default branch and throw.
        int type = CvType.depth(mat.type());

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
            default -> throw new UnsupportedOperationException("Unknown Mat data type" + mat.type());
        }
    }

    public static byte[] toByteArray(Mat mat) {
        // Sized for every channel of every element. mat.get from (0,0) fills it in row-major
        // order.
        byte[] buf = new byte[(int) (mat.total() * mat.channels())];

        mat.get(0, 0, buf);

        return buf;
    }

    public static short[] toShortArray(Mat mat) {
        short[] data = new short[(int) (mat.total() * mat.channels())];

        mat.get(0, 0, data);

        return data;
    }

    public static int[] toIntArray(Mat mat) {
        int[] data = new int[(int) (mat.total() * mat.channels())];

        mat.get(0, 0, data);

        return data;
    }

    public static float[] toFloatArray(Mat mat) {
        float[] data = new float[(int) (mat.total() * mat.channels())];

        mat.get(0, 0, data);

        return data;
    }

    public static double[] toDoubleArray(Mat mat) {
        double[] data = new double[(int) (mat.total() * mat.channels())];

        mat.get(0, 0, data);

        return data;
    }

    public static MatOfPoint toPolygon(List<Point> corners) {
        MatOfPoint mat = new MatOfPoint();

        mat.fromList(corners);

        return mat;
    }

    /**
     * Allocates a fresh target Mat. Its size comes from the quad's edge lengths.
     */
    public static Mat warpQuad(Mat source, List<Point> corners) {
        Mat target = new Mat();
        warpQuadInto(source, target, corners);
        return target;
    }

    public static void warpQuadInto(Mat source, Mat target, List<Point> corners) {

        // Here width holds the tl-bl length and height the tl-tr length, so the tl-tr edge runs
        // along x. For example, tl (0,0), tr (30,40), bl (0,10) give size 50 × 10 and anchors
        // (0,0), (50,0), (50,10), (0,10). corners must be in tl, tr, br, bl order.
        Point[] anchors = new Point[4];
        Size size = QuadGeometry.quadSizeFromArray(corners.toArray(new Point[corners.size()]));
        int width = (int) size.height;
        int height = (int) size.width;

        anchors[0] = new Point(0, 0); // tl
        anchors[1] = new Point(height, 0); // tr
        anchors[2] = new Point(height, width); // br
        anchors[3] = new Point(0, width); // bl

        List<Point> destination = Arrays.asList(anchors);
        warpPerspective(source, target, corners, destination, size);
    }

    public static void warpPerspective(
            Mat source,
            Mat target,
            List<Point> corners,
            List<Point> anchors,
            Size size) {

        MatOfPoint2f p1 = new MatOfPoint2f();
        p1.fromList(corners);

        MatOfPoint2f p2 = new MatOfPoint2f();
        p2.fromList(anchors);

        // corners[i] is mapped onto anchors[i], so both lists need exactly four points in matching
        // order.
        Mat matrix = Imgproc.getPerspectiveTransform(p1, p2);

        Imgproc.warpPerspective(source, target, matrix, size);
    }

    public static Mat unwarpQuad(Mat source, List<Point> corners, Size size) {
        Mat target = new Mat();
        unwarpQuadInto(source, target, corners, size);
        return target;
    }

    /**
     * Inverse of warpQuadInto: the whole frame of source, from (0,0) to (cols, rows), is mapped
     * onto corners. The caller's size sets the dimensions of the output.
     */
    public static void unwarpQuadInto(Mat source, Mat target, List<Point> corners, Size size) {
        Point[] anchors = new Point[4];
        int width = source.rows();
        int height = source.cols();

        anchors[0] = new Point(0, 0); // tl
        anchors[1] = new Point(height, 0); // tr
        anchors[2] = new Point(height, width); // br
        anchors[3] = new Point(0, width); // bl

        warpPerspective(source, target, Arrays.asList(anchors), corners, size);
    }
}
