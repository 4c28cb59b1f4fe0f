/*
 * Shows a translation card in an overlay window: first a spinner with a translating label, then
 * the result text under a title bar with close, copy and language-switch controls. This view is
 * the window that WindowManager positions, and it receives touches and holds the scroll offset. An
 * inner ResultCanvasView, added to the given FrameLayout, does all the drawing from this view's
 * fields. showAt places the loading card next to an anchor rectangle and fades it in. showResult
 * lays out the text, resizes the card and animates from the loading bounds to the result bounds
 * while alphaValue crosses from loading content to result content. Gestures scroll long text,
 * drive a fading scroll bar and map taps on the title icons to ResultClickListener callbacks.
 */
package com.coloros.ocrscanner.translator.os11screen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.translator.os11screen.TranslationManager;
import com.coloros.ocrscanner.utils.DeviceUtil;
import com.coloros.ocrscanner.utils.AppLog;

import toast.ToastUtils;

/**
 * 屏幕翻译结果展示视图，负责在Overlay内渲染译文与加载动画。
 */
public class ScreenTranslationResultView extends ScreenTranslationBaseView {
    public static final String TAG = "ScreenTranslationResultView";
    private static final int MAX_ALPHA = 255;
    /**
     * Window flags used while the card should not take focus: the flags found on first attach with
     * FLAG_NOT_FOCUSABLE added.
     */
    private int untouchableFlags;
    /**
     * Flags the window had when first attached; updateWindowLayout(true) restores them while the
     * card is laid out for interaction.
     */
    private int touchableFlags;
    private int cornerRadius;
    private RectF viewRect;
    /**
     * Target card height in pixels. It is loadingViewHeight for the spinner; once a result arrives
     * it is the text height plus title and padding, capped at maxHeight.
     */
    private int viewHeight;
    /**
     * Window bounds in screen pixels, set by computeBounds; viewY and viewBottom are also animated
     * between the old and new bounds.
     */
    private int viewX;
    private int viewY;
    private int viewRight;
    private int viewBottom;
    /**
     * Width and height measured for the drawing proxy, which fills the container. computeBounds
     * reads them, so they stay zero until the proxy has been measured.
     */
    private int screenWidth3;
    private int screenHeight;
    private int textPadding;
    private int textWidth;
    private int titleHeight;
    private int loadingViewHeight;
    private int shadowRadius;
    private int shadowOffsetY;
    private int loadingPadding;
    private int loadingBaseLine;
    /**
     * Upper limit on card height; taller text becomes scrollable inside it.
     */
    private int maxHeight;
    private int textSize;
    private int loadingTextSize;
    private int titleTextSize;
    private int languageWidth;
    private int languageHeight;
    private int languageSpacing;
    private int loadingIconHeight;
    private int iconSize;
    private int iconTextSpacing;
    private int iconPaddingEnd;
    private int scrollBarWidth;
    private int gradientHeight;
    /**
     * Crossfade level between the two card contents. Positive values draw the loading state and
     * negative ones the result state, and the absolute value is the paint alpha, so animating 255
     * → 0 → -255 fades the spinner out and the result in.
     */
    private int alphaValue = 255;

    private Rect anchorRect;
    private Rect boundsRect;
    private Paint paint;
    /**
     * Whole-card fade from 0 to 1, driven by the show and hide animators; drawShadow also uses it
     * to shrink the card while it is faded.
     */
    private float alpha;
    /**
     * Flag 5 combines Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG.
     */
    private TextPaint textPaint = new TextPaint(5);
    private TextPaint titlePaint = new TextPaint(5);
    /**
     * Selects the title-and-copy-icon branch in the proxy's onDraw and changes what a tap on the
     * action icon does; it starts false.
     */
    private boolean isLoading = false;
    private int titleColor = -16777216;
    private int bgColor = -1;
    private int dividerColor = 218103808;
    private String sourceText;
    private String loadingText;
    private String titleText;
    private int loadingTextColor;
    private Bitmap loadingIcon;
    private Bitmap closeIcon;
    private Bitmap copyIcon;
    private Bitmap switchIcon;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Child of the container that does all drawing; it is created and attached in initProxyView
     * and removed on detach.
     */
    private ResultCanvasView proxyView;
    /**
     * Holds whichever of the show fade or the hide fade is current, so cancelShowAnimation stops
     * either one.
     */
    private ValueAnimator hideAnimator;
    private Path path = new Path();
    private RectF loadingIconRect;
    private RectF actionIconRect;
    private RectF copyIconRect;
    private RectF switchIconRect;
    private RectF titleRect;
    /**
     * Set by showResult; the copy, switch and language taps respond only while it is true.
     */
    private boolean hasResult = false;
    private ValueAnimator loadingAnimator;
    /**
     * Height of the text area currently uncovered, animated from 0 to visibleHeight so long
     * results unroll from the top; drawContent clips to it.
     */
    private int revealHeight = 0;
    private Context context;
    /**
     * Previous window bounds, captured by computeBounds while isShowing, from which
     * animateToBounds starts its move.
     */
    private RectF startRect = new RectF();
    private Rect srcRect;
    /**
     * Set once a result has been laid out, which makes animateToBounds animate from the old bounds
     * instead of jumping. It is cleared on attach and whenever the view stops being visible.
     */
    boolean isShowing = false;
    private Paint gradientPaint = new Paint();
    private RectF shadowRect = new RectF();
    private RectF scrollBarRect = new RectF();
    private GestureDetector gestureDetector;
    private OverScroller scroller;
    /**
     * Hit areas and draw positions of the two language labels, in the same screen coordinates as
     * viewRect.
     */
    private Rect leftLanguageRect;
    private Rect rightLanguageRect;
    /**
     * Height of the text area shown; it equals fullTextHeight unless the card was capped at
     * maxHeight. Scroll offsets range from visibleHeight - fullTextHeight up to 0.
     */
    private int visibleHeight;
    private int fullTextHeight;
    private ValueAnimator collapseAnimator;
    /**
     * Position of the language-swap animation. At 1, right after a swap, each label sits in the
     * other's slot and the switch icon is turned -180 degrees; the value then eases to 0.
     */
    private float switchProgress;
    /**
     * Current and target scroll-bar opacity from 0 to 1; scrollBarFadeRunnable steps the current
     * value toward the target.
     */
    private float scrollBarAlpha;
    private float targetScrollBarAlpha;
    private LinearGradient gradientShader;
    private ResultClickListener resultClickListener;
    /**
     * True while a bound change, hide fade or language swap runs; onBack and hideIfIdle then
     * ignore hide requests.
     */
    private boolean isAnimating;
    private FrameLayout container;
    private float loadingCenterX;
    private float loadingCenterY;
    private StaticLayout loadingLayout;
    private StaticLayout leftLanguageLayout;
    private StaticLayout rightLanguageLayout;
    private float loadingRotation;
    private StaticLayout resultLayout;

