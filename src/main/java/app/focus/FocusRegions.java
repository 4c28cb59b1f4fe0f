/*
 * Picks the OCR text items that belong to the region around a focus point and returns them as a
 * sub-result of the input. getFocusRegion first takes the items that lie inside an optional
 * rectangle. When none qualify and the call is not an accurate focus, it rotates all items by the
 * estimated text angle, starts from the item nearest the point and grows a cluster with
 * expandCluster. It then widens that cluster from extra seeds and from the corners of its bounding
 * rectangle, fills in items inside the hull and trims small items on the hull. Selection arrays
 * use the sorted FocusItem order and map back to OCR indices through FocusItem.index, and every
 * expansion within one call shares a single memoized distance matrix.
 */
package app.focus;

import org.opencv.core.RotatedRect;
import org.opencv.core.Point;
import org.opencv.core.MatOfPoint2f;
import ocr.wrap.OcrResultWrap;
import cvutils.CvUtils;
import com.oplus.supertext.core.utils.SuperTextLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.opencv.imgproc.Imgproc;

public class FocusRegions {

    private static final String TAG = "FocusRegions";

    public FocusRegions() {
    }

    /**
     * Returns the index of the item whose box is closest to center by CvUtils.distanceToRect,
     * skipping items with height below 600, or -1 when none pass that filter; Collections.sort is
     * stable, so on equal distances the lower index wins.
     */
    private int findNearestItem(FocusItem[] focusItems, Point center) {
        List<IndexDistance> indexDistances = new ArrayList<>();
        for (int i = 0; i < focusItems.length; ++i) {
            // filter out too small text
            if (focusItems[i].getHeight() < 600.0) {
                continue;
            }
            double distance = CvUtils.distanceToRect(center, focusItems[i].box);
            IndexDistance newItem = new IndexDistance(i, distance);
            indexDistances.add(newItem);
        }
        if (indexDistances.isEmpty()) {
            SuperTextLog.error(TAG, "getFocusRegionFromOcrResult - initItemId < 0");
            return -1;
        }
        // sort, first item is the nearest item
        Collections.sort(indexDistances);
        int initItemId = indexDistances.get(0).index;
        return initItemId;
    }

    /**
     * 计算偏移量
     */
    public static double expandBound(double baseValue, double growRatio, double maxOffset) {
        return baseValue + Math.min(baseValue * growRatio, maxOffset);
    }

    /**
     * 判断误差范围是否接近
     */
    public static boolean isClose(double valueA, double valueB, double base, double lowerBound, double topBound) {
        double bound = Math.max(valueA, valueB) * (1 - base);
        bound = bound < lowerBound ? lowerBound : (bound > topBound ? topBound : bound);
        if (valueA < valueB) {
            return (valueA + bound) > valueB;
        } else {
            return (valueB + bound) > valueA;
        }
    }

