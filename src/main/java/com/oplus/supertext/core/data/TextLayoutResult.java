/*
 * Groups OCR text boxes into paragraphs and rows, then inserts space boxes between touching words.
 * The constructor copies the non-null OCR items. doLayout estimates each box's angle and clusters
 * the angles. It then rotates each box into its cluster's frame, sorts boxes into reading order
 * and splits them into rows and touching runs. Finally it joins neighbouring runs into paragraphs
 * and writes paragraph and row ids onto the items. groupParagraphsAndRows needs the rowCounts that
 * doLayout fills, and appendBlankExtension needs the paraRows, polygons and groupAngles built
 * before it, so the three must run in that order.
 */
package com.oplus.supertext.core.data;

import com.oplus.rensalia.ocr.result.OCRItem;
import com.oplus.rensalia.ocr.result.OCRResult;
import com.oplus.supertext.core.utils.SuperTextLog;
import com.oplus.supertext.core.utils.TextLayoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class TextLayoutResult {
    private static final String TAG = "TextLayoutResult";

    /**
     * Items in the order the OCR result listed them, with nulls skipped. Every map below uses an
     * index into this array as its item key, and the layout steps write paragraph id, row id and,
     * for a while, the box angle back onto these objects.
     */
    public OcrItemData[] items;
    /**
     * Maps an item index to that box's eight integer coordinates, as x, y pairs, after rotation
     * into its angle group's frame. Items with a null rect get no entry.
     */
    public Map<Integer, int[]> polygons;
    /**
     * Maps a paragraph id to the key angle of the group the paragraph came from.
     * appendBlankExtension rotates by its negative to return to page coordinates.
     */
    public Map<Integer, Integer> groupAngles;
    /**
     * Maps a paragraph id to its number of rows. Paragraph ids run from 0 without gaps, so
     * groupParagraphsAndRows can look them up with a plain counter.
     */
    public Map<Integer, Integer> rowCounts;
    /**
     * Indexed by paragraph id. Each map sends a row id, from 0 up to that paragraph's rowCounts
     * minus 1, to the item indices in that row.
     */
    public List<Map<Integer, List<Integer>>> paraRows;
    /**
     * Set true only when doLayout finishes without an exception. A failed run leaves it false
     * while the other fields may hold partial results.
     */
    public boolean laidOut = false;

    /**
     * Puts each item in its own paragraph, with id equal to its index, on row 0. It also clears
     * wordIndex, which doLayout uses to carry each box's angle.
     */
    public void reset() {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.length; i++) {
            items[i].setParagraphId(i);
            items[i].setRowId(0);
            items[i].setWordIndex(0);
        }
    }

    /**
     * Null OCR input or a null item array yields an empty item array rather than a null one, so
     * later loops over items simply do nothing.
     */
    public TextLayoutResult(OCRResult ocrResult) {
        if (ocrResult == null || ocrResult.items == null) {
            items = new OcrItemData[0];
            return;
        }

        try {
            // Counts first so the array is sized to the non-null items exactly. For example, 5
            // slots with 2 nulls give 3 items, renumbered 0 to 2 in their original order.
            int itemCount = 0;
            for (int i = 0; i < ocrResult.items.length; i++) {
                if (ocrResult.items[i] != null) {
                    itemCount++;
                }
            }

            items = new OcrItemData[itemCount];
            int index = 0;
            for (int i = 0; i < ocrResult.items.length; i++) {
                final OCRItem item = ocrResult.items[i];
                if (item != null) {
                    items[index++] = new OcrItemData(item);
                }
            }
        } catch (Exception e) {
            // Any failure while wrapping the items discards them all, leaving an empty layout
            // instead of a partly filled array.
            SuperTextLog.error(TAG, "init error");
            items = new OcrItemData[0];
        }
    }

    public void doLayout() {
        // Cleared first, so a run that throws part way reports failure even if an earlier run had
        // succeeded.
        laidOut = false;
        try {
            SuperTextLog.debug(TAG, "start doLayout =========================================>>>>");
            // 段落和行分隔
            int threshold = 3;
            // computeAngles must run before countAngles, because it stores each box's rounded
            // angle in wordIndex, which countAngles and collectAngleMembers read. The threshold of
            // 3 degrees is used for neighbour counting, grouping and membership alike.
            final TreeSet<Integer> angleSituations = computeAngles();
            final Map<Integer, Integer> angleCounts = countAngles();
            // Scores each seen angle by the boxes within 3 degrees of it, so a dense cluster
            // outranks a lone angle with a slightly higher exact count.
            final Map<Integer, Integer> mostFrequentAngles =
                    sumNeighborCounts(angleSituations, angleCounts, threshold);

            // Sorted by score from high to low so the best-supported angles become group seeds
            // first. List.sort is stable, so equal scores keep the HashMap's iteration order.
            final List<Map.Entry<Integer, Integer>> sortedAngleCounts =
                    new ArrayList<>(mostFrequentAngles.entrySet());
            sortedAngleCounts.sort(
                    (entry1, entry2) -> -entry1.getValue().compareTo(entry2.getValue()));

            final TreeMap<Integer, Set<Integer>> mergedAngles =
                    mergeAdjacentAngles(sortedAngleCounts, angleSituations, threshold);

            final Map<Integer, Set<Integer>> angleGroups = new HashMap<>();
            polygons = new HashMap<>(items.length);
            // Fills angleGroups with each group key mapped to its item indices, and polygons with
            // each member's rotated coordinates. polygons is a field because appendBlankExtension
            // reuses it.
            collectAngleMembers(angleGroups, polygons, mergedAngles, threshold);

            // Paragraph ids count up across all angle groups, so every paragraph of every group
            // gets a distinct id starting at 0.
            int paraId = 0;
            final Map<Integer, int[]> rowPolygons = new HashMap<>();
            final Map<Integer, Set<Integer>> rowIds = new HashMap<>();
            groupAngles = new HashMap<>();
            rowCounts = new HashMap<>();

            int count = 1;
            SuperTextLog.debug(
                    "DoLayout",
                    "custom_angle: angle group merge==========================================================");
            // Groups are visited in HashMap order, so paragraph numbering across groups follows
            // that order rather than position on the page.
            for (final int angle : angleGroups.keySet()) {
                SuperTextLog.debug(
                        "DoLayout",
                        String.format("custom_angle group_count = %d, angle = %d >>>>>>>>>>>>>>>>>>>>>>>>>", count, angle));
                count++;

                // Copies the rotated polygons of this group's items into entries, so sorting
                // carries each item id together with its coordinates.
                final Set<Integer> itemsOfAngle = angleGroups.get(angle);
                final Map<Integer, int[]> itemPolygonOfAngle = new HashMap<>(itemsOfAngle.size());

                for (final int itemId : itemsOfAngle) {
                    itemPolygonOfAngle.put(itemId, polygons.get(itemId));
                }

                final List<Map.Entry<Integer, int[]>> entrylist =
                        new ArrayList<>(itemPolygonOfAngle.entrySet());
                // Compares two rotated polygons. If they overlap vertically by at least 60 percent
                // of the shorter height, they count as one line and the leftmost x decides.
                // Otherwise the higher top, the smaller y, comes first.
                final Comparator<Map.Entry<Integer, int[]>> readingOrder =
                        (item1, item2) -> {
                            final List<Integer> xs1 = new ArrayList<>();
                            final List<Integer> ys1 = new ArrayList<>();
                            final List<Integer> xs2 = new ArrayList<>();
                            final List<Integer> ys2 = new ArrayList<>();

                            for (int i = 0; i < item1.getValue().length; i++) {
                                if (i % 2 == 0) {
                                    xs1.add(item1.getValue()[i]);
                                } else {
                                    ys1.add(item1.getValue()[i]);
                                }
                            }
                            for (int i = 0; i < item2.getValue().length; i++) {
                                if (i % 2 == 0) {
                                    xs2.add(item2.getValue()[i]);
                                } else {
                                    ys2.add(item2.getValue()[i]);
                                }
                            }

                            final int max1 = Collections.max(ys1);
                            final int max2 = Collections.max(ys2);
                            final int min1 = Collections.min(ys1);
                            final int min2 = Collections.min(ys2);
                            // Overlap of the two y ranges, clamped to 0 when they are apart.
                            // Example: y 0 to 10 and y 2 to 12 overlap by 8 over a shorter height
                            // of 10, a ratio of 0.8, so the boxes are ordered by their left edges.
                            int overlapY = Math.min(max1, max2) - Math.max(min1, min2);
                            if (overlapY < 0) {
                                overlapY = 0;
                            }
                            final int minStartX1 = Collections.min(xs1);
                            final int minStartX2 = Collections.min(xs2);

                            // The tiny 1e-7 keeps a zero-height box from dividing by zero. With
                            // height 0 and no overlap the ratio is 0, and the tops decide.
                            if (overlapY / (Math.min(max1 - min1, max2 - min2) + 1e-7) >= 0.6) {
                                return Integer.compare(minStartX1, minStartX2);
                            } else {
                                return Integer.compare(min1, min2);
                            }
                        };
                // That order need not be transitive: a large word between two columns, beside two
                // rows, follows each row's left box and precedes its right box by the left edges,
                // while the upper row's right box precedes the lower row's left box by the tops.
                // List.sort may reject such an order; sortInReadingOrder never does.
                TextLayoutUtils.sortInReadingOrder(entrylist, readingOrder);
                // sameRows maps a row number, assigned in reading order of each row's first box,
                // to the item ids on that row.
                final TreeMap<Integer, List<Integer>> sameRows = new TreeMap<>();
                mergeSameRowBoxes(entrylist, sameRows);
                SuperTextLog.debug(
                        "DoLayout",
                        "custom_angle: same row boxes merge  xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                final List<Set<Integer>> rowNeighbours = new ArrayList<>();
                final List<int[]> paraPolygons = new ArrayList<>();
                // Splits each row into runs of touching boxes. rowNeighbours and paraPolygons are
                // parallel lists, so index k in both describes the same run, and runs are appended
                // row by row, left to right.
                mergeRowsToParas(rowNeighbours, paraPolygons, sameRows, polygons);
                SuperTextLog.debug(
                        "DoLayout",
                        "custom_angle: merge row to para  xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                // 连通的row分成一段
                int rowLength = paraPolygons.size();
                final boolean[] visitedRows = new boolean[rowLength];
                for (int i = 0; i < rowLength; i++) {
                    visitedRows[i] = false;
                }

                // Breadth-first search over runs. Each unvisited run starts a new paragraph, and
                // every run that isParagraphNeighbor finds next to a queued run joins it.
                for (int i = 0; i < rowLength; i++) {
                    if (!visitedRows[i]) {
                        final Queue<Integer> rowQueue = new LinkedList<>();
                        rowQueue.add(i);

                        final Set<Integer> rowsSet = new HashSet<>();
                        final Set<Integer> tempItems = new HashSet<>();
                        while (!rowQueue.isEmpty()) {
                            final int element = rowQueue.remove();

                            tempItems.addAll(rowNeighbours.get(element));

                            final int[] currentRowPolygon = paraPolygons.get(element);

                            visitedRows[element] = true;
                            rowsSet.add(element);

                            // Runs are marked visited when queued, not when dequeued, so no run
                            // enters the queue twice. Neighbour tests use the dequeued run's own
                            // polygon, not the growing paragraph outline.
                            for (int j = 0; j < rowLength; j++) {
                                if (!visitedRows[j] && element != j) {
                                    final int[] nextPolygon = paraPolygons.get(j);
                                    if (TextLayoutUtils.isParagraphNeighbor(currentRowPolygon, nextPolygon)) {
                                        visitedRows[j] = true;
                                        rowQueue.add(j);
                                    }
                                }
                            }
                        }

                        // 本段落的polygon
                        final int[] paraPolygon = TextLayoutUtils.mergeRowPolygons(paraPolygons, rowsSet);
                        // Row counter inside this paragraph. Runs found to lie on a new line bump
                        // it, so rows are numbered 0, 1, 2 without gaps.
                        int rowTempCount = 0;
                        // 根据大小排序,因为set不是有序的
                        final List<Integer> rowsList = new ArrayList<>(rowsSet);
                        // Ascending run index restores reading order, because runs were appended
                        // following the reading-ordered rows.
                        rowsList.sort(Comparator.naturalOrder());
                        int[] firstRow = null;

                        // 设置id
                        for (int j = 0; j < rowsList.size(); j++) {
                            // 当前行包含的元素
                            int rowKey = rowsList.get(j);
                            // The first run opens row 0 and becomes the reference that later runs
                            // are compared against.
                            if (j == 0) {
                                firstRow = paraPolygons.get(rowKey);
                                for (final int itemId : rowNeighbours.get(rowKey)) {
                                    items[itemId].setRowId(rowTempCount);
                                    items[itemId].setParagraphId(paraId);
                                }
                            } else {
                                final int[] st = paraPolygons.get(rowKey);
                                // Each later run is compared with the first run of the current
                                // row, not with the run just before it, so a row's reference stays
                                // fixed until a new row starts.
                                final boolean isSameRow = TextLayoutUtils.isSameRow(firstRow, st);
                                if (isSameRow) {
                                    for (final int itemId : rowNeighbours.get(rowKey)) {
                                        items[itemId].setRowId(rowTempCount);
                                        items[itemId].setParagraphId(paraId);
                                    }
                                } else {
                                    // A run not on the reference row starts the next row and
                                    // becomes the new reference. Example: runs A, B, C, where B
                                    // lies beside A and C lies below, give A and B row 0 and C row
                                    // 1.
                                    rowTempCount++;
                                    // 更新当前行
                                    for (final int itemId : rowNeighbours.get(rowKey)) {
                                        items[itemId].setRowId(rowTempCount);
                                        items[itemId].setParagraphId(paraId);
                                    }
                                    firstRow = st;
                                }
                            }
                        }

                        // rowIds and rowPolygons are local to this call and hold each paragraph's
                        // items and merged outline.
                        rowIds.put(paraId, tempItems);
                        rowPolygons.put(paraId, paraPolygon);
                        groupAngles.put(paraId, angle);
                        // Stores the number of rows, which is one more than the last row index.
                        rowCounts.put(paraId, rowTempCount + 1);
                        paraId++;
                    }
                }
            }

            laidOut = true;
        } catch (Exception e) {
            // Errors are only logged. laidOut stays false, and ids already written onto items
            // remain.
            SuperTextLog.error(TAG, "doLayout failed: " + e.toString());
        }
    }

    // 按段落和行归类各元素
    public void groupParagraphsAndRows() {
        SuperTextLog.debug(TAG, "getParaAndRow start");
        try {
            // 行列表
            final int paraCountDet = rowCounts.size();
            paraRows = new ArrayList<>(paraCountDet);

            for (int i = 0; i < paraCountDet; i++) {
                // Creates an empty list for each row id up front, so every item can be appended by
                // its paragraph and row id without checks.
                final int rowCountSub = rowCounts.get(i);
                final Map<Integer, List<Integer>> rows = new HashMap<>(rowCountSub);
                for (int j = 0; j < rowCountSub; j++) {
                    final List<Integer> columns = new ArrayList<>();
                    rows.put(j, columns);
                }
                paraRows.add(rows);
            }

            for (int i = 0; i < items.length; i++) {
                // Items are added in index order, so each row list starts in array order. An item
                // whose paragraph or row id has no slot throws, and the catch stops the fill part
                // way.
                paraRows.get(items[i].getParagraphId()).get(items[i].getRowId()).add(i);
            }
        } catch (Exception e) {
            SuperTextLog.error(TAG, "getParaAndRow error, " + e.getMessage());
        }
    }

    /**
     * Needs paraRows, groupAngles and polygons from the earlier steps. For each pair of
     * neighbouring, touching boxes on a row, it appends a space to the left box's text, shrinks
     * that box to exclude the gap and adds the gap as an extra character box. Running it again
     * appends further spaces.
     */
    public void appendBlankExtension() {
        SuperTextLog.debug(TAG, "getParaAndRowWithBlankExtension start");
        try {
            for (int i = 0; i < paraRows.size(); i++) {
                // Paragraph ids index both paraRows and groupAngles, since doLayout wrote them
                // under the same id.
                final int angle = groupAngles.get(i);
                final Map<Integer, List<Integer>> rowsDet = paraRows.get(i);

                // 只有一行的段落先按最小横坐标排序
                if (rowsDet.size() == 1) {
                    Collections.sort(
                            rowsDet.get(0),
                            (id1, id2) -> {
                                final List<Integer> xs1 = new ArrayList<>();
                                final List<Integer> xs2 = new ArrayList<>();

                                final int[] polygon1 = polygons.get(id1);
                                final int[] polygon2 = polygons.get(id2);

                                for (int k = 0; k < polygon1.length; k++) {
                                    if (k % 2 == 0) {
                                        xs1.add(polygon1[k]);
                                    }
                                }
                                for (int k = 0; k < polygon2.length; k++) {
                                    if (k % 2 == 0) {
                                        xs2.add(polygon2[k]);
                                    }
                                }

                                final int minX1 = Collections.min(xs1);
                                final int minX2 = Collections.min(xs2);
                                return Integer.compare(minX1, minX2);
                            });
                }

                //遍历 而不是统一添加
                for (int j = 0; j < rowsDet.size(); j++) {
                    // Orders each row left to right by the smallest x among its rotated corners,
                    // so positions k and k + 1 below are horizontal neighbours in the group's
                    // frame.
                    final List<Integer> rowItemsDet = rowsDet.get(j);
                    Collections.sort(
                            rowItemsDet,
                            (id1, id2) -> {
                                final List<Integer> xs1 = new ArrayList<>();
                                final List<Integer> xs2 = new ArrayList<>();

                                final int[] polygon1 = polygons.get(id1);
                                final int[] polygon2 = polygons.get(id2);

                                for (int k = 0; k < polygon1.length; k++) {
                                    if (k % 2 == 0) {
                                        xs1.add(polygon1[k]);
                                    }
                                }
                                for (int k = 0; k < polygon2.length; k++) {
                                    if (k % 2 == 0) {
                                        xs2.add(polygon2[k]);
                                    }
                                }

                                final int minX1 = Collections.min(xs1);
                                final int minX2 = Collections.min(xs2);
                                return Integer.compare(minX1, minX2);
                            });

                    // Stops one short of the end because each step looks at a box and the one
                    // after it.
                    for (int k = 0; k < rowItemsDet.size() - 1; k++) {
                        int id1 = rowItemsDet.get(k);
                        int id2 = rowItemsDet.get(k + 1);

                        // Rotated polygons are used, so the gap is measured in the same frame that
                        // the row and connection tests used.
                        final int[] rect1 = polygons.get(id1);
                        final int[] rect2 = polygons.get(id2);

                        // 只有当连续两个元素满足连通性时候才进行空格扩展
                        if (!TextLayoutUtils.isConnected(rect1, rect2)) {
                            continue;
                        }

                        // 单字间 进行extension
                        final int[][] rects = TextLayoutUtils.splitSpaceBox(rect1, rect2);
                        // splitSpaceBox returns the left box with the gap removed first and the
                        // gap itself second, both still in the rotated frame.
                        int[] rect1WithoutSpace = rects[0];
                        int[] spaceBox = rects[1];

                        // 还原局部坐标系空白框
                        double[] spaceBoxNew = new double[8];
                        // Rotates each corner back by the negative group angle about the origin,
                        // undoing the rotation collectAngleMembers applied, so the stored boxes
                        // are in page coordinates.
                        for (int m = 0; m < spaceBox.length / 2; m++) {
                            double[] box =
                                    TextLayoutUtils.rotatePoint(
                                            spaceBox[m * 2], spaceBox[m * 2 + 1], 0, 0, -angle);
                            spaceBoxNew[m * 2] = box[0];
                            spaceBoxNew[m * 2 + 1] = box[1];
                        }

                        double[] rect1WithoutSpaceNew = new double[8];
                        for (int m = 0; m < rect1WithoutSpace.length / 2; m++) {
                            double[] box =
                                    TextLayoutUtils.rotatePoint(
                                            rect1WithoutSpace[m * 2],
                                            rect1WithoutSpace[m * 2 + 1],
                                            0,
                                            0,
                                            -angle);
                            rect1WithoutSpaceNew[m * 2] = box[0];
                            rect1WithoutSpaceNew[m * 2 + 1] = box[1];
                        }

                        SuperTextLog.debug(
                                "DoLayout", String.format("custom_angle: charBox = %s", Arrays.toString(spaceBoxNew)));

                        // 添加空格
                        items[id1].getItem().text = items[id1].getItem().text.concat(" ");

                        // 更新id1的rect，polygon
                        items[id1].getItem().rect = rect1WithoutSpaceNew;
                        // rect and polygon now refer to the same array, so a later change through
                        // one is seen through the other.
                        items[id1].getItem().polygon = rect1WithoutSpaceNew;
                        // 追加空格框
                        int arraySize = items[id1].getItem().charBoxesRect.length;
                        // Arrays have a fixed length, so a copy one slot longer holds the old
                        // character boxes followed by the gap box at the end, matching the space
                        // just appended to the text.
                        double[][] array = new double[arraySize + 1][];
                        for (int m = 0; m < arraySize; m++) {
                            array[m] = items[id1].getItem().charBoxesRect[m];
                        }
                        array[arraySize] = spaceBoxNew;
                        items[id1].getItem().charBoxesRect = array;
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged. Pairs handled before the failing one keep their added
            // spaces.
            SuperTextLog.error(TAG, "getParaAndRowWithBlankExtension err, " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 计算每个框的角度，返回出现过的角度集合
     */
    public TreeSet<Integer> computeAngles() {
        // Fills each item's wordIndex with its rounded angle in degrees and returns the distinct
        // angles in ascending order.
        final TreeSet<Integer> angleSituations = new TreeSet<>();

        for (OcrItemData item : this.items) {
            // Uses only the first three corners of rect, which give two adjacent edges.
            double[] pfirst = new double[]{item.getItem().rect[0], item.getItem().rect[1]};
            double[] psecond = new double[]{item.getItem().rect[2], item.getItem().rect[3]};
            double[] pthird = new double[]{item.getItem().rect[4], item.getItem().rect[5]};

            double length1 = TextLayoutUtils.distance(pfirst, psecond);
            double length2 = TextLayoutUtils.distance(psecond, pthird);

            double[] p1;
            double[] p2;

            // Takes the longer edge as the text direction. Example: corners (0,0), (100,0),
            // (100,20) give edges of 100 and 20, so the angle comes from the first edge.
            if (length1 > length2) {
                p1 = pfirst;
                p2 = psecond;
            } else {
                p1 = psecond;
                p2 = pthird;
            }

            double angle = TextLayoutUtils.calculateAngle(p1, p2);

            int ocrAngle = (int) Math.round(angle);
            // -90与90视为同一角度
            if (ocrAngle == -90) {
                // Folding -90 onto 90 matches the range -89 to 90 that the wrap-around in
                // sumNeighborCounts and mergeAdjacentAngles keeps.
                ocrAngle = 90;
            }

            // wordIndex is borrowed as angle storage until reset clears it. countAngles and
            // collectAngleMembers read the angle from there.
            item.setWordIndex(ocrAngle);
            angleSituations.add(item.getWordIndex());
        }

        return angleSituations;
    }

    /**
     * 统计每个角度出现的次数
     */
    public Map<Integer, Integer> countAngles() {
        // Counts boxes per rounded angle. The keys are exactly the angles computeAngles returned.
        final Map<Integer, Integer> angleCounts = new HashMap<>();
        for (final OcrItemData item : items) {
            final int ocrAngle = item.getWordIndex();
            if (!angleCounts.containsKey(ocrAngle)) {
                angleCounts.put(ocrAngle, 1);
            } else {
                final int count = angleCounts.get(ocrAngle);
                angleCounts.replace(ocrAngle, count + 1);
            }
        }
        return angleCounts;
    }

    /**
     * Scores each angle by the boxes at that angle and at each angle up to threshold away on both
     * sides, wrapping around so that 90 and -89 are one degree apart.
     */
    public Map<Integer, Integer> sumNeighborCounts(
            TreeSet<Integer> angleSituations, Map<Integer, Integer> originCount, int threshold) {
        final Map<Integer, Integer> sumCounts = new HashMap<>();
        for (final int angle : angleSituations) {
            // Example with threshold 3 and counts 0:5, 2:3, 89:1, -88:2. Angle 0 scores 5+3=8.
            // Angle 89 looks at 90, -89 and -88 above and 88, 87, 86 below, scoring 1+2=3. Angle
            // -88 reaches 90 and 89 below, scoring 2+1=3.
            int sum = originCount.get(angle);
            for (int i = 1; i <= threshold; i++) {
                // 相加
                int next = angle + i;
                // 超过90度时回绕
                if (next > 90) {
                    // Values past 90 wrap to the negative side, so 91 becomes -89.
                    next -= 180;
                }
                sum += originCount.getOrDefault(next, 0);
                int pre = angle - i;
                // Values of -90 and below wrap to the positive side, so -90 becomes 90 and is
                // never looked up itself.
                if (pre <= -90) {
                    pre += 180;
                }
                sum += originCount.getOrDefault(pre, 0);
            }
            sumCounts.put(angle, sum);
        }
        return sumCounts;
    }

    /**
     * 该函数的作用是找到与指定角度相邻的所有角度，包括顺时针和逆时针方向的角度，达到阈值范围内的角度，并将它们分组。
     */
    public TreeMap<Integer, Set<Integer>> mergeAdjacentAngles(
            List<Map.Entry<Integer, Integer>> sortedAngleCounts,
            TreeSet<Integer> angleSituations,
            int threshold) {

        // groupAngles 用于存储最终分组结果，包含一个集合，集合中存储着角度的聚类
        final TreeMap<Integer, Set<Integer>> groupAngles = new TreeMap<>();
        // visitedAngles 用于跟踪已经处理过的角度，以避免重复处理
        final Set<Integer> visitedAngles = new HashSet<>();

        // 遍历排序后的角度数量表中的每一个角度和对应的数量。sortedAngleCounts是一个列表，其中每个元素都是一个键值对。
        for (final Iterator<Map.Entry<Integer, Integer>> it = sortedAngleCounts.iterator();
             it.hasNext();
        ) {
            final Map.Entry<Integer, Integer> entry = it.next();
            int angle = entry.getKey();
            // Seeds are taken by score from high to low. An angle already taken into an earlier
            // group is skipped, so every angle ends up in exactly one group.
            if (visitedAngles.contains(angle)) {
                continue;
            }

            visitedAngles.add(angle);

            final Set<Integer> angleGroup = new HashSet<>();
            angleGroup.add(angle);

            // Only angles within threshold of the seed itself join, not angles near other members,
            // so a long chain of angles splits into several groups. Example with threshold 3 and
            // angles 0, 2, 4: seed 2 takes all three, but seed 0 takes 0 and 2 and leaves 4 to
            // seed its own group.
            for (int i = 1; i <= threshold; i++) {
                int next = angle + i;
                if (next > 90) {
                    next -= 180;
                }
                if (angleSituations.contains(next)
                        && !visitedAngles.contains(next)) {
                    angleGroup.add(next);
                    visitedAngles.add(next);
                }
                int pre = angle - i;
                if (pre <= -90) {
                    pre += 180;
                }

                if (angleSituations.contains(pre)
                        && !visitedAngles.contains(pre)) {
                    angleGroup.add(pre);
                    visitedAngles.add(pre);
                }
            }
            // The key is the seed angle, and collectAngleMembers later rotates the whole group by
            // it. This local map shadows the groupAngles field of the same name.
            groupAngles.put(angle, angleGroup);
        }
        return groupAngles;
    }

    /**
     * 按角度分组收集各框，并记录旋转到该角度坐标系后的多边形。
     *
     * @param result         每个分组角度下的框索引
     * @param polygons       每个框旋转后的多边形
     * @param angleGroups    角度分组
     * @param angleThreshold 角度阈值
     */
    public void collectAngleMembers(
            Map<Integer, Set<Integer>> result,
            Map<Integer, int[]> polygons,
            TreeMap<Integer, Set<Integer>> angleGroups,
            int angleThreshold) {

        // Marks items once they are placed, so each item joins at most one group.
        final boolean[] visitedItems = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            visitedItems[i] = false;
        }

        // angle 表示角度分组的键值
        for (int angle : angleGroups.keySet()) {
            // set 用于存储当前角度分组的索引
            Set<Integer> set = new HashSet<>();

            // 遍历素有元素
            for (int item = 0; item < items.length; item++) {
                if (visitedItems[item]) {
                    continue;
                }
                // 获取当前框的角度
                int angleToCheck = items[item].getWordIndex();
                // 获取当前框的坐标
                double[] polygonToCheck = items[item].getItem().rect;

                // Items with no rect are left out of every group and get no polygon entry.
                if (polygonToCheck == null) {
                    continue;
                }

                // 获取当前角度分组值
                Set<Integer> angleSet = angleGroups.get(angle);
                if (angleSet == null) {
                    continue;
                }

                // 如果角度在阈值范围内
                if (TextLayoutUtils.angleDifference(angleToCheck, angle) <= angleThreshold
                        && angleSet.contains(angleToCheck)) {
                    // 符合的框放入结果
                    set.add(item);
                    visitedItems[item] = true;

                    final double[] polygon = polygonToCheck;
                    // Sized for four x, y corners. Each corner is rotated by the group's key angle
                    // about the origin (0, 0) and converted to int by rotatePointToInt.
                    final int[] transformedPolygon = new int[8];
                    for (int i = 0; i < polygon.length / 2; i++) {
                        final int[] transformedCoord =
                                TextLayoutUtils.rotatePointToInt(polygon[i * 2], polygon[i * 2 + 1], 0, 0, angle);
                        transformedPolygon[i * 2] = transformedCoord[0];
                        transformedPolygon[i * 2 + 1] = transformedCoord[1];
                    }
                    polygons.put(item, transformedPolygon);
                }
            }
            // 角度下的框
            result.put(angle, set);
        }
    }

    // 将同一行中连通的框合并为行段
    public void mergeRowsToParas(
            List<Set<Integer>> rowNeighbours,
            List<int[]> paraPolygons,
            TreeMap<Integer, List<Integer>> sameRows,
            Map<Integer, int[]> polygons) {

        // Rows are visited in ascending key order, which is the reading order of their first
        // boxes, and boxes within a row keep the reading order they were added in.
        for (int key : sameRows.keySet()) {
            List<Integer> rows = null;
            if (sameRows.containsKey(key)) {
                rows = sameRows.get(key);
            }
            if (rows == null) {
                break;
            }

            Set<Integer> neighbours = new HashSet<>();
            int[] currentRowPolygon = new int[8];

            // 只有一个元素的行直接加入
            if (rows.size() == 1) {
                // A single-box row is a run on its own, with the box's polygon as the run's
                // outline.
                rowNeighbours.add(new HashSet<>(rows));
                paraPolygons.add(polygons.get(rows.get(0)));
                continue;
            }

            // isMerge is true once the current run holds at least two joined boxes. Until then,
            // currentRowPolygon is just the box at position i.
            boolean isMerge = false;
            // 元素之间连通性
            for (int i = 0; i < rows.size() - 1; i++) {
                // 同一行元素的polygon
                final int id1 = rows.get(i);
                final int id2 = rows.get(i + 1);
                neighbours.add(id1);

                if (!isMerge) {
                    currentRowPolygon = polygons.get(id1);
                }

                // 前后元素连通，合并到当前行段
                if (TextLayoutUtils.isConnected(polygons.get(id1), polygons.get(id2))) {
                    neighbours.add(id2);
                    // 当前行合并
                    if (isMerge) {
                        // Extends the run's outline by the next box, so the outline covers every
                        // box joined so far.
                        currentRowPolygon = TextLayoutUtils.mergePolygon(currentRowPolygon, polygons.get(id2));
                    } else {
                        // 首次合并
                        currentRowPolygon =
                                TextLayoutUtils.mergePolygon(polygons.get(id1), polygons.get(id2));
                        isMerge = true;
                    }

                }
                // 连续两个元素不连通
                else {
                    // A gap closes the current run and starts a fresh one at position i + 1.
                    // Example: a, b, c with only a and b touching gives a run {a, b} with their
                    // merged outline here, and c is added alone after the loop.
                    rowNeighbours.add(neighbours);
                    paraPolygons.add(currentRowPolygon);
                    neighbours = new HashSet<>();
                    currentRowPolygon = new int[8];
                    isMerge = false;
                }
            }

            // After the loop, isMerge is false only when the last pair did not touch, which leaves
            // the last box as a one-box run. Otherwise the open run already includes it.
            if (isMerge) {
                SuperTextLog.debug(
                        "DoLayout", "not null");
                rowNeighbours.add(neighbours);
                paraPolygons.add(currentRowPolygon);
            } else {
                neighbours.add(rows.get(rows.size() - 1));
                rowNeighbours.add(neighbours);
                paraPolygons.add(polygons.get(rows.get(rows.size() - 1)));
            }
        }
    }

    // 行合并
    public void mergeSameRowBoxes(
            List<Map.Entry<Integer, int[]>> entrylist, TreeMap<Integer, List<Integer>> sameRows) {

        final int length = entrylist.size();
        final boolean[] isSame = new boolean[length];
        for (int i = 0; i < length; i++) {
            isSame[i] = false;
        }

        // uuid numbers the rows 0, 1, 2 in the order their first boxes appear in entrylist.
        int uuid = 0;

        // 两两比较
        for (int i = 0; i < entrylist.size(); i++) {
            if (isSame[i]) {
                continue;
            }

            final List<Integer> sameRow = new ArrayList<>(10);
            sameRows.put(uuid, sameRow);
            // 一个框和另一个框的比较
            final Map.Entry<Integer, int[]> current = entrylist.get(i);
            sameRow.add(current.getKey());
            isSame[i] = true;

            // Only later boxes are tested, and each is compared with the row's first box rather
            // than with every member. Two boxes that both match the first box therefore share a
            // row even if they would not match each other.
            for (int j = i + 1; j < entrylist.size(); j++) {
                if (isSame[j]) {
                    continue;
                }

                final Map.Entry<Integer, int[]> tmp = entrylist.get(j);

                if (TextLayoutUtils.isSameRow(current.getValue(), tmp.getValue())) {
                    sameRow.add(tmp.getKey());
                    // A box taken into a row is skipped both as a later candidate and as a row
                    // starter.
                    isSame[j] = true;
                }
            }
            uuid++;
        }
    }

}
