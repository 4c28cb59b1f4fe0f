/*
 * Remembers recent focus boxes so that a later focus point falling inside one of them can reuse
 * that box. update trims the list, warps the surviving boxes with the given matrix, and drops
 * entries that are stale, that fail to warp or that share the new center. It then appends the new
 * box through add, which also records lastCenter. matchMemoryPosition reads the same list: it
 * ignores a point equal to lastCenter and otherwise returns a copy of the largest recent box that
 * contains the point. reset empties both the list and lastCenter.
 */
package app.focus;

import org.opencv.core.RotatedRect;
import org.opencv.core.Point;
import cvutils.CvUtils;
import com.oplus.supertext.core.utils.SuperTextLog;

import java.util.ArrayList;
import java.util.List;

public class FocusRecord {

    private static final String TAG = "FocusRecord";

    /**
     * Inner class holding one remembered box; center keeps the point given to set, while box and
     * anchor are the values that warp moves.
     */
    public class FocusRecordItem {
        public RotatedRect box;
        public Point center;
        public Point anchor;
        public long timestamp;

        public FocusRecordItem(RotatedRect box, Point center, long timestamp) {
            this.set(box, center, timestamp);
        }
        /**
         * CvUtils decides whether point lies in box, using ratio 0.2 and the margins 20 and 8 in
         * that order.
         */
        public boolean matches(Point point) {
            double min_margin = 20;
            double max_margin = 8;
            return CvUtils.isPointInRectWithMargin(this.box, point, 0.2, min_margin, max_margin);
        }
        /**
         * Uses the absolute difference, so earlier times count too; for timestamp 10000, times
         * 2501 through 17499 are recent, but 17500 is not.
         */
        public boolean isRecent(long time) {
            long timeInterval = 7500L;
            return Math.abs(time - this.timestamp) < timeInterval;
        }
        /**
         * Leaves the item with null fields; warp calls this on failure, and update then removes
         * the item.
         */
        public void clear() {
            this.box = null;
            this.center = null;
            this.anchor = null;
            this.timestamp = 0L;
        }
        /**
         * Stores copies so that later changes to the caller's box or point do not alter the
         * record; anchor starts equal to center, and only anchor is moved by warp.
         */
        public void set(RotatedRect box, Point center, long timestamp) {
            this.box = box.clone();
            this.center = center.clone();
            this.anchor = center.clone();
            this.timestamp = timestamp;
        }
        /**
         * Moves box and anchor through the perspective matrix scaled by outputScale, leaving
         * center at its original value; any exception clears the item and returns false so that
         * update drops it.
         */
        public boolean warp(double[] matrix, double outputScale) {
            try {
                this.box = CvUtils.perspectiveWarpRect(this.box, matrix, outputScale);
                this.anchor = CvUtils.perspectiveWarpPoint(this.anchor, matrix, outputScale);
                return true;
            } catch (Exception e) {
                SuperTextLog.error("FocusRecordItem", "warp failed: " + e.toString());
                this.clear();
                return false;
            }
        }
    }

