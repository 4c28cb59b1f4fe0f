/*
 * Draws and moves a small draggable square overlay window that shows a dark round body, a faint
 * ring and four white corner brackets, and turns finger gestures into click and release callbacks.
 * Once attached, it places itself at the left edge one third down the screen, fades in, and may
 * show a one-time drag guide. Touch events feed shared start and finger coordinates into
 * clampBounds, which keeps the square on screen, and updateWindowLayout, which moves the window.
 * Press and release start tweens of inset, animOffset and dashOffset, and onDraw reads these
 * fields each frame. drawGlow reuses the round rectangle drawBody leaves behind, so the drawing
 * order matters.
 */
package com.coloros.ocrscanner.translator.os11screen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.translator.os11screen.ScreenTranslationState;
import com.coloros.ocrscanner.utils.AppLog;
import com.coloros.ocrscanner.utils.GuidePrefs;
import com.coloros.ocrscanner.utils.ScreenUtils;

/**
 * 截屏翻译悬浮框
 */
public class ScreenTranslationFloatView extends ScreenTranslationBaseView {
    /**
     * Used as the tag for log messages from this view.
     */
    public static final String TAG = "ScreenTranslationSelectorView";
    public static final int MODE_DRAG = 10;
    /**
     * Fixed 4-by-4 square that drawCorners moves to each bracket corner to trace its rounded bend.
     */
    private RectF cornerRect = new RectF();
    private Rect bounds;
    /**
     * Padded content area from the latest drawCorners pass, in view coordinates; showGuide shifts
     * it into screen coordinates.
     */
    private Rect contentRect;
    /**
     * Corner-bracket box grown by half its width and height on each side, rebuilt on every draw.
     */
    Rect hitRect = new Rect();
    private RectF roundRect;
    private Paint paint;
    private Paint linePaint;
    private Path path;

    /**
     * Side of the square window: selectorHeight plus padding on both sides.
     */
    private int size;
    /**
     * Largest value of inset; it is the resting value, and a press tweens inset down to 0.
     */
    private int maxInset;
    private int minGap;
    private int baseInset;
    private int initialLineLength;
    private int lineLength;
    private int padding;
    private int selectorHeight;
    /**
     * Current press tween value, from maxInset at rest to 0 when fully pressed; drawBody,
     * drawCorners and shrinkRatio scale with it.
     */
    private int inset;
    /**
     * Base inset of the corner brackets inside the content area; set to baseInset in init and
     * initBounds.
     */
    private int currentInset;

    int cornerRadius;
    private int ringRadius;
    private int arcLeft;
    private int arcTop;
    private int arcRight;
    private int arcBottom;
    private int maxOffset;
    /**
     * Extra inward inset of the brackets from the dash tween; it runs between 0 and maxOffset.
     */
    private int dashOffset;
    /**
     * Inward inset of the brackets tweened by animateOffset, between 0 and maxOffset.
     */
    private int animOffset;
    /**
     * Intro fade progress from 0 to 1; drives bracket alpha, body alpha and the shrink-in of body
     * and brackets.
     */
    private float progress;
    /**
     * Grows from 0 at rest to 0.17 when fully pressed; it enlarges the glow circle and the bracket
     * arm length.
     */
    float shrinkRatio;
    /**
     * Body and glow opacity, copied from progress while progress is at most 1.
     */
    private float alpha = 1f;
    private int strokeWidth;
    private int lineWidth;
    /**
     * Edge-snapped square computed on release; it is stored only in these four fields.
     */
    private int snapLeft;
    private int snapTop;
    private int snapRight;
    private int snapBottom;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int rawX;
    private int rawY;
    /**
     * Raw screen point of the finger at ACTION_DOWN; clampBounds moves the start bounds by the
     * finger's distance from it.
     */
    private int downX;
    private int downY;
    /**
     * Window bounds captured at ACTION_DOWN, so each move is measured from the press start rather
     * than added up step by step.
     */
    private int startLeft;
    private int startTop;
    private int startRight;
    private int startBottom;

