/*
 * Shows a movable, resizable selection box for screen translation and reports the area the user
 * picks. The view itself lives in a window whose layout params follow the box, while an inner
 * overlay view added to the parent layout paints the brackets, border and dimmed surround. Touch
 * picks a move or corner-resize mode on down, shifts edges on move, and on release either grows
 * the box through autoExpand, restores the corners, or animates the press inset back and
 * dispatches the selection. Touch code and several animator sets all write the shared edge fields;
 * updateBounds turns them into boundsRect and updateLayoutParams into window params. snapToEdge
 * shrinks the box back to a frameSize square at the nearer side, and the animating flag makes
 * touch input be ignored while these sets run.
 */
package com.coloros.ocrscanner.translator.os11screen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.translator.os11screen.ScreenTranslationState;
import com.coloros.ocrscanner.utils.AppLog;

/**
 * ScreenTranslationSelectorView
 */
public class ScreenTranslationSelectorView extends ScreenTranslationBaseView {

    /**
     * Log tag used when updating the window layout fails.
     */
    public static final String TAG = "ScreenTranslationSelectorView";

    /**
     * Drag mode for moving the whole box; it is below the resize range, and applyDragMode treats
     * every mode of 20 or more as a resize.
     */
    public static final int MODE_MOVE = 10;

    /**
     * First resize mode; applyDragMode compares against the literal 20 for this case, so the value
     * must stay 20.
     */
    private static final int MODE_RESIZE_TOP_LEFT = 20;

    private static final int MODE_RESIZE_TOP_RIGHT = 21;

    private static final int MODE_RESIZE_BOTTOM_RIGHT = 22;

    private static final int MODE_RESIZE_BOTTOM_LEFT = 23;

    private static final int COLOR_DARK = 0xFF2AD181;

    private static final int COLOR_LIGHT = 0xF5F5F5;

    /**
     * Scales dimming: dimAlpha is (1 - progress) * 0.1, so at progress 0 the surround gets alpha
     * (int) (255 * 0.1) = 25 of 255.
     */
    private static final float FADE_FACTOR = 0.1f;

    /**
     * 517 ms, shared by the auto-expand and snap-back animator sets so both moves take the same
     * time.
     */
    private static final long ANIMATION_DURATION = 300L + 217L;

    /**
     * Square bounding box for the corner arcs, resized to editableWidth and moved to each corner
     * on every draw.
     */
    private final RectF cornerRectF = new RectF();

    /**
     * WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * selected
     */
    private boolean hasSelection;

    /**
     * contentRect
     */
    Rect contentRect = new Rect();

    /**
     * dimAlpha
     */
    float dimAlpha = 0;

    /**
     * autoExpandSet
     */
    AnimatorSet autoExpandSet = null;

    /**
     * centerX
     */
    int centerX;

    /**
     * centerY
     */
    int centerY;

    /**
     * insetRatio
     */
    float insetRatio;

    /**
     * insetAnimator
     */
    ValueAnimator insetAnimator;

    /**
     * parent
     */
    private FrameLayout parentLayout;

    /**
     * padding
     */
    private int padding;

    /**
     * touchDown
     */
    private boolean touchDown = false;

    /**
     * boundsRect
     */
    private Rect boundsRect;

    /**
     * rawX
     */
    private int rawX;

    /**
     * rawY
     */
    private int rawY;

    /**
     * selectionRect
     */
    private Rect selectionRect;

    /**
     * selectorLeft
     */
    private int selectorLeft;

    /**
     * selectorTop
     */
    private int selectorTop;

    /**
     * selectorRight
     */
    private int selectorRight;

    /**
     * selectorBottom
     */
    private int selectorBottom;

    /**
     * maxInset
     */
    private int maxInset;

    /**
     * scaleFactor
     */
    private float scaleFactor;

    /**
     * cornerInset
     */
    private int cornerInset;

    /**
     * drawRectF
     */
    private RectF drawRectF;

    /**
     * cornerLeft
     */
    private int cornerLeft;

    /**
     * cornerTop
     */
    private int cornerTop;

    /**
     * cornerRight
     */
    private int cornerRight;

    /**
     * cornerBottom
     */
    private int cornerBottom;

    /**
     * cornerRadiusFull
     */
    private int cornerRadiusFull;

    /**
     * currentRadius
     */
    private int currentRadius;

    /**
     * insetStep
     */
    private int insetStep;

    /**
     * frameSize
     */
    private int frameSize;

    /**
     * strokeWidth
     */
    private int strokeWidth;

    /**
     * paintColor
     */
    private int paintColor;

    /**
     * cornerColor
     */
    private int cornerColor;

    /**
     * cornerPaint
     */
    private Paint cornerPaint;

    /**
     * OverlayView
     */
    private SelectorOverlayView surfaceView;

    /**
     * selectorListener
     */
    private SelectorListener selectorListener;

    /**
     * animationProgress
     */
    private float animationProgress = 1f;

    /**
     * borderPaint
     */
    private Paint borderPaint;

    /**
     * cornerPath
     */
    private Path cornerPath;

    /**
     * fullOffset
     */
    private int fullOffset;

    /**
     * expandOffset
     */
    private int expandOffset;

    /**
     * offsetStep
     */
    private int offsetStep;

    /**
     * cornerAnimator
     */
    private ValueAnimator cornerAnimator = null;

    /**
     * expandAnimator
     */
    private ValueAnimator expandAnimator;

    /**
     * downX
     */
    private int downX;

    /**
     * downY
     */
    private int downY;

    /**
     * touchSlop
     */
    private int touchSlop;

    /**
     * pressTimeMillis
     */
    private long pressTimeMillis;

    /**
     * dragMode
     */
    private int dragMode;

    /**
     * startLeft
     */
    private int startLeft;

    /**
     * startTop
     */
    private int startTop;

    /**
     * startRight
     */
    private int startRight;

