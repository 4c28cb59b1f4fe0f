/*
 * Shows a copy of a bitmap drawn unscaled at the view's origin and lets the user drag a
 * rectangular crop frame over it, then hands a cropped bitmap to a listener. A press picks a touch
 * area from the current crop rect: the interior, an edge or a corner. Each move then shifts or
 * resizes the rect by the delta since the previous event and redraws it with a mask, a thin frame
 * and corner and midline handles. On release, a DelayRunUtil runner calls checkCropChanged. If the
 * rect differs from the one saved at the press, it crops bgBitmap at the clamped rect and calls
 * CropChangedListener. The crop rect is kept in view pixels and used directly as bitmap pixels.
 */
package com.coloros.ocrscanner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.AngleUtils;
import com.coloros.ocrscanner.utils.DelayRunUtil;
import com.coloros.ocrscanner.utils.LogUtils;

import kotlin.Unit;

public class CropImageView extends AppCompatImageView {

    private static final String TAG = "CropImageView";

    /**
     * Current crop frame, in view coordinates and cut from bgBitmap with the same numbers.
     * setImageDataWithOverlay and setCropRect store the caller's Rect object itself, so later
     * drags change that object.
     */
    private Rect cropRect = new Rect();
    /**
     * Copy of cropRect taken on each press, so the check after release can tell whether the
     * gesture changed anything.
     */
    private Rect lastCropRect = new Rect();
    /**
     * Private copy of the bitmap passed to setImageDataWithOverlay. It is null before the first
     * call and after detach, and the draw, crop and setCropRect paths return early then.
     */
    private Bitmap bgBitmap;
    private Paint framePaint;
    private Paint cornerPaint;
    private Paint maskPaint;
    private float strokeWidth;
    private float cornerLength;
    /**
     * Width of the grab band on each side of every edge, in pixels, made from the sum of two
     * dimension resources.
     */
    private int touchTolerance;
    private int midLineLength;
    /**
     * Extra size, on top of two corner lengths, that edge and corner drags must leave between
     * opposite sides.
     */
    private int minCropSize;
    /**
     * Position of the previous touch event in view coordinates. It is reset on every move, so each
     * move applies only its own delta.
     */
    private PointF downPoint = new PointF();
    private PointF rawDownPoint = new PointF();
    /**
     * Which part of the frame the current gesture grabbed; it is OUT_OF_BOUNDS between gestures.
     */
    private TouchArea touchArea = TouchArea.OUT_OF_BOUNDS;
    /**
     * When false, onDraw shows only the bitmap.
     */
    private Boolean drawCropOverlay = true;
    /**
     * When true, the next onDraw skips the overlay once and clears the flag.
     */
    private boolean isFirstShopping = false;
    private enum TouchArea {
        OUT_OF_BOUNDS, CENTER,
        LEFT, TOP, RIGHT, BOTTOM,
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    /**
     * Created on the first release and quit on detach.
     */
    private DelayRunUtil delayRunner;
    private CropChangedListener cropChangedListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads the styled sizes and colours, then builds three paints: framePaint is a 1px
     * translucent outline, cornerPaint is a filled handle colour with a drop shadow, and maskPaint
     * is a fill whose colour defaults to transparent, so nothing is dimmed unless a mask colour is
     * set.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        strokeWidth = a.getDimension(2, 0);
        cornerLength = a.getDimension(1, 0);
        int cornerColor = a.getColor(0, Color.WHITE);
        int maskColor = a.getColor(3, Color.TRANSPARENT);
        a.recycle();

        // For example, if the sum is 40, a press within 40 px of the left edge and clear of the
        // corners picks LEFT.
        touchTolerance = getResources().getDimensionPixelOffset(R.dimen.M9) + getResources().getDimensionPixelOffset(R.dimen.M11);
        midLineLength = getResources().getDimensionPixelOffset(R.dimen.dp_32);
        minCropSize = getResources().getDimensionPixelOffset(R.dimen.dp_48);

        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.0f);
        framePaint.setColor(getContext().getColor(R.color.white_alpha20));