    /**
     * The listener and runnable are assigned before initResources because initResources hands
     * gestureListener to the GestureDetector. The proxy itself is created later, on attach.
     */
    public ScreenTranslationResultView(Context context, FrameLayout frameLayout) {
        super(context);
        this.leftLanguageRect = new Rect();
        this.rightLanguageRect = new Rect();
        this.collapseAnimator = null;
        this.switchProgress = 0.0f;
        this.scrollBarAlpha = 0.0f;
        this.targetScrollBarAlpha = 0.0f;
        this.gradientShader = null;
        this.isAnimating = false;
        this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // A new touch stops any running fling so the content stays under the finger.
                if (!ScreenTranslationResultView.this.scroller.isFinished()) {
                    ScreenTranslationResultView.this.scroller.abortAnimation();
                }
                // Raw screen coordinates are compared with titleRect, which is kept in screen
                // space; a touch outside the title band makes the scroll bar appear.
                if (!ScreenTranslationResultView.this.titleRect.contains(event.getRawX(), event.getRawY())) {
                    ScreenTranslationResultView.this.setScrollBarAlpha(1.0f);
                }
                return super.onDown(event);
            }

            @Override
            public boolean onFling(MotionEvent event, MotionEvent event2, final float velocityX, final float velocityY) {
                if (ScreenTranslationResultView.this.titleRect.contains(event.getRawX(), event.getRawY())) {
                    return true;
                }
                // Scroll offsets are zero or negative. The fling may range from visibleHeight -
                // fullTextHeight, e.g. 300 - 800 = -500, up to 0, and computeScroll applies each
                // step.
                ScreenTranslationResultView.this.scroller.fling(0, ScreenTranslationResultView.this.getScrollY(), (int) velocityX, (int) velocityY, 0, 0, ScreenTranslationResultView.this.visibleHeight - ScreenTranslationResultView.this.fullTextHeight, 0);
                ScreenTranslationResultView.this.postInvalidate();
                return super.onFling(event, event2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event2, final float distanceX, final float distanceY) {
                if (ScreenTranslationResultView.this.titleRect.contains(event.getRawX(), event.getRawY())) {
                    return true;
                }
                // An upward drag gives a positive distanceY, so adding -distanceY makes the offset
                // more negative, and drawContent then lifts the text. The sum is clamped to the
                // fling range: with range -500..0, offset -480 and distanceY 50, the sum -530
                // becomes -500.
                float scrollY = -distanceY;
                if (ScreenTranslationResultView.this.getScrollY() + scrollY > 0.0f) {
                    ScreenTranslationResultView.this.scrollTo(0, 0);
                } else if (ScreenTranslationResultView.this.getScrollY() + scrollY < ScreenTranslationResultView.this.visibleHeight - ScreenTranslationResultView.this.fullTextHeight) {
                    ScreenTranslationResultView.this.scrollTo(0, ScreenTranslationResultView.this.visibleHeight - ScreenTranslationResultView.this.fullTextHeight);
                } else {
                    ScreenTranslationResultView.this.scrollBy(0, (int) scrollY);
                }
                return super.onScroll(event, event2, distanceX, scrollY);
            }

            // Taps are converted from window-local coordinates to the screen space of the icon
            // rectangles by adding the window origin. The action icon fires the primary callback,
            // or cancel plus a clipboard copy when isLoading is set and a result exists; the other
            // targets respond only once a result is shown and isLoading is not set.
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (ScreenTranslationResultView.this.resultClickListener != null) {
                    float x = event.getX() + ScreenTranslationResultView.this.viewX;
                    float y = event.getY() + ScreenTranslationResultView.this.viewY;
                    if (ScreenTranslationResultView.this.actionIconRect.contains(x, y)) {
                        if (ScreenTranslationResultView.this.isLoading) {
                            if (ScreenTranslationResultView.this.hasResult) {
                                ScreenTranslationResultView.this.resultClickListener.onCancelClick();
                                ScreenTranslationResultView.this.copyToClipboard();
                            } else {
                                ScreenTranslationResultView.this.resultClickListener.onPrimaryClick();
                            }
                        } else {
                            ScreenTranslationResultView.this.resultClickListener.onPrimaryClick();
                        }
                    }
                    // Only one of these targets handles a tap, checked in this order: copy icon,
                    // source label, switch icon, target label.
                    if (!ScreenTranslationResultView.this.isLoading && ScreenTranslationResultView.this.hasResult) {
                        if (ScreenTranslationResultView.this.copyIconRect.contains(x, y)) {
                            ScreenTranslationResultView.this.resultClickListener.onCancelClick();
                            ScreenTranslationResultView.this.copyToClipboard();
                        } else if (ScreenTranslationResultView.this.leftLanguageRect.contains((int) x, (int) y)) {
                            ScreenTranslationResultView.this.resultClickListener.onTextClick();
                        } else if (ScreenTranslationResultView.this.switchIconRect.contains((int) x, (int) y)) {
                            // The switch icon does not call the listener directly;
                            // fadeOutAndNotify swaps the languages and reports through
                            // onAnimationFinished when the slide ends.
                            ScreenTranslationResultView.this.fadeOutAndNotify();
                        } else if (ScreenTranslationResultView.this.rightLanguageRect.contains((int) x, (int) y)) {
                            ScreenTranslationResultView.this.resultClickListener.onLanguageSwitchClick();
                        }
                    }
                }
                return super.onSingleTapUp(event);
            }
        };
        // Moves scrollBarAlpha one step every 16 ms until it reaches the target. It rises by 0.2,
        // so fading in from 0 takes five steps, and falls by 0.01, so fading out takes about a
        // hundred. It then snaps to the exact target so the runnable stops rescheduling itself.
        this.scrollBarFadeRunnable = new Runnable() { 
            @Override
            public void run() {
                // Stops once detached so the runnable does not keep posting itself.
                if (!ScreenTranslationResultView.this.isAttachedToWindow()) {
                    return;
                }
                if (ScreenTranslationResultView.this.scrollBarAlpha < ScreenTranslationResultView.this.targetScrollBarAlpha) {
                    ScreenTranslationResultView.this.scrollBarAlpha += 0.2;
                    if (ScreenTranslationResultView.this.scrollBarAlpha < ScreenTranslationResultView.this.targetScrollBarAlpha) {
                        ScreenTranslationResultView.this.postDelayed(this, 16L);
                    } else {
                        ScreenTranslationResultView.this.scrollBarAlpha = ScreenTranslationResultView.this.targetScrollBarAlpha;
                    }
                } else if (ScreenTranslationResultView.this.scrollBarAlpha > ScreenTranslationResultView.this.targetScrollBarAlpha) {
                    ScreenTranslationResultView.this.scrollBarAlpha -= 0.01;
                    if (ScreenTranslationResultView.this.scrollBarAlpha > ScreenTranslationResultView.this.targetScrollBarAlpha) {
                        ScreenTranslationResultView.this.postDelayed(this, 16L);
                    } else {
                        ScreenTranslationResultView.this.scrollBarAlpha = ScreenTranslationResultView.this.targetScrollBarAlpha;
                    }
                }
                // The proxy draws the bar, so the proxy is the view that is invalidated.
                ScreenTranslationResultView.this.proxyView.postInvalidateOnAnimation();
            }
        };
        this.context = context;
        this.container = frameLayout;
        initResources();
    }
    
    /**
     * Full-size child of the container that paints the card from the outer view's state. It starts
     * hidden and transparent, and the show and hide fades drive its alpha.
     */
    private class ResultCanvasView extends View {
        public ResultCanvasView(Context context) {
            super(context);
            setAlpha(0);
            setVisibility(View.INVISIBLE);
        }
        
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Once drawing is possible, the outer window is moved to the current bounds without
            // focus.
            ScreenTranslationResultView.this.updateWindowLayout(false);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Reset so that a later re-add starts hidden until the show fade runs.
            setVisibility(View.INVISIBLE);
            setAlpha(0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The shadowed rounded card is drawn first as the background. The sign of alphaValue
            // then picks result content when negative, or loading content when zero or positive.
            ScreenTranslationResultView.this.drawShadow(canvas);
            if (ScreenTranslationResultView.this.alphaValue < 0) {
                if (ScreenTranslationResultView.this.isLoading) {
                    ScreenTranslationResultView.this.drawTitle(canvas);
                    ScreenTranslationResultView.this.drawCopyIcon(canvas);
                } else {
                    ScreenTranslationResultView.this.drawResultState(canvas);
                }
                ScreenTranslationResultView.this.drawContent(canvas);
            } else {
                ScreenTranslationResultView.this.drawLoadingState(canvas);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Stores the proxy's size, which matches the container, as the screen size that
            // computeBounds uses.
            ScreenTranslationResultView.this.screenWidth3 = MeasureSpec.getSize(widthMeasureSpec);
            ScreenTranslationResultView.this.screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
    }
    
    /**
     * Fades the whole card in over 200 ms by driving alpha from 0 to 1 onto the proxy's view
     * alpha. Any running show or hide fade is cancelled first, so only one animator writes alpha.
     */
    private void startShowAnimation() {
        cancelShowAnimation();
        hideAnimator = new AnimatorBuilder(0.0f, 1.0f).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ScreenTranslationResultView.this.alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                if (ScreenTranslationResultView.this.proxyView != null) {
                    ScreenTranslationResultView.this.proxyView.setAlpha(ScreenTranslationResultView.this.alpha);
                    ScreenTranslationResultView.this.proxyView.postInvalidateOnAnimation();
                }
            }
        }).setDuration(200).setInterpolator(
                new PathInterpolator(0.3f, 0.0f, 0.0f, 1.0f)).start().getAnimator();
    }

    /**
     * Swaps the source and target languages at once, then animates switchProgress from 1 to 0. The
     * labels slide from each other's positions back to their own while the switch icon turns back
     * from -180 degrees. Rapid repeats are dropped by the fast-click check, and isAnimating blocks
     * hiding until the end callback clears it and notifies the listener.
     */
    private void fadeOutAndNotify() {
        if(DeviceUtil.isFastClick()){
            return;
        }
        this.isAnimating = true;
        cancelCollapseAnimation();
        TranslationManager.getInstance().swapLanguages();
        this.collapseAnimator = new AnimatorBuilder(1.0f, 0.0f).setDuration(200).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                ScreenTranslationResultView.this.isAnimating = false;
                ScreenTranslationResultView.this.resultClickListener.onAnimationFinished();
            }
        }).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ScreenTranslationResultView.this.switchProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ScreenTranslationResultView.this.proxyView.postInvalidateOnAnimation();
            }
        }).setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)).start().getAnimator();
    }

    /**
     * Creates the endless spinner once, turning 0 to 360 degrees per second with linear timing and
     * restart, and reuses it on later calls. loadingRotation feeds the canvas rotation in
     * drawLoadingState.
     */
    private void startLoadingAnimation() {
        if (this.loadingAnimator == null) {
            this.loadingAnimator = new AnimatorBuilder(0.0f, 360.0f).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ScreenTranslationResultView.this.loadingRotation = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    if (ScreenTranslationResultView.this.proxyView != null) {
                        ScreenTranslationResultView.this.proxyView.postInvalidateOnAnimation();
                    }
                }
            }).setRepeatCount(-1).setRepeatMode(ValueAnimator.RESTART).setDuration(1000).setInterpolator(new LinearInterpolator()).getAnimator();
        }
        this.loadingAnimator.start();
    }

    /**
     * Recomputes the window bounds and applies them with focus enabled. With a result showing, it
     * animates viewY and viewBottom from the previous bounds over 417 ms, reveals the text from
     * the top and crossfades alphaValue. Without a result, it resets to the loading content and
     * jumps straight to the new bounds.
     */
    private void animateToBounds() {
        // Bounds cannot be computed before showAt has supplied an anchor.
        if (this.anchorRect == null) {
            AppLog.log(TAG, "updateProxyView fail");
            return;
        }
        computeBounds();
        updateWindowLayout(true);
        if (this.isShowing) {
            this.isAnimating = true;
            // revealHeight is zeroed before the set starts so the text area starts covered.
            this.revealHeight = 0;
            AnimatorSet animatorSet = new AnimatorSet();
            Animator[] animators = new Animator[3];
            animators[0] = new AnimatorBuilder(new int[]{(int) this.startRect.top, this.viewY}).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ScreenTranslationResultView.this.viewY = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                }
            }).getAnimator();
            animators[1] = new AnimatorBuilder(new int[]{(int) this.startRect.bottom, this.viewBottom}).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ScreenTranslationResultView.this.viewBottom = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    // viewRect follows the animated edges and is inset by loadingPadding, so the
                    // card is drawn that far inside the window on every side.
                    ScreenTranslationResultView.this.viewRect.set((float) ScreenTranslationResultView.this.viewX, (float) ScreenTranslationResultView.this.viewY, (float) ScreenTranslationResultView.this.viewRight, (float) ScreenTranslationResultView.this.viewBottom);
                    ScreenTranslationResultView.this.viewRect.inset((float) ScreenTranslationResultView.this.loadingPadding, (float) ScreenTranslationResultView.this.loadingPadding);
                    if (ScreenTranslationResultView.this.proxyView != null) {
                        ScreenTranslationResultView.this.proxyView.postInvalidateOnAnimation();
                    }
                }
            }).getAnimator();
            int[] revealValues = new int[2];
            // Text of three or more lines, or a null layout, unrolls from 0; shorter text starts
            // fully revealed.
            revealValues[0] = (this.resultLayout == null || this.resultLayout.getLineCount() >= 3) ? 0 : this.visibleHeight;
            revealValues[1] = this.visibleHeight;
            animators[2] = new AnimatorBuilder(revealValues).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ScreenTranslationResultView.this.revealHeight = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                }
            }).getAnimator();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(417);
            animatorSet.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    ScreenTranslationResultView.this.isAnimating = false;
                }
            });
            animatorSet.start();
            // Fades the loading content out (positive) and the result content in (negative)
            AnimatorBuilder alphaBuilder = new AnimatorBuilder(new int[]{this.alphaValue, 0, -this.alphaValue}).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ScreenTranslationResultView resultView = ScreenTranslationResultView.this;
                    resultView.onAlphaUpdate(valueAnimator);
                }
            });
            // The crossfade runs over 200 ms, inside the 417 ms move. Halfway through, alphaValue
            // reaches 0 and then turns negative, so the proxy switches from loading to result
            // drawing.
            alphaBuilder.setInterpolator(new LinearInterpolator()).setDuration(200).start();
            return;
        }
        // Loading state: alphaValue goes back to full-strength positive and the card rect is taken
        // directly from the new bounds.
        this.alphaValue = 255;
        this.viewRect.set((float) this.viewX, (float) this.viewY, (float) this.viewRight, (float) this.viewBottom);
        this.viewRect.inset((float) this.loadingPadding, (float) this.loadingPadding);
        View view = this.proxyView;
        if (view != null) {
            view.invalidate();
        }
    }
    
    /**
     * Copies the computed bounds into the window's layout params and picks the focusable or
     * non-focusable flag set; viewY 500 and viewBottom 900, for example, give y 500 and height
     * 400. The params reach WindowManager only while attached, and nothing happens before
     * initProxyView has captured them.
     */
    private void updateWindowLayout(boolean isNeedFocus) {
        if (this.layoutParams == null) {
            AppLog.log(TAG, "updateView fail");
            return;
        }
        this.layoutParams.x = this.viewX;
        this.layoutParams.y = this.viewY;
        this.layoutParams.width = this.viewRight - this.viewX;
        this.layoutParams.height = this.viewBottom - this.viewY;
        if (isNeedFocus) {
            this.layoutParams.flags = this.touchableFlags;
        } else {
            this.layoutParams.flags = this.untouchableFlags;
        }
        if (isAttachedToWindow() && this.layoutParams != null) {
            this.windowManager.updateViewLayout(this, this.layoutParams);
        }
    }
    
    /**
     * Captures the window layout params on the first attach and derives both flag sets from them.
     * It then creates the drawing proxy once and inserts it at index 1 of the container, filling
     * it.
     */
    private void initProxyView() {
        AppLog.log(TAG, "do initLoadingState");
    
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof WindowManager.LayoutParams && this.layoutParams == null) {
            this.layoutParams = (WindowManager.LayoutParams) layoutParams;
            this.touchableFlags = this.layoutParams.flags;
            this.untouchableFlags = this.touchableFlags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    
        if (this.proxyView == null) {
            this.proxyView = new ResultCanvasView(getContext());
        }
    
        if (this.proxyView.getParent() == null) {
            this.proxyView.setAlpha(0);
            // -1 is MATCH_PARENT for both dimensions.
            this.container.addView(this.proxyView, 1, new FrameLayout.LayoutParams(-1, -1));
        }
    }
    
    /**
     * Stops a running language-swap slide before a new one starts.
     */
    private void cancelCollapseAnimation() {
        if (this.collapseAnimator != null && this.collapseAnimator.isRunning()) {
            this.collapseAnimator.cancel();
            this.collapseAnimator = null;
        }
    }
    
    /**
     * Stops the spinner and drops it so startLoadingAnimation builds a new one; a spinner that is
     * not running is kept.
     */
    private void cancelLoadingAnimation() {
        if (this.loadingAnimator != null && this.loadingAnimator.isRunning()) {
            this.loadingAnimator.cancel();
            this.loadingAnimator = null;
        }
    }
    
    /**
     * Puts the result text on the clipboard as unlabeled plain text and shows a confirmation
     * toast; empty text gets a different toast instead. A SecurityException from the clipboard is
     * swallowed, and then no toast shows.
     */
    private void copyToClipboard() {
        if (!TextUtils.isEmpty(this.sourceText)) {
            try {
                ((ClipboardManager) this.context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText((CharSequence) null, this.sourceText));
                ToastUtils.show(R.string.tip_copy);
            } catch (SecurityException e) {
            }
        } else {
            ToastUtils.show(R.string.empty_content);
        }
    }
    
    /**
     * Lays out a language name in at most two lines with an end ellipsis and always left-to-right
     * direction. It uses titlePaint, whose centre alignment lets drawLayoutCentered place each
     * line around the rect's horizontal centre.
     */
    private StaticLayout buildTextLayout(String text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), this.titlePaint, width).setMaxLines(2).setIncludePad(false).setEllipsize(TextUtils.TruncateAt.END).setEllipsizedWidth(width).setTextDirection(new TextDirectionHeuristic() {
            public boolean isRtl(char[] chars, int start, int count) {
                return false;
            }

            public boolean isRtl(CharSequence sequence, int start, int count) {
                return false;
            }
        }).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
    }
    
    /**
     * Draws the filled rounded card with a drop shadow. During a fade it is inset by 5% of each
     * dimension times (1 - alpha): a 1000 by 400 card at alpha 0 loses 50 px on each side
     * horizontally and 20 px vertically, and at alpha 1 nothing. The shadow layer is cleared
     * afterwards because paint is shared.
     */
    private void drawShadow(Canvas canvas) {
        this.shadowRect.set(this.viewRect);
        this.shadowRect.inset(this.viewRect.width() * 0.05f * (1.0f - this.alpha), this.viewRect.height() * 0.05f * (1.0f - this.alpha));
        this.paint.setStrokeWidth(10.0f);
        this.paint.setColor(this.bgColor);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setShadowLayer((float) this.shadowRadius, 0.0f, (float) this.shadowOffsetY, 436207616);
        canvas.drawRoundRect(this.shadowRect, (float) this.cornerRadius, (float) this.cornerRadius, this.paint);
        this.paint.clearShadowLayer();
    }
    
    /**
     * Returns a builder for the result text at textWidth with 1.3 line spacing and no extra font
     * padding; sourceText must be non-null.
     */
    private StaticLayout.Builder getTextBuilder() {
        StaticLayout.Builder lineSpacing = StaticLayout.Builder.obtain(this.sourceText, 0, this.sourceText.length(), this.textPaint, this.textWidth).setLineSpacing(0.0f, 1.3f);
        lineSpacing.setIncludePad(false);
        lineSpacing.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        return lineSpacing;
    }
    
    /**
     * Draws the close icon at full opacity in the action slot, recomputing the slot from the
     * current viewRect first.
     */
    private void drawCloseIcon(Canvas canvas) {
        this.paint.setAlpha(255);
        updateActionRect();
        this.srcRect.set(0, 0, this.closeIcon.getWidth(), this.closeIcon.getHeight());
        canvas.drawBitmap(this.closeIcon, this.srcRect, this.actionIconRect, this.paint);
    }
    
    /**
     * Translates to the rect's horizontal centre and to its vertical centre less half the layout
     * height, so a layout 60 px tall in a rect from 100 to 200 starts at 120.
     */
    private void drawLayoutCentered(Canvas canvas, StaticLayout staticLayout, Rect rect) {
        canvas.save();
        canvas.translate((float) ((rect.width() / 2) + rect.left), (float) ((rect.height() / 2) + rect.top - (staticLayout.getHeight() / 2)));
        staticLayout.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Draws the spinner icon and loading text as one group, centred horizontally on the card and
     * placed loadingBaseLine below its top, then draws the close icon. Icon and text are
     * iconTextSpacing apart and swap sides in right-to-left layouts. With text width 200, spacing
     * 20, icon 40 and centre 500, the icon spans 370 to 410 and the text 430 to 630 in LTR, a
     * group centred on 500.
     */
    private void drawLoadingState(Canvas canvas) {
        this.textPaint.setColor(this.loadingTextColor);
        this.textPaint.setTextSize((float) this.loadingTextSize);
        this.textPaint.setFakeBoldText(false);
    
        int measureText = (int) this.textPaint.measureText(this.loadingText);
        this.loadingCenterX = this.shadowRect.centerX();
        this.loadingCenterY = this.shadowRect.top + ((float) this.loadingBaseLine);
    
        int halfIconHeight = this.loadingIconHeight / 2;
        this.loadingIconRect.set(this.loadingCenterX - (float) halfIconHeight, this.loadingCenterY - (float) halfIconHeight, this.loadingCenterX + (float) halfIconHeight, this.loadingCenterY + (float) halfIconHeight);
    
        if (getLayoutDirection() == 0) {
            this.loadingIconRect.offset((float) (-measureText / 2 - this.iconTextSpacing / 2), 0.0f);
        } else {
            this.loadingIconRect.offset((float) (measureText / 2 + this.iconTextSpacing / 2), 0.0f);
        }
    
        this.srcRect.set(0, 0, this.loadingIcon.getWidth(), this.loadingIcon.getHeight());
        canvas.save();
        canvas.rotate(this.loadingRotation, this.loadingIconRect.centerX(), this.loadingIconRect.centerY());
        canvas.drawBitmap(this.loadingIcon, this.srcRect, this.loadingIconRect, this.paint);
        canvas.restore();
    
        canvas.save();
        // The layout is built once, with the width measured on the first draw, and reused after
        // that.
        if (this.loadingLayout == null) {
            this.loadingLayout = StaticLayout.Builder.obtain(this.loadingText, 0, this.loadingText.length(), this.textPaint, measureText).setMaxLines(2).setIncludePad(false).setEllipsize(TextUtils.TruncateAt.END).setEllipsizedWidth(measureText).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        }
    
        if (getLayoutDirection() == 0) {
            canvas.translate(this.loadingCenterX - measureText / 2 + this.loadingIconRect.width() / 2.0f + this.iconTextSpacing / 2, this.loadingCenterY - ((float) (this.loadingLayout.getHeight() / 2)));
        } else {
            canvas.translate(this.loadingCenterX - measureText / 2 - this.loadingIconRect.width() / 2.0f - this.iconTextSpacing / 2, this.loadingCenterY - ((float) (this.loadingLayout.getHeight() / 2)));
        }
        this.loadingLayout.draw(canvas);
        canvas.restore();
    
        drawCloseIcon(canvas);
    }
    
    /**
     * Draws the copy icon in the action slot; the isLoading branch of the result drawing uses it.
     */
    private void drawCopyIcon(Canvas canvas) {
        updateActionRect();
        this.srcRect.set(0, 0, this.copyIcon.getWidth(), this.copyIcon.getHeight());
        canvas.drawBitmap(this.copyIcon, this.srcRect, this.actionIconRect, this.paint);
    }
    
    /**
     * Places the source label left of the switch icon and the target label right of it, each
     * languageSpacing away and vertically centred in the title band. width is the distance between
     * the two labels' left edges, so at switchProgress 1 each label is drawn exactly in the
     * other's slot, and at 0 in its own. The cached layouts are rebuilt only when the language
     * name changes.
     */
    private void drawLanguageLabels(Canvas canvas) {
        configureTitlePaint();
        int width = (int) (languageWidth + switchIconRect.width() + ((float) (languageSpacing * 2)));
    
        leftLanguageRect.set(0, 0, languageWidth, languageHeight);
        leftLanguageRect.offsetTo((int) ((viewRect.centerX() - languageWidth) - (switchIconRect.width() / 2.0f) - languageSpacing), (int) ((viewRect.top + (titleHeight / 2)) - (languageHeight / 2)));
        leftLanguageRect.offset((int) (width * switchProgress), 0);
        if (leftLanguageLayout == null || !leftLanguageLayout.getText().equals(TranslationManager.getInstance().getSourceLanguageName())) {
            leftLanguageLayout = buildTextLayout(TranslationManager.getInstance().getSourceLanguageName(), leftLanguageRect.width());
        }
        drawLayoutCentered(canvas, leftLanguageLayout, leftLanguageRect);
    
        rightLanguageRect.set(0, 0, languageWidth, languageHeight);
        rightLanguageRect.offsetTo((int) ((viewRect.centerX() + (switchIconRect.width() / 2.0f)) + languageSpacing), (int) ((viewRect.top + (titleHeight / 2)) - (languageHeight / 2)));
        rightLanguageRect.offset((int) (width * (-switchProgress)), 0);
        if (rightLanguageLayout == null || !rightLanguageLayout.getText().equals(TranslationManager.getInstance().getTargetLanguageName())) {
            rightLanguageLayout = buildTextLayout(TranslationManager.getInstance().getTargetLanguageName(), rightLanguageRect.width());
        }
        drawLayoutCentered(canvas, rightLanguageLayout, rightLanguageRect);
    }
    
    /**
     * Draws the divider under the title band and records the band as titleRect for touch checks.
     * It then draws the result text, shifted by the scroll offset and faded by alphaValue. When
     * the text overflows and is not scrolled to within 5 px of its end, a gradient from
     * transparent to card colour covers the last gradientHeight pixels of the revealed area, and
     * the scroll bar follows.
     */
    private void drawContent(Canvas canvas) {
        paint.setColor(dividerColor);
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        path.reset();
        path.moveTo(viewRect.left, viewRect.top + titleHeight);
        path.lineTo(viewRect.right, viewRect.top + titleHeight);
        canvas.drawPath(path, paint);
        titleRect.set(viewRect.left, viewRect.top, viewRect.right, viewRect.top + ((float) titleHeight));
    
        canvas.save();
        canvas.translate(viewRect.left + ((float) textPadding), viewRect.top + ((float) titleHeight) + ((float) textPadding));
        // This view's scroll offset is applied by hand because the text is drawn on the proxy,
        // whose canvas does not scroll; a negative offset lifts the text.
        canvas.translate(0.0f, (float) getScrollY());
        textPaint.setAlpha(Math.abs(alphaValue));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // In translated coordinates this clip is the band from the text top down to
            // revealHeight, so only the revealed part shows, whatever the scroll offset. It
            // applies only on API 26 and later.
            canvas.clipRect(0, -getScrollY(), textWidth, revealHeight - getScrollY());
        }
        if (resultLayout != null) {
            resultLayout.draw(canvas);
        }
        canvas.restore();
    
        if (fullTextHeight != visibleHeight) {
            if (Math.abs(Math.abs(getScrollY()) - Math.abs(fullTextHeight - visibleHeight)) > 5) {
                scrollBarRect.set(viewRect.left + ((float) textPadding), (float) textPadding + viewRect.top + ((float) titleHeight) + ((float) revealHeight) - ((float) gradientHeight), viewRect.left + ((float) textPadding) + ((float) textWidth), viewRect.top + ((float) textPadding) + ((float) titleHeight) + ((float) revealHeight));
                // Masking with 0xffffff keeps the card colour with zero alpha for the top of the
                // gradient.
                gradientShader = new LinearGradient(0.0f, scrollBarRect.top, 0.0f, scrollBarRect.bottom, new int[]{bgColor & 0xffffff, bgColor}, null, Shader.TileMode.CLAMP);
                gradientPaint.setShader(gradientShader);
                canvas.drawRect(scrollBarRect, gradientPaint);
            }
            drawScrollBar(canvas);
        }
    }
    
    /**
     * Draws the bold title at the text padding, vertically centred in the title band and faded by
     * alphaValue.
     */
    private void drawTitle(Canvas canvas) {
        paint.setTextSize((float) titleTextSize);
        paint.setColor(titleColor);
        paint.setAlpha(Math.abs(alphaValue));
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);
        canvas.drawText(titleText, viewRect.left + ((float) textPadding), (float) getTextBaseline(paint, (int) (viewRect.top + (titleHeight / 2))), paint);
    }
    
    /**
     * Draws the result title bar: close icon at the trailing end, copy icon at the leading end,
     * switch icon centred and turned by switchProgress, then the language labels. The copy and
     * switch icons fade with alphaValue, while drawCloseIcon sets the paint to full opacity.
     * onSingleTapUp tests the rectangles set here.
     */
    private void drawResultState(Canvas canvas) {
        drawCloseIcon(canvas);
    
        this.copyIconRect.set(this.actionIconRect);
        if (getLayoutDirection() == 0) {
            this.copyIconRect.offsetTo(viewRect.left + ((float) this.iconPaddingEnd), (viewRect.top + ((float) (titleHeight / 2))) - ((float) (iconSize / 2)));
        } else {
            this.copyIconRect.offsetTo((viewRect.right - ((float) iconSize)) - ((float) this.iconPaddingEnd), (viewRect.top + ((float) (this.titleHeight / 2))) - ((float) (this.iconSize / 2)));
        }
    
        this.srcRect.set(0, 0, this.copyIcon.getWidth(), this.copyIcon.getHeight());
        this.paint.setAlpha(Math.abs(this.alphaValue));
        canvas.drawBitmap(this.copyIcon, this.srcRect, this.copyIconRect, this.paint);
    
        canvas.save();
        this.switchIconRect.set(this.actionIconRect);
        this.switchIconRect.offsetTo(viewRect.centerX() - (this.switchIconRect.width() / 2.0f), (viewRect.top + ((float) (this.titleHeight / 2))) - ((float) (this.iconSize / 2)));
        this.srcRect.set(0, 0, this.switchIcon.getWidth(), this.switchIcon.getHeight());
        canvas.rotate(this.switchProgress * -180.0f, this.switchIconRect.centerX(), this.switchIconRect.centerY());
        canvas.drawBitmap(this.switchIcon, this.srcRect, this.switchIconRect, this.paint);
        canvas.restore();
    
        drawLanguageLabels(canvas);
    }
    
    /**
     * Draws a thin rounded vertical stroke 10 px inside the card's right edge. The thumb is
     * visibleHeight squared over fullTextHeight long, and it moves through visibleHeight minus
     * that length in proportion to the scroll fraction. Visible 300 and full 900 give a 100 px
     * thumb, and offset -300 of the -600 range puts it 100 px down the track, below the title and
     * padding.
     */
    private void drawScrollBar(Canvas canvas) {
        // Thumb length is proportional to the visible share of the full text
        float thumbLength = visibleHeight / (fullTextHeight * 1.0f / visibleHeight);
        int thumbTop = ((int) (Math.abs((((float) getScrollY()) * 1.0f) / ((float) (fullTextHeight - visibleHeight))) * (visibleHeight - thumbLength))) + titleHeight + textPadding;
        this.path.reset();
        this.path.moveTo(viewRect.right - 10.0f, viewRect.top + ((float) thumbTop));
        this.path.lineTo(viewRect.right - 10.0f, viewRect.top + ((float) thumbTop) + thumbLength);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // Black with alpha 25.5 times scrollBarAlpha, so at most 25 of 255.
        this.paint.setColor(((int) (25.5f * this.scrollBarAlpha)) << 24);
        this.paint.setStrokeWidth((float) this.scrollBarWidth);
        canvas.drawPath(this.path, this.paint);
        // Restores the default cap because paint is shared with other drawing.
        this.paint.setStrokeCap(Paint.Cap.BUTT);
    }
    
    /**
     * Returns the baseline that centres the font's top-to-bottom box on centerY; with top -30 and
     * bottom 8 the baseline is centerY + 11.
     */
    private int getTextBaseline(Paint paint, int centerY) {
        return centerY - ((paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top) / 2);
    }
    
    /**
     * Loads colours, sizes, strings and icon bitmaps from resources, and creates the paints,
     * rectangles, gesture detector and scroller that the drawing and touch code use.
     * loadingViewHeight includes loadingPadding on both sides, matching the inset between window
     * and card.
     */
    private void initResources() {
        this.titleColor = ContextCompat.getColor(this.context, R.color.screen_trans_text_black);
        this.bgColor = ContextCompat.getColor(this.context, R.color.screen_trans_result_bg_color);
        this.dividerColor = ContextCompat.getColor(this.context, R.color.screen_trans_divider_color);
        this.loadingTextColor = ContextCompat.getColor(this.context, R.color.screen_trans_loading_txt_color);
        this.paint = new Paint(5);
        this.windowManager = (WindowManager) getContext().getSystemService("window");
        this.viewRect = new RectF();
        this.iconTextSpacing = getResources().getDimensionPixelSize(R.dimen.dp_10);
        this.languageSpacing = getResources().getDimensionPixelSize(R.dimen.dp_3);
        this.scrollBarWidth = getResources().getDimensionPixelSize(R.dimen.dp_1_3);
        this.loadingPadding = getResources().getDimensionPixelSize(R.dimen.translation_result_loading_padding);
        this.loadingViewHeight = getResources().getDimensionPixelSize(R.dimen.translation_result_loading_height) + (this.loadingPadding * 2);
        this.loadingIconHeight = getResources().getDimensionPixelSize(R.dimen.translation_result_loading_icon_height);
        this.iconSize = getResources().getDimensionPixelSize(R.dimen.translation_result_icon_size);
        this.iconPaddingEnd = getResources().getDimensionPixelSize(R.dimen.translation_result_icon_padding_end);
        this.titleHeight = getResources().getDimensionPixelSize(R.dimen.translation_result_title_height);
        this.textPadding = getContext().getResources().getDimensionPixelSize(R.dimen.translation_result_text_padding);
        this.textSize = getContext().getResources().getDimensionPixelSize(R.dimen.translation_result_text_size);
        this.loadingTextSize = getResources().getDimensionPixelSize(R.dimen.translation_result_loading_text_size);
        this.languageWidth = getResources().getDimensionPixelSize(R.dimen.translation_result_language_width);
        this.languageHeight = getResources().getDimensionPixelSize(R.dimen.translation_result_language_height);
        this.titleTextSize = getResources().getDimensionPixelSize(R.dimen.translation_result_title_text_size);
        this.maxHeight = getResources().getDimensionPixelSize(R.dimen.translation_result_max_height);
        this.shadowOffsetY = getResources().getDimensionPixelSize(R.dimen.dp_8);
        this.shadowRadius = getResources().getDimensionPixelSize(R.dimen.dp_14);
        this.gradientHeight = getResources().getDimensionPixelSize(R.dimen.dp_30);
        this.loadingBaseLine = getResources().getDimensionPixelSize(R.dimen.translation_result_loading_base_line);
        this.loadingText = getResources().getString(R.string.screen_translating);
        this.titleText = getResources().getString(R.string.screen_trans_result);
        this.cornerRadius = getResources().getDimensionPixelSize(R.dimen.translation_result_radius);
    
        this.loadingIcon = loadDrawableBitmap(R.drawable.screen_translate_result_loading);
        this.closeIcon = loadDrawableBitmap(R.drawable.screen_translate_result_close);
        this.copyIcon = loadDrawableBitmap(R.drawable.screen_translate_result_copy);
        this.switchIcon = loadDrawableBitmap(R.drawable.screen_translate_result_language_switch);
    
        releaseCanvas();
    
        this.loadingIconRect = new RectF();
        this.actionIconRect = new RectF();
        this.copyIconRect = new RectF();
        this.switchIconRect = new RectF();
        this.titleRect = new RectF();
        this.srcRect = new Rect();
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        this.scroller = new OverScroller(getContext());
        this.paint.setTypeface(getOppoSansTypeface());
        this.textPaint.setTypeface(getOppoSansTypeface());
    }

    /**
     * Listeners are removed before cancel so a cancelled hide fade does not run its end listener,
     * which would set the view GONE and clear isAnimating.
     */
    public void cancelShowAnimation() {
        if (this.hideAnimator != null) {
            this.hideAnimator.removeAllUpdateListeners();
            this.hideAnimator.removeAllListeners();
            this.hideAnimator.cancel();
            this.hideAnimator = null;
        }
    }
    
    /**
     * Back hides with a fade unless another animation is running.
     */
    @Override
    protected void onBack() {
        if (!this.isAnimating) {
            hide(true);
        }
    }

    /**
     * Stores the current step of the 255 → 0 → -255 crossfade.
     */
    private void onAlphaUpdate(ValueAnimator valueAnimator) {
        this.alphaValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
    }

    /**
     * Requests a redraw of the proxy, which is where all drawing happens.
     */
    public void refreshView() {
        if (this.proxyView != null) {
            this.proxyView.invalidate();
        }
    }
    
    /**
     * Sets a new target and restarts the stepping runnable, so only one queued instance runs.
     */
    private void setScrollBarAlpha(float targetAlpha) {
        this.targetScrollBarAlpha = targetAlpha;
        removeCallbacks(this.scrollBarFadeRunnable);
        post(this.scrollBarFadeRunnable);
    }
    
    /**
     * Applies the next fling position each frame. scrollTo triggers onScrollChanged, and the proxy
     * is redrawn to show the new position.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            this.proxyView.postInvalidate();
        }
    }

    /**
     * Does nothing when already GONE. Without animation it goes GONE at once. Otherwise it fades
     * alpha from its current value to 0 over 200 ms, reusing hideAnimator, and sets GONE at the
     * end, which through setVisibility also hides the proxy and resets the state.
     */
    public void hide(boolean animate) {
        if (getVisibility() == 8) {
            return;
        }
        if (!animate) {
            setVisibility(8);
        } else {
            this.isAnimating = true;
            cancelShowAnimation();
            this.hideAnimator = new AnimatorBuilder(this.alpha, 0.0f).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ScreenTranslationResultView.this.alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    if (ScreenTranslationResultView.this.proxyView != null) {
                        ScreenTranslationResultView.this.proxyView.setAlpha(ScreenTranslationResultView.this.alpha);
                        ScreenTranslationResultView.this.proxyView.postInvalidateOnAnimation();
                    }
                }
            }).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    ScreenTranslationResultView.this.setVisibility(8);
                    ScreenTranslationResultView.this.isAnimating = false;
                }
            }).setDuration(200).setInterpolator(
                    new PathInterpolator(0.3f, 0.0f, 0.0f, 1.0f)).start().getAnimator();
        }
    }
    
    /**
     * Each attach starts in loading mode and makes sure the proxy exists and is in the container.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isShowing = false;
        this.alphaValue = 255;
        initProxyView();
    }

    /**
     * The proxy lives in the container, not in this window, so it is removed explicitly; the
     * spinner is stopped as well.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeProxyView();
        cancelLoadingAnimation();
    }
    
    private void removeProxyView() {
        if (this.proxyView != null && this.proxyView.getParent() != null) {
            this.container.removeView(this.proxyView);
        }
    }

    /**
     * Redraws the proxy for the new offset. The scroll bar fades in during real movement and fades
     * out for steps of 2 px or less, or when the offset reaches 0 or the far end.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.proxyView.postInvalidate();
        if (Math.abs(t - oldt) <= 2 || getScrollY() == 0 || getScrollY() == this.visibleHeight - this.fullTextHeight) {
            setScrollBarAlpha(0.0f);
        } else {
            setScrollBarAlpha(1.0f);
        }
    }

    /**
     * Action 1 is ACTION_UP, which starts fading the scroll bar out; every event goes to the
     * gesture detector, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            setScrollBarAlpha(0.0f);
        }
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
    
    public void setOnResultClickListener(ResultClickListener resultClickListener) {
        this.resultClickListener = resultClickListener;
    }

    /**
     * Mirrors the visibility onto the proxy. Becoming VISIBLE (0) posts the show fade, but only
     * when the proxy is in the container. Any other change clears isShowing, restores the loading
     * alphaValue and makes the window non-focusable, and GONE (8) resets that state even without a
     * change.
     */
    @Override
    public void setVisibility(int visibility) {
        if (this.proxyView != null) {
            this.proxyView.setVisibility(visibility);
        }
        if (getVisibility() != visibility) {
            if (visibility == 0) {
                if (this.proxyView != null && this.proxyView.getParent() != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ScreenTranslationResultView.this.startShowAnimation();
                        }
                    });
                }
            } else {
                this.isShowing = false;
                this.alphaValue = 255;
                updateWindowLayout(false);
            }
        }
        if (visibility == 8) {
            this.isShowing = false;
            this.alphaValue = 255;
        }
        super.setVisibility(visibility);
    }

    /**
     * Starts a new translation: clears any previous result, sizes the card for loading, starts the
     * spinner, positions the window next to anchor within bounds and makes it visible.
     */
    public void showAt(Rect anchor, Rect bounds) {
        this.sourceText = "";
        this.resultLayout = null;
        this.hasResult = false;
        this.anchorRect = anchor;
        this.boundsRect = bounds;
        this.viewHeight = this.loadingViewHeight;
        startLoadingAnimation();
        animateToBounds();
        setVisibility(0);
    }

    /**
     * Fades out only when attached and no animation is in progress.
     */
    public void hideIfIdle() {
        if (!isAttachedToWindow()) {
            return;
        }
        if (!this.isAnimating) {
            hide(true);
        }
    }

    /**
     * Ignored while GONE. Stops the spinner, resets the scroll and lays out result at the card's
     * inner width. The card is then sized as text height plus chrome, held between
     * loadingViewHeight and maxHeight; when capped, visibleHeight shrinks and the text becomes
     * scrollable. Setting isShowing makes animateToBounds animate to the new size.
     */
    public void showResult(String result) {
        if (getVisibility() == 8) {
            return;
        }
        cancelLoadingAnimation();
        scrollTo(0, 0);
        this.hasResult = true;
        this.sourceText = result;
        this.textPaint.setTextSize((float) this.textSize);
        this.textPaint.setColor(this.titleColor);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textWidth = (int) ((this.viewRect.width() - (((float) this.textPadding) * 2.0f)));
        if (this.textWidth < 0) {
            this.textWidth = 0;
        }
        this.resultLayout = getTextBuilder().build();
        this.fullTextHeight = this.resultLayout.getHeight();
        this.visibleHeight = this.fullTextHeight;
        // Chrome is the title band plus text padding and card margin on both sides, less 30% of
        // the text size: textSize 40, titleHeight 150, textPadding 40 and loadingPadding 20 give
        // 258. A 600 px text then needs 858; with maxHeight 800 the card gets 800 and
        // visibleHeight 542.
        int chromeHeight = (this.titleHeight + (this.textPadding * 2) + (this.loadingPadding * 2)) - ((int) (((float) this.textSize) * 0.3f));
        int totalHeight = this.fullTextHeight + chromeHeight;
        this.viewHeight = totalHeight;
        // Short text keeps the loading height, and visibleHeight stays at the full text height.
        if (totalHeight < this.loadingViewHeight) {
            this.viewHeight = this.loadingViewHeight;
        } else if (this.viewHeight > this.maxHeight) {
            this.viewHeight = this.maxHeight;
            this.visibleHeight = this.maxHeight - chromeHeight;
            this.gradientShader = null;
        }
        this.isShowing = true;
        this.alphaValue = 255;
        animateToBounds();
        if (this.proxyView != null) {
            this.proxyView.invalidate();
        }
    }
    
    /**
     * Places the window full width and viewHeight tall on whichever side of the anchor has more
     * room: above when the space over anchor.top exceeds the space between anchor.bottom and
     * bounds.bottom, otherwise below. The result is kept below the status bar and above
     * screenHeight minus statusBarHeight. An anchor taller than maxHeight plus twice
     * loadingPadding gets the card centred on it instead. With anchor 300 to 500, bounds bottom
     * 2000 and height 400, the card goes below, from 500 to 900.
     */
    private void computeBounds() {
        // The old bounds are kept as the start of the animation only while a result is showing.
        if (this.isShowing) {
            this.startRect.set((float) this.viewX, (float) this.viewY, (float) this.viewRight, (float) this.viewBottom);
        }
        if (this.anchorRect.top > this.boundsRect.bottom - this.anchorRect.bottom) {
            this.viewX = 0;
            this.viewY = this.anchorRect.top - this.viewHeight;
        } else {
            this.viewX = 0;
            this.viewY = this.anchorRect.bottom;
        }
        if (this.viewY < statusBarHeight) {
            this.viewY = statusBarHeight;
        }
        this.viewRight = this.screenWidth3;
        this.viewBottom = this.viewY + this.viewHeight;
        if (this.viewBottom > this.screenHeight - statusBarHeight) {
            this.viewBottom = this.screenHeight - statusBarHeight;
            this.viewY = this.viewBottom - this.viewHeight;
        }
        if (this.anchorRect.height() > (this.loadingPadding * 2) + this.maxHeight) {
            this.viewY = this.anchorRect.centerY() - (this.viewHeight / 2);
            this.viewBottom = this.viewY + this.viewHeight;
        }
    }
    
    /**
     * Places the iconSize square vertically centred in the title band. In LTR (direction 0) it
     * sits at the card's right edge, moved in by iconPaddingEnd; in RTL it is mirrored to the left
     * edge.
     */
    private void updateActionRect() {
        if (getLayoutDirection() == 0) {
            this.actionIconRect.set(viewRect.right - ((float) this.iconSize), (viewRect.top + ((float) (this.titleHeight / 2))) - ((float) (this.iconSize / 2)), viewRect.right, (viewRect.top + ((float) (this.titleHeight / 2))) + ((float) (this.iconSize / 2)));
            this.actionIconRect.offset((float) (-this.iconPaddingEnd), 0.0f);
            return;
        }
        this.actionIconRect.set(viewRect.left, (viewRect.top + ((float) (this.titleHeight / 2))) - ((float) (this.iconSize / 2)), viewRect.left + ((float) this.iconSize), (viewRect.top + ((float) (this.titleHeight / 2))) + ((float) (this.iconSize / 2)));
        this.actionIconRect.offset((float) this.iconPaddingEnd, 0.0f);
    }
    /**
     * Prepares titlePaint for the language labels: bold, title size and centre-aligned, with the
     * fade level abs(alphaValue) ORed into the colour's alpha byte.
     */
    private void configureTitlePaint() {
        this.titlePaint.setColor(this.titleColor | (Math.abs(this.alphaValue) << 24));
        this.titlePaint.setTextSize((float) this.titleTextSize);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);
        this.titlePaint.setStyle(Paint.Style.FILL);
        this.titlePaint.setFakeBoldText(true);
    }

    /**
     * Assigned in the constructor; steps the scroll-bar fade.
     */
    private Runnable scrollBarFadeRunnable;
    /**
     * Assigned in the constructor before initResources passes it to the GestureDetector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener;

    /**
     * Callbacks for taps on the card. onCancelClick fires for copy taps along with the copy
     * itself, onPrimaryClick for the action icon, onTextClick for the source label and
     * onLanguageSwitchClick for the target label; onAnimationFinished fires after the
     * language-swap slide ends.
     */
    public interface ResultClickListener {
        void onCancelClick();

        void onLanguageSwitchClick();

        void onPrimaryClick();

        void onTextClick();

        void onAnimationFinished();
    }
}