    /**
     * startBottom
     */
    private int startBottom;

    /**
     * hitSize
     */
    private int hitSize;

    /**
     * 当前选中
     */
    private boolean selected = false;

    /**
     * 触发触屏停止后不执行事件
     */
    private boolean animating = false;

    /**
     * cornerHitSize
     */
    private int cornerHitSize;

    /**
     * Width taken from the overlay's measure spec; it is the right-hand limit for the box and the
     * width reported as the screen area.
     */
    private int screenWidth4;

    /**
     * Height taken from the overlay's measure spec; bottom limits subtract statusBarHeight from
     * it.
     */
    private int screenHeight;

    /**
     * lineHeight
     */
    private int lineHeight;

    /**
     * firstTouch
     */
    private boolean firstTouch = false;

    /**
     * left
     */
    private int movedLeft;

    /**
     * top
     */
    private int movedTop;

    /**
     * snapLeft
     */
    private int snapLeft;

    /**
     * snapTop
     */
    private int snapTop;

    /**
     * snapRight
     */
    private int snapRight;

    /**
     * snapBottom
     */
    private int snapBottom;

    /**
     * selectorHeight
     */
    private int selectorHeight;

    /**
     * scaleWithOffset
     */
    private boolean scaleWithOffset = true;

    /**
     * 颜色
     */
    private int accentColor;

    /**
     * WindowManager
     */
    private WindowManager windowManager;

    /**
     * ScreenTranslationSelectorView
     *
     * @param context      context
     * @param parentLayout parentLayout
     */
    public ScreenTranslationSelectorView(Context context, FrameLayout parentLayout) {
        // The parent layout is kept because the overlay view is added to it and removed from it as
        // this view attaches and detaches.
        super(context);
        this.parentLayout = parentLayout;
        // Reads every size and creates paints before any attach or touch can use them.
        init();
    }

