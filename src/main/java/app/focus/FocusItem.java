/*
 * Wraps each OCR text item's polygon with its bounds, thickness, length and angle, and supplies
 * the geometry used to order and group items. adjustItems builds the items from an OCR result.
 * sortItems orders them top to bottom and left to right with isBefore, then writes order and group
 * on each item. A new group starts wherever consecutive items do not overlap vertically by more
 * than 65%. The convex-hull methods gather the points of the items flagged in a parallel mask, and
 * getDistance measures the gap between bounding boxes.
 */
package app.focus;

import org.opencv.core.RotatedRect;
import org.opencv.core.Point;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint;
import cvutils.CvUtils;
import ocr.wrap.OcrResultWrap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.oplus.supertext.core.utils.SuperTextLog;
import org.opencv.imgproc.Imgproc;

/**
 * description OCR parsing content item
 */
public class FocusItem {
  // OCR item points, stored as x, y pairs
  public double[] points = null;
  // rotated rect built from the points
  public RotatedRect box = null;
  /**
   * The bounds start at opposite extremes so the first point sets them. With null points they keep
   * these values.
   */
  public double minX = Double.MAX_VALUE;
  public double minY = Double.MAX_VALUE;
  public double maxX = -Double.MAX_VALUE;
  public double maxY = -Double.MAX_VALUE;

  public double angle; // horizontal angle
  public double thickness = 0;
  public double length = 0;
  public int index = 0;

  // grouping number
  public int group = -1;
  // position after sorting
  public int order = -1;

  /**
   * Copies the points, so later edits to the caller's array do not reach this item, then takes the
   * bounds from each x, y pair. The array must have even length.
   */
  public FocusItem(double[] points, int index) {
    this.points = points == null ? null : points.clone();
    this.box = CvUtils.pointsToRect(this.points);
    this.index = index;
    if (this.points != null) {
      for (int i = 0; i < this.points.length; i += 2) {
        double x = this.points[i], y = this.points[i + 1];
        if (x < minX) {
          minX = x;
        }
        if (x > maxX) {
          maxX = x;
        }
        if (y < minY)
          minY = y;
        if (y > maxY)
          maxY = y;
      }
    }

    // With at least four points, the first half of the points is taken as the top edge. For eight
    // values p0..p3, thickness averages |p0p3| and |p1p2|, while length and angle come from p0 to
    // p1.
    if ((this.points != null) && (8 <= this.points.length)) {
      // assume that the short side is the width
      int len = this.points.length;
      int w = len / 2;
      // left width
      double disW1 = Math.sqrt(Math.pow(this.points[0] - this.points[len - 2], 2) + Math.pow(this.points[1] - this.points[len - 1], 2));
      // right width
      double disW2 = Math.sqrt(Math.pow(this.points[w - 2] - this.points[w], 2) + Math.pow(this.points[w - 1] - this.points[w + 1], 2));
      this.thickness = (disW1 + disW2) / 2;

      // calculate rotation angle
      Point p1 = new Point(this.points[0], this.points[1]);
      Point p2 = new Point(this.points[w - 2], this.points[w - 1]);
      Point leftTorightVec = new Point(p2.x - p1.x, p2.y - p1.y);
      double angle = CvUtils.angleBetween(new Point(100, 0), leftTorightVec);
      // The angle against the +x axis is scaled by 180/π, which turns radians into degrees.
      this.angle = (angle / Math.PI) * 180;

      // calculate the item length
      this.length = CvUtils.distance(p1, p2);
    }
  }

  /**
   * Returns null when the result is null or has no items. Otherwise item i is built from wrap i
   * with index i, so itemWraps needs at least itemCount entries.
   */
  public static FocusItem[] adjustItems(OcrResultWrap item, double[] screen2ViewAdjust) {
    FocusItem[] adjustItems = null;
    if (item == null || item.itemCount == 0) {
      SuperTextLog.debug(TAG, "getAdjustedItems - ocrResult is null");
      return adjustItems;
    } else {
      adjustItems = new FocusItem[item.itemCount];
      for (int i = 0; i < adjustItems.length; i++) {
        // According to the framework Adjusted scale and offset
        adjustItems[i] = new FocusItem(item.itemWraps[i].getAdjustedPoints(screen2ViewAdjust), i);
      }
    }
    return adjustItems;
  }

