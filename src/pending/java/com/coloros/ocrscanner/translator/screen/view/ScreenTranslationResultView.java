/*
 * Draws a floating translation result card that shows a spinning loading animation with text while
 * a translation runs, then switches to a titled, scrollable text panel with copy and close icons.
 * This view is the window that takes touches: updateWindowLayout keeps its position and size equal
 * to the card bounds. The inner ProxyView, added to the given container, does all the drawing by
 * reading this view's scroll offset and shared state fields. Callers call show with the anchor and
 * screen rectangles, then showResultText once text arrives, and dismiss with hideResult or
 * hideWithAnimation. The bounds, text-alpha and fade animators write the same fields that
 * ProxyView.onDraw reads on every frame.
 */
package com.coloros.ocrscanner.translator.screen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;
import com.coloros.ocrscanner.translator.screen.NavigationBarState;
import com.coloros.ocrscanner.translator.screen.TranslateLanguageSettings;
import com.coloros.ocrscanner.translator.screen.ui.TranslationToolbar;
import com.coloros.ocrscanner.translator.screen.utils.ToastUtils;
import com.coloros.ocrscanner.utils.AppLog;
import com.coloros.ocrscanner.utils.AnalyticsUtils;
import com.coloros.ocrscanner.utils.FoldDeviceUtils;
import com.coloros.ocrscanner.utils.ScreenUtils;

import java.util.HashMap;

/**
 * 屏幕翻译-结果页面
 */
