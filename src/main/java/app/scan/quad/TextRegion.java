/*
 * Turns detected boxes into text regions and prepares their layout geometry. createRegions runs
 * first: it keeps boxes with valid point counts and copies their text, character metrics, group
 * id, corners and a scale. mergeRegions then folds regions with the same non-negative group id
 * into the first one and gives every surviving region a Geometry. It also drops regions whose
 * padded quad is too small and sorts the rest by group id. geometry stays null until mergeRegions
 * runs, and merging mutates the first region of each group in place.
 */
package app.scan.quad;

import org.opencv.core.RotatedRect;
import org.opencv.core.Point;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.core.Rect;

import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * A detected text block together with its layout geometry.
 */
class TextRegion {
    private static final String TAG = "g9.Y";

    /**
     * Built in a fixed order: corners are clipped to the image, pushed out by offset, padded by a
     * further gutter, and bounds is taken around the padded quad. computeBounds reads clipped, so
     * the constructor sets it first.
     */
    protected static class Geometry {

        // circumscribing corners (bigger)
        List<Point> expanded;

        // circumscribing corners with padding (bigger)
        List<Point> padded;

        Rect bounds; // bounds of padded corners
        List<Point> clipped; // input corners clipped to the output size

        public Geometry(Point[] corners, Size size, int offset, int gutter) {
            List<Point> corner = Arrays.asList(corners);
            this.clipped = QuadGeometry.clampPoints(
                    corner, new Rect(0, 0, (int) size.width, (int) size.height));
            computeBounds(size, offset, gutter);
        }

        private void computeBounds(Size size, int offset, int gutter) {
            expanded = QuadGeometry.expandCorners(clipped, offset);
            padded = QuadGeometry.expandCorners(expanded, gutter);
            bounds = QuadGeometry.clampRectToSize(QuadGeometry.boundingRect(padded), size);
        }
    }

    /**
     * Position in the input block list before invalid boxes are filtered out, so kept regions can
     * skip index values.
     */
    int index;
    String text;
    Point[] corners;
    Point[] boxes;
    float scale;
    Float angle;
    Typeface typeface;

    Geometry geometry;
    Mat mask;

    /**
     * Set on the region that absorbs the others of its group. A group of one leaves it false.
     */
    boolean merged = false;
    boolean skipped = false;

    int groupId;
    int[] charWidths;
    int[] charHeights;

    /**
     * Returns false, after logging the box text, when b.points holds entries but not exactly four.
     */
    private static boolean isValidBox(DetectedBox b) {
        int[][] corner = b.points;
        for (int i = 0; i < corner.length; i++) {
            if (corner.length != 4) {
                Log.e(TAG, "invalid input bounding box for " + b.text);
                return false;
            }
        }
        return true;
    }

    protected static List<TextRegion> createRegions(List<DetectedBox> blocks,
                                                    Size size, TextRenderer.RenderOptions options) {

        // Keeps only boxes that pass isValidBox. typeface is copied from options, and geometry is
        // left unset for mergeRegions.
        return IntStream.range(0, blocks.size()).filter(i -> TextRegion.isValidBox(blocks.get(i)))
                .mapToObj(i -> {
                    DetectedBox b = blocks.get(i);

                    TextRegion r = new TextRegion();
                    r.index = i;
                    r.text = b.text;
                    r.charWidths = b.charWidths;
                    r.charHeights = b.charHeights;
                    r.groupId = b.groupId;

                    // bounding box with int coordinates
                    r.corners = Arrays.stream(b.points)
                            .map(c -> new Point(c[0], c[1])).toArray(Point[]::new);

                    // adjusted bounding box, if present
                    if (b.adjustedPoints != null) {
                        r.boxes = Arrays.stream(b.adjustedPoints)
                                .map(c -> new Point(c[0], c[1])).toArray(Point[]::new);
                    }

                    if (b.points != null) {
                        Size s = QuadGeometry.quadSizeFromArray(Arrays.stream(b.points)
                                .map(c -> new Point(c[0], c[1])).toArray(Point[]::new));

                        // Uses the tl-bl edge length, since quadSize puts that length in height.
                        // For example, tl (0,0), tr (100,0), bl (0,20) with minScale 0.8 give
                        // scale 16.
                        r.scale = (float) (s.height * options.metrics.minScale);
                    }

                    r.typeface = options.typeface;

                    return r;
                }).collect(Collectors.toList());
    }

