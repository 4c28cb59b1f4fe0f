/*
 * Overlays the camera preview with a fading scan line while scanning. Once barcodes are found, it
 * replaces the line with a dimmed frozen frame, a pulsing marker for each code and, when two or
 * more results are given, a tip label and a cancel button. onDraw moves the line by a fixed step
 * and requests the next frame while the view is visible and animating, but only after
 * setBottomHeight or setFoldSideWidth has made scanBottom nonzero. showResult stores the listener
 * and adds the child views; adding the preview clears the animating flag, and reset removes all
 * children, drops the listener and sets the flag again. Marker taps and the cancel tap are
 * reported through ActionListener as string action types.
 */
package com.coloros.ocrscanner.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.utils.DeviceUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.view.ClassifyTextView;

/**
 * 定制扫描结果View
 */
public final class FinderView extends FrameLayout {
    private static final String TAG = "FinderView";

    /**
     * Pixels the scan line advances per drawn frame; also subtracted when scanBottom is derived.
     */
    private static final int SCAN_STEP = 10;
    private static final int TIP_TEXT_SIZE = 12;
    private static final int TIP_COLOR_CHANGE_LEVEL = 3;
    private static final int ANIMATION_DELAY = 1500;
    private static final int ANIMATION_DURATION = 634;
    private static final int MAX_LINES_PER_ROW = 4;
    /**
     * Used as ANIMATION_REPEAT_COUNT - 2, so each pulse run plays once and repeats once before the
     * end listener schedules the next run.
     */
    private static final int ANIMATION_REPEAT_COUNT = 3;
    private static final float INTERPOLATOR_X1 = 0.33f;
    private static final float INTERPOLATOR_X2 = 0.67f;
    private static final float HALF = 0.5f;
    /**
     * The frozen frame is shrunk to 30% before display, e.g. 1080x1440 becomes 324x432; FIT_CENTER
     * then stretches it back to the preview area.
     */
    private static final float PREVIEW_SCALE = 0.3f;
    private static final long ZERO_DELAY = 0;
    private static final int MAX_SCAN_HEIGHT = 300;
    /**
     * A double, so the alpha ramps in computeAlpha are computed in floating point before
     * truncation.
     */
    private static final double MAX_ALPHA = 255.0;

    /**
     * Set only when the context is a BaseActivity; every fold-screen check reads it.
     */
    private BaseActivity activity;
    private int iconSize;
    private float cornerOffset;
    private int scanTop;
    private int scanLeft;
    /**
     * Zero means the scan range is not configured yet. onDraw draws nothing while it is zero, and
     * both setters act only while it is zero, so the first setter called wins.
     */
    private int scanBottom;
    private int scanLineHeight;
    private int scanPadding;
    /**
     * Preview area size. It defaults to screen width and a 4:3 height (1080 wide gives 1440), and
     * setFoldSideWidth can replace it.
     */
    private int viewWidth;
    private int viewHeight;
    private boolean visible;
    private Drawable scanLine;
    /**
     * Leading (bottom) edge of the scan line in view pixels; the drawable extends scanLineHeight
     * above it.
     */
    private int scanY;
    private ViewPropertyAnimator viewAnimator;
    /**
     * While true, onDraw requests another frame. addPreviewView clears it, and reset and the
     * cancel tap set it again.
     */
    private boolean animating = true;
    private ActionListener listener;
    /**
     * On non-fold screens, 0 spans the centered preview width and 90 or 270 span the screen
     * height; any other value leaves the drawable's previous bounds.
     */
    private int rotation;
    private int contentTopMargin;

    public FinderView(@NonNull Context context) {
        this(context, null);
    }