    private int lineHeight;
    private int screenWidth2;
    private int screenHeight;
    /**
     * Center of the square from initBounds; drawBody centers the body here while touched is false.
     */
    int centerX;
    int centerY;

    private int mode;
    private int touchSlop;
    private long lastDownTime;

    /**
     * Running inset tween; its own end listener sets it back to null.
     */
    ValueAnimator insetAnimator;
    /**
     * Latest tween queued behind a running one; an older queued tween sees it has been replaced
     * and does not start.
     */
    private ValueAnimator pendingInsetAnimator;
    private ValueAnimator fadeAnimator = null;
    private ValueAnimator dashAnimator;

    /**
     * Set at the start of the intro animation; it selects the inset tween over the offset tween on
     * press and enables the glow.
     */
    private boolean touched = false;
    private boolean guideDismissed = false;
    /**
     * When true, onTouchEvent consumes every event and does nothing else.
     */
    private boolean locked = false;
    private boolean animating = false;
    private boolean dragging = false;
    private boolean showShotLine = true;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Window flags captured on first attach with FLAG_NOT_FOCUSABLE added, reapplied on each
     * layout update.
     */
    private int windowFlags;
    private GuideView guideView;

    private OnEventListener listener;

    /**
     * Callbacks from onTouchEvent: onClick for a short tap that stays inside the touch slop,
     * onRelease for a release after moving beyond it.
     */
    public interface OnEventListener {
        void onRelease();

        void onClick();
    }

    public void setOnEvent(OnEventListener listener) {
        this.listener = listener;
    }

    public ScreenTranslationFloatView(Context context) {
        super(context);
        init();
    }

    /**
     * Picks the screen side nearer the release x and centers the square vertically on its current
     * bounds; for example, with width 1080 and x 700, which is above 540, snapLeft becomes 1080 -
     * size and snapRight 1080.
     */
    private void snapToEdge(int x) {
        if (x > screenWidth2 / 2) {
            snapLeft = screenWidth2 - size;
            snapRight = screenWidth2;
        } else {
            snapLeft = 0;
            snapRight = size;
        }

        snapTop = (top + bottom) / 2 - size / 2;
        snapBottom = snapTop + size;
    }

    /**
     * Prepares the shared paint for the corner brackets: white butt-capped strokes whose alpha
     * follows the intro progress.
     */
    private void setupPaint() {
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        // Integer division, so an odd dp_2 pixel size rounds down; for example, 5 px gives a 2 px
        // stroke.
        paint.setStrokeWidth(strokeWidth / 2);
        paint.setColor(Color.WHITE);
        paint.setAlpha((int) (255 * progress));
    }

    /**
     * Places the square flush left at one third of screen height; for example, a height of 2400
     * gives top 800 and bottom 800 + size.
     */
    private void initBounds() {
        left = 0;
        snapLeft = 0;

        top = screenHeight / 3;
        snapTop = top;

        right = snapRight = left + size;
        bottom = snapBottom = top + size;

        // Resets the press state so the first draw shows the resting, unpressed shape.
        currentInset = baseInset;
        inset = maxInset;

        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
    }

    private void notifyRelease() {
        if (listener != null) listener.onRelease();
    }