public class ScreenTranslationResultView extends ScreenTranslationBaseView {
    public static final String TAG = "ScreenTranslationResultView";
    private static final int MAX_ALPHA = 0xff;
    /**
     * Passed to the Lottie loading drawable in initViews.
     */
    private static final float LOTTIE_SCALE = 0.32F;
    private int backgroundColor = ApplicationHolder.getApplication().getColor(R.color.normal_bg);
    /**
     * Only a starting value; initViews replaces it with the divider colour resource.
     */
    private int dividerColor = 0x0D000000;
    private int shadowColor = ApplicationHolder.getApplication().getColor(R.color.result_shadow);
    private Bitmap closeIcon;
    private final FrameLayout container;
    private final Context context;
    private Bitmap copyIcon;
    private WindowManager windowManager;
    private GestureDetector gestureDetector;
    private ValueAnimator alphaAnimator;
    private Paint paint;
    private Paint gradientPaint;
    private ProxyView proxyView;
    private StaticLayout textLayout;
    private StaticLayout loadingLayout;
    private Rect anchorRect;
    private Rect screenRect;
    private RectF viewBounds;
    /**
     * Background rectangle for the current frame: viewBounds shrunk by the fade-in inset.
     * drawLoadingState centres its content on it.
     */
    private RectF backgroundRectValue = new RectF();
    private RectF closeIconBounds;
    private RectF copyIconBounds;
    /**
     * Bottom strip of the visible text that gets the fade gradient. It is reused on every draw to
     * avoid allocation.
     */
    private RectF fadeRect = new RectF();
    private RectF titleBounds;
    private RectF loadingTextBounds;
    /**
     * Card bounds saved before computeProxyBounds runs while a result is showing. They are the
     * start values of the top and bottom animators in updateProxyView.
     */
    private RectF oldBounds;
    private Path path;
    private Rect srcRect;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True between showResultText and the next show. It decides whether a tap may trigger copy, or
     * only close.
     */
    private boolean hasResult = false;
    private int textColor = ApplicationHolder.getApplication().getColor(R.color.normal_text);
    private int loadingTextColor;
    /**
     * Height supplied by the caller. ProxyView.onMeasure derives maxViewHeight from it.
     */
    private int activeHeight;
    /**
     * Card height in the loading state. It includes loadingPadding on both sides because
     * viewBounds is inset by that amount, so the loading row keeps its full resource height.
     */
    private int loadingHeight;
    private int loadingIconHeight;
    private int iconSize;
    private int iconPaddingEnd;
    private int iconSpacing;
    private LinearGradient fadeGradient = null;
    private LottieDrawable loadingDrawable;
    private int textSize;
    private String resultText;
    /**
     * Flags 5 combine Paint.ANTI_ALIAS_FLAG (1) and Paint.DITHER_FLAG (4); the same value is used
     * for paint.
     */
    private TextPaint textPaint = new TextPaint(5);
    private int titleHeight;
    private String titleText;
    /**
     * Upper bound on the card height. Text taller than the space this leaves becomes scrollable.
     */
    private int maxHeight;
    private int textPadding;
    private int textWidth;
    /**
     * Height of the text window the card can show. It equals totalHeight unless showResultText
     * clamped the card to maxHeight.
     */
    private int contentHeight;
    /**
     * Full height of the laid-out result text. The scroll range is contentHeight - totalHeight up
     * to 0, so scrollY is zero or negative.
     */
    private int totalHeight;
    private int borderRadius;
    private int shadowRadius;
    private int extraPadding;
    private int fadeHeight;
    private int loadingBaseLine;
    private String loadingText;
    private int loadingTextSize;
    private int loadingPadding;
    /**
     * Card fade from 0 to 1, written by the show and hide animators. drawBackground also uses it
     * to grow the card while it fades in.
     */
    private float proxyAlpha;
    /**
     * Signed text alpha. Values of zero or above draw the loading state and negative values draw
     * the result, whose alpha is the absolute value. Animating 255 to 0 to -255 therefore switches
     * from loading to result and then fades the result text in.
     */
    private int alpha = MAX_ALPHA;
    private int scrollBarWidth;
    private LocalBroadcastManager broadcastManager;
    private TranslationToolbar.ToolbarTouchCallback toolbarTouchCallback;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private OverScroller scroller;
    /**
     * Height of the text clip window. During the resize animation it grows towards contentHeight,
     * revealing the text from the top.
     */
    private int visibleHeight;
    /**
     * True once a result is displayed. It makes the next updateProxyView animate from oldBounds
     * instead of jumping, and is cleared on attach and on hide.
     */
    boolean isShowing = false;
    /**
     * Moves scrollBarAlphaValue towards targetScrollAlphaValue one step per 16 ms and snaps to the
     * target on the final step. Rising steps are 0.2 (5 frames to reach 1); falling steps are 0.01
     * (100 frames, about 1.6 s), so the bar appears quickly and fades slowly.
     */
    private Runnable scrollBarFadeRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops stepping once the view is gone, so no work stays posted after detach.
            if (!isAttachedToWindow()) {
                return;
            }
            if (scrollBarAlphaValue < targetScrollAlphaValue) {
                scrollBarAlphaValue += 0.2;
                if (scrollBarAlphaValue < targetScrollAlphaValue) {
                    postDelayed(this, 16);
                } else {
                    scrollBarAlphaValue = targetScrollAlphaValue;
                }
            } else if (scrollBarAlphaValue > targetScrollAlphaValue) {
                scrollBarAlphaValue -= 0.01;
                if (scrollBarAlphaValue > targetScrollAlphaValue) {
                    postDelayed(this, 16);
                } else {
                    scrollBarAlphaValue = targetScrollAlphaValue;
                }
            }
            // The bar is drawn by ProxyView, so that view is invalidated rather than this one.
            proxyView.postInvalidateOnAnimation();
        }
    };
    private float loadingCenterX;
    private float loadingCenterY;
    private int textMargin;
    private float loadingScale;
    private int viewWidth;
    private OnResultClickListener clickListener;
    /**
     * Lowest allowed card bottom, set by ProxyView.onMeasure. computeProxyBounds clamps against
     * it.
     */
    private int maxViewHeight;
    private int proxyLeft;
    private int proxyTop;
    private int proxyRight;
    private int proxyBottom;
    /**
     * Card height currently being laid out: loadingHeight in the loading state, or the
     * text-derived height clamped to maxHeight.
     */
    private int proxyHeight;
    /**
     * True while a bounds change or animated hide runs. While it is set, onHideRequested is
     * ignored, and show uses it to cancel a hide that is still fading.
     */
    private boolean animating = false;
    /**
     * The window flags captured from the first WindowManager.LayoutParams, applied when
     * updateWindowLayout is called with true.
     */
    private int touchableFlags;
    /**
     * The captured flags plus FLAG_NOT_FOCUSABLE, applied when updateWindowLayout is called with
     * false.
     */
    private int normalFlags;
    private int titleTextSize;

    /**
     * Target and current scroll-bar alpha, from 0 to 1. drawScrollBar scales the current value to
     * a black stroke whose alpha reaches 25 at full value.
     */
    private float targetScrollAlphaValue = 0;
    private float scrollBarAlphaValue = 0;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param container 容器View
     */
    public ScreenTranslationResultView(Context context, FrameLayout container) {
        // initViews must run after the fields are assigned because it reads context when resolving
        // colours.
        super(context);
        this.context = context;
        this.container = container;
        initViews();
    }

    private void startLoading() {
        startLottieAnimation();
    }

    /**
     * Places the card from anchorRect and either jumps there (loading state) or animates there
     * (when a result replaces the loading card). Without an anchor nothing can be positioned, so
     * it returns early.
     */
    private void updateProxyView() {
        if (anchorRect == null) {
            AppLog.d(TAG, "updateProxyView fail");
            return;
        }
        computeProxyBounds();
        // The window moves to the final bounds at once; only the drawn card inside it animates
        // from oldBounds.
        updateWindowLayout(true);
        if (isShowing) {
            animating = true;
            // Starts the text clip at zero so the height animator reveals the text.
            visibleHeight = 0;
            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator topAnimator =
                    new AnimatorBuilder(new int[] {(int) oldBounds.top, proxyTop})
                            .addUpdateListener(
                                    new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            proxyTop = (int) animation.getAnimatedValue();
                                        }
                                    })
                            .build();
            ValueAnimator bottomAnimator =
                    new AnimatorBuilder(new int[] {(int) oldBounds.bottom, proxyBottom})
                            .addUpdateListener(
                                    new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            proxyBottom = (int) animation.getAnimatedValue();
                                            // Rebuilds viewBounds from the current top and bottom
                                            // values, with loadingPadding inset so the shadow has
                                            // room around the card.
                                            viewBounds.set(
                                                    proxyLeft, proxyTop, proxyRight, proxyBottom);
                                            viewBounds.inset(loadingPadding, loadingPadding);
                                            if (proxyView != null) {
                                                proxyView.postInvalidateOnAnimation();
                                            }
                                        }
                                    })
                            .build();
            // Results with fewer than three lines start at full height and show at once. Longer
            // ones are revealed from 0 up to contentHeight alongside the resize.
            ValueAnimator heightAnimator =
                    new AnimatorBuilder(
                                    new int[] {
                                        textLayout != null && textLayout.getLineCount() < 3
                                                ? contentHeight
                                                : 0,
                                        contentHeight
                                    })
                            .addUpdateListener(
                                    new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            visibleHeight = (int) animation.getAnimatedValue();
                                        }
                                    })
                            .build();
            animatorSet.playTogether(topAnimator, bottomAnimator, heightAnimator);
            animatorSet.setDuration(417);
            animatorSet.setInterpolator(new PathInterpolator(0.3F, 0, 0.1F, 1));
            animatorSet.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Clearing the flag lets onHideRequested act again.
                            animating = false;
                        }
                    });
            animatorSet.start();
            // Runs for 200 ms, shorter than the 417 ms resize, so the text has switched from
            // loading to result before the card finishes resizing.
            new AnimatorBuilder(new int[] {alpha, 0, -alpha})
                    .addUpdateListener(
                            animation ->
                                    ScreenTranslationResultView.this.updateTextAlpha(animation))
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(200)
                    .start();
        } else {
            // Without an animation the loading state is drawn at full alpha straight away.
            alpha = MAX_ALPHA;
            viewBounds.set(proxyLeft, proxyTop, proxyRight, proxyBottom);
            viewBounds.inset(loadingPadding, loadingPadding);
            if (proxyView != null) {
                proxyView.invalidate();
            }
        }
    }

    /**
     * Sizes the window to the card rectangle from the proxy fields. For example, left 0, top 900,
     * right 1080, bottom 1100 gives x 0, y 900, width 1080 and height 200. The parameter shadows
     * the field of the same name and only chooses which flag set to apply.
     */
    private void updateWindowLayout(boolean animating) {
        if (layoutParams == null) {
            AppLog.d(TAG, "updateView fail");
            return;
        }
        layoutParams.x = proxyLeft;
        layoutParams.y = proxyTop;
        layoutParams.width = proxyRight - layoutParams.x;
        layoutParams.height = proxyBottom - layoutParams.y;
        if (animating) {
            layoutParams.flags = touchableFlags;
        } else {
            layoutParams.flags = normalFlags;
        }
        // The layout is only pushed while attached. Before attachment, the values are simply kept
        // in layoutParams.
        if (isAttachedToWindow()) {
            if (layoutParams != null) {
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    /**
     * Runs on each attach. It captures the window params and flags only the first time, and adds
     * ProxyView to the container only when it has no parent, so repeated attaches do not add
     * duplicates.
     */
    private void initLoadingState() {
        AppLog.d(TAG, "do initLoadingState");
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof WindowManager.LayoutParams) {
            if (this.layoutParams == null) {
                this.layoutParams = (WindowManager.LayoutParams) layoutParams;
                this.touchableFlags = this.layoutParams.flags;
                this.normalFlags =
                        this.touchableFlags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
        }

        if (proxyView == null) {
            proxyView = new ProxyView(getContext());
        }
        if (proxyView.getParent() == null) {
            proxyView.setAlpha(0);
            final FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            // When checkFold returns false, the card area is limited to dp_360 wide and centred;
            // otherwise it fills the container width.
            if (!FoldDeviceUtils.helper.checkFold(context)) {
                params.width =
                        context.getResources().getDimensionPixelSize(R.dimen.dp_360);
                params.gravity = Gravity.CENTER_HORIZONTAL;
            }
            // Inserted at child index 1 of the container, so it sits above the child at index 0.
            container.addView(proxyView, 1, params);
        }
    }

    /**
     * Copies the result as plain text with a null clip label and confirms with a toast. An empty
     * or null result shows the empty-content toast instead, and a SecurityException from the
     * clipboard is swallowed without a toast.
     */
    private void copyResultText() {
        if (!TextUtils.isEmpty(resultText)) {
            try {
                ClipboardManager clipboardManager =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, resultText));
                ToastUtils.showToast(R.string.screen_trans_has_copy);
            } catch (SecurityException e) {
                // 无权访问剪贴板时忽略
            }
        } else {
            ToastUtils.showToast(R.string.empty_content);
        }
    }

    /**
     * Fills the rounded card with a shadow. The inset is 5% of each side scaled by 1 - proxyAlpha:
     * a 1000 px wide card at proxyAlpha 0 loses 50 px on each side, and at 1 it is full size, so
     * the card grows while fading in.
     */
    private void drawBackground(Canvas canvas) {
        backgroundRectValue.set(this.viewBounds);
        backgroundRectValue.inset(
                viewBounds.width() * 0.05F * (1.0F - proxyAlpha),
                viewBounds.height() * 0.05F * (1.0F - proxyAlpha));
        paint.setStrokeWidth(10.0F);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(this.shadowRadius, 0.0F, 0.0F, this.shadowColor);
        canvas.drawRoundRect(
                backgroundRectValue, (float) this.borderRadius, (float) this.borderRadius, paint);
        // Cleared so the shared paint does not draw shadows for the icons, text and divider drawn
        // after it.
        this.paint.clearShadowLayer();
    }

    /**
     * Lays out resultText at textWidth with a 1.3 line-spacing multiplier and no font padding,
     * direction taken from the locale. resultText must not be null because its length is read
     * here.
     */
    private StaticLayout.Builder getTextBuilder() {
        StaticLayout.Builder builder =
                StaticLayout.Builder.obtain(
                                this.resultText,
                                0,
                                this.resultText.length(),
                                this.textPaint,
                                this.textWidth)
                        .setLineSpacing(0.0F, 1.3F)
                        .setIncludePad(false);
        builder.setTextDirection(TextDirectionHeuristics.LOCALE);

        builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        return builder;
    }

    /**
     * Forces full alpha because the shared paint may still carry the title's text alpha.
     */
    private void drawCloseIcon(Canvas canvas) {
        paint.setAlpha(MAX_ALPHA);
        layoutCloseIcon();
        srcRect.set(0, 0, closeIcon.getWidth(), closeIcon.getHeight());
        canvas.drawBitmap(closeIcon, srcRect, closeIconBounds, paint);
    }

    /**
     * Centres the loading text on the card's centre line at loadingBaseLine below the top, and
     * draws the Lottie animation above the card's vertical centre.
     */
    private void drawLoadingState(Canvas canvas) {
        textPaint.setColor(loadingTextColor);
        textPaint.setTextSize((float) loadingTextSize);
        textPaint.setFakeBoldText(false);
        int textLength = (int) textPaint.measureText(loadingText);
        loadingCenterX = backgroundRectValue.centerX();
        loadingCenterY = backgroundRectValue.top + (float) loadingBaseLine;
        loadingTextBounds.set(
                loadingCenterX - loadingIconHeight / 2,
                loadingCenterY - loadingIconHeight / 2,
                loadingCenterX + loadingIconHeight / 2,
                loadingCenterY + loadingIconHeight / 2);
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            this.loadingTextBounds.offset(-textLength / 2 - textMargin / 2, 0);
        } else {
            this.loadingTextBounds.offset(textLength / 2 + textMargin / 2, 0);
        }
        canvas.save();
        // Built once and then reused. It is limited to two lines and ellipsized to the measured
        // width of the loading text.
        if (loadingLayout == null) {
            loadingLayout =
                    StaticLayout.Builder.obtain(
                                    loadingText, 0, loadingText.length(), textPaint, textLength)
                            .setMaxLines(2)
                            .setIncludePad(false)
                            .setEllipsize(TextUtils.TruncateAt.END)
                            .setEllipsizedWidth(textLength)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .build();
        }
        // Centres the layout horizontally on loadingCenterX and vertically on loadingCenterY.
        canvas.translate(
                loadingCenterX - (float) (textLength / 2),
                loadingCenterY - (float) (loadingLayout.getHeight() / 2));
        loadingLayout.draw(canvas);
        canvas.restore();
        drawCloseIcon(canvas);
        canvas.save();
        // Horizontally centred by intrinsic width. It is lifted above the card centre by its
        // intrinsic width plus dp_2.
        canvas.translate(
                loadingCenterX - (float) (loadingDrawable.getIntrinsicWidth() / 2),
                backgroundRectValue.centerY()
                        - (float) (loadingDrawable.getIntrinsicWidth())
                        - (float) getResources().getDimensionPixelOffset(R.dimen.dp_2));
        loadingDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * The copy icon's position depends on closeIconBounds width, so both icons are drawn together
     * in the result state.
     */
    private void drawCopyIcon(Canvas canvas) {
        layoutCopyIcon();
        srcRect.set(0, 0, copyIcon.getWidth(), copyIcon.getHeight());
        canvas.drawBitmap(copyIcon, srcRect, copyIconBounds, paint);
        drawCloseIcon(canvas);
    }

    /**
     * Draws the divider under the title strip, then the scrolled and clipped text, then the bottom
     * fade and the scroll bar when the text overflows. It also refreshes titleBounds, which the
     * gesture handlers use to ignore drags that start on the title.
     */
    private void drawResultText(Canvas canvas) {
        paint.setColor(dividerColor);
        paint.setStrokeWidth(2F);
        paint.setStyle(Paint.Style.STROKE);
        path.reset();
        path.moveTo(this.viewBounds.left, this.viewBounds.top + (float) titleHeight);
        path.lineTo(this.viewBounds.right, this.viewBounds.top + (float) titleHeight);
        canvas.drawPath(path, paint);
        titleBounds.set(
                this.viewBounds.left,
                this.viewBounds.top,
                this.viewBounds.right,
                this.viewBounds.top + (float) this.titleHeight);
        canvas.save();
        canvas.translate(
                this.viewBounds.left + (float) this.textPadding,
                this.viewBounds.top + (float) titleHeight + (float) this.textPadding);
        // scrollY is zero or negative, so this shifts the text up by the scrolled amount.
        canvas.translate(0, getScrollY());
        textPaint.setTextSize((float) textSize);
        textPaint.setColor(textColor);
        // alpha is negative in the result state, so its absolute value gives the fade-in alpha.
        textPaint.setAlpha(Math.abs(alpha));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Translating by scrollY and clipping from -scrollY keeps a fixed visibleHeight tall
            // window at the text origin while the text slides under it.
            canvas.clipRect(0, -getScrollY(), textWidth, visibleHeight - getScrollY());
        }
        if (textLayout != null) {
            textLayout.draw(canvas);
        }
        canvas.restore();
        // Only overflowing text gets a fade and a scroll bar.
        if (totalHeight != contentHeight) {
            // Near the end of the scroll range, |scrollY| equals totalHeight - contentHeight.
            // Within 5 px of that end the fade is skipped so the last line shows clearly.
            int delta = Math.abs(getScrollY()) - Math.abs(totalHeight - contentHeight);
            if (Math.abs(delta) > 5) {
                fadeRect.set(
                        this.viewBounds.left + (float) textPadding,
                        viewBounds.top
                                + titleHeight
                                + textPadding
                                + visibleHeight
                                - fadeHeight,
                        viewBounds.left + (float) textPadding + (float) textWidth,
                        viewBounds.top + titleHeight + textPadding + visibleHeight);
                float top = fadeRect.top;
                float bottom = fadeRect.bottom;
                // Runs from the background colour with its alpha cleared to the opaque background
                // colour, so text fades out towards the bottom edge.
                int[] colors = new int[] {0xffffff & backgroundColor, backgroundColor};
                fadeGradient =
                        new LinearGradient(
                                0.0F, top, 0.0F, bottom, colors, null, Shader.TileMode.CLAMP);
                gradientPaint.setShader(fadeGradient);
                canvas.drawRect(fadeRect, gradientPaint);
            }
            drawScrollBar(canvas);
        }
    }

    /**
     * Draws the bold title, vertically centred in the title strip. It starts at textPadding from
     * the left in LTR and ends textPadding from the right in RTL.
     */
    private void drawTitle(Canvas canvas) {
        paint.setTextSize(titleTextSize);
        paint.setColor(this.textColor);
        paint.setAlpha(Math.abs(this.alpha));
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            canvas.drawText(
                    titleText,
                    viewBounds.left + (float) textPadding,
                    getTextBaseline(paint, (int) (this.viewBounds.top + titleHeight / 2)),
                    paint);
        } else {
            canvas.drawText(
                    titleText,
                    viewBounds.right - (float) textPadding - paint.measureText(titleText),
                    getTextBaseline(paint, (int) (this.viewBounds.top + titleHeight / 2)),
                    paint);
        }
    }

    /**
     * The bar length is contentHeight squared over totalHeight. With content 500 and total 800
     * that is 312.5. At scrollY -300 (the end of a 300 px range) the bar top is 1.0 * (500 -
     * 312.5) = 187.5 below the text start, so its bottom meets the text bottom.
     */
    private void drawScrollBar(Canvas canvas) {
        float height = contentHeight / (totalHeight * 1.0F / contentHeight);
        int top =
                (int)
                                (Math.abs(getScrollY() * 1.0F / (totalHeight - contentHeight))
                                        * (contentHeight - height))
                        + titleHeight
                        + textPadding;
        path.reset();
        // Drawn 10 px in from the card's right edge, below the title and text padding.
        path.moveTo(this.viewBounds.right - 10.0F, this.viewBounds.top + (float) top);
        path.lineTo(
                this.viewBounds.right - 10.0F,
                this.viewBounds.top + (float) top + height);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Only the alpha byte is set, so the bar is black. At scrollBarAlphaValue 1 the alpha is
        // (int) 25.5 = 25.
        paint.setColor((int) (scrollBarAlphaValue * 25.5F) << 24);
        paint.setStrokeWidth((float) scrollBarWidth);
        canvas.drawPath(path, paint);
        // Restores the default cap because the paint is shared with the divider.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Returns the baseline that vertically centres text on centerY. For font metrics top -40 and
     * bottom 10 it returns centerY + 15.
     */
    private int getTextBaseline(Paint paint, int centerY) {
        return centerY
                - (paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top) / 2;
    }

    private void stopLottieAnimation() {
        if (loadingDrawable != null && loadingDrawable.G()) {
            loadingDrawable.h();
        }
    }

    /**
     * Loads colours, dimensions, strings, icons and paints, then builds the gesture handling and
     * the loading animation. Nearly every other method relies on the fields set here, so it runs
     * from the constructor.
     */
    private void initViews() {
        this.textColor = ApplicationHolder.getApplication().getColor(R.color.normal_text);
        this.backgroundColor = ApplicationHolder.getApplication().getColor(R.color.normal_bg);
        this.dividerColor =
                ContextCompat.f(
                        context,
                        R.color.screen_trans_divider_color);
        this.loadingTextColor =
                ContextCompat.f(
                        context,
                        R.color.screen_trans_loading_txt_color);
        this.shadowColor = ApplicationHolder.getApplication().getColor(R.color.result_shadow);
        paint = new Paint(5);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        viewBounds = new RectF();
        textMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
        scrollBarWidth = getResources().getDimensionPixelSize(R.dimen.dp_1_3);
        loadingPadding =
                getResources()
                        .getDimensionPixelSize(R.dimen.translation_result_loading_padding);
        loadingHeight =
                getResources().getDimensionPixelSize(R.dimen.translation_result_loading_height)
                        + loadingPadding * 2;
        loadingIconHeight =
                getResources()
                        .getDimensionPixelSize(R.dimen.translation_result_loading_icon_height);
        iconSize = getResources().getDimensionPixelSize(R.dimen.translation_result_icon_size);
        iconPaddingEnd =
                getResources()
                        .getDimensionPixelSize(R.dimen.translation_result_icon_padding_end);
        iconSpacing = getResources().getDimensionPixelSize(R.dimen.dp_8);
        titleHeight =
                getResources().getDimensionPixelSize(R.dimen.translation_result_title_height);
        textPadding =
                getContext()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.translation_result_text_padding);
        textSize =
                getContext()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.translation_result_text_size);
        loadingTextSize =
                getResources().getDimensionPixelSize(R.dimen.translation_result_loading_text_size);
        titleTextSize =
                getResources()
                        .getDimensionPixelSize(R.dimen.translation_result_title_text_size);
        maxHeight = getResources().getDimensionPixelSize(R.dimen.translation_result_max_height);
        extraPadding = getResources().getDimensionPixelSize(R.dimen.dp_8);
        shadowRadius = getResources().getDimensionPixelSize(R.dimen.dp_2);
        fadeHeight = getResources().getDimensionPixelSize(R.dimen.dp_30);
        loadingBaseLine =
                getResources()
                        .getDimensionPixelSize(R.dimen.translation_result_loading_base_line);
        loadingText = getResources().getString(R.string.screen_translating);
        titleText = getResources().getString(R.string.screen_trans_result);
        borderRadius = getResources().getDimensionPixelSize(R.dimen.translation_result_radius);
        closeIcon = loadBitmap(R.drawable.screen_translate_result_close);
        copyIcon = loadBitmap(R.drawable.screen_translate_result_copy);
        initDrawables();
        loadingTextBounds = new RectF();
        closeIconBounds = new RectF();
        copyIconBounds = new RectF();
        titleBounds = new RectF();
        path = new Path();
        srcRect = new Rect();
        gradientPaint = new Paint();
        oldBounds = new RectF();
        // Handles touches on the card: press, fling and drag scroll the result text through this
        // view's scrollY within [contentHeight - totalHeight, 0], and taps go to the copy and
        // close icons.
        gestureListener =
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Pressing stops a running fling at its current offset.
                        if (!scroller.isFinished()) {
                            scroller.abortAnimation();
                        }
                        // A press outside the title strip brings the scroll bar in.
                        if (!titleBounds.contains(e.getRawX(), e.getRawY())) {
                            setScrollBarAlpha(1);
                        }
                        return super.onDown(e);
                    }

                    @Override
                    public boolean onFling(
                            MotionEvent downEvent,
                            MotionEvent moveEvent,
                            float xVelocity,
                            float yVelocity) {
                        // Flings that start on the title are consumed without scrolling.
                        if (titleBounds.contains(downEvent.getRawX(), downEvent.getRawY())) {
                            return true;
                        }
                        // The fling is bounded by the same range the drag uses; computeScroll then
                        // applies scroller positions each frame.
                        scroller.fling(
                                0,
                                getScrollY(),
                                (int) xVelocity,
                                (int) yVelocity,
                                0,
                                0,
                                contentHeight - totalHeight,
                                0);
                        postInvalidate();
                        return super.onFling(downEvent, moveEvent, xVelocity, yVelocity);
                    }

                    @Override
                    public boolean onScroll(
                            MotionEvent downEvent,
                            MotionEvent moveEvent,
                            float xDistance,
                            float yDistance) {
                        if (titleBounds.contains(downEvent.getRawX(), downEvent.getRawY())) {
                            return true;
                        }
                        // The new offset is scrollY - yDistance, so dragging up makes scrollY more
                        // negative. With range [-300, 0] and scrollY -290, a 20 px upward drag
                        // clamps to -300.
                        if ((getScrollY() + (-yDistance)) > 0) {
                            scrollTo(0, 0);
                        } else if ((getScrollY() + (-yDistance))
                                < (contentHeight - totalHeight)) {
                            scrollTo(0, contentHeight - totalHeight);
                        } else {
                            scrollBy(0, (int) (-yDistance));
                        }
                        return super.onScroll(downEvent, moveEvent, xDistance, -yDistance);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (clickListener != null) {
                            // Shifts view-local touch coordinates by the window offset before
                            // comparing them with the icon and toolbar bounds.
                            final float x = e.getX() + proxyLeft;
                            final float y = e.getY() + proxyTop;
                            // Taps inside the toolbar bounds belong to the toolbar and are not
                            // handled here.
                            if (toolbarTouchCallback != null
                                    && toolbarTouchCallback.getBounds() != null
                                    && toolbarTouchCallback.getBounds().contains(x, y)) {
                                AppLog.d(
                                        TAG,
                                        "toolbar click, no need handle event");
                                return true;
                            }
                            // Once a result exists, copy and close both respond. During loading,
                            // only close responds.
                            if (hasResult) {
                                if (copyIconBounds.contains(x, y)) {
                                    clickListener.onCopyClick();
                                    copyResultText();
                                } else if (closeIconBounds.contains(x, y)) {
                                    clickListener.onCloseClick();
                                } else {
                                    AppLog.d(
                                            TAG,
                                            "no need handle for result");
                                }
                            } else {
                                if (closeIconBounds.contains(x, y)) {
                                    clickListener.onCloseClick();
                                } else {
                                    AppLog.d(
                                            TAG,
                                            "no need handle for loading");
                                }
                            }
                        }
                        return super.onSingleTapUp(e);
                    }
                };
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        scroller = new OverScroller(getContext());
        paint.setTypeface(getOppoSansTypeface());
        textPaint.setTypeface(getOppoSansTypeface());
        broadcastManager = LocalBroadcastManager.getInstance(ApplicationHolder.getApplication());
        // Configures the loading drawable with LOTTIE_SCALE and other fixed values through its
        // short-named setters. The update listener passed in invalidates ProxyView while it is
        // attached, so each animation frame redraws the card.
        loadingDrawable = new LottieDrawable();
        loadingDrawable.l0(LOTTIE_SCALE);
        loadingDrawable.k0(1);
        loadingDrawable.j0(-1);
        loadingDrawable.d(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (proxyView != null && proxyView.isAttachedToWindow()) {
                            proxyView.invalidate();
                        }
                    }
                });
        String lottieName;
        // Uses the night-named asset when this check returns true, otherwise the default one.
        if (com.garberex.appcompat.darkmode.b_2.b(getContext())) {
            lottieName = "coui_rotating_loading_night.json";
        } else {
            lottieName = "coui_rotating_loading.json";
        }
        LottieCompositionFactory.d(getContext(), lottieName)
                .f(
                        new LottieListener<LottieComposition>() {
                            @Override
                            public void onResult(LottieComposition result) {
                                // The composition arrives through the listener, so the spinner
                                // only becomes drawable once it is set here.
                                loadingDrawable.setComposition(result);
                            }
                        });
    }

    private void updateProxyAlpha(ValueAnimator animation) {
        proxyView.setAlpha((float) animation.getAnimatedValue());
        proxyView.postInvalidate();
    }

    /**
     * Called by the 255 to 0 to -255 animator; the sign change moves onDraw from loading to
     * result.
     */
    private void updateTextAlpha(ValueAnimator animation) {
        alpha = (int) animation.getAnimatedValue();
    }

    /**
     * Restarts the fade runnable towards the new target, removing any queued run first so only one
     * is ever stepping.
     */
    private void setScrollBarAlpha(float alpha) {
        targetScrollAlphaValue = alpha;
        removeCallbacks(scrollBarFadeRunnable);
        post(scrollBarFadeRunnable);
    }

    /**
     * Puts the card at full width above the anchor when there is more room above, otherwise below.
     * For example, anchor 300 to 900 on a 2000 px screen has 300 above and 1100 below, so proxyTop
     * becomes 900. The result is then clamped between the top margin and maxViewHeight.
     */
    private void computeProxyBounds() {
        // Saves the current bounds only when a result is showing, because only that case animates
        // from them.
        if (this.isShowing) {
            oldBounds.set(proxyLeft, proxyTop, proxyRight, proxyBottom);
        }
        proxyLeft = 0;
        proxyRight = viewWidth;
        if (anchorRect.top > screenRect.bottom - anchorRect.bottom) {
            proxyTop = anchorRect.top - proxyHeight;
        } else {
            proxyTop = anchorRect.bottom;
        }
        // With the navigation bar showing, the card stays between topMargin and maxViewHeight -
        // bottomMargin. Otherwise it keeps dp_50 extra below topMargin and may reach
        // maxViewHeight.
        if (NavigationBarState.isNavigationBarShowing) {
            if (proxyTop < topMargin) {
                proxyTop = topMargin;
            }
            proxyBottom = proxyTop + proxyHeight;
            if (proxyBottom > (maxViewHeight - bottomMargin)) {
                proxyBottom = maxViewHeight - bottomMargin;
                proxyTop = proxyBottom - proxyHeight;
            }
        } else {
            if (proxyTop < topMargin + getResources().getDimensionPixelOffset(R.dimen.dp_50)) {
                proxyTop = topMargin + getResources().getDimensionPixelOffset(R.dimen.dp_50);
            }
            proxyBottom = proxyTop + proxyHeight;
            if (proxyBottom > maxViewHeight) {
                proxyBottom = maxViewHeight;
                proxyTop = proxyBottom - proxyHeight;
            }
        }
        // An anchor taller than the card's maximum height puts the card centred on the anchor,
        // overriding the clamping above.
        if (anchorRect.height() > maxHeight + loadingPadding * 2) {
            proxyTop = anchorRect.centerY() - proxyHeight / 2;
            proxyBottom = proxyTop + proxyHeight;
        }
    }

    /**
     * Places the close icon at the end of the title strip, vertically centred, iconPaddingEnd in
     * from the right edge in LTR or from the left edge in RTL.
     */
    private void layoutCloseIcon() {
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            closeIconBounds.set(
                    viewBounds.right - (float) iconSize,
                    viewBounds.top + titleHeight / 2 - iconSize / 2,
                    viewBounds.right,
                    viewBounds.top + titleHeight / 2 + iconSize / 2);
            closeIconBounds.offset(-iconPaddingEnd, 0);
        } else {
            closeIconBounds.set(
                    viewBounds.left,
                    viewBounds.top + titleHeight / 2 - iconSize / 2,
                    viewBounds.left + (float) iconSize,
                    viewBounds.top + titleHeight / 2 + iconSize / 2);
            closeIconBounds.offset(iconPaddingEnd, 0);
        }
    }

    /**
     * Places the copy icon one close-icon width plus iconSpacing further in from the same edge as
     * the close icon.
     */
    private void layoutCopyIcon() {
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            copyIconBounds.set(
                    viewBounds.right - (float) iconSize,
                    viewBounds.top + titleHeight / 2 - iconSize / 2,
                    viewBounds.right,
                    viewBounds.top + titleHeight / 2 + iconSize / 2);
            copyIconBounds.offset(
                    -iconPaddingEnd - iconSpacing - closeIconBounds.width(), 0);
        } else {
            copyIconBounds.set(
                    viewBounds.left,
                    viewBounds.top + titleHeight / 2 - iconSize / 2,
                    viewBounds.left + (float) iconSize,
                    viewBounds.top + titleHeight / 2 + iconSize / 2);
            copyIconBounds.offset(
                    iconPaddingEnd + iconSpacing + closeIconBounds.width(), 0);
        }
    }

    private void removeProxyView() {
        if (proxyView != null && proxyView.getParent() != null) {
            container.removeView(proxyView);
        }
    }

    private void startLottieAnimation() {
        if (loadingDrawable != null) {
            loadingDrawable.start();
        }
    }

    /**
     * Fades ProxyView from 0 to 1 over 200 ms, mirroring the value into proxyAlpha, after
     * cancelling any previous show or hide fade.
     */
    private void showResultAnimated() {
        cancelAnimator();
        alphaAnimator =
                new AnimatorBuilder(0F, 1F)
                        .addUpdateListener(
                                new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        proxyAlpha = (float) animation.getAnimatedValue();
                                        if (proxyView != null) {
                                            proxyView.setAlpha(proxyAlpha);
                                            proxyView.postInvalidateOnAnimation();
                                        }
                                    }
                                })
                        .setDuration(200)
                        .setInterpolator(new PathInterpolator(0.3f, 0, 0, 1))
                        .start()
                        .build();
    }

    /**
     * Listeners are removed before cancelling, so a cancelled hide never reaches its end callback
     * that would set GONE.
     */
    public void cancelAnimator() {
        if (alphaAnimator != null) {
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }

    /**
     * Applies the fling position each frame. ProxyView is invalidated because it draws the text
     * using this view's scroll offset.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            proxyView.postInvalidate();
        }
    }

    @Override
    protected void onHideRequested() {
        // Hide requests during a bounds change or hide fade are dropped.
        if (animating) {
            return;
        }
        hideResult(true);
    }

    /**
     * 隐藏结果
     *
     * @param multiView 是否带动画隐藏
     */
    public void hideResult(boolean multiView) {
        if (getVisibility() == GONE) {
            return;
        }

        if (!multiView) {
            setVisibility(GONE);
        } else {
            // Holding animating stops onHideRequested from starting a second hide while this one
            // runs.
            animating = true;
            cancelAnimator();
            alphaAnimator =
                    new AnimatorBuilder(proxyAlpha, 0F)
                            .addUpdateListener(
                                    new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            proxyAlpha = (float) animation.getAnimatedValue();
                                            if (proxyView != null) {
                                                proxyView.setAlpha(proxyAlpha);
                                                proxyView.postInvalidateOnAnimation();
                                            }
                                        }
                                    })
                            .addListener(
                                    new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            stopLottieAnimation();
                                            setVisibility(GONE);
                                            animating = false;
                                        }
                                    })
                            .setDuration(200)
                            .setInterpolator(new PathInterpolator(0.3f, 0, 0, 1))
                            .start()
                            .build();
        }
    }

    /**
     * 带有动画的隐藏控件
     *
     * @param action 隐藏动画结束后执行的操作
     */
    public void hideWithAnimation(Runnable action) {
        new AnimatorBuilder(1F, 0F)
                .addUpdateListener(animation -> updateProxyAlpha(animation))
                .addListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                action.run();
                            }
                        })
                .setDuration(333)
                .setInterpolator(new PathInterpolator(0.3F, 0, 0.1F, 1))
                .start();
    }

    /**
     * 得到边距
     *
     * @return 边距
     */
    public int getPadding() {
        // Returns loadingPadding, the inset between the window edges and the drawn card.
        return loadingPadding;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh attach always starts in the loading look at full alpha.
        isShowing = false;
        alpha = MAX_ALPHA;
        initLoadingState();
        HashMap<String, String> params = new HashMap<>();
        // Logs the language pair formatted as "(source,target)".
        params.put(
                "language",
                "("
                        + TranslateLanguageSettings.getInstance().getSourceLanguage()
                        + ","
                        + TranslateLanguageSettings.getInstance().getTargetLanguage()
                        + ")");
        AnalyticsUtils.trackEvent(context, "screen_result", params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLottieAnimation();
        // Removes ProxyView so a re-attach can add it back cleanly.
        removeProxyView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The scroll offset is read by ProxyView when drawing, so it must redraw.
        proxyView.postInvalidate();
        // Keeps the bar visible while the text moves more than 2 px per change and is not resting
        // at either end; otherwise it fades out.
        if (Math.abs(t - oldt) > 2 && (getScrollY() != 0)
                && (getScrollY() != (contentHeight - totalHeight))) {
            setScrollBarAlpha(1);
        } else {
            setScrollBarAlpha(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the toolbar is not fixed and a press lands outside its bounds, the toolbar-change
        // intent is handed to broadcastManager once per gesture, on ACTION_DOWN.
        if (!NavigationBarState.isToolbarFixed
                && toolbarTouchCallback != null
                && toolbarTouchCallback.getBounds() != null
                && !toolbarTouchCallback.getBounds().contains(event.getRawX(), event.getRawY())) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Intent changeToolIntent = new Intent("oplus.intent.action.TOOLBAR_CHANGE");
                broadcastManager.d(changeToolIntent);
                AppLog.d(TAG, "ResultView, send broadcast for toolbar");
            }
        }
        // Lifting the finger starts the slow scroll-bar fade-out.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setScrollBarAlpha(0);
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void show(Rect anchorRect, Rect screenRect) {
        // A hide fade still running is stopped and the view goes GONE immediately, so the new
        // loading card starts from a hidden state instead of being hidden when the old fade ends.
        if (animating && alphaAnimator != null && alphaAnimator.isRunning()) {
            cancelAnimator();
            animating = false;
            setVisibility(GONE);
        }
        // Clears any previous result so ProxyView draws the loading state and taps only respond to
        // close.
        resultText = "";
        textLayout = null;
        hasResult = false;
        this.anchorRect = anchorRect;
        this.screenRect = screenRect;
        this.proxyHeight = loadingHeight;
        updateProxyView();
        startLoading();
        setVisibility(VISIBLE);
    }

    public void setActiveHeight(int height) {
        this.activeHeight = height;
    }

    public void setOnResultClickListener(OnResultClickListener listener) {
        clickListener = listener;
    }

    /**
     * 设置触摸工具条的回调
     * @param callback 回调实例
     */

    public void setTouchInToolbarCallBack(TranslationToolbar.ToolbarTouchCallback callback) {
        toolbarTouchCallback = callback;
    }

    /**
     * Mirrors visibility onto ProxyView. A change to VISIBLE posts the fade-in, but only while
     * ProxyView is in the container. A change away from VISIBLE resets the result flags and puts
     * the window back on normalFlags.
     */
    @Override
    public void setVisibility(int visibility) {
        if (proxyView != null) {
            proxyView.setVisibility(visibility);
            proxyView.setWillNotDraw(false);
        }
        if (getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                if (proxyView != null && proxyView.getParent() != null) {
                    post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showResultAnimated();
                                }
                            });
                }
            } else {
                isShowing = false;
                alpha = MAX_ALPHA;
                updateWindowLayout(false);
            }
        }
        // GONE always resets the result flags, even when the view was already GONE.
        if (visibility == GONE) {
            isShowing = false;
            alpha = MAX_ALPHA;
        }
        super.setVisibility(visibility);
    }

    /**
     * 展示结果文本
     *
     * @param resultText 结果文本
     */
    public void showResultText(String resultText) {
        if (getVisibility() == GONE) {
            return;
        }
        stopLottieAnimation();
        // New text always starts unscrolled.
        scrollTo(0, 0);
        hasResult = true;
        this.resultText = resultText;
        textPaint.setTextSize((float) textSize);
        textPaint.setColor(this.textColor);
        textPaint.setStyle(Paint.Style.FILL);
        // The width comes from the current viewBounds, which the loading state set, minus
        // textPadding on both sides. It is kept at zero or more because StaticLayout needs a
        // non-negative width.
        textWidth = (int) (viewBounds.width() - textPadding * 2);
        if (textWidth < 0) {
            textWidth = 0;
        }
        textLayout = getTextBuilder().build();
        contentHeight = textLayout.getHeight();
        totalHeight = contentHeight;
        // With, say, title 48, textPadding 16, loadingPadding 8 and textSize 16, padding is 48 +
        // 32 + 16 - 4 = 92. Content 300 then gives a card of 392 px.
        int padding =
                titleHeight + textPadding * 2 + loadingPadding * 2 - (int) ((float) textSize * 0.3F);
        proxyHeight = contentHeight + padding;
        if (proxyHeight < loadingHeight) {
            proxyHeight = loadingHeight;
        } else {
            // Clamping keeps totalHeight at the full text height but shrinks contentHeight. With
            // maxHeight 350 and padding 92, contentHeight becomes 258 and the text scrolls over a
            // range of 300 - 258 = 42 px.
            if (proxyHeight > maxHeight) {
                proxyHeight = maxHeight;
                contentHeight = proxyHeight - padding;
                fadeGradient = null;
            }
        }
        // Set before updateProxyView, so the move from loading bounds to result bounds is
        // animated.
        isShowing = true;
        alpha = MAX_ALPHA;
        updateProxyView();
        if (proxyView != null) {
            proxyView.invalidate();
        }
        // Logs the time since the recorded translation start once, then clears that start time.
        if (NavigationBarState.translateStartTime > 0) {
            AppLog.d(
                    "Translation_Cost_Time",
                    "allTime = "
                            + Math.abs(
                                    System.currentTimeMillis()
                                            - NavigationBarState.translateStartTime));
            NavigationBarState.resetTime();
        }
    }

    /**
     * 屏幕译文结果页面点击回调
     */
    public interface OnResultClickListener {
        void onCloseClick();

        void onCopyClick();
    }

    /**
     * Drawing surface inside the container. It paints the card from the outer view's fields, and
     * its measured size sets the width and height limits that card placement uses.
     */
    private class ProxyView extends View {
        public ProxyView(Context context) {
            super(context);
            // Starts invisible and transparent; setVisibility and the show fade bring it in.
            setAlpha(0);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (broadcastManager == null) {
                broadcastManager =
                        LocalBroadcastManager.getInstance(ApplicationHolder.getApplication());
            }
            // The window layout is pushed with normalFlags once the drawing surface exists.
            updateWindowLayout(false);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (broadcastManager != null) {
                broadcastManager = null;
            }
            // Returns to the hidden start state so the next add fades in from 0.
            setVisibility(INVISIBLE);
            setAlpha(0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawBackground(canvas);
            // A negative alpha means the text switch to the result has passed, so the result
            // content replaces the loading content.
            if (alpha < 0) {
                drawTitle(canvas);
                drawCopyIcon(canvas);
                drawResultText(canvas);
            } else {
                drawLoadingState(canvas);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The bottom limit is activeHeight with the navigation bar hidden, activeHeight minus
            // the bar height while it shows, and plus the bar height otherwise.
            if (ScreenUtils.isNavigationBarHidden()) {
                maxViewHeight = activeHeight;
            } else if (NavigationBarState.isNavigationBarShowing) {
                maxViewHeight = activeHeight - ScreenUtils.getNavigationBarHeight();
            } else {
                maxViewHeight = activeHeight + ScreenUtils.getNavigationBarHeight();
            }
            setMeasuredDimension(viewWidth, maxViewHeight);
        }
    }
}
