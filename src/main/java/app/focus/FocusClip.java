/*
 * Fits a rotated rectangle inside an axis-aligned bound by cutting off the corners that hang over
 * it. shrinkRect shifts the rect by a border, counts the corners outside the inner bound and runs
 * a limited number of clipRectIntoBounds passes. Each pass finds where the rect's edges cross the
 * bound, picks one outside corner with its crossing, and hands them to shrinkRectCorner, which
 * shortens one side by that distance. Throughout, h bounds the x coordinate and w bounds the y
 * coordinate.
 */
package app.focus;

import org.opencv.core.RotatedRect;
import org.opencv.core.Point;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;

import java.util.ArrayList;
import java.util.List;

import com.oplus.supertext.core.utils.SuperTextLog;
import cvutils.CvUtils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class FocusClip {
  /**
   * Returns the rect unchanged when no crossings or no outside corners are found, and null when
   * shrinkRectCorner rejects the chosen points. Otherwise it returns a rect with one side
   * shortened.
   */
  public static RotatedRect clipRectIntoBounds(RotatedRect rect, int w, int h) {
    Point[] intersectPoints = getIntersectPoints(rect, w, h);
    if (intersectPoints == null || intersectPoints.length == 0) {
      SuperTextLog.debug(TAG, "clipRectIntoBounds: inter points not found");
      return rect;
    }
    Point[] rectPoints = new Point[4];
    rect.points(rectPoints);
    // get out rect points index
    List<Integer> outPointIndexes = getOutsidePointIndexes(rect, w, h);
    if (outPointIndexes == null || outPointIndexes.size() == 0) {
      SuperTextLog.debug(TAG, "clipRectIntoBounds: out points not found");
      return rect;
    }

    Point nearestCorner = null;
    Point nearestIntersection = null;
    double nearestDistance = -1;
    double nearestEdgeLength = -1.0;
    int[] directions = {-1, 1}; // Preset adjacent point offset, [-1]offset to left, [1]offset point to right

    for (Integer pIdx : outPointIndexes) {
      Point pointMain = rectPoints[pIdx];
      for (int i = 0; i < directions.length; i++) {
        int next = directions[i];
        // the adjacent point on the left or right
        int nextIdx = (pIdx + 4 + next) % 4;
        Point pointOther = rectPoints[nextIdx];
        // line main - other
        // find intersect point
        Point pointInter = findIntersectOnLine(pointMain, pointOther, intersectPoints);
        if (pointInter != null) {
          double dist = CvUtils.distance(pointMain, pointInter);
          // Judging the distance to determine which intersection is closest to the target point
          // There may be two intersections on a line
          double distOtherMain = CvUtils.distance(pointMain, pointOther);
          // By precedence this takes the first match, or an edge more than 1 px longer than the
          // best so far, or a crossing closer to its corner. Edges of 40 and 40.5 px count as
          // equal, so the closer crossing decides. A 60 px edge replaces a 40 px one even if its
          // crossing is farther away.
          if (nearestEdgeLength < 0.0 || Math.abs(distOtherMain - nearestEdgeLength) > 1.0 && distOtherMain >
              nearestEdgeLength || dist < nearestDistance) {
            nearestCorner = pointMain.clone();
            nearestIntersection = pointInter.clone();
            nearestDistance = dist;
            nearestEdgeLength = distOtherMain;
          }
        }
      }
    }

    if (nearestCorner == null || nearestIntersection == null) {
      SuperTextLog.debug(TAG, "clipRectIntoBounds: shrink points not found");
      return rect;
    } else {
      return shrinkRectCorner(rect, nearestCorner, nearestIntersection);
    }
  }

  /**
   * Gives the angle's distance from the nearer of -90 and 0 degrees, e.g. -80 gives min(10, 80) =
   * 10. A null rect gives 0.
   */
  static double getAngleDeviation(RotatedRect boxRect) {
    if (boxRect == null) {
      return 0;
    }
    double angle = boxRect.angle;
    // get delta angle with -90 and 0
    return Math.min(Math.abs(angle - (-90.0)), Math.abs(angle - 0.0));
  }

  /**
   * Returns null for a null rect, non-positive bounds or a negative border. Returns the input rect
   * itself when no corner lies outside the bound shrunk by borderSize on each side.
   */
  public static RotatedRect shrinkRect(RotatedRect rect, int w, int h, int borderSize, int tiltLimit) {
    if (rect == null || w <= 0 || h <= 0 || borderSize < 0) {
      return null;
    } else {

      // Moving the centre by -borderSize on both axes puts the rect in the inner bound's
      // coordinates, e.g. border 10 maps centre (50, 60) to (40, 50).
      RotatedRect originRect = offsetRectCenter(rect, borderSize);
      int innerW = w - borderSize * 2;
      int innerH = h - borderSize * 2;
      List<Integer> indexes = getOutsidePointIndexes(originRect, innerW, innerH);
      if (indexes != null && !indexes.isEmpty()) {
        RotatedRect clippedRect = originRect.clone();
        int limit = 0;
        // tilt limit get degree deviation between 0 - 90
        if (1 == indexes.size()) {
          limit = 1;
        } else if (2 == indexes.size() && isAdjacentEdge(indexes.get(0), indexes.get(1))) {
          limit = 2;
        } else if (getAngleDeviation(rect) < tiltLimit) {
          limit = indexes.size();
        } else if (4 == indexes.size()) {
          limit = 1;
        }

        for (int i = 0; i < limit; i++) {
          List<Integer> outsideIndexes = getOutsidePointIndexes(clippedRect, innerW, innerH);
          if (outsideIndexes == null || outsideIndexes.size() == 0) {
            // is already in bounds
            break;
          }
          // clip current rect into bounds
          RotatedRect clip = clipRectIntoBounds(clippedRect, innerW, innerH);
          if (clip == null) {
            // can't clip current rect into bounds
            break;
          }
          // avoid outside rect being clipped too small
          if (clip.size.area() >= clippedRect.size.area() * 0.45) {
            clippedRect = clip.clone();
          } else {
            break;
          }
        }

        // restore the clipped rect to the rect in the original size
        return offsetRectCenter(clippedRect, -borderSize);
      } else {
        return rect;
      }
    }
  }

  /**
   * Corner indexes run around the rect in order, so a difference of 1, or of 3 across the 0/3
   * wrap, means the corners share an edge. Indexes 0 and 2 are opposite.
   */
  public static boolean isAdjacentEdge(Integer indexA, Integer index1) {
    int dis = Math.abs(indexA - index1);
    if (dis == 1 || dis == 3) {
      return true;
    }
    return false;
  }

  /**
   * Among the crossings in line with the corner and its neighbour, returns a copy of the one
   * nearest the corner, taking the first on ties. Returns null if none qualify.
   */
  public static Point findIntersectOnLine(Point pointMain, Point nextP, Point[] intersectPoints) {
    List<Point> interPoints = new ArrayList<>();
    for (Point ip : intersectPoints) {
      if (isPointNearLine(pointMain, nextP, ip)) {
        interPoints.add(ip.clone());
      }
    }

    // get near main point inter point
    if (interPoints.isEmpty()) {
      return null;
    }
    double[] dists = new double[interPoints.size()];
    for (int i = 0; i < dists.length; i++) {
      dists[i] = CvUtils.distance(pointMain, interPoints.get(i));
    }
    int minDisIndex = 0;
    double minDis = dists[0];
    for (int i = 1; i < dists.length; i++) {
      if (minDis > dists[i]) {
        minDis = dists[i];
        minDisIndex = i;
      }
    }

    return interPoints.get(minDisIndex);
  }

  /**
   * The line A·x + B·y + C = 0 passes through lineA and point, and nextP must lie within 1 px of
   * it. This tests that the three points are nearly collinear, not that point lies between the
   * other two. If point equals lineA, the test instead requires lineA and nextP to be within 1 px.
   */
  public static boolean isPointNearLine(Point lineA, Point nextP, Point point) {
    double A = (lineA.y - point.y);
    double B = -(lineA.x - point.x);
    double C = (lineA.x - point.x) * lineA.y - (lineA.y - point.y) * lineA.x;
    double dist = Math.sqrt(A * A + B * B);
    if (dist != 0) {
      double disPoint = Math.abs(A * nextP.x + B * nextP.y + C) / dist;
      // 1px is little
      if ((disPoint <= 1.0f)) {
        return true;
      }
      return false;
    } else {
      // 1px is little
      if ((CvUtils.distance(lineA, nextP) <= 1.0f)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isPointOnRect(Point point, RotatedRect rect) {
    return (rect != null && point != null && distanceToRectEdge(point, rect) < 1);
  }

  /**
   * Returns OpenCV's signed distance to the rect outline: positive inside, negative outside and
   * zero on an edge. Null input gives 0.
   */
  public static double distanceToRectEdge(Point point, RotatedRect rect) {
    if (rect == null || point == null) {
      return 0;
    } else {
      Point[] points = new Point[4];
      rect.points(points);
      MatOfPoint2f rectPoints = new MatOfPoint2f(points);
      return Imgproc.pointPolygonTest(rectPoints, point, true);
    }
  }

  /**
   * Tests whether the point is within 1 px of the circle through the corners, whose radius is half
   * the diagonal. A 30 × 40 rect gives radius 25, so a point 24.5 px from the centre passes.
   */
  public static boolean isPointNearCorner(Point point, RotatedRect rect) {
    if (point == null || rect == null) {
      return false;
    }
    // 1px is little
    Point center = rect.center;
    if (Math.abs(CvUtils.distance(point, center) - (Math.sqrt(Math.pow(rect.size.height, 2) + Math.pow(rect.size.width, 2)) / 2)) < 1) {
      return true;
    }
    return false;
  }

  public static Point[] getIntersectPoints(RotatedRect rect, int w, int h) {
    try {
      RotatedRect boxRect = new RotatedRect(new Point(h / 2.0, w / 2.0), new Size(h, w), 0);
      Mat intersectMap = new Mat();
      Imgproc.rotatedRectangleIntersection(rect, boxRect, intersectMap);
      Point[] tmpInterPoints = CvUtils.matToPoints(intersectMap);
      if (tmpInterPoints == null || tmpInterPoints.length == 0) {
        SuperTextLog.error(TAG, "getIntersectPoints - get tmpInterPoints points failed");
        return null;
      } else {
        List<Point> interPoints = new ArrayList<>();
        for (int i = 0; i < tmpInterPoints.length; i++) {
          // Overlap vertices lie within the box, so a signed distance under 1 px keeps only those
          // on its border. Dropping the rect's own corners leaves the points where its edges cross
          // the border.
          if (isPointOnRect(tmpInterPoints[i], boxRect) && !isPointNearCorner(tmpInterPoints[i], rect)) {
            interPoints.add(tmpInterPoints[i].clone());
          }
        }
        if (interPoints.isEmpty()) {
          SuperTextLog.error(TAG, "getIntersectPoints - interPoints not found");
          return null;
        } else {
          return interPoints.toArray(new Point[0]);
        }
      }
    } catch (Exception e) {
      SuperTextLog.error(TAG, "getIntersectPoints - error: " + e.toString());
      return null;
    }
  }

  /**
   * Shortens one side by the corner-to-crossing distance and moves the centre by half the offset.
   * For example, corner (0, -10) and crossing (0, 0) give dist 10 and move the centre by (0, 5).
   * Returns null for null input or when either point is not on the rect.
   */
  public static RotatedRect shrinkRectCorner(RotatedRect rect, Point nearestCorner, Point nearestIntersection) {

    if (rect == null || nearestCorner == null || nearestIntersection == null) {
      return null;
    }
    if (!isPointOnRect(nearestCorner, rect) || !isPointOnRect(nearestIntersection, rect)) {
      SuperTextLog.warn(TAG, "shrinkRectCorner - point is not on rect");
      return null;
    }

    double dist = CvUtils.distance(nearestCorner, nearestIntersection);
    Point offset = new Point(nearestIntersection.x - nearestCorner.x, nearestIntersection.y - nearestCorner.y);
    // calc Adjust corner translation
    Point mainCorner = rect.center.clone();
    Point nextCorner = new Point(mainCorner.x + offset.x, mainCorner.y + offset.y);
    Point centerPoint = new Point((mainCorner.x + nextCorner.x) / 2, (mainCorner.y + nextCorner.y) / 2);
    // mainCorner remove
    RotatedRect newRectA = new RotatedRect(centerPoint, new Size(rect.size.width - dist, rect.size.height), rect.angle);
    // otherCorner remove
    RotatedRect newRectB = new RotatedRect(centerPoint, new Size(rect.size.width, rect.size.height - dist), rect.angle);

    // Both candidates keep the angle. The one whose outline passes closer to the crossing, by
    // absolute signed distance, is kept, and ties go to the height-shortened rect.
    if (Math.abs(FocusClip.distanceToRectEdge(nearestIntersection, newRectA)) < Math.abs(distanceToRectEdge(nearestIntersection, newRectB))) {
      return newRectA;
    } else {
      return newRectB;
    }
  }

  // Indexes of the rect corners lying outside the bounds, or null if there are none
  public static List<Integer> getOutsidePointIndexes(RotatedRect rect, int w, int h) {
    // Also returns null for a null rect or non-positive bounds. A corner exactly on the border,
    // e.g. x == h, counts as inside.
    if (rect != null && w > 0 && h > 0) {
      List<Integer> indexes = new ArrayList<>();
      Point[] points = new Point[4];
      rect.points(points);
      for (int i = 0; i < 4; i++) {
        if (points[i].x < 0 || points[i].y < 0 || points[i].x > h || points[i].y > w) {
          indexes.add(i);
        }
      }
      if (indexes.isEmpty()) {
        return null;
      }
      return indexes;
    } else {
      return null;
    }
  }

  public static RotatedRect offsetRectCenter(RotatedRect rect, int val) {
    return new RotatedRect(new Point(rect.center.x - val, rect.center.y - val), rect.size, rect.angle);
  }

  private static final String TAG = "FocusClip";
}