  // convex hull of the masked items' points as a point list
  public static MatOfPoint2f getConvexHullRect(FocusItem[] items, boolean[] mask) {
    Point[] hullPoints = getConvexHull(items, mask);
    if (hullPoints == null) {
      return null;
    } else {
      return new MatOfPoint2f(hullPoints);
    }
  }

  public static Point[] getConvexHull(FocusItem[] items, boolean[] mask) {
    // Needs one mask flag per item, and each masked item needs non-null points.
    if (items == null || mask == null || items.length < 1 || items.length != mask.length) {
      SuperTextLog.debug(TAG, "getConvexHull - input is null");
      return null;
    } else {
      List<Point> minInPoints = new ArrayList<>();
      // Take the points currently on the screen
      for (int i = 0; i < items.length; i++) {
        if (mask[i] == true) {
          for (int j = 0; j < items[i].points.length; j += 2) {
            minInPoints.add(new Point(items[i].points[j], items[i].points[j + 1]));
          }
        }
      }
      if (minInPoints.size() == 0) {
        SuperTextLog.debug(TAG, "getConvexHull - no vaid points");
        return null;
      }
      MatOfPoint points = new MatOfPoint(minInPoints.toArray(new Point[0]));
      MatOfInt intPoints = new MatOfInt();
      // With an int output, convexHull returns indexes into minInPoints. These are mapped back to
      // copies of the points.
      Imgproc.convexHull(points, intPoints);
      int[] edgePointsIndexes = intPoints.toArray();
      if (edgePointsIndexes == null || edgePointsIndexes.length == 0) {
        SuperTextLog.debug(TAG, "getConvexHull - no edgePointsIndexes");
        return null;
      }
      Point[] edgePoints = new Point[edgePointsIndexes.length];
      for (int i = 0; i < edgePointsIndexes.length; i++) {
        edgePoints[i] = minInPoints.get(edgePointsIndexes[i]).clone();
      }
      return edgePoints;
    }
  }

  public static Integer[] getIndexOfItemsOnConvexHull(FocusItem[] items, boolean[] mask) {
    if (items == null || mask == null || items.length < 1 || items.length != mask.length) {
      SuperTextLog.debug(TAG, "getIndexOfItemsOnConvexHull - input is null");
      return null;
    } else {
      List<Point> minInPoints = new ArrayList<>();
      // Runs parallel to minInPoints and holds the owning item of each collected point, so hull
      // point indexes can be turned into item indexes.
      List<Integer> minInItemIndexes = new ArrayList<>();
      // Take the points currently on the screen
      for (int i = 0; i < items.length; i++) {
        if (mask[i] == true) {
          for (int j = 0; j < items[i].points.length; j += 2) {
            minInPoints.add(new Point(items[i].points[j], items[i].points[j + 1]));
            minInItemIndexes.add(i);
          }
        }
      }
      if (minInPoints.size() == 0) {
        SuperTextLog.debug(TAG, "getIndexOfItemsOnConvexHull - no vaid points");
        return null;
      }
      MatOfPoint points = new MatOfPoint(minInPoints.toArray(new Point[0]));
      MatOfInt intPoints = new MatOfInt();
      Imgproc.convexHull(points, intPoints);
      int[] edgePointsIndexes = intPoints.toArray();
      if (edgePointsIndexes == null || edgePointsIndexes.length == 0) {
        SuperTextLog.debug(TAG, "getIndexOfItemsOnConvexHull - no edgePointsIndexes");
        return null;
      }
      // The set removes repeats when several corners of one item lie on the hull. Its iteration
      // order is not the item order.
      Set<Integer> itemIndexesSet = new HashSet<>();
      for (int i : edgePointsIndexes) {
        itemIndexesSet.add(minInItemIndexes.get(i));
      }
      return itemIndexesSet.toArray(new Integer[itemIndexesSet.size()]);
    }
  }

