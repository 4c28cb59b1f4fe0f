/*
 * Displays an editable four-corner crop quad over an image and lets one finger drag a corner, an
 * edge or the whole quad. Corners are kept as fractions of imageBounds and are converted to view
 * pixels for hit tests and drawing. onTouchEvent picks a mode on ACTION_DOWN through setTouchType,
 * and applies a drag method on each ACTION_MOVE using the delta from lastTouch. On any other
 * action, or when a second pointer is down, it calls commitTouch, which puts back a corner or edge
 * whose move left touchState singular, using copies saved at touch-down. onDraw dims the image
 * outside the quad, draws lines and handles (tinted while singular) and, during a corner drag, a
 * magnifier around that corner. setCorrectViewData must run first: until it supplies bitmap,
 * bounds and corners, nothing is drawn and touches are refused.
 */
package app.gesture;

import resources.ColorResources;
import resources.DimenResources;
import resources.DrawableResources;
import app.log.DocScannerLog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CorrectView extends View {
    private final String TAG = "CorrectView";
    private final int TOUCH_NONE = 0;
    private final int TOUCH_CORNER = 1;
    private final int TOUCH_EDGE = 2;
    private final int TOUCH_WHOLE = 3;
    /**
     * States recomputed after each corner or edge move; a singular state makes commitTouch undo
     * that move and makes lines and handles draw highlighted.
     */
    private final int STATE_NO_TOUCH = 0;
    private final int STATE_CORNER_SINGULAR = 1;
    private final int STATE_EDGE_SINGULAR = 2;

    private float baseDimen;
    private float handleRadius;
    private float magnifierOffset;
    private float handleInset;
    private float lineWidth;
    private float shadowLineWidth;
    /**
     * Magnifier zoom, set in initDimens as handleRadius / baseDimen * 2; the sampled source square
     * is this many times smaller than the drawn circle.
     */
    private float magnifierScale;

    private int lineColor, shadowColor, highlightColor, outsideColor, lightingColor;
    private ColorFilter highlightFilter;
    /**
     * cornerOffset is half the corner bitmap width, so drawing at corner minus offset centers it;
     * pointHitRadius and lineTolerance use the full width.
     */
    private int cornerOffset;
    private int pointHitRadius;
    private int lineTolerance;
    /**
     * One more than the number of consecutive corner moves that left the quad non-convex;
     * dragCorner divides its follow-up step by it, and a convex move or resetTouch sets it back to
     * 1.
     */
    private int dragCount = 1;
    /**
     * Remembers which side drawMagnifier last pushed the magnifier to when it hit the top, so the
     * choice carries over between frames.
     */
    private boolean magnifierOnLeft = true;

    /**
     * Both radii are in view pixels: cornerTouchRadius for grabbing a corner, edgeTouchRadius for
     * isNearLine in updateCornerState.
     */
    private int cornerTouchRadius;
    private int edgeTouchRadius;

    // four corner points are stored in normalized coords
    private PointF[] corners;
    /**
     * View-pixel rectangle the image occupies; normalized corners map onto it. It starts empty and
     * setCorrectViewData replaces it with the TexturedBitmap's bounds object.
     */
    private RectF imageBounds;

    private Path linePath, clipPath;
    /**
     * Previous event position in view pixels; every drag uses the difference to it, and
     * onTouchEvent updates it after each single-pointer event.
     */
    private PointF lastTouch;
    /**
     * Copy of the grabbed corner taken at touch-down, put back by restoreCorner.
     */
    private PointF originalCorner;
    private PorterDuffXfermode srcInMode;

    /**
     * Supplies the bitmap sampled by the magnifier.
     */
    private TexturedBitmap data;
    /**
     * Scratch objects reused across calls: matrix is reset before every use, and
     * drawMagnifierCenter overwrites the srcRect and dstRect that drawMagnifier set.
     */
    private RectF dstRect;
    private Rect srcRect;
    private Matrix matrix;

    private Paint linePaint, lineShadowPaint;
    private Paint pathPaint, pathShadowPaint;
    private Paint bitmapPaint, magnifierPaint;
    private Bitmap cornerBitmap, edgeBitmap, centerBitmap;

    /**
     * Index of the dragged corner, -1 when none.
     */
    private int activeCorner = -1;
    /**
     * Copies of the dragged edge's two endpoints at touch-down for restoreEdge; activeEdge is the
     * index of its start corner, the edge running to (activeEdge + 1) % 4.
     */
    private PointF[] edgePoints;
    private int activeEdge = -1;

    private int touchMode = TOUCH_NONE;
    private int touchState = STATE_NO_TOUCH;

    /**
     * Loads resources, bitmaps and paints here; corners stay null until setCorrectViewData.
     */
    public CorrectView(Context context) {
        super(context);
        imageBounds = new RectF();
        initDimens();
    }

    /**
     * return whether current quad is a convex
     */
    private boolean isConvexQuad() {
        // The corners are passed in reverse order, which does not change the result because
        // isConvexQuadPoints accepts either winding; a null quad counts as not convex.
        if (corners != null) {
            PointF p0 = corners[0];
            PointF p1 = corners[1];
            PointF p2 = corners[2];
            PointF p3 = corners[3];
            return isConvexQuadPoints(p3, p2, p1, p0);
        }
        return false;
    }

    /**
     * Convex when the turn at each vertex has the same sign. A zero cross product from collinear
     * or coinciding corners fails both tests. Example: (0,0),(1,0),(1,1),(0,1) gives c0 through c3
     * all equal to 1.
     */
    private boolean isConvexQuadPoints(PointF p0, PointF p1, PointF p2, PointF p3) {
        float c0 = crossProduct(p0, p1, p2);
        float c1 = crossProduct(p1, p2, p3);
        float c2 = crossProduct(p2, p3, p0);
        float c3 = crossProduct(p3, p0, p1);
        boolean positiveConvex = c0 > 0 && c1 > 0 && c2 > 0 && c3 > 0;
        boolean negitiveConvex = c0 < 0 && c1 < 0 && c2 < 0 && c3 < 0;
        return positiveConvex || negitiveConvex;
    }

    /**
     * Exact float equality; a null argument gives false.
     */
    private boolean samePoint(PointF a, PointF b) {
        return a != null && b != null && a.x == b.x && a.y == b.y;
    }

    /**
     * Guards the null that findCircleLineIntersection returns for a zero-length direction.
     */
    private boolean hasTwoPoints(PointF[] points) {
        return points != null && points.length >= 2 && points[0] != null && points[1] != null;
    }

    /**
     * drag corners to change crop area
     *
     * @param touch current touch point
     */
    private void dragCorner(PointF touch) {
        // The delta is taken in normalized units, so the move is measured against the image rather
        // than view pixels; backup keeps the position from before this event.
        PointF p = corners[activeCorner];
        float[] backup = {p.x, p.y};

        float dx = toNormalizedPoint(touch).x - toNormalizedPoint(lastTouch).x;
        float dy = toNormalizedPoint(touch).y - toNormalizedPoint(lastTouch).y;
        // Moves the corner by the full delta and pins each coordinate into [0,1].
        clampPoint(p, dx, dy);
        // If the move folded the quad, the corner takes a further step of delta / dragCount from
        // its moved position. If the quad is still not convex, the corner returns to backup, so a
        // move that ends non-convex is dropped.
        if (!isConvexQuad()) {
            dragCount++;
            clampPoint(p, dx / dragCount, dy / dragCount);
            if (!isConvexQuad()) {
                p.set(backup[0], backup[1]);
            }
        } else {
            dragCount = 1;
        }

        // Recomputed after every move so that touchState reflects the latest position when
        // commitTouch reads it at release.
        updateCornerState();
    }

    /**
     * Translates both endpoints of the active edge by one normalized delta, so the edge keeps its
     * length and angle. Unlike dragCorner, a non-convex result is kept during the drag and is only
     * undone at release through updateEdgeState and commitTouch.
     */
    private void dragEdge(PointF touch) {
        PointF p0 = corners[activeEdge];
        PointF p1 = corners[(activeEdge + 1) % 4];
        float[] coords = {p0.x, p0.y, p1.x, p1.y};
        float[] result = new float[4];

        float dx = toNormalizedPoint(touch).x - toNormalizedPoint(lastTouch).x;
        float dy = toNormalizedPoint(touch).y - toNormalizedPoint(lastTouch).y;
        // A first pass with the full delta shows which coordinates would overshoot.
        matrix.reset();
        matrix.setTranslate(dx, dy);
        matrix.mapPoints(result, coords);

        // Each overshoot caps the delta at the distance to the border, cumulatively over both
        // points. Example: endpoint x 0.95 with dx 0.1 maps to 1.05, so dx becomes min(0.1, 1 -
        // 0.95) = 0.05.
        for (int i = 0; i < 2; i++) {
            if (result[i * 2 + 1] < 0) {
                dy = Math.max(dy, 0 - coords[i * 2 + 1]);
            } else if (result[i * 2 + 1] > 1) {
                dy = Math.min(dy, 1 - coords[i * 2 + 1]);
            }

            if (result[i * 2] < 0) {
                dx = Math.max(dx, 0 - coords[i * 2]);
            } else if (result[i * 2] > 1) {
                dx = Math.min(dx, 1 - coords[i * 2]);
            }
        }

        // A second pass applies the capped delta, so neither endpoint leaves [0,1].
        matrix.reset();
        matrix.setTranslate(dx, dy);
        matrix.mapPoints(result, coords);
        p0.set(result[0], result[1]);
        p1.set(result[2], result[3]);

        updateEdgeState();
    }

    /**
     * Uses the same capping as dragEdge over all four corners, so the quad moves without changing
     * shape and stops at the image border. touchState is never changed, so commitTouch never
     * undoes a whole-quad move.
     */
    private void dragWhole(PointF touch) {
        // getAnchorArray builds a new array, so coords keeps the old values while corners are
        // overwritten below.
        float[] coords = getAnchorArray();
        float[] result = new float[coords.length];
        float dx = toNormalizedPoint(touch).x - toNormalizedPoint(lastTouch).x;
        float dy = toNormalizedPoint(touch).y - toNormalizedPoint(lastTouch).y;

        matrix.reset();
        matrix.setTranslate(dx, dy);
        matrix.mapPoints(result, coords);

        for (int i = 0; i < 4; i++) {
            if (result[i * 2 + 1] < 0) {
                dy = Math.max(dy, 0 - coords[i * 2 + 1]);
            } else if (result[i * 2 + 1] > 1) {
                dy = Math.min(dy, 1 - coords[i * 2 + 1]);
            }

            if (result[i * 2] < 0) {
                dx = Math.max(dx, 0 - coords[i * 2]);
            } else if (result[i * 2] > 1) {
                dx = Math.min(dx, 1 - coords[i * 2]);
            }
        }

        matrix.reset();
        matrix.setTranslate(dx, dy);
        matrix.mapPoints(result, coords);
        for (int i = 0; i < 4; i++) {
            PointF pointF = corners[i];
            pointF.x = result[i * 2];
            pointF.y = result[i * 2 + 1];
        }
    }

    private void drawCorners(Canvas canvas) {
        if (corners != null && corners.length == 4) {
            // touchState is compared with TOUCH_NONE, which shares the value 0 with
            // STATE_NO_TOUCH, so the filter applies in either singular state.
            if (touchState != TOUCH_NONE) {
                bitmapPaint.setColorFilter(highlightFilter);
            } else {
                bitmapPaint.setColorFilter(null);
            }
            PointF dest = new PointF();
            for (int i = 0; i < 4; i++) {
                dest = toViewPoint(corners[i]);
                canvas.drawBitmap(cornerBitmap, dest.x - cornerOffset, dest.y - cornerOffset, bitmapPaint);
            }
        }
    }

    /**
     * Squared distances avoid square roots, and -1 marks that no corner is within range yet. Each
     * closer match overwrites activeCorner and originalCorner. Example: a radius of 48 gives a
     * limit of 2304, and a corner 30 px away (900) beats one 40 px away (1600).
     */
    private boolean findNearestCorner(PointF touch) {
        float nearestDst = -1;
        float limit = cornerTouchRadius * cornerTouchRadius;
        for (int i = 0; i < 4; i++) {
            PointF corner = toViewPoint(corners[i]);
            float dst = distanceSquared(touch, corner);
            if (dst < limit && (nearestDst == -1 || nearestDst > dst)) {
                activeCorner = i;
                originalCorner.set(corners[i]);
                nearestDst = dst;
            }
        }

        return nearestDst != -1;
    }

    /**
     * Chooses the view points the magnifier lines aim at. If two consecutive corners coincide, the
     * other two corners are returned, checked in the order shown. Otherwise the neighbours of
     * activeCorner are returned: corners 1 and 3 for corner 0 or 2, else 0 and 2.
     */
    private PointF[] getAdjacentPoints() {
        PointF p0 = toViewPoint(corners[0]);
        PointF p1 = toViewPoint(corners[1]);
        PointF p2 = toViewPoint(corners[2]);
        PointF p3 = toViewPoint(corners[3]);
        if (samePoint(p1, p0)) {
            return new PointF[]{p2, p3};
        } else if (samePoint(p0, p3)) {
            return new PointF[]{p1, p2};
        } else if (samePoint(p1, p2)) {
            return new PointF[]{p0, p3};
        } else if (samePoint(p2, p3)) {
            return new PointF[]{p0, p1};
        }
        return activeCorner == 0 || activeCorner == 2 ? new PointF[]{p1, p3} : new PointF[]{p0, p2};
    }

    private float distanceSquared(PointF a, PointF b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    /**
     * Tints only the image area outside the quad. Inside its own layer, the clip is limited to
     * imageBounds, the quad is cut out with clipOutPath and drawColor fills the rest;
     * restoreToCount then drops the clip and composites the layer.
     */
    private void drawOutside(Canvas canvas) {
        int count;
        if (corners == null || corners.length != 4)
            return;

        count = canvas.saveLayer(imageBounds, null);
        PointF p0 = toViewPoint(corners[0]);
        PointF p1 = toViewPoint(corners[1]);
        PointF p2 = toViewPoint(corners[2]);
        PointF p3 = toViewPoint(corners[3]);
        canvas.clipRect(imageBounds);
        clipPath.reset();
        clipPath.moveTo(p0.x, p0.y);
        clipPath.lineTo(p1.x, p1.y);
        clipPath.lineTo(p2.x, p2.y);
        clipPath.lineTo(p3.x, p3.y);
        canvas.clipOutPath(clipPath);
        canvas.drawColor(outsideColor);
        canvas.restoreToCount(count);
    }

    /**
     * Centers the edge bitmap on each edge's midpoint, rotated to the edge's slope by rotating the
     * canvas about that midpoint and rotating back afterwards, so later draws are unaffected.
     */
    private void drawEdgeHandles(Canvas canvas) {
        if (corners != null && corners.length == 4) {
            if (touchState != TOUCH_NONE) {
                bitmapPaint.setColorFilter(highlightFilter);
            } else {
                bitmapPaint.setColorFilter(null);
            }
            int ox = (int) (edgeBitmap.getWidth() / 2f);
            int oy = (int) (edgeBitmap.getHeight() / 2f);

            PointF p0 = new PointF();
            PointF p1 = new PointF();
            for (int i = 0; i < 4; i++) {
                p0 = toViewPoint(corners[i]);
                p1 = toViewPoint(corners[(i + 1) % 4]);

                // atan of the slope gives -90 to 90 degrees. A vertical edge divides by zero into
                // an infinity and gets ±90; two coincident corners give 0/0 = NaN, which is
                // replaced by 90.
                float deg = (float) Math.toDegrees(Math.atan((p1.y - p0.y) / (p1.x - p0.x)));
                if (Float.isNaN(deg)) {
                    deg = 90;
                }

                float x = (p0.x + p1.x) / 2;
                float y = (p0.y + p1.y) / 2;
                canvas.rotate(deg, x, y);
                canvas.drawBitmap(edgeBitmap, x - ox, y - oy, bitmapPaint);
                canvas.rotate(-deg, x, y);
            }
        }
    }

    /**
     * Tests the edges 0-1, 1-2, 2-3 and 3-0 in order and takes the first band that holds the
     * touch. It runs only when no corner was close enough.
     */
    private boolean findTouchedEdge(PointF touch) {
        for (int i = 0; i < 4; i++) {
            int end = (i + 1) % 4;
            if (isPointInEdge(touch, i, end)) {
                activeEdge = i;
                edgePoints[0].set(corners[i]);
                edgePoints[1].set(corners[end]);
                return true;
            }
        }
        return false;
    }

    /**
     * to get whether point is adjacent to the edge from start to end
     */
    private boolean isPointInEdge(PointF touch, int start, int end) {
        PointF p0 = corners[start];
        PointF p1 = corners[end];
        // Corners are normalized, so they are converted to view pixels to match the touch and
        // lineTolerance.
        p0 = toViewPoint(p0);
        p1 = toViewPoint(p1);
        return isInsideEdgeBand(touch, p0, p1);
    }

    private boolean isInsideCrop(PointF touch) {
        // The touch is normalized because isInsideQuad works on the stored normalized corners.
        return isInsideQuad(toNormalizedPoint(touch));
    }

    /**
     * Each edge is drawn twice, first with the wider shadow paint and then with the line paint on
     * top.
     */
    private void drawLines(Canvas canvas) {
        if (corners == null || corners.length != 4)
            return;

        PointF p0 = toViewPoint(corners[0]);
        PointF p1 = toViewPoint(corners[1]);
        PointF p2 = toViewPoint(corners[2]);
        PointF p3 = toViewPoint(corners[3]);

        if (touchState != TOUCH_NONE) {
            linePaint.setColor(highlightColor);
        } else {
            linePaint.setColor(lineColor);
        }
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(p0.x, p0.y, p1.x, p1.y, lineShadowPaint);
        canvas.drawLine(p0.x, p0.y, p1.x, p1.y, linePaint);
        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, lineShadowPaint);
        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
        canvas.drawLine(p2.x, p2.y, p3.x, p3.y, lineShadowPaint);
        canvas.drawLine(p2.x, p2.y, p3.x, p3.y, linePaint);
        canvas.drawLine(p3.x, p3.y, p0.x, p0.y, lineShadowPaint);
        canvas.drawLine(p3.x, p3.y, p0.x, p0.y, linePaint);
    }

    /**
     * onDraw calls this only while touchMode is TOUCH_CORNER, so activeCorner is valid. The circle
     * starts magnifierOffset plus handleRadius above the corner.
     */
    private void drawMagnifier(Canvas canvas) {
        PointF p = toViewPoint(corners[activeCorner]);

        float tx = p.x;
        float ty = p.y - magnifierOffset;
        float r = handleRadius;
        ty -= r;
        // magnifier is out of vertical boundary
        if (ty - r < 0) {
            // Moves the circle down so it touches the top and sideways by the same dy. Example:
            // p.y 30, magnifierOffset 50 and r 40 give ty -60, so dy = 40 - (-60) = 100 and the
            // circle sits at ty 40, 100 px to one side.
            float dy = r - ty;
            // A true magnifierOnLeft moves right and false moves left. If that side would leave
            // the view, the other side is taken and the flag updated.
            float leftTx = magnifierOnLeft ? (tx + dy) : (tx - dy);
            if (leftTx - r < 0) {
                tx += dy;
                magnifierOnLeft = true;
            } else if (leftTx + r > getWidth()) {
                tx = p.x - dy;
                magnifierOnLeft = false;
            } else {
                tx = leftTx;
            }
            ty = r;
        }

        // The image circle is inset by handleInset from the handle's radius.
        dstRect.set(
            tx - handleRadius + handleInset,
            ty - handleRadius + handleInset,
            tx + handleRadius - handleInset,
            ty + handleRadius - handleInset
        );
        float circleRadius = dstRect.width() / 2f;

        // draw zoomed portion of the image
        float sampleRadius = dstRect.width() / 2f / magnifierScale;
        // The source square spans 2 * sampleRadius view pixels around the corner, then is
        // converted to bitmap pixels. Example: a width of 64 with magnifierScale 4 gives
        // sampleRadius 8.
        float[] srcCorner0 = new float[]{p.x - sampleRadius, p.y - sampleRadius};
        float[] srcCorner1 = new float[]{p.x + sampleRadius, p.y + sampleRadius};
        srcCorner0 = normalizedToBitmap(srcCorner0, data.bitmap);
        srcCorner1 = normalizedToBitmap(srcCorner1, data.bitmap);
        srcRect.set((int) srcCorner0[0], (int) srcCorner0[1], (int) srcCorner1[0], (int) srcCorner1[1]);

        // Inside this layer the black circle supplies alpha and SRC_IN keeps bitmap pixels only
        // where the circle was drawn, which gives a round magnified view.
        int saveCount = canvas.saveLayer(dstRect, magnifierPaint);
        magnifierPaint.setColor(Color.BLACK);
        canvas.drawCircle(tx, ty, circleRadius, magnifierPaint);
        magnifierPaint.setXfermode(srcInMode);
        canvas.drawBitmap(data.bitmap, srcRect, dstRect, magnifierPaint);
        // Cleared before drawMagnifierCenter draws with the same paint.
        magnifierPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // The center bitmap and lines are drawn after the layer is restored, so they sit on top of
        // the magnified image.
        PointF center = new PointF(tx, ty);
        drawMagnifierCenter(canvas, center);
        drawMagnifierLines(canvas, p, circleRadius, center);
    }

    /**
     * Draws two line segments that meet at the magnifier center, pointing along the edges next to the corner.
     */
    private void drawMagnifierLines(Canvas canvas, PointF cornerPoint, float circleRadius, PointF magnifierCircleCenter) {
        PointF pointLeft = new PointF();
        PointF pointRight = new PointF();
        PointF[] adjacentPoints = getAdjacentPoints();
        // Intersections are taken on a circle of circleRadius around the corner in view pixels,
        // which gives segments of the magnifier's radius along the edges' directions. If one
        // adjacent point coincides with the corner, both points on the other line are used,
        // forming a straight line through the center.
        PointF[] leftIntersections = findCircleLineIntersection(cornerPoint, adjacentPoints[0], circleRadius);
        PointF[] rightIntersections = findCircleLineIntersection(cornerPoint, adjacentPoints[1], circleRadius);
        if (hasTwoPoints(leftIntersections) && hasTwoPoints(rightIntersections)) {
            pointLeft = leftIntersections[0];
            pointRight = rightIntersections[0];
        } else if (!hasTwoPoints(leftIntersections) && hasTwoPoints(rightIntersections)) {
            pointLeft = rightIntersections[0];
            pointRight = rightIntersections[1];
        } else if (!hasTwoPoints(rightIntersections) && hasTwoPoints(leftIntersections)) {
            pointLeft = leftIntersections[0];
            pointRight = leftIntersections[1];
        }

        // The corner-to-center vector moves the segment ends from around the corner into the
        // magnifier.
        PointF offset = vectorBetween(cornerPoint, magnifierCircleCenter);
        linePath.reset();
        linePath.moveTo(pointLeft.x + offset.x, pointLeft.y + offset.y);
        linePath.lineTo(magnifierCircleCenter.x, magnifierCircleCenter.y);
        linePath.lineTo(pointRight.x + offset.x, pointRight.y + offset.y);

        if (touchState != TOUCH_NONE) {
            pathPaint.setColor(highlightColor);
        } else {
            pathPaint.setColor(lineColor);
        }
        canvas.drawPath(linePath, pathShadowPaint);
        canvas.drawPath(linePath, pathPaint);
    }

    private void drawMagnifierCenter(Canvas canvas, PointF center) {
        // Overwrites srcRect and dstRect, so it must run after the magnified bitmap is drawn; the
        // center bitmap is scaled to a 2 * handleRadius square.
        srcRect.set(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());
        dstRect.set(center.x - handleRadius, center.y - handleRadius, center.x + handleRadius, center.y + handleRadius);
        canvas.drawBitmap(centerBitmap, srcRect, dstRect, magnifierPaint);
    }

    /**
     * Points where the line through the circle center and the adjacent point crosses the circle,
     * or null if both points coincide.
     */
    private PointF[] findCircleLineIntersection(PointF circleCenter, PointF circleCenterToAdjacentPoint, float circleRadius) {
        // Example: center (0,0), adjacent point (30,40) and radius 10 give distance 50 and ratio
        // 0.2, so the points are (6,8) and (-6,-8).
        float circleCenterToAdjacentPointDistance = (float) Math.sqrt(Math.pow((circleCenterToAdjacentPoint.x - circleCenter.x), 2) + Math.pow((circleCenterToAdjacentPoint.y - circleCenter.y), 2));
        if (circleCenterToAdjacentPointDistance == 0.0) {
            DocScannerLog.warn(TAG, "findCircleLineIntersection circleCenterToAdjacentPointDistance is zero");
            return null;
        }
        float ratio = circleRadius / circleCenterToAdjacentPointDistance;
        PointF p0 = new PointF();
        PointF p1 = new PointF();
        p0.x = circleCenter.x + ratio * (circleCenterToAdjacentPoint.x - circleCenter.x);
        p0.y = circleCenter.y + ratio * (circleCenterToAdjacentPoint.y - circleCenter.y);
        p1.x = circleCenter.x - ratio * (circleCenterToAdjacentPoint.x - circleCenter.x);
        p1.y = circleCenter.y - ratio * (circleCenterToAdjacentPoint.y - circleCenter.y);
        return new PointF[]{p0, p1};
    }

    private PointF vectorBetween(PointF a, PointF b) {
        return new PointF(b.x - a.x, b.y - a.y);
    }

    /**
     * Turns a view-pixel pair into fractions of imageBounds; the array form of toNormalizedPoint.
     */
    private float[] toNormalized(float[] src) {
        float[] ret = new float[2];
        ret[0] = (src[0] - imageBounds.left) / imageBounds.width();
        ret[1] = (src[1] - imageBounds.top) / imageBounds.height();
        return ret;
    }

    /**
     * Takes view pixels and scales the normalized result by the bitmap size. Example: bounds left
     * 100 and width 800 with a bitmap width of 2000 map view x 500 to 0.5 and then 1000.
     */
    private float[] normalizedToBitmap(float[] src, Bitmap bmp) {
        float[] ret = toNormalized(src);
        ret[0] *= bmp.getWidth();
        ret[1] *= bmp.getHeight();
        return ret;
    }

    /**
     * Squared perpendicular distance to the infinite line Ax + By + C = 0 through both points,
     * computed as (Ax + By + C)^2 / (A^2 + B^2). Example: line (0,0)-(10,0) gives A 0, B -10, C 0,
     * and point (5,3) gives 900 / 100 = 9. Points past the segment ends are measured to the
     * extended line.
     */
    private float distanceSquaredToLine(PointF p, PointF lineP0, PointF lineP1) {
        float A = lineP1.y - lineP0.y;
        float B = lineP0.x - lineP1.x;
        float C = lineP1.x * lineP0.y - lineP0.x * lineP1.y;

        float numerator = p.x * A + p.y * B + C;
        float resultNumerator = numerator * (A * p.x + B * p.y + C);
        float resultDenominator = A * A + B * B;
        return resultNumerator / resultDenominator;
    }

    private boolean isWithinDistance(PointF a, PointF b, int limit) {
        // Inclusive: a point exactly limit pixels away counts as within.
        return distanceSquared(a, b) <= limit * limit;
    }

    private boolean isWithin(PointF p, PointF pp, int limit) {
        return isWithinDistance(p, pp, limit);
    }

    /**
     * Runs on release, cancel or any event with several pointers. A move that left touchState
     * singular is undone from the saved copies, and other moves stay. After resetTouch, move
     * events do nothing until a new ACTION_DOWN.
     */
    private void commitTouch() {
        if (touchState == STATE_CORNER_SINGULAR) {
            restoreCorner();
        } else if (touchState == STATE_EDGE_SINGULAR) {
            restoreEdge();
        }
        resetTouch();
    }

    private void resetTouch() {
        activeCorner = -1;
        activeEdge = -1;
        touchMode = TOUCH_NONE;
        touchState = STATE_NO_TOUCH;
        dragCount = 1;
    }

    private void restoreCorner() {
        corners[activeCorner].set(originalCorner);
    }

    private void restoreEdge() {
        corners[activeEdge].set(edgePoints[0]);
        corners[(activeEdge + 1) % 4].set(edgePoints[1]);
    }

    /**
     * A corner move is singular when another corner is within pointHitRadius view pixels, when the
     * quad is not convex, or when the corner lies within edgeTouchRadius of a line through two
     * other corners.
     */
    private void updateCornerState() {
        PointF cp = toViewPoint(corners[activeCorner]);
        PointF cx = toViewPoint(corners[(activeCorner + 1) % 4]);
        PointF cy = toViewPoint(corners[(activeCorner + 2) % 4]);
        PointF cw = toViewPoint(corners[(activeCorner + 3) % 4]);
        boolean singular = isWithin(cx, cp, pointHitRadius) || isWithin(cy, cp, pointHitRadius) || isWithin(cw, cp, pointHitRadius);
        // Reset on every call, so moving back to a valid spot clears an earlier singular state.
        touchState = STATE_NO_TOUCH;
        if (singular) {
            touchState = STATE_CORNER_SINGULAR;
        } else {
            if (isConvexQuad()) {
                // Here pre is the opposite corner (+2) and prePre the one before (+3), so the
                // three lines cover every pair of the other corners.
                int next = (activeCorner + 1) % 4;
                int pre = (activeCorner + 2) % 4;
                int prePre = (activeCorner + 3) % 4;
                singular = isNearLine(toViewPoint(corners[activeCorner]), toViewPoint(corners[next]), toViewPoint(corners[pre]));
                singular = singular || isNearLine(toViewPoint(corners[activeCorner]), toViewPoint(corners[pre]), toViewPoint(corners[prePre]));
                singular = singular || isNearLine(toViewPoint(corners[activeCorner]), toViewPoint(corners[next]), toViewPoint(corners[prePre]));
                if (singular) {
                    touchState = STATE_CORNER_SINGULAR;
                }
            } else {
                touchState = STATE_CORNER_SINGULAR;
            }
        }
    }

    /**
     * An edge move is singular when the quad is not convex, or when either endpoint comes within
     * pointHitRadius of the corner beside it: the start with the previous corner, the end with the
     * next.
     */
    private void updateEdgeState() {
        touchState = STATE_NO_TOUCH;
        if (isConvexQuad()) {
            int previousCorner = (activeEdge + 3) % 4;
            int endCorner = (activeEdge + 1) % 4;
            int nextCorner = (activeEdge + 2) % 4;
            boolean singular = isWithin(toViewPoint(corners[activeEdge]), toViewPoint(corners[previousCorner]), pointHitRadius);
            // the edges next to the dragged edge must not shrink below the hit radius
            singular |= isWithin(toViewPoint(corners[endCorner]), toViewPoint(corners[nextCorner]), pointHitRadius);
            if (singular) {
                touchState = STATE_EDGE_SINGULAR;
            }
        } else {
            touchState = STATE_EDGE_SINGULAR;
        }
    }

    /**
     * Scales the bitmap down to half its size.
     */
    private Bitmap scaleHalf(Bitmap bm) {
        // createBitmap with this matrix and filtering on returns a smoothed copy with half the
        // width and height.
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        return Bitmap.createBitmap(
            bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Maps a normalized point to view pixels as x = nx * width + left. Example: left 100, width
     * 800 and nx 0.25 give 300. A new PointF is returned, so the stored corner is untouched.
     */
    private PointF toViewPoint(PointF normalizedPoint) {
        PointF p = new PointF();
        p.x = normalizedPoint.x * imageBounds.width() + imageBounds.left;
        p.y = normalizedPoint.y * imageBounds.height() + imageBounds.top;
        return p;
    }

    /**
     * Inverse of toViewPoint: view x 300 with left 100 and width 800 maps back to 0.25.
     */
    private PointF toNormalizedPoint(PointF p) {
        PointF normalized = new PointF();
        normalized.x = (p.x - imageBounds.left) / imageBounds.width();
        normalized.y = (p.y - imageBounds.top) / imageBounds.height();
        return normalized;
    }

    /**
     * Moves p in place and pins each coordinate into [0,1] independently, so a corner can slide
     * along the border. Example: (0.9, 0.5) moved by (0.2, 0.1) becomes (1.0, 0.6).
     */
    private void clampPoint(PointF p, float dx, float dy) {
        float[] coords = {p.x, p.y};
        float[] results = new float[2];

        matrix.reset();
        matrix.setTranslate(dx, dy);
        matrix.mapPoints(results, coords);

        if (results[1] < 0) {
            results[1] = 0;
        } else if (results[1] > 1) {
            results[1] = 1;
        }
        if (results[0] < 0) {
            results[0] = 0;
        } else if (results[0] > 1) {
            results[0] = 1;
        }

        p.set(results[0], results[1]);
    }

    private boolean isNearLine(PointF point, PointF lineP0, PointF lineP1) {
        // The squared distance is cut to an int before the comparison. If the two line points
        // coincide the quotient is 0/0 = NaN, which the cast turns into 0, so the point counts as
        // near.
        int dis = (int) distanceSquaredToLine(point, lineP0, lineP1);
        DocScannerLog.debug(TAG, "inLine distance square: " + dis);
        return dis <= edgeTouchRadius * edgeTouchRadius;
    }

    /**
     * Rotates the touch and both endpoints about the edge midpoint by minus asin((y0 - y1) /
     * length). The touch counts only if its squared distance to the rotated line is under
     * lineTolerance squared and its x distance to each rotated endpoint is less than their x
     * separation. Example: endpoints at x 0 and 100 accept x 50 (50 and 50) and reject x 120.
     */
    private boolean isInsideEdgeBand(PointF p, PointF p0, PointF p1) {
        float x0 = p0.x;
        float y0 = p0.y;
        float x1 = p1.x;
        float y1 = p1.y;
        float[] rotateCenter = {(x0 + x1) / 2, (y0 + y1) / 2};
        float[] points = new float[]{p.x, p.y, p0.x, p0.y, p1.x, p1.y};
        float[] rotatePoints = new float[points.length];
        float len = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        float deg = (float) Math.toDegrees(Math.asin((p0.y - p1.y) / len));
        matrix.reset();
        matrix.postRotate(-deg, rotateCenter[0], rotateCenter[1]);
        matrix.mapPoints(rotatePoints, points);
        PointF rp = new PointF(rotatePoints[0], rotatePoints[1]);
        PointF rp0 = new PointF(rotatePoints[2], rotatePoints[3]);
        PointF rp1 = new PointF(rotatePoints[4], rotatePoints[5]);
        float dis = distanceSquaredToLine(rp, rp0, rp1);
        if (dis < lineTolerance * lineTolerance) {
            float ll = Math.abs(rotatePoints[2] - rotatePoints[4]);
            float l0 = Math.abs(rotatePoints[2] - rotatePoints[0]);
            float l1 = Math.abs(rotatePoints[4] - rotatePoints[0]);
            if (l0 < ll && l1 < ll) {
                return true;
            }
        }
        return false;
    }

    private boolean isInsideQuad(PointF p) {
        // Splits the quad along the diagonal from corner 3 to corner 1 into the triangles (3,2,1)
        // and (1,0,3).
        return isInsideTwoTriangles(p, corners[3], corners[2], corners[1], corners[0]);
    }

    private boolean isInsideTwoTriangles(PointF point, PointF a, PointF b, PointF c, PointF d) {
        return isInsideTriangle(point, a, b, c) || isInsideTriangle(point, c, d, a);
    }

    private float crossProduct(PointF origin, PointF v1, PointF v2) {
        // z component of (v1 - origin) × (v2 - origin): its sign tells which side of the ray from
        // origin through v1 v2 lies on, and it is zero when collinear.
        return (v1.x - origin.x) * (v2.y - origin.y) - (v1.y - origin.y) * (v2.x - origin.x);
    }

    private boolean isInsideTriangle(PointF v, PointF v0, PointF v1, PointF v2) {
        // Inside when the point is on the same side of all three edges, for either winding; a zero
        // result, a point on an edge, counts as outside.
        float c0 = crossProduct(v0, v1, v);
        float c1 = crossProduct(v1, v2, v);
        float c2 = crossProduct(v2, v0, v);

        return (c0 > 0 && c1 > 0 && c2 > 0) || (c0 < 0 && c1 < 0 && c2 < 0);
    }

    private void initDimens() {
        baseDimen = getContext().getResources().getDimension(DimenResources.correct_base_size);
        handleRadius = getContext().getResources().getDimension(DimenResources.correct_handle_radius);
        magnifierOffset = getContext().getResources().getDimension(DimenResources.correct_magnifier_offset);
        handleInset = getContext().getResources().getDimension(DimenResources.correct_handle_inset);
        lineWidth = getContext().getResources().getDimensionPixelSize(DimenResources.correct_line_width);
        shadowLineWidth = getContext().getResources().getDimensionPixelSize(DimenResources.correct_shadow_line_width);
        // Example: a handleRadius of 40 with a baseDimen of 20 gives a zoom of 4.
        magnifierScale = handleRadius / baseDimen * 2;
        originalCorner = new PointF();
        edgePoints = new PointF[2];
        edgePoints[0] = new PointF();
        edgePoints[1] = new PointF();
        lastTouch = new PointF();
        matrix = new Matrix();
        srcRect = new Rect();
        dstRect = new RectF();
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // Each handle bitmap is halved once here; the sizes derived below follow the halved corner
        // width.
        cornerBitmap = scaleHalf(BitmapFactory.decodeResource(getResources(), DrawableResources.correct_corner));
        edgeBitmap = scaleHalf(BitmapFactory.decodeResource(getResources(), DrawableResources.correct_edge));
        centerBitmap = scaleHalf(BitmapFactory.decodeResource(getResources(), DrawableResources.correct_center));
        lineColor = getResources().getColor(ColorResources.correct_line, null);
        shadowColor = getResources().getColor(ColorResources.correct_shadow, null);
        highlightColor = getResources().getColor(ColorResources.correct_highlight, null);
        lightingColor = getResources().getColor(ColorResources.correct_lighting, null);
        outsideColor = getResources().getColor(ColorResources.correct_outside, null);
        // Multiplies each colour channel by lightingColor and adds nothing, tinting the handle
        // bitmaps while singular.
        highlightFilter = new LightingColorFilter(lightingColor, 0x000000);
        cornerOffset = cornerBitmap.getWidth() / 2;
        pointHitRadius = cornerBitmap.getWidth();
        lineTolerance = cornerBitmap.getWidth();
        clipPath = new Path();
        linePath = new Path();
        cornerTouchRadius = getContext().getResources().getDimensionPixelSize(DimenResources.correct_corner_touch_radius);
        edgeTouchRadius = getContext().getResources().getDimensionPixelSize(DimenResources.correct_edge_touch_radius);

        // Must follow the colour and width reads above, since the paints are built from them.
        initPaints();
    }

    /**
     * The path paints scale the line widths by handleRadius / baseDimen, half the magnifier zoom,
     * for the lines drawn inside the magnifier.
     */
    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        lineShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        lineShadowPaint.setColor(shadowColor);
        lineShadowPaint.setStyle(Paint.Style.STROKE);
        lineShadowPaint.setStrokeWidth(shadowLineWidth);

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pathPaint.setColor(lineColor);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(lineWidth * (handleRadius / baseDimen));

        pathShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pathShadowPaint.setColor(shadowColor);
        pathShadowPaint.setStyle(Paint.Style.STROKE);
        pathShadowPaint.setStrokeWidth(shadowLineWidth * (handleRadius / baseDimen));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        magnifierPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    public float[] getAnchorArray() {
        // Layout is x0, y0 to x3, y3 in normalized units, and all zeros before corners are set.
        float[] coords = new float[8];
        if (corners != null) {
            for (int i = 0; i < 4; i++) {
                PointF point = corners[i];
                coords[i * 2] = point.x;
                coords[i * 2 + 1] = point.y;
            }
        }
        return coords;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the exclusion set up in onLayout through the same helper.
        GestureExclusionHelper.clearExclusionRects(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dimmed outside goes first, then lines, edge handles and corners; the magnifier is
        // drawn last so it covers the handles during a corner drag.
        drawOutside(canvas);
        drawLines(canvas);
        drawEdgeHandles(canvas);
        drawCorners(canvas);

        if (touchMode == TOUCH_CORNER) {
            drawMagnifier(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Passes parent-relative left and right with imageBounds top and bottom; before
        // setCorrectViewData imageBounds is empty, so both are 0.
        GestureExclusionHelper.setExclusionRect(this, left, (int) imageBounds.top, right, (int) imageBounds.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (corners == null || corners.length != 4)
            return false;

        // Only single-pointer events drive the gesture; a second pointer commits and ends it.
        int count = event.getPointerCount();
        if (count == 1) {
            PointF touch = new PointF(event.getX(), event.getY());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setTouchType(touch);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (touchMode == TOUCH_CORNER) {
                    dragCorner(touch);
                } else if (touchMode == TOUCH_EDGE) {
                    dragEdge(touch);
                } else if (touchMode == TOUCH_WHOLE) {
                    dragWhole(touch);
                }
            } else {
                // Covers ACTION_UP, ACTION_CANCEL and any other single-pointer action.
                commitTouch();
            }
            // Set after the drag, so the next move's delta is measured from this event; on
            // ACTION_DOWN it records the start.
            lastTouch.set(touch);
        } else {
            commitTouch();
        }

        invalidate();
        // Returns true while a mode is active, so an ACTION_DOWN on a corner, an edge or inside
        // the quad claims the gesture; a miss returns false.
        return touchMode != TOUCH_NONE;
    }

    private void setTouchType(PointF curTouch) {
        // Priority is corner, then edge, then the inside of the quad; a touch matching none leaves
        // touchMode unchanged.
        if (corners != null && corners.length == 4) {
            if (findNearestCorner(curTouch)) {
                touchMode = TOUCH_CORNER;
            } else if (findTouchedEdge(curTouch)) {
                touchMode = TOUCH_EDGE;
            } else if (isInsideCrop(curTouch)) {
                touchMode = TOUCH_WHOLE;
            }
        } else {
            touchMode = TOUCH_NONE;
        }
    }

    public void setCorrectViewData(TexturedBitmap b) {
        data = b;
        // imageBounds then refers to the same RectF object as b.bounds, so changes to that object
        // move where corners are drawn and tested.
        imageBounds = b.bounds;
        setAnchorArray(b.getClampedCoords());
    }

    private void setAnchorArray(float[] coords) {
        // Copies the eight coordinates into new PointF objects. Any other array falls back to the
        // full image quad, and that branch does not call invalidate.
        if (coords != null && coords.length == 8) {
            corners = new PointF[4];
            for (int i = 0; i < 4; i++) {
                DocScannerLog.debug(TAG, "setAnchorArray:" + coords[i * 2] + "------" + coords[i * 2 + 1]);
                corners[i] = new PointF(coords[i * 2], coords[i * 2 + 1]);
            }
            invalidate();
        } else {
            DocScannerLog.debug(TAG, "setAnchorArray, anchorArray illegal");
            corners = new PointF[] {
                new PointF(0, 0), new PointF(1, 0),
                new PointF(1, 1), new PointF(0, 1)
            };
        }
    }
}
