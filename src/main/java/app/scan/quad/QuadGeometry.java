/*
 * Static plane geometry on quads given as Points in tl, tr, br, bl order. It covers pushing
 * corners outward, clamping rectangles and points into bounds, bounding boxes, edge-length sizes,
 * translation, and scaling through PageScaler. Several methods build on each other: expandCorner
 * uses offsetPoint, boundingRect combines minCorner and maxCorner, and toOrigin feeds minCorner
 * into translatePoints. No state is shared.
 */
package app.scan.quad;

import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.core.Rect;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Geometry tools for extracting, managing, and projecting quads
 */
public class QuadGeometry {
    public static List<Point> expandCorners(List<Point> corners, int offset) {
        return Arrays.asList(expandAllCorners(corners.toArray(new Point[0]), offset));
    }

    /**
     * Needs at least four corners in tl, tr, br, bl order. Each result moves away from that
     * corner's two neighbours.
     */
    public static Point[] expandAllCorners(Point[] corners, int offset) {
        return new Point[]{
                expandCorner(corners, 0, offset),
                expandCorner(corners, 1, offset),
                expandCorner(corners, 2, offset),
                expandCorner(corners, 3, offset),
        };
    }

    /**
     * Adds two offset-length vectors to p, one pointing away from the next corner and one away
     * from the previous corner. For example, with square (0,0), (10,0), (10,10), (0,10), index 0
     * and offset 2, pa is (-2,0), pb is (0,-2), and the result is (-2,-2).
     */
    public static Point expandCorner(Point[] corners, int index, int offset) {
        Point p = corners[index];
        Point pa = offsetPoint(p, corners[(index + 1) % corners.length], offset);
        Point pb = offsetPoint(p, corners[(index + 3) % corners.length], offset);

        return new Point(p.x + pa.x + pb.x, p.y + pa.y + pb.y);
    }

    /**
     * Returns a direction vector, not a position: a vector of the given length pointing from b
     * toward a. Coincident points give (0,0) instead of dividing by zero.
     */
    public static Point offsetPoint(Point a, Point b, int distance) {

        Point pab = new Point(a.x - b.x, a.y - b.y);
        double length = length(pab);

        if (length == 0.0) {
            return new Point(0, 0);
        }
        return new Point(pab.x / length * distance, pab.y / length * distance);
    }

    /**
     * Clamps both corners into bounds and truncates them to int, so a rectangle wholly outside
     * collapses to zero width or height. For example, r (-5,-5,10,10) within (0,0,100,100) becomes
     * (0,0,5,5).
     */
    public static Rect clampRect(Rect r, Rect bounds) {
        Point topLeft = r.tl(), bottomRight = r.br();
        Point bLeft = bounds.tl(), bRight = bounds.br();

        topLeft.x = (int) Math.min(Math.max(topLeft.x, bLeft.x), bRight.x);
        bottomRight.x = (int) Math.min(Math.max(bottomRight.x, bLeft.x), bRight.x);

        topLeft.y = (int) Math.min(Math.max(topLeft.y, bLeft.y), bRight.y);
        bottomRight.y = (int) Math.min(Math.max(bottomRight.y, bLeft.y), bRight.y);

        return new Rect(topLeft, new Size(bottomRight.x - topLeft.x, bottomRight.y - topLeft.y));
    }

    public static Rect clampRectToSize(Rect rect, Size size) {
        return clampRect(rect, new Rect(new Point(0, 0), size));
    }

    /**
     * Returns new points with each coordinate clamped into [tl, br]. Since br is x + width, a
     * clamped x can equal bounds.x + bounds.width.
     */
    public static List<Point> clampPoints(List<Point> points, Rect bounds) {
        return points.stream()
                .map(p -> new Point(
                        Math.min(bounds.br().x, Math.max(bounds.tl().x, p.x)),
                        Math.min(bounds.br().y, Math.max(bounds.tl().y, p.y))))
                .collect(Collectors.toList());
    }

    /**
     * Takes the component-wise maximum, which need not be a vertex. The first point is cloned so
     * the input is left unchanged, and an empty list throws.
     */
    public static Point maxCorner(List<Point> quad) {
        Point max = quad.get(0).clone();

        for (int i = 1; i < quad.size(); ++i) {
            max.x = Math.max(max.x, quad.get(i).x);
            max.y = Math.max(max.y, quad.get(i).y);
        }
        return max;
    }

    /**
     * Axis-aligned box spanning the component-wise minimum and maximum. Rect truncates the double
     * values to int.
     */
    public static Rect boundingRect(List<Point> quad) {
        Point min = minCorner(quad);
        Point max = maxCorner(quad);

        return new Rect(min, new Size(max.x - min.x, max.y - min.y));
    }

    public static Point minCorner(List<Point> quad) {
        Point min = quad.get(0).clone();

        for (int i = 1; i < quad.size(); i++) {
            min.x = Math.min(min.x, quad.get(i).x);
            min.y = Math.min(min.y, quad.get(i).y);
        }

        return min;
    }

    public static double length(Point a) {
        return Math.sqrt(Math.pow(a.x, 2) + Math.pow(a.y, 2));
    }

    /**
     * Reads indices 0, 1 and 3 only, and truncates both lengths toward zero. The first Size
     * argument is the tl-tr length and the second the tl-bl length: tl (0,0), tr (30,40), bl
     * (0,10) give 50 and 10.
     */
    public static Size quadSize(List<Point> quad) {
        Point tl = quad.get(0);
        Point tr = quad.get(1);
        Point bl = quad.get(3);

        int width =
                (int) Math.sqrt(Math.pow((bl.x - tl.x), 2) + Math.pow((bl.y - tl.y), 2));

        int height =
                (int) Math.sqrt(Math.pow((tr.x - tl.x), 2) + Math.pow((tr.y - tl.y), 2));

        return new Size(height, width);
    }

    public static Size quadSizeFromArray(Point[] corners) {
        return quadSize(Arrays.asList(corners));
    }

    /**
     * Returns corners in tl, tr, br, bl order when x0 < x1 and y0 < y1, which is the order
     * quadSize and expandCorner read.
     */
    public static List<Point> rectCorners(double x0, double y0, double x1, double y1) {
        return Arrays.asList(
                new Point[]{
                        new Point(x0, y0),
                        new Point(x1, y0),
                        new Point(x1, y1),
                        new Point(x0, y1),
                });
    }

    /**
     * Shifts the points so the smallest x and the smallest y become 0. For example, (5,7) and
     * (9,8) become (0,0) and (4,1).
     */
    public static List<Point> toOrigin(List<Point> corners) {
        return translatePoints(corners, minCorner(corners));
    }

    public static List<Point> translatePoints(List<Point> points, Point delta) {
        return points.stream()
                .map(c -> new Point(c.x - delta.x, c.y - delta.y))
                .collect(Collectors.toList());
    }

    public static List<Point> transformPoints(List<Point> points, PageScaler transform) {
        return points.stream()
                .map(c -> new Point(transform.scalePoint(c.x, c.y))).collect(Collectors.toList());
    }
}