    /**
     * Returns null for empty input, when nothing matches the rectangle and the area check fails,
     * when accurate focus finds nothing in the rectangle, or when clustering cannot start. Items
     * matched by the rectangle skip both the area check and the clustering.
     */
    public OcrResultWrap getFocusRegion(OcrResultWrap inputResult, Point center, RotatedRect rect, boolean canUseRect, boolean isAccurateFocus, double areaThrRatio, double areaThrStd) {
        if (inputResult == null || inputResult.itemCount == 0) {
            SuperTextLog.debug(TAG, "getFocusRegionFromOcrResult - input is null, return null.");
            return null;
        }
        // matched ocr indices
        int preselectedCount = 0;
        // Indexed by original OCR item order; the clustering branch maps its result back into this
        // array at the end.
        boolean[] preselected = new boolean[inputResult.itemCount];
        for (int i = 0; i < inputResult.itemCount; ++i) {
            preselected[i] = false;
        }

        // select ocr items in the affect area
        if (canUseRect && rect != null) {
            Point[] rectPoints = new Point[4];
            rect.points(rectPoints);
            MatOfPoint2f rectCorner = new MatOfPoint2f(rectPoints);
            preselectedCount = 0;
            for (int i = 0; i < inputResult.itemCount; ++i) {
                // An item counts when its whole polygon lies inside rect, or when
                // CvUtils.isRectInRect accepts its box against rect with 0.65.
                if (CvUtils.areAllPointsInPolygon(inputResult.itemWraps[i].ocrItem.polygon, rectCorner)
                        || CvUtils.isRectInRect(inputResult.itemWraps[i].boxRect, rect, 0.65)) {
                    preselected[i] = true;
                    ++preselectedCount;
                }
            }
            if (preselectedCount <= 0) {
                SuperTextLog.warn(TAG, "getFocusRegionFromOcrResult - no boxes selected");
            }
        }

        // do area check
        if (preselectedCount == 0
                && !inputResult.isAreaConditionPass(areaThrRatio, areaThrStd)) {
            // Reached only when the rectangle matched nothing; the area condition with
            // areaThrRatio and areaThrStd decides whether selection goes on at all.
            SuperTextLog.warn(TAG, "getFocusRegionFromOcrResult - area not pass");
            return null;
        }

        // do complex refresh
        if (!isAccurateFocus && preselectedCount == 0) {

            // Runs only when the call is not an accurate focus and the rectangle selected nothing,
            // so preselected is still all false here.
            SuperTextLog.debug(TAG, "getFocusRegionFromOcrResult - enter refresh logic");

            // get main direction, convert into degree
            double mainAngle = 0.0;
            try {
                // The angle from estimateOffsetAngle is converted from radians to degrees for
                // getRotationMatrix2D; on failure it stays 0, which leaves the items unrotated.
                mainAngle = inputResult.estimateOffsetAngle() / Math.PI * 180.0;
            } catch (Exception e) {
                SuperTextLog.error(TAG, "getFocusRegionFromOcrResult - get mainAngle failed: " + e.toString());
            }
            SuperTextLog.debug(TAG, "getFocusRegionFromOcrResult - mainAngle: " + mainAngle);

            // affine transformation
            double[] affineMatArr = CvUtils.matToAffineArray(Imgproc.getRotationMatrix2D(center, mainAngle, 1.0));
            FocusItem[] focusItems = FocusItem.adjustItems(inputResult, affineMatArr);
            if (focusItems == null) {
                SuperTextLog.error(TAG, "getFocusRegionFromOcrResult: focusItems is null.");
                return null;
            }
            // Every later array is sized by itemCount and indexed by focusItems position, so a
            // length mismatch ends the call.
            if (inputResult.itemCount != focusItems.length) {
                SuperTextLog.error(TAG, "getFocusRegionFromOcrResult: focusItems length wrong: " + inputResult.itemCount + " / " + focusItems.length);
                return null;
            }
            Point adjustedCenter = CvUtils.transformPointAffine(center, affineMatArr);
            SuperTextLog.info(TAG, String.format("getFocusRegionFromOcrResult: affine center from (%.0f, %.0f) to (%.0f, %.0f) for %d texts",
                    center.x, center.y, adjustedCenter.x, adjustedCenter.y, inputResult.itemCount));
            // After sorting, positions no longer match OCR indices; selected, itemDistances and
            // the hull helpers all use sorted positions.
            focusItems = FocusItem.sortItems(focusItems);

            // use center to do DBSCAN
            // dbscan match
            int initItemId = findNearestItem(focusItems, adjustedCenter);
            if (initItemId < 0) {
                return null;
            }
            // Pairwise distance cache shared by every expandCluster call in this method; -1 marks
            // an entry not yet computed, and entries are filled symmetrically.
            double[][] itemDistances = new double[inputResult.itemCount][inputResult.itemCount];
            for (int i = 0; i < inputResult.itemCount; ++i) {
                for (int j = 0; j < inputResult.itemCount; ++j) {
                    itemDistances[i][j] = -1.0;
                }
            }
            // Cloned from an all-false array, so only the cluster's own picks end up selected.
            boolean[] selected = preselected.clone();
            // The count includes the seed, so a value above 1 means the cluster grew.
            preselectedCount = this.expandCluster(initItemId, focusItems, adjustedCenter, selected, itemDistances);

            // find another center
            if (preselectedCount > 1) {
                // find new start point from focusItems
                List<IndexDistance> indexDistances = new ArrayList<>();
                for (int i = 0; i < inputResult.itemCount; ++i) {
                    if (i != initItemId && selected[i]) {
                        if (itemDistances[i][initItemId] < 0.0) {
                            itemDistances[i][initItemId] = focusItems[i].getDistance(focusItems[initItemId]);
                            itemDistances[initItemId][i] = itemDistances[i][initItemId];
                        }
                        indexDistances.add(new IndexDistance(i, itemDistances[i][initItemId]));
                    }
                }
                // Orders the other cluster members by their distance to the seed.
                Collections.sort(indexDistances);
                // select extended areas
                double distanceExp = this.expandBound(focusItems[initItemId].thickness, 0.3, 50.0);
                // Up to four nearest members become extra seeds when they are within distanceExp
                // and not a sudden jump from the previous distance; at i = 0, preDistance equals
                // distance, so only the distanceExp test applies. With distanceExp 130, distances
                // 40, 50, 100 accept 40 and 50, while 100 is rejected because it is 50 more than
                // 50 and above 75.
                for (int i = 0; i < Math.min(4, indexDistances.size()); ++i) {
                    double distance = indexDistances.get(i).distance;
                    int checkItemId = indexDistances.get(i).index;
                    double preDistance = i == 0 ? distance : indexDistances.get(i - 1).distance;
                    if (distance < distanceExp
                            && (Math.abs(distance - preDistance) < 15.0
                            || distance < 1.5 * preDistance))  {
                        // Each extra expansion starts from an all-false selection and can reach
                        // items already in selected; only newly reached items are merged and
                        // counted.
                        boolean[] isSelected = preselected.clone();
                        this.expandCluster(checkItemId, focusItems, adjustedCenter, isSelected, itemDistances);
                        // compare and extended item count
                        int extendCount = 0;
                        for (int j = 0; j < isSelected.length; ++j) {
                            if (isSelected[j] && !selected[j]) {
                                selected[j] = true;
                                ++preselectedCount;
                                ++extendCount;
                            }
                        }
                        SuperTextLog.debug(TAG, "extra focus item: " + i + ", " + extendCount);
                    }
                }
            }

            // expand areas by edge points
            RotatedRect rotatedRect = null;
            try {
                Point[] edgePoints = FocusItem.getConvexHull(focusItems, selected);
                rotatedRect = Imgproc.minAreaRect(new MatOfPoint2f(edgePoints));
            } catch (Exception e) {
                SuperTextLog.error(TAG, "get edgePoints failed: " + e.toString());
            }
            if (rotatedRect != null) {
                // Shrinks each side of the hull's bounding rectangle to 60% with a floor of 150,
                // e.g. width 400 becomes 240 and width 200 becomes 150; when the hull step threw,
                // this corner pass is skipped.
                rotatedRect.size.height = Math.max(0.6 * rotatedRect.size.height, 150.0);
                rotatedRect.size.width = Math.max(0.6 * rotatedRect.size.width, 150.0);
                Point[] corners = new Point[4];
                rotatedRect.points(corners);
                for (int i = 0; i < corners.length; ++i) {
                    // Each corner seeds another expansion from its nearest item of height at least
                    // 600; corners without such an item are skipped.
                    int item_id = this.findNearestItem(focusItems, corners[i]);
                    if (item_id >= 0) {
                        boolean[] isSelected = preselected.clone();
                        this.expandCluster(item_id, focusItems, corners[i], isSelected, itemDistances);
                        // compare and extended item count
                        int extendCount = 0;
                        for (int j = 0; j < isSelected.length; ++j) {
                            if (isSelected[j] && !selected[j]) {
                                selected[j] = true;
                                ++preselectedCount;
                                ++extendCount;
                            }
                        }
                        SuperTextLog.debug(TAG, "extra point focus item: " + i + ", " + extendCount);
                    }
                }
            }

            // add ocr items in convex hull
            MatOfPoint2f convexRect = FocusItem.getConvexHullRect(focusItems, selected);
            int addCount = 0;
            for (int i = 0; i < inputResult.itemCount; ++i) {
                if (!selected[i] && CvUtils.areAllPointsInPolygon(focusItems[i].points, convexRect)) {
                    selected[i] = true;
                    ++preselectedCount;
                    ++addCount;
                }
            }
            SuperTextLog.debug(TAG, "getFocusRegionFromOcrResult - " + addCount + " item added");

            // delete invalid ocr items on convex hull
            Integer[] itemIndices = FocusItem.getIndexOfItemsOnConvexHull(focusItems, selected);
            int total_removed_size = 0;
            // Up to 10 passes deselect items on the hull with height below 1500, recomputing the
            // hull after each pass and stopping once a pass removes nothing; the preselectedCount
            // > 1 check keeps the selection from being emptied.
            for (int itr = 0; itr < 10; ++itr) {
                if (itemIndices == null || itemIndices.length == 0) {
                    break;
                }
                int removed_size = 0;
                for (int idx : itemIndices) {
                    int item_id = idx;
                    if (preselectedCount > 1 && focusItems[item_id].getHeight() < 1500.0) {
                        selected[item_id] = false;
                        --preselectedCount;
                        ++removed_size;
                    }
                }
                if (removed_size == 0) {
                    break;
                }
                itemIndices = FocusItem.getIndexOfItemsOnConvexHull(focusItems, selected);
                total_removed_size += removed_size;
            }
            SuperTextLog.debug(TAG, "getFocusRegionFromOcrResult - " + total_removed_size + " item removed");

            // update matched items
            for (int i = 0; i < selected.length; ++i) {
                if (selected[i]) {
                    // Maps a sorted position back to its original OCR index.
                    int idx = focusItems[i].index;
                    preselected[idx] = true;
                }
            }
        }

        // Also covers accurate focus with no rectangle match, which skips clustering.
        if (preselectedCount == 0) {
            SuperTextLog.error(TAG, "no ocr items selected, return null");
            return null;
        }
        // Collects indices in ascending OCR order; the break stops once preselectedCount entries
        // are filled.
        int[] selectedIndices = new int[preselectedCount];
        int selectedIdx = 0;
        for (int i = 0; i < inputResult.itemCount; ++i) {
            if (selectedIdx >= preselectedCount) {
                break;
            }
            if (preselected[i]) {
                selectedIndices[selectedIdx] = i;
                ++selectedIdx;
            }
        }
        return inputResult.getSubRegionByIndex(selectedIndices);
    }