    /**
     * Grows the box from its window position to full width (0 to screenWidth4) and to a height of
     * screenWidth4 / 2, while expandOffset falls from fullOffset to 0 and a progress animator dims
     * the surround; a short delay after the end it marks the box selected and dispatches the
     * selection.
     */
    private void autoExpand() {
        // Stops a running expand first so two sets never write the same edge fields at once.
        cancelAutoExpand();
        // While true, onTouchEvent swallows events and snapToEdge returns early.
        animating = true;
        // Enables position reports in updateLayoutParams and allows trySnapToEdge and onBack to
        // collapse the box later.
        hasSelection = true;
        centerX = (selectorLeft + selectorRight) / 2;
        centerY = (selectorTop + selectorBottom) / 2;
        // Records which side the box will later snap back to, based on its centre before growing.
        updateSnapRange(centerX);
        int tbarH = screenWidth4 / 2;
        int finalTop = layoutParams.y;
        int finalBottom = finalTop + tbarH;
        // If the target bottom would pass screenHeight - statusBarHeight, growth is centred on the
        // current box instead; e.g. y 1800, height 100, tbarH 540, screenHeight 2400,
        // statusBarHeight 80 gives 2340 > 2320, so top becomes 1800 - 220 = 1580 and bottom 1800 +
        // 100 + 220 = 2120.
        if (finalBottom > screenHeight - statusBarHeight) {
            finalTop -= (tbarH - getRectHeight()) / 2;
            finalBottom = layoutParams.y + getRectHeight() + (tbarH - getRectHeight()) / 2;

            // If centring pushed the top above the screenWidth limit, the whole range moves down
            // by the overshoot, keeping its height.
            if (finalTop < screenWidth) {
                finalBottom += screenWidth - finalTop;
                finalTop = screenWidth;
            } else if (finalBottom > screenHeight - statusBarHeight) {
                finalTop -= (finalBottom - (screenHeight - statusBarHeight));
                finalBottom = screenHeight - statusBarHeight;
            }
        }

        // A new set per call; the field keeps it so cancelAutoExpand and outside touches can reach
        // it.
        autoExpandSet = new AnimatorSet();
        autoExpandSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Runs only when the set is cancelled with its listeners still attached; it
                // commits the edges where they stopped to boundsRect and the window, without
                // dispatching a selection.
                super.onAnimationCancel(animation);
                animating = false;
                updateBounds();
                updateLayoutParams();
                autoExpandSet = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs 10 ms later on this view's handler; an Animator cancel also fires
                // onAnimationEnd, so this path follows a cancel too when listeners are attached.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.d("Os11ScreenTranslationService", "autoExpandAnimatorSet, onAnimationEnd");
                        selected = true;
                        animating = false;
                        updateBounds();
                        updateLayoutParams();
                        // Reports the selectionRect computed by the last drawSelector pass, so the
                        // overlay must have drawn at least once.
                        dispatchSelection();
                        autoExpandSet = null;
                    }
                }, 10L);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                // A pause is treated like a cancel: edges are committed and the set is dropped
                // without a selection.
                super.onAnimationPause(animation);
                animating = false;
                updateBounds();
                updateLayoutParams();
                autoExpandSet = null;
            }
        });

        autoExpandSet.setDuration(ANIMATION_DURATION);
        // Cubic easing curve; the same curve is used by the snap-back and corner-inset animations.
        autoExpandSet.setInterpolator(new PathInterpolator(0.3f, 0.f, 0.1f, 1.f));
        autoExpandSet.playTogether(
                new AnimatorBuilder(layoutParams.x, 0)
                        .addUpdateListener((anim) -> {
                            selectorLeft = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(layoutParams.x + getRectWidth(), screenWidth4)
                        .addUpdateListener((anim) -> {
                            selectorRight = (int) anim.getAnimatedValue();
                            updateBounds();
                        })
                        .getAnimator(),
                new AnimatorBuilder(layoutParams.y, finalTop)
                        .addUpdateListener((anim) -> {
                            selectorTop = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(layoutParams.y + getRectHeight(), finalBottom)
                        .addUpdateListener((anim) -> {
                            selectorBottom = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(fullOffset, 0)
                        .addUpdateListener((anim) -> {
                            expandOffset = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(1f, 0f, 0)
                        .addUpdateListener(animation -> onProgressUpdate(animation))
                        .getAnimator()
        );
        autoExpandSet.start();
    }

    /**
     * Listeners are removed before cancel so neither the cancel nor the end callback runs, which
     * means no delayed dispatch; animating is therefore reset here. A set that exists but is no
     * longer running is left alone.
     */
    private void cancelAutoExpand() {
        if (autoExpandSet != null && autoExpandSet.isRunning()) {
            autoExpandSet.removeAllListeners();
            autoExpandSet.cancel();
            autoExpandSet = null;
            animating = false;
        }
    }

    private void cancelExpandAnimator() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
    }

    /**
     * Stops a running corner-radius animation and restores the resting values, full radius and
     * zero inset ratio, so the next draw shows normal corners.
     */
    private void cancelInsetAnimator() {
        if (insetAnimator != null && insetAnimator.isRunning()) {
            insetAnimator.removeAllListeners();
            insetAnimator.removeAllUpdateListeners();
            insetAnimator.cancel();
            currentRadius = cornerRadiusFull;
            insetRatio = 0f;
            insetAnimator = null;
        }
    }

    /**
     * Sends copies of selectionRect and of the measured screen area, so listeners cannot change
     * the view's own rect; nothing is sent while detached.
     */
    private void dispatchSelection() {
        AppLog.d("Os11ScreenTranslationService", "doSelectedEvent");
        if (selectorListener != null && isAttachedToWindow()) {
            selectorListener.onSelected(new Rect(selectionRect), new Rect(0, 0, screenWidth4, screenHeight));
        }
    }

    /**
     * Paints onto the full-screen overlay canvas; left and top are the box position, used to move
     * the zero-origin boundsRect into screen coordinates.
     */
    private void drawSelector(Canvas canvas, int left, int top) {
        selectionRect.set(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom);
        selectionRect.offset(left, top);
        // selectionRect is the box minus padding on every side, and it is also the rect
        // dispatchSelection reports.
        selectionRect.inset(padding, padding);
        drawRectF.set(selectionRect);
        // The drawn rect shrinks by expandOffset plus insetStep, then by cornerInset, which grows
        // while a move press is held.
        drawRectF.inset(expandOffset + insetStep, expandOffset + insetStep);
        drawRectF.inset(cornerInset, cornerInset);
        int radius;
        // Expanded style uses lineHeight as bracket length; collapsed style uses a third of it
        // scaled by 1 + insetRatio, e.g. lineHeight 60 and insetRatio 0.17 give 20 * 1.17 = 23
        // after truncation.
        if (expandOffset < (fullOffset - offsetStep)) {
            radius = lineHeight;
        } else {
            radius = (int) ((int) (lineHeight * 1f / 3) * (1f + insetRatio));
        }
        int editableWidth;
        // Expanded style fills the box with the faint cornerColor, rounded by a quarter of the
        // bracket length, and rounds the bracket corners with a radius / 2 arc box; collapsed
        // style uses a fixed 4 px arc box and no fill.
        if (expandOffset < (fullOffset - offsetStep)) {
            editableWidth = radius / 2;
            cornerPaint.setColor(cornerColor);
            cornerPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(drawRectF, editableWidth / 2, editableWidth / 2, cornerPaint);
        } else {
            editableWidth = 4;
        }
        // clipOutRect needs API 26, so older devices get no dimming; the colour is black with
        // alpha from dimAlpha, e.g. 0.1 gives 25 << 24, painted everywhere outside the box.
        if (dimAlpha > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.save();
            canvas.clipOutRect(drawRectF);
            int alpha = (int) (255 * dimAlpha);
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }

        cornerRectF.set(0, 0, editableWidth, editableWidth);

        // Rebuilt from selectionRect because later steps apply extra insets that the fill and
        // dimming must not use.
        drawRectF.set(selectionRect);
        drawRectF.inset(expandOffset + insetStep, expandOffset + insetStep);
        drawRectF.inset(cornerInset, cornerInset);
        if (expandOffset >= (fullOffset - offsetStep)) {
            // In collapsed style currentRadius can only be at or below cornerRadiusFull, so this
            // inset is zero or negative and widens the brackets as the radius animates toward 0;
            // e.g. full 20 and current 0 widen each side by 4 px.
            drawRectF.inset(0.2f * (currentRadius - cornerRadiusFull), 0.2f * (currentRadius - cornerRadiusFull));
        }
        // scaleFactor 1 leaves the rect as is; at 0 each side moves in by a fifth of the size.
        // scaleFactor stays 0 until the attach post sets it to 1.
        drawRectF.inset((int) (drawRectF.width() / 5.0f * (1 - scaleFactor)), (int) (drawRectF.height() / 5.0f * (1 - scaleFactor)));

        cornerLeft = (int) drawRectF.left;
        cornerTop = (int) drawRectF.top;
        cornerRight = (int) drawRectF.right;
        cornerBottom = (int) drawRectF.bottom;
        contentRect.set(cornerLeft, cornerTop, cornerRight, cornerBottom);
        // contentRect keeps the bracket rect's centre but doubles its size, e.g. 100 by 60 becomes
        // 200 by 120 (negative inset of half each dimension).
        contentRect.inset(-contentRect.width() / 2, -contentRect.height() / 2);
        cornerPath.reset();
        cornerRectF.offsetTo(cornerLeft, cornerTop);
        // Each bracket is an L: a vertical run from radius down to the arc, a quarter arc inside
        // the editableWidth square, then a horizontal run out to radius.
        cornerPath.moveTo(cornerLeft, cornerTop + radius);
        cornerPath.lineTo(cornerLeft, cornerTop + editableWidth);
        // Start 180 and sweep 90 go from the left of the oval to its top; arcTo joins the arc to
        // the current point with a line.
        cornerPath.arcTo(cornerRectF, 180, 90);
        cornerPath.lineTo(cornerLeft + radius, cornerTop);
        setCornerPaint(MODE_RESIZE_TOP_LEFT);
        canvas.drawPath(cornerPath, cornerPaint);

        cornerPath.reset();
        cornerRectF.offsetTo(cornerRight - cornerRectF.width(), cornerTop);
        cornerPath.moveTo(cornerRight, cornerTop + radius);
        cornerPath.lineTo(cornerRight, cornerTop + editableWidth);
        // Start 0 and sweep -90 trace counter-clockwise from the right of the oval to its top,
        // mirroring the top-left bracket.
        cornerPath.arcTo(cornerRectF, 0, -90);
        cornerPath.lineTo(cornerRight - radius, cornerTop);
        setCornerPaint(MODE_RESIZE_TOP_RIGHT);
        canvas.drawPath(cornerPath, cornerPaint);

        cornerPath.reset();
        cornerRectF.offsetTo(cornerLeft, cornerBottom - cornerRectF.height());
        cornerPath.moveTo(cornerLeft, cornerBottom - radius);
        cornerPath.lineTo(cornerLeft, cornerBottom - editableWidth);
        // Start 180 and sweep -90 trace from the left of the oval down to its bottom.
        cornerPath.arcTo(cornerRectF, 180, -90);
        cornerPath.lineTo(cornerLeft + radius, cornerBottom);
        setCornerPaint(MODE_RESIZE_BOTTOM_LEFT);
        canvas.drawPath(cornerPath, cornerPaint);

        cornerPath.reset();
        cornerRectF.offsetTo(cornerRight - cornerRectF.width(), cornerBottom - cornerRectF.height());
        cornerPath.moveTo(cornerRight, cornerBottom - radius);
        cornerPath.lineTo(cornerRight, cornerBottom - editableWidth);
        // Start 0 and sweep 90 trace clockwise from the right of the oval to its bottom.
        cornerPath.arcTo(cornerRectF, 0, 90);
        cornerPath.lineTo(cornerRight - radius, cornerBottom);
        setCornerPaint(MODE_RESIZE_BOTTOM_RIGHT);
        canvas.drawPath(cornerPath, cornerPaint);

        // Collapsed boxes stop after the brackets; this test uses > while the style tests use <,
        // so at exactly fullOffset - offsetStep collapsed brackets are drawn together with the
        // border.
        if (expandOffset > (fullOffset - offsetStep)) {
            return;
        }

        // Thin translucent black border, set here each draw because borderPaint is shared; it uses
        // only expandOffset and cornerInset, not insetStep or the scaleFactor shrink.
        borderPaint.setColor(0x19000000);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setStyle(Paint.Style.STROKE);
        drawRectF.set(selectionRect);
        drawRectF.inset(expandOffset, expandOffset);
        drawRectF.inset(cornerInset, cornerInset);

        cornerLeft = (int) drawRectF.left;
        cornerTop = (int) drawRectF.top;
        cornerRight = (int) drawRectF.right;
        cornerBottom = (int) drawRectF.bottom;

        cornerPath.reset();
        // Each straight segment stops radius short of the corners so it meets the bracket ends.
        cornerPath.moveTo(cornerLeft + radius, cornerTop);
        cornerPath.lineTo(cornerRight - radius, cornerTop);
        canvas.drawPath(cornerPath, borderPaint);

        cornerPath.reset();
        cornerPath.moveTo(cornerRight, cornerTop + radius);
        cornerPath.lineTo(cornerRight, cornerBottom - radius);
        canvas.drawPath(cornerPath, borderPaint);

        cornerPath.reset();
        cornerPath.moveTo(cornerRight - radius, cornerBottom);
        cornerPath.lineTo(cornerLeft + radius, cornerBottom);
        canvas.drawPath(cornerPath, borderPaint);

        cornerPath.reset();
        cornerPath.moveTo(cornerLeft, cornerBottom - radius);
        cornerPath.lineTo(cornerLeft, cornerTop + radius);
        canvas.drawPath(cornerPath, borderPaint);
    }

    /**
     * Reads sizes from resources once; expandOffset starts equal to fullOffset, so the first draws
     * use the collapsed style.
     */
    private void init() {
        accentColor = 0xFF007AFF;
        padding = getResources().getDimensionPixelSize(R.dimen.translation_selector_padding);
        selectorHeight = getResources().getDimensionPixelSize(R.dimen.translation_selector_height);
        fullOffset = expandOffset = getResources().getDimensionPixelSize(R.dimen.dp_17);
        offsetStep = getResources().getDimensionPixelSize(R.dimen.dp_2);
        maxInset = getResources().getDimensionPixelSize(R.dimen.dp_2_5);
        cornerRadiusFull = getResources().getDimensionPixelSize(R.dimen.dp_6);
        currentRadius = cornerRadiusFull;
        // frameSize is the side of the collapsed square and the minimum width and height the drag
        // code allows.
        frameSize = selectorHeight + padding * 2;
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);

        // The box starts as a frameSize square at the origin until restoreRect or touches move it.
        selectorLeft = 0;
        selectorTop = 0;
        selectorRight = frameSize;
        selectorBottom = frameSize;

        lineHeight = getResources().getDimensionPixelSize(R.dimen.translation_line_height);
        boundsRect = new Rect(selectorLeft, selectorTop, selectorRight, selectorBottom);
        selectionRect = new Rect();
        drawRectF = new RectF();
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        cornerPaint.setTypeface(getOppoSansTypeface());
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        cornerPath = new Path();
        paintColor = accentColor;
        // Faint, mostly transparent fill used behind the expanded box.
        cornerColor = 0x19F5F5F5;
        // Distance a first touch must move before release counts as a drag that triggers expansion
        // instead of a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        releaseCanvas();

    }

    /**
     * Progress runs toward 0 while expanding, so dimming rises as it falls; e.g. progress 0.5
     * gives dimAlpha 0.05.
     */
    private void onProgressUpdate(ValueAnimator animation) {
        animationProgress = (float) animation.getAnimatedValue();
        dimAlpha = (1 - animationProgress) * FADE_FACTOR;
        if (selectorListener != null) {
            selectorListener.onProgressChanged(animationProgress);
        }
        updateBounds();
    }

    /**
     * Works from the press position and the edges captured on ACTION_DOWN rather than from deltas
     * per event, so calling it again with the same coordinates, as ACTION_UP does after
     * ACTION_MOVE, gives the same edges.
     */
    private void applyDragMode() {
        // Values 20 to 23 are the corner-resize modes; mode 0, set after a resize release, matches
        // no branch and leaves the edges unchanged.
        if (dragMode >= 20) {
            // Top-left resize moves the left and top edges only to non-negative values, then keeps
            // at least frameSize to the opposite edges; e.g. left 100, right 400, frameSize 150
            // and a +200 drag give 300, capped to 250.
            if (dragMode == 20) {
                movedLeft = startLeft + (this.rawX - downX);
                movedTop = startTop + (this.rawY - downY);
                if (movedLeft >= 0) {
                    selectorLeft = movedLeft;
                }

                if (movedTop >= 0) {
                    selectorTop = movedTop;
                }

                if (selectorLeft > selectorRight - frameSize) {
                    selectorLeft = selectorRight - frameSize;
                }

                if (selectorTop > selectorBottom - frameSize) {
                    selectorTop = selectorBottom - frameSize;
                }
            } else if (dragMode == MODE_RESIZE_TOP_RIGHT) {
                // In this and the next branch movedLeft holds the new right edge, limited to
                // screenWidth4.
                movedLeft = startRight + (this.rawX - downX);
                movedTop = startTop + (this.rawY - downY);
                if (movedLeft <= screenWidth4) {
                    selectorRight = movedLeft;
                }

                if (movedTop >= 0) {
                    selectorTop = movedTop;
                }

                if (selectorRight < selectorLeft + frameSize) {
                    selectorRight = selectorLeft + frameSize;
                }

                if (selectorTop > selectorBottom - frameSize) {
                    selectorTop = selectorBottom - frameSize;
                }
            } else if (dragMode == MODE_RESIZE_BOTTOM_RIGHT) {
                movedLeft = startRight + (this.rawX - downX);
                // movedTop holds the new bottom edge here, accepted only up to screenHeight; the
                // tighter status-bar limit follows after the branches.
                movedTop = startBottom + (this.rawY - downY);
                if (movedLeft <= screenWidth4) {
                    selectorRight = movedLeft;
                }

                if (movedTop <= screenHeight) {
                    selectorBottom = movedTop;
                }

                if (selectorRight < selectorLeft + frameSize) {
                    selectorRight = selectorLeft + frameSize;
                }

                if (selectorBottom < selectorTop + frameSize) {
                    selectorBottom = selectorTop + frameSize;
                }
            } else if (dragMode == MODE_RESIZE_BOTTOM_LEFT) {
                movedLeft = startLeft + (this.rawX - downX);
                movedTop = startBottom + (this.rawY - downY);
                if (movedLeft >= 0) {
                    selectorLeft = movedLeft;
                }

                if (movedTop <= screenHeight) {
                    selectorBottom = movedTop;
                }

                if (selectorLeft > selectorRight - frameSize) {
                    selectorLeft = selectorRight - frameSize;
                }

                if (selectorBottom < selectorTop + frameSize) {
                    selectorBottom = selectorTop + frameSize;
                }
            }

            // After any resize the top is kept at or below screenWidth and the bottom at or above
            // screenHeight - statusBarHeight.
            if (selectorTop < screenWidth) {
                selectorTop = screenWidth;
            }

            if (selectorBottom > screenHeight - statusBarHeight) {
                selectorBottom = screenHeight - statusBarHeight;
            }

        } else if (dragMode == MODE_MOVE){
            selectorLeft = startLeft + (this.rawX - downX);
            selectorTop = startTop + (this.rawY - downY);
            selectorRight = startRight + (this.rawX - downX);
            selectorBottom = startBottom + (this.rawY - downY);

            // The frameSize checks here only fire if the box was already smaller than frameSize
            // when pressed, since a move keeps the size.
            if (selectorLeft > selectorRight - frameSize) {
                selectorLeft = selectorRight - frameSize;
            } else if (selectorLeft < 0) {
                selectorRight -= selectorLeft;
                selectorLeft = 0;
            }

            if (selectorTop > selectorBottom - frameSize) {
                selectorTop = selectorBottom - frameSize;
            } else if (selectorTop < screenWidth) {
                selectorBottom += screenWidth - selectorTop;
                selectorTop = screenWidth;
            }

            if (selectorBottom < selectorTop + frameSize) {
                selectorBottom = selectorTop + frameSize;
            } else if (selectorBottom > screenHeight - statusBarHeight) {
                selectorTop = screenHeight - statusBarHeight - (selectorBottom - selectorTop);
                selectorBottom = screenHeight - statusBarHeight;
            }

            if (selectorRight < selectorLeft + frameSize) {
                selectorRight = selectorLeft + frameSize;
            } else if (selectorRight > screenWidth4) {
                selectorLeft = screenWidth4 - (selectorRight - selectorLeft);
                selectorRight = screenWidth4;
            }
        }
    }

    /**
     * Chooses the snap column: the right edge when centerX is past half of screenWidth4, otherwise
     * the left edge; e.g. width 1080 and centerX 700 give snapLeft 1080 - frameSize.
     */
    private void updateSnapRange(int centerX) {
        if (centerX > (screenWidth4 / 2)) {
            snapLeft = screenWidth4 - frameSize;
            snapRight = screenWidth4;
        } else {
            snapLeft = 0;
            snapRight = frameSize;
        }

        // Vertically the snap square is centred on the box's current middle.
        snapTop = ((selectorTop + selectorBottom) / 2) - frameSize / 2;
        snapBottom = snapTop + frameSize;
    }

    /**
     * Returns at once while another set runs or while the box is already collapsed and waiting for
     * its first touch.
     */
    private void snapToEdge() {
        if (animating || firstTouch) {
            return;
        }
        cancelInsetAnimator();

        // The centre comes from the previous snap range, so the side chosen earlier is kept while
        // the vertical position is recomputed from the current box.
        centerX = (snapLeft + snapRight) / 2;
        centerY = (snapTop + snapBottom) / 2;
        cancelAutoExpand();
        updateSnapRange(centerX);

        // The listener learns the final collapsed position before the animation starts.
        if (selectorListener != null) {
            selectorListener.onPositionChanged(snapLeft, snapTop);
        }
        // Resets the corner state and clears selection before edges start moving back.
        currentRadius = cornerRadiusFull;
        selected = false;
        animating = true;
        insetRatio = 0f;
        AnimatorSet snapAnimatorSet = new AnimatorSet();
        snapAnimatorSet.setDuration(ANIMATION_DURATION);
        snapAnimatorSet.setInterpolator(new PathInterpolator(0.3f, 0.f, 0.1f, 1.f));
        snapAnimatorSet.playTogether(
                new AnimatorBuilder(selectorLeft, snapLeft)
                        .addUpdateListener((anim) -> {
                            selectorLeft = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(selectorRight, snapRight)
                        .addUpdateListener((anim) -> {
                            selectorRight = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(selectorTop, snapTop)
                        .addUpdateListener((anim) -> {
                            selectorTop = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(selectorBottom, snapBottom)
                        .addUpdateListener((anim) -> {
                            selectorBottom = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(expandOffset, fullOffset)
                        .addUpdateListener((anim) -> {
                            expandOffset = (int) anim.getAnimatedValue();
                        })
                        .getAnimator(),
                new AnimatorBuilder(0f, 0f, 0f, 0f, 0f, 0f, 0.1f, 1.f)
                        .addUpdateListener((anim) -> {
                            animationProgress = (Float) anim.getAnimatedValue();
                            dimAlpha = (1 - animationProgress) * FADE_FACTOR;
                            if (selectorListener != null) {
                                selectorListener.onProgressChanged(animationProgress);
                            }
                            updateBounds();
                        })
                        .getAnimator()
        );

        snapAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled snap still leaves the box in first-touch state with no selection and
                // commits the edges where they stopped to the window.
                super.onAnimationCancel(animation);
                animating = false;
                hasSelection = false;
                setFirstTouch(true);
                updateBounds();
                updateLayoutParams();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                hasSelection = false;
                // firstTouch true means the next press always moves, and its release decides
                // between expanding and restoring the corners.
                setFirstTouch(true);
                updateBounds();
                updateLayoutParams();
                if (selectorListener != null) {
                    selectorListener.onSettled();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Shared selection state is reset as soon as the snap begins.
                ScreenTranslationState.selectionState = 0;
            }
        });
        snapAnimatorSet.start();
    }

    /**
     * Rebuilds the collapsed frameSize square at the stored position, with the snap range equal to
     * it so a later snapToEdge keeps it in place.
     */
    private void restoreRect() {
        snapLeft = selectorLeft = ScreenTranslationState.selectorX;
        snapTop = selectorTop = (ScreenTranslationState.selectorY);
        selectorRight = selectorLeft + frameSize;
        selectorBottom = selectorTop + frameSize;
        snapRight = ScreenTranslationState.selectorX + frameSize;
        snapBottom = ScreenTranslationState.selectorY + frameSize;
        expandOffset = fullOffset;
        currentRadius = cornerRadiusFull;
        centerX = (snapLeft + snapRight) / 2;
        centerY = (snapTop + snapBottom) / 2;
    }

    /**
     * Press animation for moves: expand runs cornerInset from 0 to maxInset, otherwise from its
     * current value back to 0; onEnd runs after it finishes. Cancelling a running one still fires
     * its end listener, so its onEnd runs then.
     */
    private void animateCornerInset(boolean expand, Runnable onEnd) {
        if (cornerAnimator != null && cornerAnimator.isRunning()) {
            cornerAnimator.cancel();
            cornerAnimator = null;
        }

        AnimatorBuilder builder;
        if (expand) {
            builder = new AnimatorBuilder(0, maxInset);
        } else {
            builder = new AnimatorBuilder(cornerInset, 0);
        }

        cornerAnimator = builder.addUpdateListener((anim) -> {
                    cornerInset = (Integer) anim.getAnimatedValue();
                    surfaceView.postInvalidateOnAnimation();
                })
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                })
                .setDuration(200)
                .setInterpolator(new PathInterpolator(0.3f, 0.f, 0.1f, 1.f))
                .start()
                .getAnimator();
    }

    /**
     * Flattens the collapsed corners (radius to 0 over 200 ms) when a first touch lands, or
     * restores them (to full over 340 ms) after a tap.
     */
    private void animateCornerRadius(boolean expand) {
        cancelExpandAnimator();
        AnimatorBuilder animatorBuilder;
        if (expand) {
            animatorBuilder = new AnimatorBuilder(cornerRadiusFull, 0);
        } else {
            animatorBuilder = new AnimatorBuilder(0, cornerRadiusFull);
        }

        ValueAnimator anim = animatorBuilder.addUpdateListener((animation -> {
                    currentRadius = (int) animation.getAnimatedValue();
                    if (scaleWithOffset) {
                        // While scaleWithOffset is true, insetStep is scaled by the radius
                        // fraction; the end listener turns this off, so only the first run scales
                        // it.
                        insetStep = (int) (insetStep * (currentRadius * 1.0f / cornerRadiusFull));
                    }
                    // 0 at full radius rising to 0.17 at radius 0; e.g. half radius gives 0.085,
                    // used by drawSelector to lengthen collapsed brackets.
                    insetRatio = 0.17f * (cornerRadiusFull - currentRadius) / cornerRadiusFull;
                    surfaceView.postInvalidateOnAnimation();
                }))
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        scaleWithOffset = false;
                        insetAnimator = null;
                    }
                })
                .setDuration(expand ? 200L : 340L)
                .setInterpolator(expand ? (new PathInterpolator(0.4f, 0.f, 0.6f, 1.f)) : (new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)))
                .getAnimator();

        // A new animation waits for a running one to end; listeners fire in the order added, so
        // the old one's end listener clears insetAnimator before this one sets and starts the new
        // animation.
        if (insetAnimator != null && insetAnimator.isRunning()) {
            insetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    insetAnimator = anim;
                    insetAnimator.start();
                }
            });
        } else {
            insetAnimator = anim;
            insetAnimator.start();
        }
    }

    /**
     * boundsRect always starts at 0, 0 and holds only the size; position comes from the edge
     * fields. The overlay may not exist before the first attach, hence the null check.
     */
    private void updateBounds() {
        boundsRect.set(0, 0, selectorRight - selectorLeft, selectorBottom - selectorTop);
        if (surfaceView != null) {
            surfaceView.postInvalidateOnAnimation();
        }
    }

    /**
     * Copies the edges into the window params and applies them only while attached; the reported
     * position is the snap position, not the current edges. Any exception is logged and ignored.
     */
    private void updateLayoutParams() {
        try {
            if (layoutParams != null) {
                layoutParams.x = selectorLeft;
                layoutParams.y = selectorTop;
                layoutParams.width = selectorRight - selectorLeft;
                layoutParams.height = selectorBottom - selectorTop;
                if (windowManager != null && isAttachedToWindow()) {
                    windowManager.updateViewLayout(this, layoutParams);
                }

                if (hasSelection && selectorListener != null) {
                    selectorListener.onPositionChanged(snapLeft, snapTop);
                }
            }
        } catch (Exception e) {
            AppLog.d(TAG, "updateView error by: " + e.getMessage());
        }
    }

    private int getRectHeight() {
        // Reflects the last updateBounds call, not necessarily the current edge fields.
        return boundsRect.height();
    }

    private int getRectWidth() {
        return boundsRect.width();
    }

    /**
     * Collapsed style draws white brackets at half stroke; expanded style uses the accent colour
     * at full stroke. Alpha is set last because setColor also replaces alpha.
     */
    private void setCornerPaint(int optMode) {
        cornerPaint.setStrokeJoin(Paint.Join.ROUND);
        cornerPaint.setStrokeCap(Paint.Cap.BUTT);
        cornerPaint.setStyle(Paint.Style.STROKE);
        if (expandOffset < (fullOffset - offsetStep)) {
            cornerPaint.setColor(paintColor);
            cornerPaint.setStrokeWidth(strokeWidth);
        } else {
            cornerPaint.setStrokeWidth(strokeWidth / 2);
            cornerPaint.setColor(Color.WHITE);
        }
        cornerPaint.setAlpha((int) (255 * scaleFactor));
    }

    private void setFirstTouch(boolean firstTouch) {
        this.firstTouch = firstTouch;
    }

    /**
     * 是否已选中文字
     *
     * @return 是否
     */
    public boolean isTextSelected() {
        // True after an expansion finishes or a touch is released; cleared on press, snap and
        // detach.
        return selected;
    }

    /**
     * 供其他操作调用，收回选择框
     */
    public void trySnapToEdge() {
        // Snaps back only when attached, expanded, and no set is running.
        if (!isAttachedToWindow()) {
            return;
        }
        if (hasSelection && !animating) {
            snapToEdge();
        }
    }

    @Override
    protected void onBack() {
        if (!animating && hasSelection) {
            snapToEdge();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window params are adopted once; later attaches keep the first object and its edits.
        ViewGroup.LayoutParams baseLayoutParams = getLayoutParams();
        if (baseLayoutParams instanceof WindowManager.LayoutParams) {
            if (this.layoutParams == null) {
                this.layoutParams = (WindowManager.LayoutParams) baseLayoutParams;
                updateBounds();
            }
            // The overlay is created once and added behind other children at index 0, filling the
            // parent (-1 is match parent).
            if (this.surfaceView == null) {
                this.surfaceView = new SelectorOverlayView(getContext());
            }

            if (this.surfaceView.getParent() == null) {
                this.parentLayout.addView(surfaceView, 0, new FrameLayout.LayoutParams(-1, -1));
            }
            updateLayoutParams();
        }

        // Posted so it runs after this attach call; scaleFactor 1 makes the brackets visible and
        // opaque, then the box expands on its own.
        post(new Runnable() {
            @Override
            public void run() {
                scaleFactor = 1;
                setFirstTouch(false);
                autoExpand();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The overlay is removed so it stops drawing while this view is gone; the same overlay is
        // reused on the next attach.
        if (this.surfaceView != null && this.surfaceView.getParent() != null) {
            this.parentLayout.removeView(surfaceView);
        }
        selected = false;
        cancelExpandAnimator();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Outside touches while an expand set exists cancel it; cancelAutoExpand clears animating
        // only if the set was running, otherwise snapToEdge still returns early.
        if (action == MotionEvent.ACTION_OUTSIDE) {
            if (autoExpandSet != null) {
                cancelAutoExpand();
                snapToEdge();
            }
        }

        // Every other event is consumed while a set runs.
        if (animating) {
            return true;
        }

        // Screen coordinates keep deltas independent of this window's own position.
        rawX = (int) ev.getRawX();
        rawY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                this.touchDown = true;
                pressTimeMillis = System.currentTimeMillis();
                ScreenTranslationState.touchDownCount.incrementAndGet();
                selected = false;
                ScreenTranslationState.touchReleased = false;
                updateBounds();
                // Converts the local touch point to screen space to match the edge fields.
                int x = (int) ev.getX() + selectorLeft;
                int y = (int) ev.getY() + selectorTop;
                // Corner hit zones are a third of the shorter side, capped at frameSize; e.g. a
                // 600 by 300 box gives 100 px zones.
                hitSize = Math.min(boundsRect.width(), boundsRect.height()) / 3;
                if (hitSize > frameSize) {
                    hitSize = frameSize;
                }
                cornerHitSize = hitSize;
                if (x < selectorLeft + hitSize && y < selectorTop + hitSize) {
                    dragMode = MODE_RESIZE_TOP_LEFT;
                } else if (x > selectorLeft + getRectWidth() - hitSize && y < selectorTop + cornerHitSize) {
                    dragMode = MODE_RESIZE_TOP_RIGHT;
                } else if (x < selectorLeft + hitSize && y > selectorTop + getRectHeight() - cornerHitSize) {
                    dragMode = MODE_RESIZE_BOTTOM_LEFT;
                } else if (x > selectorLeft + getRectWidth() - hitSize && y > selectorTop + getRectHeight() - cornerHitSize) {
                    dragMode = MODE_RESIZE_BOTTOM_RIGHT;
                } else {
                    dragMode = MODE_MOVE;
                }

                // In the collapsed first-touch state any press moves the square.
                if (firstTouch) {
                    dragMode = MODE_MOVE;
                }

                paintColor = accentColor;
                if (dragMode < MODE_RESIZE_TOP_LEFT) {
                    surfaceView.postInvalidateOnAnimation();
                }
                downX = rawX;
                downY = rawY;
                startLeft = selectorLeft;
                startTop = selectorTop;
                startRight = selectorRight;
                startBottom = selectorBottom;

                if (selectorListener != null) {
                    selectorListener.onModeChanged(dragMode);
                }

                // A first touch flattens the corners; a later move press grows the corner inset; a
                // resize press animates neither.
                if (firstTouch) {
                    animateCornerRadius(true);
                } else if (dragMode == MODE_MOVE) {
                    animateCornerInset(true, null);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves without a matching press, for example one that came while animating, are
                // ignored.
                if (!touchDown) {
                    return true;
                }
                applyDragMode();
                updateBounds();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (!touchDown) {
                    return true;
                }
                touchDown = false;
                ScreenTranslationState.touchReleased = true;
                selected = true;
                paintColor = accentColor;

                // Applies the final position once more, then picks the snap side from the finger's
                // x, not from the box centre.
                applyDragMode();
                updateSnapRange(rawX);
                updateBounds();
                updateLayoutParams();
                if (firstTouch) {
                    // Moving at least touchSlop in either axis counts as a drag: the collapsed
                    // square expands where it was dropped; a smaller movement only restores the
                    // corners.
                    if (Math.abs(rawX - downX) >= touchSlop || Math.abs(rawY - downY) >= touchSlop) {
                        setFirstTouch(false);
                        autoExpand();
                    } else {
                        animateCornerRadius(false);
                    }
                } else {
                    // After a later press the selection is dispatched only once the corner inset
                    // has shrunk back.
                    animateCornerInset(false, new Runnable() {
                        @Override
                        public void run() {
                            dispatchSelection();
                        }
                    });
                    // A resize mode is cleared to 0, which applyDragMode ignores; a move mode is
                    // kept.
                    if (dragMode != MODE_MOVE) {
                        dragMode = 0;
                    }
                }

                break;
            }
            case MotionEvent.ACTION_OUTSIDE: {
                // Outside touches collapse an expanded box but do nothing while the square waits
                // for its first touch.
                if (!firstTouch) {
                    selected = false;
                    if (selectorListener != null) {
                        selectorListener.onModeChanged(dragMode);
                    }
                    cancelAutoExpand();
                    snapToEdge();
                }
                break;
            }
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Holds one listener and replaces any earlier one; every call site checks for null, so
     * clearing it with null is allowed.
     */
    public void setOnSelectorEvent(SelectorListener selectorListener) {
        this.selectorListener = selectorListener;
    }

    /**
     * Selector监听
     */
    public interface SelectorListener {

        /**
         * 选中回调
         *
         * @param selectedBoundingBox 选中区域范围
         * @param screenBoundingBox   屏幕区域范围
         */
        void onSelected(Rect selectedBoundingBox, Rect screenBoundingBox);

        /**
         * 位置回调
         *
         * @param left 左值
         * @param top  上值
         */
        void onPositionChanged(int left, int top);

        /**
         * 动画回调
         *
         * @param progress 进度
         */
        void onProgressChanged(float progress);

        /**
         * 选中区域移动回调
         *
         * @param mode 移动或拉长
         */
        void onModeChanged(int mode);

        /**
         * Settled.
         */
        void onSettled();
    }

    /**
     * SelectorOverlayView
     */
    private class SelectorOverlayView extends View {

        /**
         * SelectorOverlayView
         *
         * @param context context
         */
        public SelectorOverlayView(Context context) {
            // Starts hidden until restoreRect has placed the square after attach.
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Posted so the position is restored and committed after attach; the overlay becomes
            // visible only then.
            post(new Runnable() {
                @Override
                public void run() {
                    restoreRect();
                    updateBounds();
                    updateLayoutParams();
                    setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws using the current edge fields, so every edge animation shows up through
            // updateBounds invalidating this view.
            drawSelector(canvas, selectorLeft, selectorTop);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Sizes come from the specs the parent layout passes; with match parent they are the
            // parent's size, used as the limits for the box.
            screenWidth4 = MeasureSpec.getSize(widthMeasureSpec);
            screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
    }
}