    /**
     * Creates a minimum area quad that bounds the passed text regions.
     */
    private static Point[] minAreaCorners(List<TextRegion> regions) {
        // flatten all corners and calculate quad that contains them
        MatOfPoint2f corners = new MatOfPoint2f();
        // Gathers the corners of every region in the group into one point set. The rotated
        // rectangle's four points are then reordered to tl, tr, br, bl.
        corners.fromList(regions.stream().flatMap(r -> Arrays.stream(r.corners))
                .collect(Collectors.toList()));

        RotatedRect boxRect = Imgproc.minAreaRect(corners);
        Point[] boxPoints = new Point[4];
        boxRect.points(boxPoints);

        return orderCorners(boxPoints);
    }

    /**
     * Merges text regions that share a group id, computes their geometry and drops regions that
     * are too small.
     */
    protected static List<TextRegion> mergeRegions(
            List<TextRegion> textRegions, Size size, TextRenderer.RenderOptions options) {
        // offset and gutter drive both corner expansions in Geometry, and the size filter below
        // uses them again.
        int offset = options.metrics.offset, gutter = options.metrics.gutter;
        boolean sen = options.joinWithoutSpace;

        List<TextRegion> regions = new ArrayList<>();

        Map<Integer, List<TextRegion>> groups = new HashMap<>();
        List<TextRegion> unmerged = textRegions.stream().filter(r -> r.groupId < 0)
                .collect(Collectors.toList());

        // first combine blocks which share the same groupId
        textRegions.stream().filter(r -> r.groupId >= 0).forEach(r -> {
            if (!groups.containsKey(r.groupId)) {
                groups.put(r.groupId, new ArrayList<>());
            }
            groups.get(r.groupId).add(r);
        });

        // Each group reduces onto its first region in input order, appending the others' text and
        // keeping the first non-null adjusted box. For example, "A" and "B" become "A B", or "AB"
        // when joinWithoutSpace is set. A single-member group returns its region untouched.
        regions.addAll(groups.values().stream()
                .map(g -> g.stream().reduce((r1, r2) -> {

                    if (sen) {
                        r1.text = r1.text + r2.text;
                    } else {
                        r1.text = r1.text + " " + r2.text;
                    }
                    r1.merged = true;

                    // take the bounds for the first region that has them set
                    if (r1.boxes == null) {
                        r1.boxes = r2.boxes;
                    }

                    return r1;
                })).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList()));

        // then add the remaining singles whose id was below 0
        regions.addAll(unmerged);

        // update geometry of components
        regions.stream().forEach(r -> {
            Point[] corners;

            // prefer the adjusted box; otherwise use the own corners or the quad around the group
            if (r.boxes != null) {
                corners = r.boxes;
            } else {
                // Groups of two or more use the minimum-area quad around all their members'
                // original corners. Ungrouped regions, which have a negative id and no map entry,
                // and single-member groups use their own corners.
                List<TextRegion> group = groups.get(r.groupId);
                corners = group == null || group.size() == 1 ? r.corners : minAreaCorners(group);
            }

            r.geometry = new Geometry(corners, size, offset, gutter);
        });

        // filter out components that are too small
        regions = regions.stream().filter(r -> {
            // Both padded edge lengths must exceed offset + gutter + minTextSize. For example, 2 +
            // 3 + 5 = 10, so padded edges of 12 and 10 are dropped because 10 is not greater than
            // 10.
            Size s = QuadGeometry.quadSize(r.geometry.padded);
            int limit = options.metrics.offset + options.metrics.gutter + options.metrics.minTextSize;
            return s.width > limit && s.height > limit;
        }).collect(Collectors.toList());

        // order components by group id
        regions.sort((a, b) -> Integer.compare(a.groupId, b.groupId));

        // List.sort is stable, so regions with equal group ids keep their earlier relative order.
        return regions;
    }

    /**
     * The smallest x+y is tl and the largest is br; the smallest y−x is tr and the largest is bl.
     * For example, (0,0), (4,0), (4,2), (0,2) give tl (0,0), br (4,2), tr (4,0) and bl (0,2). The
     * input array is re-sorted in place.
     */
    private static Point[] orderCorners(Point[] corners) {
        Arrays.sort(corners, (a, b) -> {
            return Double.compare(a.x + a.y, b.x + b.y);
        });
        Point tl = corners[0];
        Point br = corners[3];
        Arrays.sort(corners, (a, b) -> {
            return Double.compare(a.y - a.x, b.y - b.x);
        });
        Point tr = corners[0];
        Point bl = corners[3];

        return new Point[]{tl, tr, br, bl};
    }
}