    /**
     * update removes up to this many oldest items, stopping once fewer than this remain, before it
     * appends.
     */
    final public int MAX_ITEM_COUNT = 5;
    /**
     * Oldest first: add appends at the end and update trims from index 0.
     */
    List<FocusRecordItem> items = new ArrayList<>();
    /**
     * Center of the most recently added item; a query at this same point gets no match.
     */
    Point lastCenter = null;
    public FocusRecord() {
    }
    /**
     * Does no trimming, so calls made outside update can grow the list past MAX_ITEM_COUNT.
     */
    public void add(RotatedRect box, Point center, long timestamp) {
        FocusRecordItem newItem = new FocusRecordItem(box, center, timestamp);
        this.items.add(newItem);
        this.lastCenter = center.clone();
    }
    /**
     * Returns null for missing input, an empty list or a center equal to lastCenter; otherwise
     * returns the largest-area box among items that both contain center and are recent at
     * timestamp.
     */
    public RotatedRect matchMemoryPosition(Point center, long timestamp) {
        if (this.lastCenter == null || this.items == null || center == null || this.items.size() == 0) {
            return null;
        }
        if (CvUtils.isSamePoint(this.lastCenter, center)) {
            return null;
        }
        if (this.items == null) {
            this.reset(); // forcibly reset lists
            return null;
        } else {
            try {
                // search items that match
                List<Integer> foundItems = new ArrayList<>();
                for (int i = 0; i < this.items.size(); ++i) {
                    if (this.items.get(i).matches(center) && this.items.get(i).isRecent(timestamp)) {
                        foundItems.add(i);
                    }
                }
                // no matched item, return null
                if (foundItems.isEmpty()) {
                    return null;
                }
                // return the biggest matched item
                int bestItemId = foundItems.get(0);
                double maxSize = this.items.get(bestItemId).box.size.area();
                for (int i = 1; i < foundItems.size(); ++i) {
                    int itemId = foundItems.get(i);
                    double size = this.items.get(itemId).box.size.area();
                    // Strict comparison keeps the earlier item on equal areas, e.g. areas 400,
                    // 900, 900 pick the second item.
                    if (size > maxSize) {
                        bestItemId = itemId;
                        maxSize = size;
                    }
                }
                // Returns a clone so that the caller cannot change the stored box.
                return this.items.get(bestItemId).box.clone();
            } catch (Exception e) {
                SuperTextLog.error(TAG, "matchMemoryPosition - failed: " + e.toString());
                return null;
            }
        }
    }

    /**
     * Recreates the list when it is null so that later calls can use it.
     */
    public void reset() {
        try {
            if (this.items != null) {
                this.items.clear();
            } else {
                this.items = new ArrayList<>();
            }
            this.lastCenter = null;
        } catch (Exception e) {
            SuperTextLog.error(TAG, "reset - reset failed: " + e.toString());
        }
    }

    /**
     * 更新聚焦记录，匹配current_focus_rect,加入records,去掉重复的旧数据
     */
    public void update(RotatedRect boxRect, Point center, long timestamp, double[] affineMatrix, double outputScale) {
        // A null center is not checked here; add then throws on it, the error is caught and
        // logged, and nothing is appended.
        if (boxRect == null || affineMatrix == null) {
            return;
        }
        // pop the earliest item if reach the max size
        try {
            // Drops the oldest items until fewer than MAX_ITEM_COUNT remain, e.g. five items
            // become four, leaving room for the new one.
            for (int i = 0; i < this.MAX_ITEM_COUNT; ++i) {
                if (this.items.size() < this.MAX_ITEM_COUNT) {
                    break;
                }
                this.items.remove(0);
            }
        } catch (Exception e) {
            SuperTextLog.error(TAG, "update - keep max size failed: " + e.toString());
        }
        // warp old items and remove the old items duplicated with current one
        // to avoid the same item matched by the old one
        try {
            List<Integer> removeItemId = new ArrayList<>();
            for (int i = 0; i < this.items.size(); ++i) {
                FocusRecordItem item = this.items.get(i);
                // Because of short-circuit order, warp runs only on items that are recent and
                // whose center differs from the new center.
                if (CvUtils.isSamePoint(center, item.center)
                        || (!item.isRecent(timestamp) || !item.warp(affineMatrix, outputScale))) {
                    removeItemId.add(i);
                }
            }
            if (removeItemId.size() > 0) {
                // Removes from the highest index down so that the remaining indices stay valid; id
                // is an int, so this removes by position.
                for (int i = removeItemId.size() - 1; i >= 0; --i) {
                    int id = removeItemId.get(i);
                    this.items.remove(id);
                }
            }
        } catch (Exception e) {
            SuperTextLog.error(TAG, "update - remove duplicated item failed: " + e.toString());
        }
        try {
            // Appended last, so the new box is never warped or compared with itself.
            this.add(boxRect, center, timestamp);
        } catch (Exception e) {
            SuperTextLog.error(TAG, "update - add item failed: " + e.toString());
        }
    }
}
