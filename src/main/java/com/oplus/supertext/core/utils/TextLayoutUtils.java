package com.oplus.supertext.core.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Geometry of recognised text boxes for the paragraph layout. A polygon is four corners
 * (x0, y0, ..., x3, y3) in a frame where its text runs left to right, so rows and paragraphs are
 * judged on the polygon's bounds. Angles are in degrees; rotatePoint turns a point by -angle, so a
 * box whose text runs at angle becomes horizontal, and rotating by -angle again turns it back.
 */
public final class TextLayoutUtils {
    /** Rows overlap by at least this part of the lower row's height to count as one row. */
    private static final double SAME_ROW_OVERLAP = 0.5;
    /** Boxes of one row are connected when the gap between them is at most this many heights. */
    private static final double CONNECT_GAP = 1.0;
    /** Rows of one paragraph are at most this many row heights apart. */
    private static final double PARAGRAPH_GAP = 1.0;
    /** Rows of one paragraph differ in height by at most this factor. */
    private static final double PARAGRAPH_HEIGHT_RATIO = 2.0;

    private TextLayoutUtils() {
    }

    private static int minX(int[] p) {
        int v = Integer.MAX_VALUE;
        for (int i = 0; i < p.length; i += 2) v = Math.min(v, p[i]);
        return v;
    }

    private static int maxX(int[] p) {
        int v = Integer.MIN_VALUE;
        for (int i = 0; i < p.length; i += 2) v = Math.max(v, p[i]);
        return v;
    }

    private static int minY(int[] p) {
        int v = Integer.MAX_VALUE;
        for (int i = 1; i < p.length; i += 2) v = Math.min(v, p[i]);
        return v;
    }

    private static int maxY(int[] p) {
        int v = Integer.MIN_VALUE;
        for (int i = 1; i < p.length; i += 2) v = Math.max(v, p[i]);
        return v;
    }

    private static int[] box(int left, int top, int right, int bottom) {
        return new int[]{left, top, right, top, right, bottom, left, bottom};
    }

    /**
     * Sorts the list in place by an order that need not be transitive, as a reading order that
     * chooses its axis per pair is not: an insertion sort moves each element back until the one
     * before it does not come after it, so it gives the same order wherever the pairs agree and,
     * unlike List.sort, never rejects the order.
     */
    public static <T> void sortInReadingOrder(List<T> list, Comparator<? super T> order) {
        for (int i = 1; i < list.size(); i++) {
            for (int j = i; j > 0 && order.compare(list.get(j - 1), list.get(j)) > 0; j--) {
                Collections.swap(list, j - 1, j);
            }
        }
    }

    /** Whether the two boxes share a row: their vertical overlap covers half the lower one. */
    public static boolean isSameRow(int[] a, int[] b) {
        if (a == null || b == null) return false;
        int overlap = Math.min(maxY(a), maxY(b)) - Math.max(minY(a), minY(b));
        int height = Math.min(maxY(a) - minY(a), maxY(b) - minY(b));
        return overlap > 0 && overlap >= height * SAME_ROW_OVERLAP;
    }

    /** Whether two boxes of a row are close enough to be one run of text (a space apart at most). */
    public static boolean isConnected(int[] a, int[] b) {
        if (!isSameRow(a, b)) return false;
        int gap = Math.max(minX(a), minX(b)) - Math.min(maxX(a), maxX(b));
        int height = Math.max(maxY(a) - minY(a), maxY(b) - minY(b));
        return gap <= height * CONNECT_GAP;
    }

    /**
     * Splits the gap between a box and the box after it: [0] is the first box, [1] the box of the
     * gap, spanning the first box's height (empty when the boxes touch or overlap).
     */
    public static int[][] splitSpaceBox(int[] first, int[] second) {
        int left = maxX(first);
        int right = Math.max(left, minX(second));
        int[] withoutSpace = box(minX(first), minY(first), left, maxY(first));
        int[] space = box(left, minY(first), right, maxY(first));
        return new int[][]{withoutSpace, space};
    }

    /** The box around both polygons. */
    public static int[] mergePolygon(int[] a, int[] b) {
        if (a == null) return b;
        if (b == null) return a;
        return box(Math.min(minX(a), minX(b)), Math.min(minY(a), minY(b)),
                Math.max(maxX(a), maxX(b)), Math.max(maxY(a), maxY(b)));
    }

    /** The box around the polygons at the given indexes. */
    public static int[] mergeRowPolygons(List<int[]> polygons, Set<Integer> indexes) {
        int[] merged = null;
        for (int index : indexes) {
            merged = mergePolygon(merged, polygons.get(index));
        }
        return merged;
    }

    /**
     * Whether two row segments belong to one paragraph: they overlap horizontally, have similar
     * heights and lie at most one row height apart vertically.
     */
    public static boolean isParagraphNeighbor(int[] a, int[] b) {
        if (a == null || b == null) return false;
        int horizontalOverlap = Math.min(maxX(a), maxX(b)) - Math.max(minX(a), minX(b));
        if (horizontalOverlap <= 0) return false;
        int heightA = maxY(a) - minY(a);
        int heightB = maxY(b) - minY(b);
        int low = Math.max(1, Math.min(heightA, heightB));
        if (Math.max(heightA, heightB) > low * PARAGRAPH_HEIGHT_RATIO) return false;
        int gap = Math.max(minY(a), minY(b)) - Math.min(maxY(a), maxY(b));
        return gap <= low * PARAGRAPH_GAP;
    }

    /** Turns (x, y) about (cx, cy) by -angle degrees. */
    public static double[] rotatePoint(double x, double y, double cx, double cy, double angle) {
        double radians = Math.toRadians(angle);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double dx = x - cx;
        double dy = y - cy;
        return new double[]{cx + dx * cos + dy * sin, cy - dx * sin + dy * cos};
    }

    public static int[] rotatePointToInt(double x, double y, double cx, double cy, double angle) {
        double[] point = rotatePoint(x, y, cx, cy, angle);
        return new int[]{(int) Math.round(point[0]), (int) Math.round(point[1])};
    }

    public static double distance(double[] p1, double[] p2) {
        return Math.hypot(p2[0] - p1[0], p2[1] - p1[1]);
    }

    /** Direction from p1 to p2 in degrees, -180..180, y growing downwards. */
    public static double calculateAngle(double[] p1, double[] p2) {
        return Math.toDegrees(Math.atan2(p2[1] - p1[1], p2[0] - p1[0]));
    }

    /** The smaller difference between two directions, 0..180 degrees. */
    public static int angleDifference(int a, int b) {
        int difference = Math.abs(a - b) % 360;
        return difference > 180 ? 360 - difference : difference;
    }
}