    /**
     * 扩张集群算法
     * @return 选中的文本框数量
     */
    private int expandCluster(int safereturnstart, FocusItem[] focusitems, Point center, boolean[] safereturnselection, double[][] matrix) {
        boolean[] selection_out = safereturnselection;
        int safeReturnTag = 1;
        // The seed is marked before the scan so it is never its own candidate, and the count
        // starts at 1 for it.
        safereturnselection[safereturnstart] = true;
        Queue<Integer> aVoid = new LinkedList<>();
        aVoid.offer(safereturnstart);
        FocusItem focusitem = focusitems[safereturnstart];
        double position = focusitem.angle;
        // The initial radius is the seed thickness grown by 30%, capped at 50, and later radii
        // never fall below distanceLowerBound; e.g. thickness 100 gives 130 with floor 32.5, and
        // thickness 40 gives 52 with floor 20.
        double distance = this.expandBound(focusitem.thickness, 0.3, 50.0);
        double distanceLowerBound = Math.max(0.25 * distance, 20.0);
        for (int i = 0; i < 1000 && !aVoid.isEmpty(); ++i) {
            Integer itemId = aVoid.poll();
            if (itemId == null) {
                continue;
            }
            int bestItemId = itemId.intValue();
            List<CandidateItem> candidates = new ArrayList<>();
            // Candidates are unselected items with height at least 1500 that lie within the radius
            // or are close to it by isClose, and whose angle differs from the reference angle by
            // less than 5.
            for (int j = 0; j < focusitems.length; ++j) {
                // 不选择已访问的和过小文字
                if (selection_out[j] || focusitems[j].getHeight() < 1500.0) continue;
                // 参考距离用最近的位置距离
                if (matrix[j][bestItemId] < 0.0) {
                    // Each pair's distance is computed once and reused by later pops and by other
                    // expansions sharing matrix.
                    matrix[j][bestItemId] = focusitems[j].getDistance(focusitems[bestItemId]);
                    matrix[bestItemId][j] = matrix[j][bestItemId];
                }
                double boxdistance = matrix[j][bestItemId];
                // 距离符合规范的框
                if (!(boxdistance < distance) && !isClose(boxdistance, distance, 0.9, 4.0, 30.0)) continue;
                // 位置不能偏离太多
                if (!(Math.abs(position - focusitems[j].angle) < 5.0)) continue;
                CandidateItem newCandidate = new CandidateItem(j, matrix[j][bestItemId],
                        focusitems[j].angle, focusitems[j].thickness, focusitems[j].length);
                candidates.add(newCandidate);
            }
            if (candidates.isEmpty()) continue;
            // 对计算的文本框顺序进行排序
            Collections.sort(candidates);
            // 异常检测：当两个盒子距离相差超过15，且当前盒子距离超过上一个的1.5倍，停止
            int tmpId = 1;
            // Accepts candidates in distance order until one exceeds the previous by both more
            // than 15 and more than 1.5 times; e.g. 40, 45, 90 keeps 40 and 45, because 90 is 45
            // more than 45 and above 67.5. The first candidate is always accepted.
            while (tmpId < candidates.size()) {
                double selectboxdistance = candidates.get(tmpId).distance;
                double selectcmpboxdistance = candidates.get(tmpId - 1).distance;
                if (!(Math.abs(selectboxdistance - selectcmpboxdistance) > 15.0) || !(selectboxdistance > selectcmpboxdistance * 1.5)) {
                    ++tmpId;
                    continue;
                }
                break;
            }
            // 将候选框加入到队列并标记为已选择
            for (int j = 0; j < tmpId; ++j) {
                int index = candidates.get(j).index;
                aVoid.offer(index);
                selection_out[index] = true;
                ++safeReturnTag;
            }
            // The averages use every candidate, including those cut off above, weighted by item
            // length; the tiny starting weight prevents division by zero.
            double totalWeight = 0.00001;
            double totalPosition = 0.0;
            double totalDistance = 0.0;
            double totalSpan = 0.0;
            // 重新计算候选集合的共同向量
            for (CandidateItem candidate : candidates) {
                totalWeight = totalWeight + candidate.weight;
                totalPosition = totalPosition + candidate.position * candidate.weight;
                totalSpan = totalSpan + candidate.span * candidate.weight;
                totalDistance = totalDistance + candidate.distance * candidate.weight;
            }
            // The reference angle moves 15% toward the weighted candidate angle on each pop that
            // has candidates.
            position = position * 0.85 + totalPosition / totalWeight * 0.15000000000000002;
            // 用候选框的加权距离和跨度更新搜索距离
            double distanceByGap = this.expandBound(totalDistance / totalWeight, 0.2, 50.0);
            double distanceBySpan = this.expandBound(totalSpan / totalWeight, 0.2, 50.0);
            // The radius takes the smaller of the gap-based and thickness-based estimates, but at
            // least 75% of the larger; e.g. mean gap 60 and thickness 100 give 72 and 120, so the
            // result is 90.
            double nearbyDistance = Math.min(distanceByGap, distanceBySpan);
            double nearbyLowerBound = Math.max(distanceByGap, distanceBySpan) * 0.75;
            if (!(nearbyDistance > nearbyLowerBound)) {
                nearbyDistance = nearbyLowerBound;
            }
            // 候选进行平滑选择
            if (i != 0) {
                // After the first pop, the new radius is blended 15/85 with the old one, e.g. 90
                // with a previous 130 gives 124; on the first pop it replaces the old radius
                // outright.
                nearbyDistance = nearbyDistance * 0.15000000000000002 + distance * 0.85;
            }
            if (nearbyDistance < distanceLowerBound) {
                nearbyDistance = distanceLowerBound;
            }
            distance = nearbyDistance;
        }
        return safeReturnTag;
    }

    /**
     * Index paired with a distance and ordered by ascending distance for Collections.sort; NaN
     * compares equal to everything.
     */
    public class IndexDistance implements Comparable<IndexDistance> {
        public int index;
        public double distance;

        public IndexDistance(int id, double dist) {
            this.index = id;
            this.distance = dist;
        }
        @Override
        public int compareTo(IndexDistance theOther) {
            return this.distance < theOther.distance ? -1 : (this.distance > theOther.distance ? 1 : 0);
        }
    }

    /**
     * Candidate in expandCluster: distance to the popped item, angle as position, thickness as
     * span and length as weight, ordered by ascending distance.
     */
    public class CandidateItem implements Comparable<CandidateItem> {
        public int index;
        public double distance;
        public double position;
        public double span;
        public double weight;

        public CandidateItem(int id, double dist, double pos, double spa, double w) {
            this.index = id;
            this.distance = dist;
            this.position = pos;
            this.span = spa;
            this.weight = w;
        }
        @Override
        public int compareTo(CandidateItem another) {
            return this.distance < another.distance ? -1 : (this.distance > another.distance ? 1 : 0);
        }
    }
}