    /**
     * Shows the drag hint at most once across runs: the dismiss callback saves a preference that
     * init reads back into guideDismissed.
     */
    private void showGuide() {
        if (!guideDismissed) {
            guideView = new GuideView(getContext());
            // Copied so the offset to screen coordinates does not change contentRect, which
            // drawCorners reuses.
            Rect targetRect = new Rect(contentRect);
            targetRect.offset(left, top);
            guideView.show(targetRect, getResources().getString(R.string.screen_guide_freedom_drag), getLayoutDirection() == LAYOUT_DIRECTION_LTR);
            guideView.setOnDismissListener(new GuideView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    guideDismissed = true;
                    GuidePrefs.markDragGuideShown(getContext());
                }
            });
        }
    }

    /**
     * Cancels any running offset tween, then tweens animOffset over 200 ms: from 0 to maxOffset
     * when expanding, or from its current value to 0 when collapsing, so a collapse starts where
     * an interrupted expand stopped. onEnd, if not null, runs when the tween ends.
     */
    private void animateOffset(boolean expand, final Runnable onEnd) {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }

        if (expand) {
            fadeAnimator = new AnimatorBuilder(new int[]{0, maxOffset})
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            animOffset = (int) animation.getAnimatedValue();
                            postInvalidateOnAnimation();
                        }
                    }).addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (onEnd != null) onEnd.run();
                        }
                    }).setDuration(200)
                    .setInterpolator(new PathInterpolator(0.3f, 0f, 0.1f, 1f))
                    .start().getAnimator();
        } else {
            fadeAnimator = new AnimatorBuilder(new int[]{animOffset, 0})
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            animOffset = (int) animation.getAnimatedValue();
                            postInvalidateOnAnimation();
                        }
                    }).addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (onEnd != null) onEnd.run();
                        }
                    }).setDuration(200)
                    .setInterpolator(new PathInterpolator(0.3f, 0f, 0.1f, 1f))
                    .start().getAnimator();
        }
    }

    /**
     * Fades the view in: progress goes from 0 to 1 over about 333 ms, and each frame redraws.
     */
    private void startIntroAnimation() {
        // Set before the fade starts, so a press during the intro already uses the inset tween.
        touched = true;
        new AnimatorBuilder(0f, 1f)
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progress = (float) animation.getAnimatedValue();
                        postInvalidateOnAnimation();
                    }
                }).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Only after the fade ends can the dash tween start, and only if animating
                        // is set.
                        setFirstTouch(true);
                    }
                }).setDuration((long) (1000 * 0.333))
                .setInterpolator(new PathInterpolator(0.3f, 0f, 0.1f, 1f))
                .start();
    }

    /**
     * Tweens inset from maxInset to 0 over 200 ms on press, or from 0 back to maxInset over 340 ms
     * on release. Any dash tween is cancelled first, so that tween and this one do not both change
     * the bracket inset.
     */
    private void animateInset(final boolean expand) {
        cancelDashAnimation();
        final ValueAnimator tween = expand ? new AnimatorBuilder(new int[]{maxInset, 0})
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        inset = (int) animation.getAnimatedValue();
                        if (animating) {
                            int curMaxInset = maxInset;
                            // Scales the dash inset down with inset; for example, halfway through
                            // a press with maxInset 18 and inset 9, dashOffset is halved.
                            dashOffset *= (inset * 1.0f / curMaxInset);
                        }
                        // For example, with maxInset 18: inset 18 gives 0, inset 9 gives 0.085,
                        // and inset 0 gives 0.17.
                        shrinkRatio = (maxInset - inset) * 0.17f / maxInset;
                        postInvalidateOnAnimation();
                    }
                }).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animating = false;
                        insetAnimator = null;
                    }
                }).setDuration(200)
                .setInterpolator(new PathInterpolator(0.4f, 0f, 0.6f, 1f)).getAnimator()
                : new AnimatorBuilder(new int[]{0, maxInset})
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        inset = (int) animation.getAnimatedValue();
                        if (animating) {
                            int curMaxInset = maxInset;
                            dashOffset *= (inset * 1.0f / curMaxInset);
                        }
                        shrinkRatio = (maxInset - inset) * 0.17f / maxInset;
                        postInvalidateOnAnimation();
                    }
                }).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animating = false;
                        insetAnimator = null;
                    }
                }).setDuration(340)
                .setInterpolator(new PathInterpolator(0f, 0f, 0.2f, 1f)).getAnimator();
        // A press and release can fall within one tween, so the new tween waits for the running
        // one to end instead of cutting it off. This listener is added after the running tween's
        // own end listener, so it sets insetAnimator only after that one has cleared it to null.
        // Only the latest waiting tween starts.
        if (insetAnimator != null && insetAnimator.isRunning()) {
            pendingInsetAnimator = tween;
            insetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (pendingInsetAnimator != tween) return;
                    pendingInsetAnimator = null;
                    insetAnimator = tween;
                    insetAnimator.start();
                }
            });
        } else {
            insetAnimator = tween;
            insetAnimator.start();
        }
    }

    /**
     * Keeps bounds as the window-local square, always at origin 0,0 with the current width and
     * height.
     */
    private void updateRect() {
        bounds.set(0, 0, right - left, bottom - top);
    }

    /**
     * Moves the overlay window to left and top and records that position in
     * ScreenTranslationState. The window manager is called only while the view is attached, and
     * any exception is logged rather than thrown.
     */
    private void updateWindowLayout() {
        try {
            if (layoutParams != null) {
                ScreenTranslationState.floatViewX = left;
                ScreenTranslationState.floatViewY = top;
                layoutParams.x = left;
                layoutParams.y = top;
                // Reapplied on every move so the window stays non-focusable.
                layoutParams.flags = windowFlags;
                if (windowManager != null && isAttachedToWindow()) {
                    windowManager.updateViewLayout(this, layoutParams);
                }
            }
        } catch (Exception e) {
            AppLog.log(TAG, "updateView error by: " + e.getMessage());
        }
    }

    private int getRectHeight() {
        return bounds.height();
    }

    private int getRectWidth() {
        return bounds.width();
    }

    /**
     * Records the touch state and, only while animating, restarts or stops the 2 s linear dash
     * tween, which goes 0 to maxOffset and back.
     */
    private void setFirstTouch(boolean firstTouch) {
        touched = firstTouch;
        if (animating) {
            if (touched) {
                cancelDashAnimation();
                dashAnimator = new AnimatorBuilder(new int[]{0, maxOffset, 0})
                        .setDuration(2000)
                        .setInterpolator(new LinearInterpolator())
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                dashOffset = (int) animation.getAnimatedValue();
                                postInvalidateOnAnimation();
                            }
                        }).start().getAnimator();
            } else {
                cancelDashAnimation();
            }
        }
    }

    private void cancelDashAnimation() {
        if (dashAnimator != null) {
            dashAnimator.cancel();
            dashAnimator = null;
        }
    }

    /**
     * Must run after drawBody, because it centers the white dot on the roundRect that drawBody
     * just computed.
     */
    private void drawGlow(Canvas canvas) {
        if (touched) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * alpha * 0.95));
            canvas.drawCircle(roundRect.centerX(), roundRect.centerY(), ringRadius * (shrinkRatio + 1f), paint);
        }
    }

    /**
     * Draws the dark round body and a faint ring just outside it, sized by the press tween and the
     * intro fade.
     */
    private void drawBody(Canvas canvas, int offsetX, int offsetY) {
        if (progress <= 1) {
            alpha = progress;
        }

        int halfH = selectorHeight / 2;
        roundRect.set(bounds.centerX() - halfH, bounds.centerY() - halfH, bounds.centerX() + halfH, bounds.centerY() + halfH);
        roundRect.offset(offsetX, offsetY);

        // Maps inset to a factor from 0.66 to 1.0; with maxInset 18, a body at rest is inset 18 px
        // per side and a fully pressed body 11.88 px, so pressing enlarges the body.
        float curInset = inset * 0.34f / maxInset + 0.66f;
        roundRect.inset(maxInset * curInset * alpha, maxInset * curInset * alpha);

        // During the fade the body shrinks by up to 20% of selectorHeight per side: the full
        // amount at alpha 0, none at alpha 1.
        roundRect.inset((float) (selectorHeight * 0.2 * (1 - alpha)), (float) (selectorHeight * 0.2 * (1 - alpha)));

        // Before the intro starts, the body is centered on centerX and centerY instead of on
        // bounds.
        if (!touched) {
            roundRect.offsetTo(centerX - roundRect.width() / 2, centerY - roundRect.height() / 2);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF191919);
        paint.setAlpha((int) (255 * alpha * 0.95));
        // Stores half the body height as cornerRadius; the round-rect radii equal half its size,
        // so the square body draws as a circle.
        cornerRadius = (int) (roundRect.height() / 2);
        canvas.drawRoundRect(roundRect, roundRect.width() / 2, roundRect.height() / 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        // White ring whose alpha is alpha times 38.25, about 15% opacity at full fade.
        paint.setColor(0x00FFFFFF | ((int) (alpha * 38.25f) << 24));
        paint.setStrokeWidth(lineWidth);
        // Radius is pushed out by half the stroke width, so the ring sits just outside the body
        // edge instead of overlapping it.
        canvas.drawCircle(roundRect.centerX(), roundRect.centerY(), roundRect.width() / 2 + paint.getStrokeWidth() / 2, paint);
    }

    /**
     * Draws four L-shaped corner brackets inside the padded content area and records their box in
     * hitRect.
     */
    private void drawCorners(Canvas canvas, int offsetX, int offsetY) {
        contentRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        contentRect.offset(offsetX, offsetY);
        contentRect.inset(padding, padding);

        roundRect.set(contentRect);
        // This first box is overwritten below; only dis, computed between the two builds, carries
        // forward.
        roundRect.inset(currentInset + dashOffset, currentInset + dashOffset);
        roundRect.inset(animOffset, animOffset);
        // Bracket arm length is a third of lineHeight, scaled by shrinkRatio; for example, 30
        // gives 10 at rest, and 10 * 1.17 rounds down to 11 when pressed.
        int dis = (int) (lineHeight * 1.0f / 3);
        dis *= (shrinkRatio + 1);
        cornerRect.set(0, 0, 4, 4);
        roundRect.set(contentRect);
        roundRect.inset(currentInset + dashOffset, currentInset + dashOffset);
        roundRect.inset(animOffset, animOffset);

        if (currentInset >= baseInset - minGap) {
            // inset - maxInset is 0 at rest and negative when pressed, so the brackets move
            // outward by up to 20% of maxInset per side.
            roundRect.inset(0.2f * (inset - maxInset), 0.2f * (inset - maxInset));
        }

        // During the intro, the brackets start inset by a fifth of their size per side and grow to
        // full size as progress reaches 1.
        roundRect.inset((int) (roundRect.width() / 5 * (1 - progress)), (int) (roundRect.height() / 5 * (1 - progress)));

        arcLeft = (int) roundRect.left;
        arcTop = (int) roundRect.top;
        arcRight = (int) roundRect.right;
        arcBottom = (int) roundRect.bottom;

        hitRect.set(arcLeft, arcTop, arcRight, arcBottom);
        int expandW = hitRect.width() / 2;
        int expandH = hitRect.height() / 2;
        // Negative inset grows the box by half its width and height on each side, doubling both.
        hitRect.inset(-expandW, -expandH);

        setupPaint();
        path.reset();
        // Each bracket runs from dis along one side to 4 px before the corner, then along a
        // quarter arc inscribed in the 4-by-4 cornerRect, then dis along the other side.
        cornerRect.offsetTo(arcLeft, arcTop);
        path.moveTo(arcLeft, arcTop + dis);
        path.lineTo(arcLeft, arcTop + 4);
        path.arcTo(cornerRect, 180f, 90f);
        path.lineTo(arcLeft + dis, arcTop);
        canvas.drawPath(path, paint);

        path.reset();
        cornerRect.offsetTo(arcRight - cornerRect.width(), arcTop);
        path.moveTo(arcRight, arcTop + dis);
        path.lineTo(arcRight, arcTop + 4);
        path.arcTo(cornerRect, 0f, -90f);
        path.lineTo(arcRight - dis, arcTop);
        canvas.drawPath(path, paint);

        path.reset();
        cornerRect.offsetTo(arcLeft, arcBottom - cornerRect.height());
        path.moveTo(arcLeft, arcBottom - dis);
        path.lineTo(arcLeft, arcBottom - 4);
        // Negative sweeps run the arc counterclockwise, so the arc's start and end sit on the
        // correct sides of each corner.
        path.arcTo(cornerRect, 180f, -90f);
        path.lineTo(arcLeft + dis, arcBottom);
        canvas.drawPath(path, paint);

        path.reset();
        cornerRect.offsetTo(arcRight - cornerRect.width(), arcBottom - cornerRect.height());
        path.moveTo(arcRight, arcBottom - dis);
        path.lineTo(arcRight, arcBottom - 4);
        path.arcTo(cornerRect, 0f, 90f);
        path.lineTo(arcRight - dis, arcBottom);
        canvas.drawPath(path, paint);
    }

    /**
     * Reads sizes from resources and builds the paints and path once. Drawing and touch handling
     * depend on these values, so this runs in the constructor before anything else.
     */
    private void init() {
        screenWidth2 = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        padding = getResources().getDimensionPixelSize(R.dimen.translation_selector_padding);
        selectorHeight = getResources().getDimensionPixelSize(R.dimen.translation_selector_height);
        currentInset = baseInset = getResources().getDimensionPixelSize(R.dimen.dp_17);
        minGap = getResources().getDimensionPixelSize(R.dimen.dp_2);
        maxOffset = getResources().getDimensionPixelSize(R.dimen.dp_2_5);
        lineWidth = 3;
        ringRadius = getResources().getDimensionPixelSize(R.dimen.dp_2);
        inset = maxInset = getResources().getDimensionPixelSize(R.dimen.dp_6);
        // The window is a square of selectorHeight plus padding on each side.
        size = selectorHeight + padding * 2;
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);

        left = 0;
        top = 0;
        right = size;
        bottom = size;

        lineHeight = getResources().getDimensionPixelSize(R.dimen.translation_line_height);
        bounds = new Rect(left, top, right, bottom);
        contentRect = new Rect();
        roundRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTypeface(getOppoSansTypeface());

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        path = new Path();
        // System touch slop, the distance below which a press still counts as a tap on release.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Loads the saved preference so the drag guide is not shown again on later runs.
        guideDismissed = GuidePrefs.isDragGuideShown(getContext());
        releaseCanvas();
    }

    /**
     * Applies the finger's distance from the down point to the start bounds, then shifts the
     * square back inside the left edge, the inherited topMargin, the screen height minus the
     * inherited statusBarHeight, and the screen width, keeping its size.
     */
    private void clampBounds() {
        left = startLeft + (rawX - downX);
        top = startTop + (rawY - downY);
        right = startRight + (rawX - downX);
        bottom = startBottom + (rawY - downY);
        if (left > right - size) {
            left = right - size;
        } else if (left < 0) {
            right -= left;
            left = 0;
        }
        if (top > bottom - size) {
            top = bottom - size;
        } else if (top < topMargin) {
            bottom = bottom - top + topMargin;
            top = topMargin;
        }
        if (bottom < top + size) {
            bottom = top + size;
        } else if (bottom > screenHeight - statusBarHeight) {
            top = screenHeight - statusBarHeight - (bottom - top);
            bottom = screenHeight - statusBarHeight;
        }
        if (right < left + size) {
            right = left + size;
        } else if (right > screenWidth2) {
            left = screenWidth2 - (right - left);
            right = screenWidth2;
        }
    }

    /**
     * Moves the square so its top-left is at the given point and pushes it to the window; bounds
     * keeps its size because the square size does not change.
     */
    public void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
        this.right = left + size;
        this.bottom = top + size;
        updateWindowLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only the first attach captures the params, so a later attach keeps the flags and params
        // from the first one.
        if (lp instanceof WindowManager.LayoutParams && layoutParams == null) {
            layoutParams = (WindowManager.LayoutParams) lp;
            windowFlags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Deferred to a posted task so the view's layout params and the screen state are ready
        // first. The guide is posted again so it runs after bounds, window position and intro have
        // been set up.
        post(new Runnable() {
            @Override
            public void run() {
                initBounds();
                updateRect();
                updateWindowLayout();
                startIntroAnimation();
                ScreenTranslationFloatView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        showGuide();
                    }
                });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless dash tween and closes the guide, so neither outlives the window.
        cancelDashAnimation();
        dismissGuide();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The body is always drawn; glow and brackets appear only while showShotLine is true.
        drawBody(canvas, 0, 0);
        if (showShotLine) {
            drawGlow(canvas);
            drawCorners(canvas, 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A locked view consumes the whole gesture and changes no state.
        if (locked) return true;

        // Raw screen coordinates stay stable while the window moves under the finger; view-local
        // coordinates would shift with each move.
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                dragging = true;
                // Records in shared state that a press started and is still down; ACTION_UP sets
                // isTouchUp back to true.
                ScreenTranslationState.touchDownCount.incrementAndGet();
                ScreenTranslationState.isTouchUp = false;
                updateRect();

                // For example, a 150 px square gives 50, capped at size.
                lineLength = Math.min(bounds.width(), bounds.height()) / 3;
                if (lineLength > size) lineLength = size;
                initialLineLength = lineLength;
                mode = MODE_DRAG;

                downX = rawX;
                downY = rawY;
                startLeft = left;
                startTop = top;
                startRight = right;
                startBottom = bottom;

                // After the intro has begun, a press shrinks inset; before that, the brackets are
                // inset with animOffset instead.
                if (touched) {
                    animateInset(true);
                } else {
                    animateOffset(true, null);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Ignores moves that arrive without a matching ACTION_DOWN.
                if (!dragging) return true;
                clampBounds();
                updateRect();
                updateWindowLayout();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return true;
                ScreenTranslationState.isTouchUp = true;
                clampBounds();
                updateRect();
                updateWindowLayout();
                // Runs after the final clamp, so the snap side and vertical center come from where
                // the finger was lifted.
                snapToEdge(rawX);
                if (touched) {
                    // A tap is a release within touchSlop on both axes; any larger move is a drag
                    // and triggers onRelease.
                    if (Math.abs(rawX - downX) < touchSlop && Math.abs(rawY - downY) < touchSlop) {
                        // A click also needs the press to last under 250 ms, and a listener to be
                        // set; the inset tween is reversed either way.
                        if (Math.abs(System.currentTimeMillis() - lastDownTime) < 250 && listener != null) {
                            listener.onClick();
                        }
                        animateInset(false);
                    } else {
                        notifyRelease();
                        animateInset(false);
                    }
                } else {
                    if (mode != MODE_DRAG) {
                        mode = 0;
                    }
                }
                dragging = false;
                break;
        }
        // The base View handling still runs for every event that gets past the lock and move
        // checks.
        return super.onTouchEvent(event);
    }

    /**
     * Shows or hides the glow and corner brackets; nothing here redraws the view.
     */
    public void setShowShotLine(boolean show) {
        showShotLine = show;
    }

    /**
     * Closes the guide if one is showing; safe to call when none is showing.
     */
    public void dismissGuide() {
        if (guideView != null) {
            guideView.dismiss();
            guideView = null;
        }
    }

    @Override
    protected void onBack() {
    }
}
