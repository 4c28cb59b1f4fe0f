/*
 * Wraps an OCR result so that its text items can be warped, measured and filtered as geometry.
 * Each OCRItem in ocrResult.items gets an OcrItemWrap at the same index, and most methods read the
 * item's rect, polygon or the wrap's boxRect through that pairing. Bounding-rect methods combine
 * item corners into one RotatedRect, either axis-free through minAreaRect or aligned to a text
 * angle that estimateOffsetAngle derives from getDominantAngle. The counting methods rely on
 * itemCount matching itemWraps.length. removeCharactersOutOfRect edits text and character boxes in
 * both the result items and the wrapped items.
 */
package ocr.wrap;

import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;

import com.oplus.rensalia.ocr.result.OCRItem;
import com.oplus.rensalia.ocr.result.OCRResult;
import com.oplus.supertext.core.utils.SuperTextLog;

import java.util.Arrays;

import cvutils.CvUtils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class OcrResultWrap {
    /**
     * One wrap per OCR item, in the same order as ocrResult.items; stays null when the result has
     * no items array.
     */
    public OcrItemWrap[] itemWraps;
    /**
     * Number of items; stays 0 when items is null, which is what isEmpty and most of the guards
     * test.
     */
    public int itemCount;
    /**
     * Set only by the OCRResult constructor; the items-and-angle constructor stores its angle in
     * ocrResult.angle and leaves this field at 0.
     */
    public int angle;

    private OCRResult ocrResult;

    /**
     * Leaves itemWraps and ocrResult null, so isEmpty reports true.
     */
    public OcrResultWrap() {
    }

    /**
     * The result is dereferenced at once, so it must not be null.
     */
    public OcrResultWrap(OCRResult ocrResult) {
        this.ocrResult = ocrResult;
        this.angle = ocrResult.angle;
        buildItemWraps();
        if (itemWraps != null) {
            itemCount = itemWraps.length;
        }
    }

    /**
     * Builds a fresh OCRResult around the given array itself, without copying it;
     * getSubRegionByIndex uses this to form a selection.
     */
    public OcrResultWrap(OCRItem[] items, int angle) {
        this.ocrResult = new OCRResult();
        this.ocrResult.items = items;
        this.ocrResult.angle = angle;

        buildItemWraps();
        if (this.ocrResult.items != null) {
            itemCount = this.ocrResult.items.length;
        }
    }

    /**
     * Keeps index i of itemWraps bound to index i of ocrResult.items, which
     * removeCharactersOutOfRect depends on when it updates both.
     */
    private void buildItemWraps() {
        if (this.ocrResult.items == null) {
            return;
        }

        int count = this.ocrResult.items.length;
        itemWraps = new OcrItemWrap[count];
        for (int i = 0; i < count; i++) {
            OcrItemWrap itemWrap = new OcrItemWrap(this.ocrResult.items[i]);
            itemWraps[i] = itemWrap;
        }
    }

    /**
     * Warps every item and returns the mean distance each polygon vertex moved, or -1 when there
     * are no items or a warp fails. Items warped before a failure stay warped. Example: two items
     * with four vertices each that move 16 in total give 16 / 8 = 2.
     */
    public double warpAndGetOffset(double[] targetPoints, double scale) {
        long startTime = System.currentTimeMillis();
        if (ocrResult.items.length == 0) {
            SuperTextLog.debug("OcrResultWrap", "doWarpAndGetOffset - num of items is 0");
            return -1;
        }

        int count = 0;
        double offset = 0;
        for (OcrItemWrap itemWrap : itemWraps) {
            // The copy is the before-state; comparing it with rect after warp gives the movement.
            double[] oldPolygon = itemWrap.ocrItem.rect.clone();
            int ret = itemWrap.warp(targetPoints, scale);
            if (ret != 0) {
                SuperTextLog.error("OcrResultWrap", "doWarpAndGetOffset - warp failed: " + ret);
                return -1;
            }

            for (int i = 0; i < oldPolygon.length; i += 2) {
                offset += Math.sqrt(Math.pow(oldPolygon[i] - itemWrap.ocrItem.rect[i], 2)
                        + Math.pow(oldPolygon[i + 1] - itemWrap.ocrItem.rect[i + 1], 2));
                count++;
            }
        }

        // The tiny addend keeps the division defined when no vertex was counted.
        offset /= (count + 1e-6);
        return offset;
    }

    public int warp(double[] targetPoints) {
        return warpWithScale(targetPoints, 1);
    }

    /**
     * Stops at the first nonzero warp code and returns it; earlier items keep their new geometry;
     * 0 means every item warped.
     */
    public int warpWithScale(double[] targetPoints, double scale) {
        long startTime = System.currentTimeMillis();
        int ret = 0;
        for (OcrItemWrap itemWrap : itemWraps) {
            ret = itemWrap.warp(targetPoints, scale);
            if (ret != 0) {
                SuperTextLog.error("OcrResultWrap", "warp - warp failed: " + ret);
                return ret;
            }
        }

        long consume = System.currentTimeMillis() - startTime;
        SuperTextLog.debug("OcrResultWrap", String.format("time for warp: %d ms for %d items",
                consume, ocrResult.items.length));
        return ret;
    }

    /**
     * The array holds each wrap's own boxRect object, not copies, so changes through it reach the
     * wraps.
     */
    public RotatedRect[] getRects() {
        if(isEmpty())
            return null;
        RotatedRect[] rects = new RotatedRect[itemCount];
        for(int i = 0; i < itemCount; ++i){
            rects[i] = itemWraps[i].boxRect;
        }
        return rects;
    }

    /**
     * 获得OCR最大外包矩形, 为无选中的绘制裁剪区域
     * @param scale 需要向外扩展的比例, 0或1表示不需要扩展
     */
    public RotatedRect getBoundingRect(double scale) {
        if (itemWraps == null || itemCount == 0) {
            return null;
        }

        // Four corners per item, read as x,y pairs from the first eight values of rect.
        Point[] points = new Point[itemCount * 4];
        int index = 0;
        for (int i = 0; i < itemCount; i++) {
            for (int j = 0; j < 8; j += 2) {
                points[index++] = new Point(itemWraps[i].ocrItem.rect[j],
                        itemWraps[i].ocrItem.rect[j + 1]);
            }
        }

        MatOfPoint2f pointList = new MatOfPoint2f(points);
        RotatedRect rect = Imgproc.minAreaRect(pointList);

        // Each side grows by scale times itself, capped at 40. Example: width 300 with scale 0.1
        // becomes 330, while width 600 becomes 640 instead of 660.
        if (scale != 0 && scale != 1) {
            double new_w = Math.min(40.0, rect.size.width * scale);
            rect.size.width += new_w;
            double new_h = Math.min(40.0, rect.size.height * scale);
            rect.size.height += new_h;
        }
        return rect;
    }

    /**
     * 获取包含所有OCR的最大外包矩形, 用于为选中的绘制裁剪区域
     * @param originPoint 旋转中心点
     */
    public RotatedRect getBoundingRectWithAngle(Point originPoint, double scale) {
        // Fewer than two items give no reliable common angle, so the plain bounding rect is used.
        if (itemWraps == null || itemCount < 2) {
            return getBoundingRect(scale);
        }

        try {
            double offsetAngle = estimateOffsetAngle();

            // estimateOffsetAngle works in radians, while getRotationMatrix2D takes degrees.
            offsetAngle = offsetAngle/ Math.PI * 180; // convert to degree
            // rotateMat turns the points about originPoint by the text angle so the text lies
            // level; srconMat is the reverse turn used to bring the box back.
            Mat rotateMat = Imgproc.getRotationMatrix2D(originPoint, offsetAngle, 1);
            Mat srconMat = Imgproc.getRotationMatrix2D(originPoint, -offsetAngle, 1);

            // The six coefficients of the 2x3 affine matrix, row by row, as transformPoints takes
            // them.
            double[] m0 = new double[1];
            rotateMat.get(0, 0, m0);
            double[] m1 = new double[1];
            rotateMat.get(0, 1, m1);
            double[] m2 = new double[1];
            rotateMat.get(0, 2, m2);

            double[] m3 = new double[1];
            rotateMat.get(1, 0, m3);
            double[] m4 = new double[1];
            rotateMat.get(1, 1, m4);
            double[] m5 = new double[1];
            rotateMat.get(1, 2, m5);

            // Axis-aligned bounds of all items in the levelled frame.
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            for (OcrItemWrap wrap: itemWraps) {
                double[] warpPoints = wrap.transformPoints(m0[0], m1[0], m2[0], m3[0], m4[0], m5[0]);
                // Items that yield no points are skipped; if every item does, minX stays at its
                // start value and the plain rect is used.
                if (warpPoints == null) {
                    continue;
                }
                for (int i = 0; i < warpPoints.length; i+=2) {
                    double x = warpPoints[i], y = warpPoints[i+1];
                    if (minX > x) {
                        minX = x;
                    }
                    if (minY > y) {
                        minY = y;
                    }
                    if (maxX < x) {
                        maxX = x;
                    }
                    if (maxY < y) {
                        maxY = y;
                    }
                }
            }

            if (Double.MAX_VALUE == minX) {
                SuperTextLog.error("OcrResultWrap", "getBoundingRectWithAngle: get points range failed");
                return getBoundingRect(scale);
            }

            // Corners of the levelled box, in order, before they are turned back into image space.
            Point leftTopPoint     = new Point(minX, minY);
            Point rightTopPoint    = new Point(maxX, minY);
            Point rightBottomPoint = new Point(maxX, maxY);
            Point leftBottomPoint  = new Point(minX, maxY);

            Point[] randomPoints = new Point[] {
                leftTopPoint,rightTopPoint,rightBottomPoint,leftBottomPoint};
            Point[] originPoints = CvUtils.transformPointsPerspective(randomPoints, srconMat);

            MatOfPoint2f originPointList = new MatOfPoint2f(originPoints);
            // minAreaRect recovers the turned-back rectangle; its own angle is replaced by the
            // estimated text angle in degrees.
            RotatedRect rect = Imgproc.minAreaRect(originPointList);
            // 记录角度
            rect.angle = offsetAngle;
            SuperTextLog.debug("OcrResultWrap", "getBoundingRectWithAngle: offsetAngle = " + offsetAngle + ",  rect: " + rect.toString());
            if (scale != 0 && scale != 1) {
                double new_w = Math.min(40.0, rect.size.width * scale);
                rect.size.width += new_w;
                double new_h = Math.min(40.0, rect.size.height * scale);
                rect.size.height += new_h;
            }
            return rect;
        } catch (Exception e) {
            SuperTextLog.error("OcrResultWrap", "getBoundingRectWithAngle faild: " + e.toString());
        }

        return getBoundingRect(scale);
    }

    /**
     * Picks the box with the longest side; the first one wins ties, and a clone is returned so
     * callers cannot change the wrap's box.
     */
    public RotatedRect getLongestRect() {
        if (itemCount == 0) {
            return null;
        }

        try {
            RotatedRect result = itemWraps[0].boxRect.clone();
            Size size = result.size;
            double maxLen = Math.max(size.width, size.height);

            for (int i = 1; i < itemWraps.length; i++) {
                size = itemWraps[i].boxRect.size;
                double len = Math.max(size.width, size.height);
                if (len > maxLen) {
                    maxLen = len;
                    result = itemWraps[i].boxRect.clone();
                }
            }

            return result;
        } catch (Exception e) {
            SuperTextLog.error("OcrResultWrap", "getLongestRect - failed: " + e.toString());
        }

        return null;
    }

    /**
     * Returns the area-weighted centre of the tallest text lines, using each box's short side as
     * its height; null with fewer than two items or on error.
     */
    public Point getTextWeightedCenter() {
        try {
            if (itemCount < 2) {
                return null;
            }

            double[] lengths = new double[itemCount];
            for(int i = 0; i < itemCount; ++i){
                Size size = itemWraps[i].boxRect.size;
                lengths[i] = Math.min(size.width, size.height);
            }
            Arrays.sort(lengths);

            // Starting from the tallest height, the threshold walks down while the next height is
            // above 60% of the current threshold. Example: sorted heights 10, 20, 25, 30 give 30,
            // then 25 (over 18), then 20 (over 15); index 0 is never examined, so the threshold is
            // 20.
            double threshold = lengths[itemCount - 1];
            for (int i = itemCount - 2; i > 0; i--) {
                if (lengths[i] > threshold * 0.6) {
                    threshold = lengths[i];
                }
                else {
                    break;
                }
            }

            double x = 0;
            double y = 0;
            double weight = 0;
            for(int i = 0; i < itemCount; ++i) {
                Size size = itemWraps[i].boxRect.size;
                if (Math.min(size.width, size.height) >= threshold) {
                    double area = itemWraps[i].boxRect.size.area();
                    // Scaling every area by the same factor leaves the weighted mean unchanged and
                    // keeps the sums small.
                    area /= 100000;
                    Point center = itemWraps[i].boxRect.center;
                    x += center.x * area;
                    y += center.y * area;
                    weight += area;
                }
            }

            return new Point(x / weight, y / weight);
        } catch (Exception e) {
            SuperTextLog.error("OcrResultWrap", "getTextWeightedCenterPoint - error: " + e.toString());
        }

        return null;
    }

    /**
     * Fails when the total box area is below the first threshold or the largest box is below the
     * second. With one or two items whose largest area is under twice the first threshold, that
     * box must also be long: its long side at least 2.75 times its short side. Example: 100 by 30
     * passes, 60 by 30 fails. On an exception the check passes.
     */
    public boolean isAreaConditionPass(double textAreaThreshold, double textAreaThreshold2) {
        if (itemCount == 0) {
            return false;
        }

        try {
            double sumOfArea = 0;
            int maxIndex = 0;
            int index = 0;
            double maxArea = 0;
            for (OcrItemWrap wrap : itemWraps) {
                double area = wrap.boxRect.size.area();
                sumOfArea += area;
                if (area > maxArea) {
                    maxArea = area;
                    maxIndex = index;
                }
                index += 1;
            }

            if ((sumOfArea < textAreaThreshold)
                || (maxArea < textAreaThreshold2)) {
                return false;
            }

            if (itemCount <= 2 && maxArea < textAreaThreshold * 2) {
                Size size = itemWraps[maxIndex].boxRect.size;
                double len = Math.max(size.width, size.height);
                double w = Math.min(size.width, size.height);
                if (len < 2.75 * w) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            SuperTextLog.error("OcrResultWrap", "isAreaConditionPass - error: " + e.toString());
        }

        return true;
    }

    public boolean isEmpty() {
        return itemWraps == null || itemCount == 0;
    }

    public OCRResult getOcrResult() {
        return ocrResult;
    }

    /**
     * Gives an empty string when serialisation throws.
     */
    public String getOcrResultJson() {
        String result = "";
        try {
            result = ocrResult.toJsonString();
        } catch (Exception e) {
            SuperTextLog.error("OcrResultWrap", "ocrResult.toJsonString error:" + e.toString());
        }
        return result;
    }

    /**
     * Builds a new wrap from the chosen items, sharing the same OCRItem objects, with the angle
     * taken by most items. Angles other than 90, 180 and 270 count as 0, and ties go to the
     * smaller angle. An out-of-range index logs and returns null.
     */
    public OcrResultWrap getSubRegionByIndex(int[] indexs) {
        if (indexs == null || indexs.length == 0) {
            SuperTextLog.error("OcrResultWrap", "getSubRegionByIndex - indexs is " + (indexs == null ?"null" : "empty"));
            return null;
        }

        OCRItem[] selectedItems = new OCRItem[indexs.length];
        int[] angleCounters = new int[ 4 ];
        int[] angles = new int[ ]{0, 90, 180, 270};
        for (int i = 0; i < 4; ++i) {
            angleCounters[i] = 0;
        }

        for (int i = 0; i < indexs.length; i++) {
            try {
                selectedItems[i] = itemWraps[indexs[i]].ocrItem;
                int index = 0;
                switch (selectedItems[i].angle) {
                    case  90: index = 1; break;
                    case 180: index = 2; break;
                    case 270: index = 3; break;
                    case   0:
                    default:  index = 0; break;
                }
                angleCounters[ index ] += 1;
            }
            catch (Exception e) {
                SuperTextLog.error("OcrResultWrap", String.format("fetch sub region failed: %d %d %d, %s"
                    , i, indexs[i], ocrResult.items.length, e.toString()));
                return null;
            }
        }

        int maxIndex = 0;
        for (int i = 1; i < 4; ++i) {
            if (angleCounters[i] > angleCounters[maxIndex]) {
                maxIndex = i;
            }
        }

        return new OcrResultWrap(selectedItems, angles[maxIndex]);
    }



    /**
     * Majority vote that keeps a single candidate and a counter: a match raises the counter, a
     * mismatch lowers it, and a fresh candidate is taken at zero. If one angle covers more than
     * half the items it is returned; otherwise the result is just the last surviving candidate.
     * Example: 0, 90, 0 gives 0; no items give 0.
     */
    public int getDominantAngle() {
        int dominantAngle = 0;
        int counter = 0;
        for (OcrItemWrap item : itemWraps) {
            if (counter == 0) {
                dominantAngle = item.ocrItem.angle;
                counter = 1;
            }
            else if (dominantAngle == item.ocrItem.angle) {
                ++counter;
            }
            else {
                --counter;
            }
        }

        return dominantAngle;
    }

    /**
     * Estimates the text tilt in radians from items that have the dominant angle. Each item votes
     * with the direction of its first polygon edge, weighted by how long the box is. An outlier
     * range is cut away before a weighted mean is taken. It throws when no item qualifies.
     */
    public double estimateOffsetAngle() throws Exception {
        double[] offsetAngles = new double[itemWraps.length];
        int[] angleWeights = new int[itemWraps.length];
        int offsetAngleCount = 0;

        int dominantAngle = getDominantAngle();
        for(OcrItemWrap item : itemWraps) {
            if (item.ocrItem.angle != dominantAngle) {
                continue;
            }

            // For a four-point polygon (eight values) end is vertex 1, so start to end is the top
            // edge and start to boxEnd is the side edge to the last vertex.
            int length = item.ocrItem.polygon.length;
            Point start = new Point(item.ocrItem.polygon[0], item.ocrItem.polygon[1]);
            Point end   = new Point(
                item.ocrItem.polygon[length / 2 - 2],
                item.ocrItem.polygon[length / 2 - 1]
            );

            Point dis = new Point(end.x - start.x, end.y - start.y);
            // Angle of the edge against the horizontal reference (100, 0).
            offsetAngles[offsetAngleCount] = CvUtils.angleBetween(new Point(100, 0), dis);

            Point boxEnd = new Point(item.ocrItem.polygon[length - 2], item.ocrItem.polygon[length - 1]);

            double bota = CvUtils.distance(start, end);
            double botb = CvUtils.distance(start, boxEnd);
            // Long, thin lines count more. Example: an edge of 200 with a side of 40 gives weight
            // 5; a square box gives 1.
            angleWeights[offsetAngleCount] = Math.max(1, (int)Math.ceil(bota / botb));

            offsetAngleCount++;
        }

        if (offsetAngleCount == 0) {
            throw new Exception("offsetAngleCount is 0");
        }

        // get core angle
        double maxAngle = -Double.MAX_VALUE;
        double minAngle = Double.MAX_VALUE;
        for (int i = 0; i < offsetAngleCount; i++) {
            if (offsetAngles[i] > maxAngle) {
                maxAngle = offsetAngles[i];
            }
            if (offsetAngles[i] < minAngle) {
                minAngle = offsetAngles[i];
            }
        }

        // counter votes
        if (maxAngle - minAngle > Math.toRadians(10)) {
            int bucketCount = 5;
            double bucketSize = (maxAngle - minAngle) / bucketCount;

            int[] votes = new int[bucketCount];
            double[] anchors = new double[bucketCount];
            for (int i = 0; i < bucketCount; i++) {
                votes[i] = 0;
                // Each anchor is a bucket's upper edge; the last is set to maxAngle exactly so the
                // largest angle always finds a bucket despite rounding.
                anchors[i] = i == bucketCount - 1 ? maxAngle : minAngle + (1 + i) * bucketSize;
            }
            for (int i = 0; i < offsetAngleCount; i++) {
                for (int j = 0; j < bucketCount; j++) {
                    if (offsetAngles[i] <= anchors[j]) {
                        votes[j] += angleWeights[i];
                        break;
                    }
                }
            }

            int maxVoteIndex = 0;
            int maxVoteCount = -1;
            for (int i = 0; i < bucketCount; i++) {
                // Strict comparison keeps the lower bucket on a tie.
                if (votes[i] > maxVoteCount) {
                    maxVoteCount = votes[i];
                    maxVoteIndex = i;
                }
            }

            maxAngle = anchors[maxVoteIndex];
            for (int i = maxVoteIndex + 1; i < bucketCount; i++) {
                if (votes[i] > 0) {
                    maxAngle = anchors[i];
                }
                else {
                    break;
                }
            }

            double baseAngle = minAngle;
            // The lower bound is the lower edge of the lowest bucket kept.
            minAngle = baseAngle + maxVoteIndex * bucketSize;
            for (int i = maxVoteIndex - 1; i >= 0; i--) {
                if (votes[i] > 0) {
                    minAngle = baseAngle + i * bucketSize;
                }
                else {
                    break;
                }
            }
        }

        double sumAngle = 0;
        int sumWeight = 0;
        for (int i = 0; i < offsetAngleCount; i++) {
            if (!(minAngle <= offsetAngles[i] && offsetAngles[i] <= maxAngle)) {
                continue;
            }

            sumAngle += offsetAngles[i] * (angleWeights[i]);
            sumWeight += (angleWeights[i]);
        }

        // Weighted mean of the angles inside the kept range; the tiny addend guards against a zero
        // weight sum.
        return sumAngle / (sumWeight + 1e-7);
    }

    /**
     * For items not wholly inside sharedRect, drops each character whose box lies partly outside
     * and whose CvUtils.minIou score against sharedRect is 0.4 or less. The text and char boxes
     * are rewritten in both ocrResult.items and itemWraps. Items whose text length differs from
     * their char-box count are skipped, and an error on one item does not stop the others.
     */
    public void removeCharactersOutOfRect(RotatedRect sharedRect) {
        if (itemWraps == null
            || ocrResult == null
            || ocrResult.items == null
        ) {
            SuperTextLog.error("OcrResultWrap", "checked null");
            return;
        }

        if (itemWraps.length != ocrResult.items.length) {
            SuperTextLog.error("OcrResultWrap", "removeCharactersOutOfRect failed: itemWraps not match ocrResult.items");
            return;
        }

        if (sharedRect == null) {
            return;
        }

        Point[] rectanglePoints = new Point[4];
        // The four corners of sharedRect form the polygon used in the containment tests.
        sharedRect.points(rectanglePoints);
        MatOfPoint2f sharedBoundingPoints = new MatOfPoint2f(rectanglePoints);

        for (int i = 0; i < ocrResult.items.length; i++) {
            try {
                int substancesCount = ocrResult.items[i].text.length();

                if (substancesCount == 0
                    || substancesCount != ocrResult.items[i].charBoxesRect.length
                    || CvUtils.areAllPointsInPolygon(ocrResult.items[i].rect, sharedBoundingPoints)
                ) {
                    continue;
                }

                int removeCount = 0;
                boolean[] charRemoved = new boolean[substancesCount];
                for (int j = 0; j < substancesCount; j++) {
                    charRemoved[j] = false;
                }

                for (int j = 0; j < substancesCount; j++) {
                    double[] charBoxPoints = ocrResult.items[i].charBoxesRect[j];
                    if (CvUtils.areAllPointsInPolygon(charBoxPoints, sharedBoundingPoints)) {
                        continue;
                    }

                    double ioa = CvUtils.minIou(charBoxPoints, sharedRect);

                    if (ioa > 0.4) {
                        continue;
                    }

                    charRemoved[j] = true;
                    removeCount++;
                }

                if (removeCount == 0) {
                    continue;
                }

                // When every character goes, only the text is cleared; charBoxesRect keeps its old
                // boxes.
                if (removeCount >= substancesCount) {
                    ocrResult.items[i].text = "";
                    itemWraps[i].ocrItem.text = "";
                    continue;
                }

                // Rebuilds text and boxes by index; substring works on UTF-16 chars, the same unit
                // that length counted.
                String newText = "";
                double[][] newCharBoxesRect = new double[substancesCount - removeCount][];
                for (int k = 0, m = 0; k < substancesCount; k++) {
                    if (!charRemoved[k]) {
                        newText += ocrResult.items[i].text.substring(k, k + 1);
                        newCharBoxesRect[m++] = ocrResult.items[i].charBoxesRect[k].clone();
                    }
                }

                // Keeps text and char boxes the same length before either is stored.
                if (newText.length() != newCharBoxesRect.length) {
                    SuperTextLog.error("OcrResultWrap", "removeCharactersOutOfRect - new text/charboxes not match ");
                    continue;
                }

                ocrResult.items[i].text = newText;
                ocrResult.items[i].charBoxesRect = newCharBoxesRect;

                itemWraps[i].ocrItem.text = newText;
                itemWraps[i].ocrItem.charBoxesRect = newCharBoxesRect;
            } catch (Exception e) {
                SuperTextLog.error("OcrResultWrap", "removeCharactersOutOfRect - error: " + e.toString());
            }
        }
    }
}