        cornerPaint = new Paint();
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setColor(cornerColor);
        cornerPaint.setShadowLayer(15, 0, 6, getContext().getColor(R.color.black_alpha30));

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(maskColor);
    }

    /**
     * 裁切图区域发生改变后回调；
     */
    private  Unit checkCropChanged() {
        // Crops only when a live bitmap is held and cropRect differs from the copy saved at the
        // press, so a plain tap dispatches nothing; it returns null as its Unit result.
        if (bgBitmap != null && !bgBitmap.isRecycled() && !lastCropRect.equals(cropRect)) {
            dispatchCrop();
        }
        return null;
    }

    /**
     * Classifies a point against cropRect in a fixed order: the interior first, then the four edge
     * bands, then the four corner squares. The interior and edge tests exclude the band near the
     * corners, so a point near a corner falls through to the corner checks. Example with a rect of
     * 100..500 by 100..500 and a tolerance of 40: (300,300) is CENTER, (110,300) is LEFT,
     * (110,110) is LEFT_TOP, and (10,300) is OUT_OF_BOUNDS.
     */
    private void updateTouchArea(float x, float y) {
        // in crop
        if (cropRect.left + touchTolerance <= x && cropRect.right - touchTolerance >= x
                && cropRect.top + touchTolerance <= y && cropRect.bottom - touchTolerance >= y) {
            touchArea = TouchArea.CENTER;
            return;
        }

        // left line
        if (Math.abs(x - cropRect.left) < touchTolerance
                && cropRect.top + touchTolerance <= y && cropRect.bottom - touchTolerance >= y) {
            touchArea = TouchArea.LEFT;
            return;
        }

        // right line
        if (Math.abs(x - cropRect.right) < touchTolerance
                && cropRect.top + touchTolerance <= y && cropRect.bottom - touchTolerance >= y) {
            touchArea = TouchArea.RIGHT;
            return;
        }

        // top line
        if (Math.abs(y - cropRect.top) < touchTolerance
                && cropRect.left + touchTolerance <= x && cropRect.right - touchTolerance >= x) {
            touchArea = TouchArea.TOP;
            return;
        }

        // bottom line
        if (Math.abs(y - cropRect.bottom) < touchTolerance
                && cropRect.left + touchTolerance <= x && cropRect.right - touchTolerance >= x) {
            touchArea = TouchArea.BOTTOM;
            return;
        }

        // left top point
        if (Math.abs(x - cropRect.left) < touchTolerance
                && Math.abs(y - cropRect.top) < touchTolerance) {
            touchArea = TouchArea.LEFT_TOP;
            return;
        }

        // right top point
        if (Math.abs(x - cropRect.right) < touchTolerance
                && Math.abs(y - cropRect.top) < touchTolerance) {
            touchArea = TouchArea.RIGHT_TOP;
            return;
        }

        // left bottom point
        if (Math.abs(x - cropRect.left) < touchTolerance
                && Math.abs(y - cropRect.bottom) < touchTolerance) {
            touchArea = TouchArea.LEFT_BOTTOM;
            return;
        }

        // right bottom point
        if (Math.abs(x - cropRect.right) < touchTolerance
                && Math.abs(y - cropRect.bottom) < touchTolerance) {
            touchArea = TouchArea.RIGHT_BOTTOM;
            return;
        }

        // Anything not matched above, such as a point more than touchTolerance outside the frame,
        // lands here.
        touchArea = TouchArea.OUT_OF_BOUNDS;
    }

    /**
     * Bounds the rect to bitmap pixels before cropping. Right and bottom are kept at least 2 *
     * cornerLength past left and top. With w = 1000 and cornerLength = 20, left's bounds are
     * 0..960 and right's are left + 40..1000.
     */
    private void clampRect(Rect rect, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        rect.left = (int) AngleUtils.clamp(rect.left, 0, w - cornerLength * 2);
        rect.top = (int) AngleUtils.clamp(rect.top, 0, h - cornerLength * 2);
        // Right and bottom are bounded by the already clamped left and top, so these four lines
        // must run in this order.
        rect.right = (int) AngleUtils.clamp(rect.right, rect.left + cornerLength * 2, w);
        rect.bottom =  (int) AngleUtils.clamp(rect.bottom, rect.top + cornerLength * 2, h);
    }

    /**
     * Shifts the rect back inside the view while keeping its size. A negative left moves both
     * sides right by -left, and a right past getWidth() moves both sides left by the overshoot;
     * the y axis works the same. For example, with width 1000, a rect spanning 900..1100 becomes
     * 800..1000.
     */
    private void keepCropRectInView() {
        // x轴方向过界，则移回视图内
        if (cropRect.left < 0) {
            float delta = cropRect.left;
            cropRect.left -= delta;
            cropRect.right -= delta;
        }
        float delta = (cropRect.right - getWidth());
        if (delta > 0) {
            cropRect.left -= delta;
            cropRect.right -= delta;
        }
        // y轴方向过界，则移回视图内
        if (cropRect.top < 0) {
            float dy = cropRect.top;
            cropRect.top -= dy;
            cropRect.bottom -= dy;
        }
        float dy = (cropRect.bottom - getHeight());
        if (dy > 0) {
            cropRect.top -= dy;
            cropRect.bottom -= dy;
        }
    }

    /**
     * The outline is inset by strokeWidth on every side, so it sits inside the handle strips.
     */
    private void drawCropFrame(Canvas canvas) {
        canvas.drawRect(cropRect.left + strokeWidth, cropRect.top + strokeWidth,
                cropRect.right - strokeWidth, cropRect.bottom - strokeWidth, framePaint);
    }

    /**
     * Each corner is two filled strips, strokeWidth thick and cornerLength long, one along each
     * edge that meets there. For example, with l = 100, cornerLength 20 and strokeWidth 4, the
     * top-left corner covers x 100..104 over t..t+20, and x 100..120 over t..t+4.
     */
    private void drawCornerHandles(Canvas canvas) {
        float l = cropRect.left;
        float t = cropRect.top;
        float r = cropRect.right;
        float b = cropRect.bottom;

        // Draw four corners
        canvas.drawRect(l, t, l + strokeWidth, t + cornerLength, cornerPaint);
        canvas.drawRect(l, t, l + cornerLength, t + strokeWidth, cornerPaint);
        canvas.drawRect(r, t, r - strokeWidth, t + cornerLength, cornerPaint);
        canvas.drawRect(r, t, r - cornerLength, t + strokeWidth, cornerPaint);
        canvas.drawRect(l, b, l + strokeWidth, b - cornerLength, cornerPaint);
        canvas.drawRect(l, b, l + cornerLength, b - strokeWidth, cornerPaint);
        canvas.drawRect(r, b, r - strokeWidth, b - cornerLength, cornerPaint);
        canvas.drawRect(r, b, r - cornerLength, b - strokeWidth, cornerPaint);

        // Draw four midlines
        canvas.drawRect(l, (t + b - midLineLength) / 2f,
                l + strokeWidth, (t + b + midLineLength) / 2f, cornerPaint);
        canvas.drawRect(r, (t + b - midLineLength) / 2f,
                r - strokeWidth, (t + b + midLineLength) / 2f, cornerPaint);
        canvas.drawRect((l + r - midLineLength) / 2f,
                t, (l + r + midLineLength) / 2f, t + strokeWidth, cornerPaint);
        canvas.drawRect((l + r - midLineLength) / 2f,
                b, (l + r + midLineLength) / 2f, b - strokeWidth, cornerPaint);
    }

    /**
     * 绘制遮罩
     */
    private void drawMask(Canvas canvas) {
        // Covers the view outside the frame with four rects: full-width bands above and below,
        // then left and right pieces between them, so no area is painted twice. Each edge is moved
        // inward by strokeWidth to meet the frame outline.
        int w = getWidth();
        int h = getHeight();

        canvas.drawRect(0, 0, w, cropRect.top + strokeWidth, maskPaint);
        canvas.drawRect(0, cropRect.bottom - strokeWidth, w, h, maskPaint);
        canvas.drawRect(0, cropRect.top + strokeWidth,
                cropRect.left + strokeWidth, cropRect.bottom - strokeWidth, maskPaint);
        canvas.drawRect(cropRect.right - strokeWidth, cropRect.top + strokeWidth,
                w, cropRect.bottom - strokeWidth, maskPaint);
    }

    /**
     * Crops the background bitmap to the clamped crop rect and passes the result to the listener.
     */
    public void dispatchCrop() {
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            return;
        }
        // Clamps cropRect in place, so the view's frame also becomes the clamped rect, and the
        // listener receives that same Rect object.
        clampRect(cropRect, bgBitmap);
        Bitmap cropBitmap = null;
        try {
            cropBitmap = Bitmap.createBitmap(bgBitmap, cropRect.left, cropRect.top,
                    cropRect.width(), cropRect.height(), null, false);
            // createBitmap can return the source itself when the region is the whole bitmap;
            // copying then keeps the listener's bitmap separate from bgBitmap.
            if (cropBitmap == bgBitmap) {
                cropBitmap = bgBitmap.copy(bgBitmap.getConfig(), false);
            }
        } catch (Exception e) {
            // A failed crop is only logged, and no callback follows.
            LogUtils.debug(TAG, "dispatchCropBitmap e:" + e.toString());
        }

        if (cropBitmap != null && cropChangedListener != null) {
            cropChangedListener.onCropChanged(cropBitmap, cropRect);
        }
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    /**
     * Same as setImageDataWithOverlay with the overlay shown.
     */
    public void setImageData(Bitmap bitmap, Rect rect, boolean isNeedDispatch) {
        setImageDataWithOverlay(bitmap, rect, isNeedDispatch, true);
    }

    /**
     * Keeps an immutable copy of bitmap, and a null or empty rect becomes the whole bitmap. With
     * isNeedDispatch the crop goes to the listener at once and no redraw is posted here; otherwise
     * only a redraw is posted.
     */
    public void setImageDataWithOverlay(Bitmap bitmap, Rect rect, boolean isNeedDispatch, boolean showCropOverlay) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bgBitmap = bitmap.copy(bitmap.getConfig(), false);
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            return;
        }
        if (rect == null || rect.isEmpty()) {
            rect = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
        }
        LogUtils.debug(TAG, "setImageData rect:" + rect);
        cropRect = rect;
        drawCropOverlay = showCropOverlay;
        if (isNeedDispatch) {
            dispatchCrop();
        } else {
            postInvalidate();
        }
    }

    /**
     * Stops any pending release check and drops the bitmap, so later draws, crops and setCropRect
     * calls do nothing until new data is set.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.debug(TAG, "onDetachedFromWindow");
        if (delayRunner != null) {
            delayRunner.quit();
        }
        bgBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            LogUtils.debug(TAG, "onDraw mBitmap is bad");
            return;
        }
        // The bitmap is drawn at 0,0 without scaling, which is why crop coordinates serve as
        // bitmap pixels.
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        if (isFirstShopping) {
            isFirstShopping = false;
        } else if(drawCropOverlay) {
            drawMask(canvas);
            drawCropFrame(canvas);
            drawCornerHandles(canvas);
        }
    }

    /**
     * 点击的时候，更新活动区域的位置； 移动手指时，更新裁剪框
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                // Returning false for a press outside every area leaves the gesture to other
                // views, so this view gets no moves for it.
                return touchArea != TouchArea.OUT_OF_BOUNDS;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                // Keeps the parent from taking over a drag that is in progress; this is undone on
                // up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                onTouchUp();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Records the press point, classifies it, and saves lastCropRect for the comparison after
     * release.
     */
    private void onTouchDown(MotionEvent event) {
        downPoint.x = event.getX();
        downPoint.y = event.getY();
        rawDownPoint.x = event.getRawX();
        rawDownPoint.y = event.getRawY();
        updateTouchArea(downPoint.x, downPoint.y);
        lastCropRect.set(cropRect);
    }

    /**
     * Clears the grab and redraws, then triggers the runner built around checkCropChanged; the
     * runner is made once and reused for later releases.
     */
    private void onTouchUp() {
        touchArea = TouchArea.OUT_OF_BOUNDS;
        invalidate();
        if (delayRunner == null) {
            CropImageView cropImageView = CropImageView.this;
            delayRunner = new DelayRunUtil(() -> cropImageView.checkCropChanged());
        }
        delayRunner.trigger();
    }

    /**
     * Moves all four sides by the same integer delta, then pushes the rect back inside the view.
     */
    private void moveCropRect(int dx, int dy) {
        LogUtils.debug(TAG, "moveFrame mCropRect1:" + cropRect);
        cropRect.left += dx;
        cropRect.right += dx;
        cropRect.top += dy;
        cropRect.bottom += dy;
        LogUtils.debug(TAG, "moveFrame mCropRect2:" + cropRect);
        keepCropRectInView();
        LogUtils.debug(TAG, "moveFrame mCropRect3:" + cropRect);
    }

    /**
     * Applies the delta since the previous event to the grabbed sides, then stores this event as
     * the new reference. The int conversions drop any part below one pixel on each event.
     */
    private void onTouchMove(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float rawY = event.getRawY();
        float dx = x - downPoint.x;
        float dy = y - downPoint.y;
        float RawDy = rawY - rawDownPoint.y;
        LogUtils.debug(TAG, "onActionMove mTouchArea:" + touchArea);
        switch (touchArea) {
            case CENTER:
                moveCropRect((int) dx,(int) dy);
                break;
            // A press outside the frame still moves the whole frame when the gesture reaches this
            // view.
            case OUT_OF_BOUNDS:
                moveCropRect((int) dx,(int) dy);
                break;
            // An edge drag keeps at least 2 * cornerLength + minCropSize between opposite sides
            // and stays within 0..view size. For example, with right = 500, cornerLength 20 and
            // minCropSize 48, left can go no further than 412.
            case LEFT:
                cropRect.left += dx;
                cropRect.left = (int) AngleUtils.clamp(cropRect.left, 0,cropRect.right - cornerLength * 2 - minCropSize);
                break;
            case RIGHT:
                cropRect.right += dx;
                cropRect.right = (int) AngleUtils.clamp(cropRect.right, cropRect.left + cornerLength * 2 + minCropSize, getWidth());
                break;
            case TOP:
                 cropRect.top += dy;
                cropRect.top = (int) AngleUtils.clamp(cropRect.top, 0, cropRect.bottom - cornerLength * 2 - minCropSize);
                break;
            case BOTTOM:
                cropRect.bottom += dy;
                 cropRect.bottom = (int) AngleUtils.clamp(cropRect.bottom, cropRect.top + cornerLength * 2 + minCropSize, getHeight());
                break;
            // Corner cases clamp both moved sides with the same limits as the matching edges.
            case LEFT_TOP:
                 cropRect.left += dx;
                 cropRect.top += dy;
                 cropRect.top = (int) AngleUtils.clamp(cropRect.top, 0, cropRect.bottom - cornerLength * 2 - minCropSize);
                 cropRect.left = (int) AngleUtils.clamp(cropRect.left, 0, cropRect.right - cornerLength * 2 - minCropSize);
                break;
            case RIGHT_TOP:
                cropRect.right += dx;
                cropRect.top += dy;
                cropRect.top = (int) AngleUtils.clamp(cropRect.top, 0, cropRect.bottom - cornerLength * 2 - minCropSize);
                cropRect.right = (int) AngleUtils.clamp(cropRect.right, cropRect.left + cornerLength * 2 + minCropSize, getWidth());
                break;
            case LEFT_BOTTOM:
                cropRect.left += dx;
                cropRect.bottom += dy;
                cropRect.left = (int) AngleUtils.clamp(cropRect.left, 0, cropRect.right - cornerLength * 2 - minCropSize);
                cropRect.bottom = (int) AngleUtils.clamp(cropRect.bottom, cropRect.top + cornerLength * 2 + minCropSize, getHeight());
                break;
            case RIGHT_BOTTOM:
                cropRect.right += dx;
                cropRect.bottom += dy;
                cropRect.right = (int) AngleUtils.clamp(cropRect.right, cropRect.left + cornerLength * 2 + minCropSize, getWidth());
                cropRect.bottom = (int) AngleUtils.clamp(cropRect.bottom, cropRect.top + cornerLength * 2 + minCropSize, getHeight());
                break;
            default:
                break;
        }

        // Resets the reference point, so the next move applies only its own delta.
        downPoint.x = event.getX();
        downPoint.y = event.getY();
        rawDownPoint.x = event.getRawX();
        rawDownPoint.y = event.getRawY();
        invalidate();
    }

    /**
     * Replaces the frame without dispatching, and a null or empty rect selects the whole bitmap.
     * It does nothing before a bitmap is set.
     */
    public void setCropRect(Rect cropRect) {
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            return;
        }
        if (cropRect == null || cropRect.isEmpty()) {
            cropRect = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
        }
        this.cropRect = cropRect;
        postInvalidate();
    }

    /**
     * Set before a draw to show the next frame without the overlay.
     */
    public void setIsFirstShopping(boolean isFirstShopping) {
        this.isFirstShopping = isFirstShopping;
    }

    /**
     * Interface for being notified when crop changed or finished.
     */
    public interface CropChangedListener{
        void onCropChanged(Bitmap bitmap, Rect rect);
    }

    public void setOnCropChangedListener(CropChangedListener listener) {
        cropChangedListener = listener;
    }
}