    public FinderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinderView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        init(context);
    }

    /**
     * Top limit of the scan line on fold screens. Unlike contentTopMargin, it is never zeroed.
     */
    private int previewMarginTop;

    /**
     * activity must be assigned before cornerOffset is read, because that lookup calls
     * activity.isFoldScreen().
     */
    private void init(Context context) {
        viewWidth = DisplayUtils.getScreenWidth();
        viewHeight = DisplayUtils.getScreenWidth() * 4 / 3;
        visible = false;

        boolean isQingTing = DeviceUtils.INSTANCE.isQingtingDevice();
        if (isQingTing) {
            contentTopMargin =
                    getResources()
                            .getDimensionPixelSize(R.dimen.camera_qingting_preview_margin_top);
            previewMarginTop =
                    getResources()
                            .getDimensionPixelSize(R.dimen.camera_qingting_preview_margin_top);
        } else {
            contentTopMargin =
                    getResources()
                            .getDimensionPixelSize(R.dimen.camera_general_preview_margin_top);
            previewMarginTop =
                    getResources()
                            .getDimensionPixelSize(R.dimen.camera_general_preview_margin_top);
        }
        // On non-fold screens the content margin drops to 0, so the preview and the markers start
        // at the top of the view.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            if (!activity.isFoldScreen()) {
                contentTopMargin = 0;
            }
        }
        // The initial line position is a third of the content margin, so on non-fold screens it
        // starts at 0.
        scanPadding = contentTopMargin / 3;
        scanLineHeight = getResources().getDimensionPixelSize(R.dimen.dp_86);
        iconSize = getResources().getDimensionPixelSize(R.dimen.dp_32);
        scanLine = ContextCompat.getDrawable(context, R.drawable.ic_barcode_scan_line);
        scanY = scanPadding;
        cornerOffset =
                getResources()
                        .getDimensionPixelSize(
                                activity.isFoldScreen()
                                        ? R.dimen.dp_18
                                        : R.dimen.dp_98);
        // The centered position of a 128dp box, pushed right by cornerOffset; scanTop below uses
        // the same box, pushed up.
        scanLeft =
                (int)
                        ((viewWidth - getResources().getDimensionPixelSize(R.dimen.dp_128))
                                * HALF
                                + cornerOffset);
        scanTop =
                (int)
                        ((viewHeight - getResources().getDimensionPixelSize(R.dimen.dp_128))
                                * HALF
                                - cornerOffset);
    }

    /**
     * Requests a redraw only while no result listener is attached, so it cannot restart the line
     * over a shown result.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (animating && listener == null) {
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn while hidden or before a setter has configured scanBottom.
        if (visible && scanBottom != 0) {
            int finalScanTop;
            int finalScanBottom;
            // Fold screens sweep from the preview margin down to the top of the bottom bar; other
            // screens sweep the full screen height.
            if (activity.isFoldScreen()) {
                finalScanTop = this.previewMarginTop;
                finalScanBottom = DisplayUtils.getScreenHeight() - bottomHeight;
            } else {
                finalScanTop = 0;
                finalScanBottom = DisplayUtils.getScreenHeight();
            }
            // Wraps to the top once the line passes the bottom; e.g. with bottom 2000, a scanY of
            // 2005 jumps back to finalScanTop, otherwise it gains 10 px.
            if (scanY > finalScanBottom) {
                scanY = finalScanTop;
            } else {
                scanY += SCAN_STEP;
            }
            if (activity.isFoldScreen()) {
                scanLine.setBounds(
                        0,
                        scanY - scanLineHeight,
                        DisplayUtils.getScreenWidth(),
                        scanY);
            } else {
                if (rotation == 0) {
                    // Centers the line over the preview: a 1200 px screen with a viewWidth of 1080
                    // gives left 60 and right 1140.
                    int scanLeft = (DisplayUtils.getScreenWidth() - viewWidth) / 2;
                    int scanRight = DisplayUtils.getScreenWidth() - scanLeft;
                    scanLine.setBounds(scanLeft, scanY - scanLineHeight, scanRight, scanY);
                } else if (rotation == 90 || rotation == 270) {
                    int scanRight = DisplayUtils.getScreenHeight();
                    scanLine.setBounds(0, scanY - scanLineHeight, scanRight, scanY);
                }
            }
            // The alpha is 0 at the wrap point, so the jump back to the top is not visible.
            int alpha =
                    computeAlpha(finalScanTop, finalScanBottom, scanY);
            scanLine.setAlpha(alpha);
            scanLine.draw(canvas);
            // Invalidates only the area above the bottom bar, which triggers the next step; the
            // loop stops once animating is cleared.
            if (animating) {
                postInvalidate(
                        0,
                        0,
                        DisplayUtils.getScreenWidth(),
                        DisplayUtils.getScreenHeight() - bottomHeight);
            }
        }
    }

    /**
     * 渐变计算逻辑
     * 1. 顶部 1.5 倍扫描线高度内渐显
     * 2. 底部 1 倍扫描线高度内渐隐
     * 3. 中间不做处理
     *
     * @param finalScanTop 扫描上边界
     * @param finalScanBottom 扫描下边界
     * @param scanY 扫描线当前位置
     * @return Alpha值
     */
    private int computeAlpha(
            int finalScanTop,
            int finalScanBottom,
            int scanY) {
        // 边界处理
        if (scanY <= finalScanTop || scanY >= finalScanBottom) {
            // Returns 0 at or beyond either limit, so the line is fully transparent at both ends
            // of its travel.
            return 0;
        }
        int alpha = 0;
        // Example: top 0, bottom 2000, line height 100 gives upLimit 150 and downLimit 1900. scanY
        // 75 gives alpha 127, scanY 1000 gives 255 and scanY 1950 gives 127.
        double upLimit = finalScanTop + 1.5 * scanLineHeight;
        double downLimit = finalScanBottom - scanLineHeight;
        if (scanY < upLimit) {
            alpha = (int) (MAX_ALPHA * (scanY - finalScanTop) / (upLimit - finalScanTop));
        } else if (scanY < downLimit) {
            alpha = (int) MAX_ALPHA;
        } else {
            alpha =
                    (int)
                            (MAX_ALPHA
                                    * (finalScanBottom - scanY)
                                    / (finalScanBottom - downLimit));
        }
        // 边界判断，防止溢出
        alpha = Math.min((int) MAX_ALPHA, alpha);
        alpha = Math.max(0, alpha);
        return (int) alpha;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Only onDraw reads this flag; hiding the view stops both drawing and the redraw loop.
        visible = visibility == VISIBLE;
        super.onVisibilityChanged(changedView, visibility);
    }

    /** 重置View */
    public void reset() {
        // Removing every child drops the preview, markers, tip and button. Clearing the listener
        // makes each marker's end listener cancel its pulse instead of rescheduling it. No redraw
        // is requested here.
        try {
            listener = null;
            animating = true;
            removeAllViews();
            LogUtils.debug(TAG, "resetAllView success");
        } catch (Exception e) {
            LogUtils.error(TAG, "resetAllView error: " + e.getMessage());
        }
    }

    /**
     * 画码返回
     *
     * @param points 位置信息
     * @param value 预览图
     * @return 是否成功
     */
    public boolean showResult(
            Rect[] points,
            Bitmap value,
            float camera2ZoomRatio,
            boolean isCamera2,
            ActionListener listener) {
        // Rejects empty input and missing or recycled bitmaps without changing any state; the
        // listener is stored only after both checks pass.
        if (points == null || points.length == 0) {
            return false;
        }
        if (value == null || value.isRecycled()) {
            return false;
        } else {
            this.listener = listener;
        }
        // originValueWidth keeps the source width for scaling marker coordinates; the scaled sizes
        // start from the full bitmap, not from the 30% copy.
        int originValueWidth = value.getWidth();
        int scaledValueWidth = value.getWidth();
        int scaledValueHeight = value.getHeight();
        // 1. add value bitmap
        Matrix matrix = new Matrix();
        matrix.setScale(PREVIEW_SCALE, PREVIEW_SCALE);
        Bitmap scaled =
                Bitmap.createBitmap(
                        value, 0, 0, scaledValueWidth, scaledValueHeight, matrix, true);
        addPreviewView(scaled);

        // 2. add barcode icon
        if (scaledValueWidth != viewWidth) {
            scaledValueHeight = scaledValueHeight * viewWidth / scaledValueWidth;
            scaledValueWidth = viewWidth;
        }
        if (scaledValueHeight > viewHeight) {
            scaledValueWidth = scaledValueWidth * viewHeight / scaledValueHeight;
            scaledValueHeight = viewHeight;
        }
        int length = points.length;
        for (int i = 0; i < length; i++) {
            Rect point = points[i];
            // Skipped entries keep their slot, so marker index i always matches the position in
            // points.
            if (point == null || point.isEmpty()) {
                continue;
            }
            // On the Camera2 path the rect center is taken as already in screen space; otherwise
            // it is scaled from bitmap space.
            Point resultPoint =
                    isCamera2
                            ? computeRotatedPoint(
                            point,
                            camera2ZoomRatio)
                            : computeScaledPoint(
                            point,
                            scaledValueWidth,
                            scaledValueHeight,
                            originValueWidth);
            // A null point means the marker would start at or beyond the top or left edge, so no
            // marker is added.
            if (resultPoint != null) {
                LogUtils.debug(
                        TAG, "point =" + "(" + resultPoint.x + "," + resultPoint.y + ")");
                addBarcodeMarker(i, resultPoint.x, resultPoint.y);
            } else {
                LogUtils.debug(TAG, "point is null");
            }
        }
        // length counts null and empty entries too, so the tip and cancel button appear for any
        // array of two or more.
        if (length >= 2) {
            addTipView();
            addCancelButton();
        }
        // Returns true once the preview is added, even if every marker was skipped.
        return true;
    }

    /**
     * Adds a full preview-sized child under a 50% black foreground, so the frozen frame looks
     * dimmed. It also stops the scan-line loop. A null bitmap still adds an empty child.
     */
    private ImageView addPreviewView(Bitmap bitmap) {
        ImageView view = new ImageView(getContext());
        if (bitmap != null) {
            view.setBackgroundColor(
                    getContext().getColor(R.color.translate_recognize_bg));
            Drawable foregroundDrawable =
                    new ColorDrawable(ContextCompat.getColor(getContext(), R.color.black_alpha50));
            view.setForeground(foregroundDrawable);
            view.setForegroundTintMode(PorterDuff.Mode.DST_ATOP);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageBitmap(bitmap);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        if (activity.isFoldScreen()) {
            layoutParams.gravity = Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        layoutParams.topMargin = contentTopMargin;
        addView(view, layoutParams);
        this.animating = false;
        return view;
    }

    /**
     * Adds a 42dp cancel icon 33dp from the top. Tapping it reports the cancel action.
     */
    private void addCancelButton() {
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_barcode_cancel));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.dp_42);
        LayoutParams layoutParams =
                new LayoutParams(buttonSize, buttonSize);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_33);
        // In RTL the start margin is measured from the right edge, so it is set to the screen
        // width less 14dp and 10dp.
        if (getParent() != null && getParent().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            layoutParams.setMarginStart(
                    DisplayUtils.getScreenWidth()
                            - getResources().getDimensionPixelOffset(R.dimen.dp_14)
                            - getResources().getDimensionPixelSize(R.dimen.dp_10));
        } else {
            layoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_10));
        }
        view.setOnClickListener(this::onCancelClick);
        addView(view, layoutParams);
    }

    /**
     * Places a marker icon at absolute left and top margins. Its layout direction is forced to
     * LTR, and a tap reports this marker's index.
     */
    private void addBarcodeMarker(int index, int marginStart, int marginTop) {
        LogUtils.debug(TAG, "marginStart: " + marginStart + ", marginTop: " + marginTop);
        ImageView view = new ImageView(getContext());
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        view.setImageDrawable(
                ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ic_check_barcode,
                        getContext().getTheme()));
        LayoutParams layoutParams =
                new LayoutParams(iconSize, iconSize);
        layoutParams.topMargin = marginTop;
        layoutParams.leftMargin = marginStart;
        addView(view, layoutParams);
        view.setOnClickListener(v -> onCodeClick(index, v));
        // Scale goes 1 to 0.8 and back to 1 in each cycle.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f);
        valueAnimator.addUpdateListener(animation -> pulseView(view, animation));
        valueAnimator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // While a listener is attached, the pulse restarts 1.5 s after ending, so
                        // it loops until reset clears the listener. Otherwise it is cancelled and
                        // its listeners removed, which ends the loop.
                        try {
                            if (view != null && listener != null) {
                                view.postDelayed(animation::start, ANIMATION_DELAY);
                            } else {
                                animation.cancel();
                                animation.removeAllListeners();
                            }
                        } catch (Exception e) {
                            LogUtils.error(TAG, "onAnimationEnd::error is: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        valueAnimator.setDuration(ANIMATION_DURATION);
        // A repeat count of 1 gives two cycles per run: 2 x 634 = 1268 ms of pulsing, then the
        // 1500 ms pause.
        valueAnimator.setRepeatCount(ANIMATION_REPEAT_COUNT - 2);
        valueAnimator.setInterpolator(
                new PathInterpolator(
                        INTERPOLATOR_X1, ZERO_DELAY, INTERPOLATOR_X2, 1f));
        valueAnimator.start();
    }

    private static void pulseView(ImageView view, ValueAnimator valueAnimator) {
        view.setScaleX((Float) valueAnimator.getAnimatedValue());
        view.setScaleY((Float) valueAnimator.getAnimatedValue());
    }

    /**
     * Adds a 116x32dp tip label 98dp from the top, centered horizontally, with up to two lines and
     * the end ellipsized.
     */
    private void addTipView() {
        ClassifyTextView textView = new ClassifyTextView(getContext());
        textView.setText(getResources().getString(R.string.barcode_tips_text_new));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.coui_color_white));
        textView.setMaxLines(2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TIP_TEXT_SIZE);
        textView.setColorChangeTextLevel(TIP_COLOR_CHANGE_LEVEL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Re-applies the already resolved pixel size with a pixel unit, so the size no longer
        // follows the sp unit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(
                ContextCompat.getDrawable(getContext(), R.drawable.camera_txt_tip_bg));
        int tipViewWidth = getResources().getDimensionPixelSize(R.dimen.dp_116);
        LayoutParams layoutParams =
                new LayoutParams(
                        tipViewWidth,
                        getResources().getDimensionPixelSize(R.dimen.dp_32));
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_98);
        // Centering example: a 1080 px screen and a 348 px tip give a start margin of 366.
        layoutParams.setMarginStart(
                (DisplayUtils.getScreenWidth() - tipViewWidth) / 2);
        addView(textView, layoutParams);
    }

    /**
     * Sets animating again. The listener is copied to a local so the null check and the call see
     * the same object.
     */
    private void onCancelClick(View v) {
        animating = true;
        ActionListener temp = listener;
        if (temp != null) {
            temp.onAction("barcode_action_cancel", -1);
        }
    }

    private void onCodeClick(int id, View v) {
        ActionListener temp = listener;
        if (temp != null) {
            temp.onAction("barcode_action_click_code", id);
        }
    }

    /**
     * Scales the rect center by valueWidth/originWidth on both axes, since the fit keeps the
     * aspect ratio. It then subtracts half the icon size so the icon is centered on the code. The
     * x value adds the preview's offset from the screen center and the fitted image's offset
     * inside the view. Example: origin 1080, value 810x1440, view 1080x1440, icon 96, center (540,
     * 960) gives marker (405, 720), x 405-48+0+135 = 492 and y 720-48+0+0 = 672.
     */
    private Point computeScaledPoint(Rect point, int valueWidth, int valueHeight, int originWidth) {
        int deltaXOffset = (DisplayUtils.getScreenWidth() - viewWidth) / 2;
        LogUtils.debug(TAG, "Rect center: " + point.centerX() + ", " + point.centerY());
        int markerX = point.centerX() * valueWidth / originWidth;
        int markerY = point.centerY() * valueWidth / originWidth;
        int resultX =
                markerX
                        - iconSize / 2
                        + deltaXOffset
                        + (viewWidth - valueWidth) / 2;
        int resultY =
                markerY - iconSize / 2 + contentTopMargin + (viewHeight - valueHeight) / 2;
        // Non-positive coordinates produce null, and showResult skips that marker.
        return resultX > 0 && resultY > 0 ? new Point(resultX, resultY) : null;
    }

    /**
     * Uses the rect center directly and centers the icon on it. On non-fold screens it adds a
     * fixed start margin plus offsets that grow with position: x gains markerX x divide / screen
     * width, e.g. 540 x 40 / 1080 = 20, and y gains markerY x top / screen height.
     */
    private Point computeRotatedPoint(Rect point, float degree) {
        int deltaXOffset = (DisplayUtils.getScreenWidth() - viewWidth) / 2;
        LogUtils.debug(TAG, "rotateRect center: " + point.centerX() + ", " + point.centerY());
        int markerX = point.centerX();
        int markerY = point.centerY();
        int resultX =
                markerX
                        - iconSize / 2
                        - deltaXOffset;
        int resultY =
                markerY - iconSize / 2 + contentTopMargin;
        if (!activity.isFoldScreen()) {
            int addMarginStartWhenUnfold =
                    getResources().getDimensionPixelSize(R.dimen.add_margin_start_when_unfold);
            int addMarginStartWhenUnfoldDivide =
                    getResources()
                            .getDimensionPixelSize(R.dimen.add_margin_start_when_unfold_divide);
            int addMarginTopWhenUnfold =
                    getResources().getDimensionPixelSize(R.dimen.add_margin_top_when_unfold);
            resultX =
                    markerX
                            - iconSize / 2
                            - deltaXOffset
                            + markerX * addMarginStartWhenUnfoldDivide / DisplayUtils
                            .getScreenWidth()
                            + addMarginStartWhenUnfold;
            resultY =
                    markerY
                            - iconSize / 2
                            + contentTopMargin
                            + markerY * addMarginTopWhenUnfold / DisplayUtils
                            .getScreenHeight();
        }
        return resultX > 0 && resultY > 0 ? new Point(resultX, resultY) : null;
    }

    /**
     * Scales the rect by degree and mirrors it against the screen width with the axes swapped.
     * With factor 1, screen width 1080 and rect (100,200,300,400), the result is
     * (680,100,880,300).
     */
    @Contract("_ -> new")
    @NotNull
    private Rect transformRect(@NotNull Rect rect, float degree) {
        return new Rect(
                (int)(DisplayUtils.getScreenWidth() - rect.bottom * degree),
                (int)(rect.left * degree),
                (int)(DisplayUtils.getScreenWidth() - rect.top * degree),
                (int)(rect.right * degree));
    }

    private int lastOrientation;

    /**
     * 设置屏幕旋转角度
     *
     * @param orientation 旋转角度
     */
    public void setLastOrientation(int orientation) {
        this.lastOrientation = orientation;
    }

    /** UI事件回调 */
    public interface ActionListener {
        void onAction(String type, int index);
    }

    /**
     * Height of the bottom bar, left out of the fold-screen scan range and the redraw region. It
     * stays 0 if setFoldSideWidth runs first.
     */
    private int bottomHeight;

    /**
     * 设置底部高度
     *
     * @param height 底部高度
     */
    public void setBottomHeight(int height) {
        // Acts only while scanBottom is 0. Example: screen 2400, bottom 400 and line height 258
        // give scanBottom 2400 - 400 - 10 - 258 = 1732.
        if (this.scanBottom == 0) {
            this.bottomHeight = height;
            this.scanBottom =
                    DisplayUtils.getScreenHeight()
                            - bottomHeight
                            - SCAN_STEP
                            - this.scanLineHeight;
        }
    }

    /**
     * Replaces the preview size with the given width and the full screen height. Like
     * setBottomHeight, it acts only while scanBottom is 0, so whichever of the two runs first
     * locks the other out.
     */
    public void setFoldSideWidth(int width) {
        LogUtils.debug(TAG, "mMaxScanTop :" + scanBottom);
        if (this.scanBottom == 0) {
            this.viewWidth = width;
            this.viewHeight = DisplayUtils.getScreenHeight();
            this.scanBottom =
                    DisplayUtils.getScreenHeight() - SCAN_STEP - this.scanLineHeight;
        }
    }
}