  // sorting all rects
  public static FocusItem[] sortItems(FocusItem[] items) {
    if (items == null || items.length == 0) {
      return items;
    }
    // bubble sort on an index array
    int len = items.length;
    // Sorting a permutation of indexes leaves the input array's order as it was. The items
    // themselves are shared, and their order and group fields get written.
    int index[] = new int[len];
    for (int i = 0; i < items.length; i++) {
      index[i] = i;
    }
    for (int i = 0; i < items.length - 1; i++) {
      for (int j = 0; j < items.length - 1 - i; j++) {
        // Adjacent entries swap whenever the left one is not before the right one.
        if (!items[index[j]].isBefore(items[index[j + 1]])) {
          int t = index[j];
          index[j] = index[j + 1];
          index[j + 1] = t;
        }
      }
    }

    int group = 0;
    FocusItem[] sortedItems = new FocusItem[len];
    for (int i = 0; i < len; i++) {
      sortedItems[i] = items[index[i]];
    }

    // For example, sorted A, B, C, where A and B overlap vertically and B and C do not, get groups
    // 0, 0, 1.
    for (int i = 0; i < len; i++) {
      // consecutive items overlapping vertically share a group
      sortedItems[i].order = i;
      sortedItems[i].group = group;
      if (i < len - 1 && !sortedItems[i].isOverlappingY(sortedItems[i + 1])) {
        group++;
      }
    }
    return sortedItems;
  }

  /**
   * The overlap must exceed 65% of the shorter item's height. Spans 0–10 and 4–20 overlap by 6,
   * which is under 6.5, so the result is false. Spans 0–10 and 3–20 overlap by 7 and give true.
   */
  public boolean isOverlappingY(FocusItem other) {
    // no vertical overlap
    if (this.maxY < other.minY || this.minY > other.maxY) {
      return false;
    } else {
      // check if overlapping ratio is greater than 65%
      double overlappingLen = Math.min(this.maxY, other.maxY) - Math.max(this.minY, other.minY);
      double minHeight = Math.min((this.maxY - this.minY), (other.maxY - other.minY));
      if (overlappingLen > minHeight * 0.65) {
        return true;
      } else
        return false;
    }
  }

  public boolean isBefore(FocusItem other) {
    // one item lies entirely above the other
    if (this.maxY < other.minY) {
      return true;
    } else if (this.minY > other.maxY) {
      return false;
    }

    // same line: compare horizontally, otherwise vertically
    if (isOverlappingY(other)) {
      // Comparing the sums of min and max compares the centres without halving.
      return this.minX + this.maxX < other.minX + other.maxX;
    } else {
      return this.minY + this.maxY < other.minY + other.maxY;
    }
  }

  /**
   * Returns the area of the box size, or 0 when there is no box.
   */
  public double getHeight() {
    return box == null ? 0 : box.size.area();
  }

  /**
   * Returns the gap between the two bounding boxes. When they are separated on both axes, it is
   * the Euclidean distance between the nearest corners; when separated on one axis, it is the gap
   * along that axis; when they overlap, it is 0. For example, this 10–20 × 10–20 and other 0–5 ×
   * 0–4 give √(5² + 6²) ≈ 7.8.
   */
  public double getDistance(FocusItem other) {
    // left or right
    boolean otherLeft = other.maxX < this.minX;
    boolean currLeft = this.maxX < other.minX;
    // top or bottom
    boolean currTop = this.maxY < other.minY;
    boolean otherTop = other.maxY < this.minY;
    double dist = 0;
    if (otherTop && otherLeft) {
      dist = Math.sqrt(Math.pow(this.minX - other.maxX, 2) + Math.pow(this.minY - other.maxY, 2));
    } else if (otherTop && currLeft) {
      dist = Math.sqrt(Math.pow(this.maxX - other.minX, 2) + Math.pow(this.minY - other.maxY, 2));
    } else if (currTop && otherLeft) {
      dist = Math.sqrt(Math.pow(this.minX - other.maxX, 2) + Math.pow(this.maxY - other.minY, 2));
    } else if (currTop && currLeft) {
      dist = Math.sqrt(Math.pow(this.maxX - other.minX, 2) + Math.pow(this.maxY - other.minY, 2));
    } else if (otherTop) {
      dist = this.minY - other.maxY;
    } else if (currTop) {
      dist = other.minY - this.maxY;
    } else if (otherLeft) {
      dist = this.minX - other.maxX;
    } else if (currLeft) {
      dist = other.minX - this.maxX;
    }
    return dist < 0 ? 0 : dist;
  }

  private static final String TAG = "FocusItem";
}
