package app.scan.quad;

import vision.FloatPoint;
import vision.Size2;
import vision.TrackingState;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Geometry tools for extracting, managing, and projecting quads
 */
public class QuadGeometry {
    /**
     * Returns a fixed-size list from Arrays.asList, so add or remove throws.
     */
    public static List<FloatPoint> expandCorners(List<FloatPoint> corners, int offset) {
        return Arrays.asList(expandAllCorners(corners.toArray(new FloatPoint[0]), offset));
    }

    /**
     * Expects four corners in cyclic order; each corner is pushed away from both of its
     * neighbours.
     */
    public static FloatPoint[] expandAllCorners(FloatPoint[] corners, int offset) {
        return new FloatPoint[]{
                expandCorner(corners, 0, offset),
                expandCorner(corners, 1, offset),
                expandCorner(corners, 2, offset),
                expandCorner(corners, 3, offset),
        };
    }

    /**
     * For example, tl (0,0) with neighbours tr (10,0) and bl (0,5) and offset 2 moves 2 away from
     * each neighbour, giving (-2,-2).
     */
    public static FloatPoint expandCorner(FloatPoint[] corners, int index, int offset) {
        FloatPoint p = corners[index];
        FloatPoint pa = offsetPoint(p, corners[(index + 1) % corners.length], offset);
        FloatPoint pb = offsetPoint(p, corners[(index + 3) % corners.length], offset);

        return new FloatPoint(p.x + pa.x + pb.x, p.y + pa.y + pb.y);
    }

    /**
     * Returns the direction from b towards a, scaled to length distance.
     */
    public static FloatPoint offsetPoint(FloatPoint a, FloatPoint b, int distance) {

        FloatPoint pab = new FloatPoint(a.x - b.x, a.y - b.y);
        double length = length(pab);

        if (length == 0.0) {
            return a;
        }
        return new FloatPoint(pab.x / length * distance, pab.y / length * distance);
    }

    /**
     * Both corners are clamped into bounds and truncated to int. A rect lying fully outside
     * collapses to zero width or height on that axis.
     */
    public static TrackingState clampRect(TrackingState r, TrackingState bounds) {
        FloatPoint topLeft = r.topLeft(), bottomRight = r.bottomRight();
        FloatPoint bLeft = bounds.topLeft(), bRight = bounds.bottomRight();

        topLeft.x = (int) Math.min(Math.max(topLeft.x, bLeft.x), bRight.x);
        bottomRight.x = (int) Math.min(Math.max(bottomRight.x, bLeft.x), bRight.x);

        topLeft.y = (int) Math.min(Math.max(topLeft.y, bLeft.y), bRight.y);
        bottomRight.y = (int) Math.min(Math.max(bottomRight.y, bLeft.y), bRight.y);

        return new TrackingState(topLeft, new Size2(bottomRight.x - topLeft.x, bottomRight.y - topLeft.y));
    }

    public static TrackingState clampRectToSize(TrackingState rect, Size2 size) {
        return clampRect(rect, new TrackingState(new FloatPoint(0, 0), size));
    }

    /**
     * Unlike clampRect, coordinates keep their fractions.
     */
    public static List<FloatPoint> clampPoints(List<FloatPoint> points, TrackingState bounds) {
        return points.stream()
                .map(p -> new FloatPoint(
                        Math.min(bounds.bottomRight().x, Math.max(bounds.topLeft().x, p.x)),
                        Math.min(bounds.bottomRight().y, Math.max(bounds.topLeft().y, p.y))))
                .collect(Collectors.toList());
    }

    /**
     * Component-wise maximum, which need not be a vertex of the quad; an empty list throws.
     */
    public static FloatPoint maxCorner(List<FloatPoint> quad) {
        FloatPoint max = quad.get(0).clone();

        for (int i = 1; i < quad.size(); ++i) {
            max.x = Math.max(max.x, quad.get(i).x);
            max.y = Math.max(max.y, quad.get(i).y);
        }
        return max;
    }

    public static TrackingState boundingRect(List<FloatPoint> quad) {
        FloatPoint min = minCorner(quad);
        FloatPoint max = maxCorner(quad);

        return new TrackingState(min, new Size2(max.x - min.x, max.y - min.y));
    }

    public static FloatPoint minCorner(List<FloatPoint> quad) {
        FloatPoint min = quad.get(0).clone();

        for (int i = 1; i < quad.size(); i++) {
            min.x = Math.min(min.x, quad.get(i).x);
            min.y = Math.min(min.y, quad.get(i).y);
        }

        return min;
    }

    public static double length(FloatPoint a) {
        return Math.sqrt(Math.pow(a.x, 2) + Math.pow(a.y, 2));
    }

    /**
     * Reads indices 0, 1 and 3 only, and truncates both lengths toward zero. The first Size2
     * argument is the tl-tr length and the second the tl-bl length: tl (0,0), tr (30,40), bl
     * (0,10) give 50 and 10.
     */
    public static Size2 quadSize(List<FloatPoint> quad) {
        FloatPoint tl = quad.get(0);
        FloatPoint tr = quad.get(1);
        FloatPoint bl = quad.get(3);

        int width =
                (int) Math.sqrt(Math.pow((bl.x - tl.x), 2) + Math.pow((bl.y - tl.y), 2));

        int height =
                (int) Math.sqrt(Math.pow((tr.x - tl.x), 2) + Math.pow((tr.y - tl.y), 2));

        return new Size2(height, width);
    }

    public static Size2 quadSizeFromArray(FloatPoint[] corners) {
        return quadSize(Arrays.asList(corners));
    }

    /**
     * Order is tl, tr, br, bl, the same order the warp anchors use.
     */
    public static List<FloatPoint> rectCorners(double x0, double y0, double x1, double y1) {
        return Arrays.asList(
                new FloatPoint[]{
                        new FloatPoint(x0, y0),
                        new FloatPoint(x1, y0),
                        new FloatPoint(x1, y1),
                        new FloatPoint(x0, y1),
                });
    }

    /**
     * Shifts points so the component-wise minimum lands at (0,0).
     */
    public static List<FloatPoint> toOrigin(List<FloatPoint> corners) {
        return translatePoints(corners, minCorner(corners));
    }

    public static List<FloatPoint> translatePoints(List<FloatPoint> points, FloatPoint delta) {
        return points.stream()
                .map(c -> new FloatPoint(c.x - delta.x, c.y - delta.y))
                .collect(Collectors.toList());
    }

    public static List<FloatPoint> transformPoints(List<FloatPoint> points, PageScaler transform) {
        return points.stream()
                .map(c -> new FloatPoint(transform.scalePoint(c.x, c.y))).collect(Collectors.toList());
    }
}
