/*
 * Runs a rectangle selector: a small overlay window added through WindowManager takes touches,
 * while a full-size DrawProxy view in the translation layout draws the frame, corner marks, edge
 * handles and the dim outside it. The selection lives in screen pixels in mSelectLeft, mSelectTop,
 * mSelectRight and mSelectBottom; touches and animators change them, updateProxyView redraws and
 * updateView moves the touch window to match. After attach it opens from a square to a wide area
 * and reports it through SelectorListener.onSelected, as does a touch release on the opened area.
 * collapse returns it to a square at the nearer side edge, and while mAnimating is set touches do
 * nothing.
 */
package com.coloros.ocrscanner.translator.screen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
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

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.scanner.common.utils.ApplicationHolder;
import com.coloros.ocrscanner.translator.screen.NavigationBarState;
import com.coloros.ocrscanner.translator.screen.ui.TranslationToolbar;
import com.coloros.ocrscanner.translator.screen.utils.ConfigManager;
import com.coloros.ocrscanner.utils.ScreenUtils;
import com.coloros.ocrscanner.utils.AppLog;

public class ScreenTranslationSelectorView extends ScreenTranslationBaseView {
    public static final String TAG = "ScreenTranslationSelectorView";
    /**
     * Move mode ranks below the resize modes 20 to 27, so the checks touchMode >=
     * MODE_TOP_LEFT_CORNER read as "a corner or edge is being dragged"; after a resize ends the
     * mode is set to 0, which matches none of them.
     */
    public static final int MODE_MOVE = 10;
    private static final int MODE_TOP_LEFT_CORNER = 20;
    private static final int MODE_TOP_RIGHT_CORNER = 21;
    private static final int MODE_BOTTOM_RIGHT_CORNER = 22;
    private static final int MODE_BOTTOM_LEFT_CORNER = 23;
    private static final int MODE_LEFT_EDGE = 24;
    private static final int MODE_TOP_EDGE = 25;
    private static final int MODE_RIGHT_EDGE = 26;
    private static final int MODE_BOTTOM_EDGE = 27;
    private static final int NO_COLOR = -1;
    private static final int COLOR_GRAY = 0xf5f5f5;
    private static final float MIN_SCALE = 0.1f;
    /**
     * Same 517 ms as the durations written out as literals in autoExpand and collapse.
     */
    private static final long EXPAND_DURATION = 517;
    /**
     * Same 0.4 factor as the literal that turns expand progress into mDimAlpha: fully open gives
     * 0.4, a black overlay of 40 percent.
     */
    private static final float DIM_ALPHA = 0.4f;

    private Paint mEdgePaint;
    /**
     * Rest depth of the press effect, the dp_6 size in pixels; mPressDepthCurrent runs from it
     * down to 0 while a press animates in and back up on release.
     */
    private int mPressDepth;
    private Path mCornerPath;
    private int mPressDepthCurrent;
    private int mDownX;
    private int mMoveInsetMax;
    private int mDownY;
    /**
     * Selection bounds in screen pixels; updateView copies them into the window position and size,
     * and DrawProxy.onDraw uses left and top as the draw offset.
     */
    private int mSelectLeft;
    /**
     * Extra frame inset while the whole rectangle is dragged, animated between 0 and mMoveInsetMax
     * by animateMoveInset.
     */
    private int mMoveInset;
    private int mSelectTop;
    private int mSmallGap;
    private int mSelectRight;
    private int mSelectBottom;
    private int mTouchSlop;
    /**
     * Frame inset: mMaxInset while collapsed and 0 when fully open. Below mMaxInset -
     * mInsetThreshold the frame is drawn in the open style with fill, long corner arms and
     * connecting lines.
     */
    private int mInset;
    private WindowManager.LayoutParams mWindowParams;
    private LocalBroadcastManager mBroadcastManager;
    private WindowManager mWindowManager;
    private TranslationToolbar.TouchInToolbarCallBack mToolbarCallBack;
    /**
     * Drag kind chosen at ACTION_DOWN; setCornerPaint reads it to paint the dragged corner.
     */
    private int mTouchMode;
    /**
     * Selection bounds captured at ACTION_DOWN; each move is applied as the total delta from
     * these, so per-event rounding never builds up.
     */
    private int mDownLeft;
    /**
     * Base height for mMaxHeight, read in DrawProxy.onMeasure.
     */
    private int mActiveHeight;
    private int mDownTop;
    private int mDownRight;
    private int mDownBottom;
    private int mCandidateX;
    int mCenterX;
    private int mCandidateY;
    int mCenterY;
    private int mCornerColor;
    private int mFillColor;
    ValueAnimator mPressAnimator;
    private int mCornerLeft;
    /**
     * Press growth factor, 0 at rest and 0.17 at full press; it scales the collapsed corner arms.
     */
    float mPressScale;
    private int mCornerTop;
    private int mCornerRight;
    private int mCornerBottom;
    private int mCornerLength;
    private int mHandleLength;
    private int mPadding;
    private DrawProxy mDrawProxy;
    /**
     * Available width and height, set in DrawProxy.onMeasure; they stay 0 until that view is
     * measured.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private SelectorListener mSelectorListener;
    private int mTouchAreaHeight;
    private int mTouchAreaWidth;
    private int mTouchX;
    private int mTouchY;
    private int mStrokeWidth;
    private int mDefaultColor;
    /**
     * True from the start of autoExpand until a collapse animation ends or is cancelled; onBack
     * and collapseIfExpanded act only while it is set.
     */
    private boolean mExpanded;
    private int mMaxInset;
    private int mInsetThreshold;
    /**
     * Smallest allowed side, the selector height plus padding on both sides; also the side of the
     * collapsed square.
     */
    private int mMinSize;
    private int mSelectorHeight;
    /**
     * Square the selector shrinks to, flush with the left or right screen edge as chosen by
     * updateCollapsedRect.
     */
    private int mCollapsedLeft;
    /**
     * Selection size placed at the origin, rebuilt by updateProxyView; drawShotLine adds the
     * screen offset to a copy.
     */
    private Rect mDrawRect;
    private int mCollapsedTop;
    /**
     * Selection of the last draw in screen pixels with mPadding removed; doSelectedEvent reports a
     * copy of it, so the reported rectangle is whatever was last drawn.
     */
    private Rect mDrawTempRect;
    private int mCollapsedRight;
    private RectF mRectF;
    private int mCollapsedBottom;
    /**
     * 0 until the post in onAttachedToWindow sets it to 1. It is the corner paint alpha, and at 0
     * it also shrinks the corner frame by a fifth of its size per side.
     */
    private float mCornerAlpha;
    private Paint mPaint;
    private ValueAnimator mScaleAnimator;
    private Paint mLinePaint;
    private int mPressOffset;
    private RectF mCornerRectF = new RectF();
    /**
     * Set when a collapse animation finishes or is cancelled. While set, ACTION_DOWN forces
     * MODE_MOVE with a press animation, the release either undoes the press (tap) or opens the
     * selector (drag), and collapse and collapseAndNotifyParent do nothing.
     */
    private boolean mFirstTouch = false;
    private boolean mSelectCompleted = false;
    private boolean mAnimating = false;
    private boolean mTouchDown = false;
    /**
     * Open progress, 1 collapsed and 0 fully open; each update derives mDimAlpha from it and
     * passes it to onExpandProgress.
     */
    private float mExpandProgress = 1.0F;
    private ValueAnimator mMoveAnimator = null;
    /**
     * While true, press updates scale mPressOffset by the current press depth; the end of the
     * first press animation clears it.
     */
    private boolean mFirstPress = true;
    /**
     * Set by collapseAndNotifyParent; the next collapse animation end sends one local broadcast
     * and clears it.
     */
    private boolean mIsBroadcast = false;
    private Intent mSelectorIntent = new Intent();
    /**
     * Requests a new layout of DrawProxy so its onMeasure recomputes mMaxWidth and mMaxHeight
     * after a config change.
     */
    private ConfigManager.ConfigListener mConfigListener = new ConfigManager.ConfigListener() {
        @Override
        public void onConfigChanged(boolean visible) {
            if (mDrawProxy != null) {
                mDrawProxy.requestLayout();
            }
        }
    };
    /**
     * Alpha of the black overlay outside the selection, (1 - progress) * 0.4; drawn only when
     * above 0.
     */
    float mDimAlpha = 0.0F;
    /**
     * Non-null from the start of autoExpand until one of its callbacks or cancelAutoExpand drops
     * it; onTouchEvent treats non-null as an open still in progress.
     */
    AnimatorSet mAutoExpandAnimatorSet = null;
    Rect mCornerBounds = new Rect();
    private FrameLayout mTranslationLayout;

    /**
     * translationLayout receives the DrawProxy when this view is attached; init then reads all
     * sizes from resources.
     */
    public ScreenTranslationSelectorView(Context context, FrameLayout translationLayout) {
        super(context);
        mTranslationLayout = translationLayout;
        init();
    }

    // Expands the selector to half the screen width around its current position
    private void autoExpand() {
        // Stops an earlier open set first, so two sets never write the same bounds at once.
        cancelAutoExpand();
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(com.coloros.ocrscanner.R.dimen.dp_6);
        mAnimating = true;
        mExpanded = true;
        // Centers and the collapsed square come from the current selection, so a later collapse
        // returns to the side edge nearer this position.
        int centerX = mCenterX = (mSelectLeft + mSelectRight) / 2;
        mCenterY = (mSelectTop + mSelectBottom) / 2;
        updateCollapsedRect(centerX);
        // The target spans the full width and half the width in height, each less the dp_6 margin
        // on every side; a 1080 px wide screen gives 540 px of height before margins.
        int halfWidth = mMaxWidth / 2;
        int top = mWindowParams.y;
        int bottom = top + halfWidth;
        // If that would pass the bottom limit, the target is centred on the current rect and then
        // shifted. Example: y 1800, rect height 100, mMaxHeight 2200, navigation bar 100: bottom
        // 2340 is over 2100, so top = 1800 - 220 = 1580 and bottom = 2120; bottom is still over
        // 2100, so with the bar shown both move up 20 to 1560 and 2100, keeping 540.
        if (bottom > mMaxHeight - mNavigationBarHeight) {
            top -= (halfWidth - mDrawRect.height()) / 2;
            bottom = mWindowParams.y + mDrawRect.height() + (halfWidth - mDrawRect.height()) / 2;
            // Hitting the status bar pushes both ends down by the overshoot, so the height is
            // kept.
            if (top < mStatusBarHeight) {
                bottom += mStatusBarHeight - top;
                top = mStatusBarHeight;
            } else if (bottom > mMaxHeight - mNavigationBarHeight) {
                // The bottom limit depends on whether the navigation bar shows; in both cases top
                // moves by the same amount as bottom.
                if (NavigationBarState.navigationBarShown) {
                    top -= bottom - mMaxHeight + mNavigationBarHeight;
                    bottom = mMaxHeight - mNavigationBarHeight;
                } else {
                    top -= bottom - mMaxHeight;
                    bottom = mMaxHeight;
                }
            }
        }
        (mAutoExpandAnimatorSet = new AnimatorSet()).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                mAnimating = false;
                updateProxyView();
                updateView();
                mAutoExpandAnimatorSet = null;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.d("ScreenTranslationService", "autoExpandAnimatorSet, onAnimationEnd");
                        mSelectCompleted = true;
                        mAnimating = false;
                        updateProxyView();
                        updateView();
                        doSelectedEvent();
                        mAutoExpandAnimatorSet = null;
                    }
                }, 10L);
            }

            @Override
            public void onAnimationPause(Animator animator) {
                super.onAnimationPause(animator);
                mAnimating = false;
                updateProxyView();
                updateView();
                mAutoExpandAnimatorSet = null;
            }
        });
        mAutoExpandAnimatorSet.setDuration(517L);
        mAutoExpandAnimatorSet.setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F));
        // Six animators run together: the four bounds move from the current window rect
        // (mWindowParams position plus the mDrawRect size) to the target, the inset goes from
        // mMaxInset to 0, and the progress from 1 to 0. Only the right-edge and progress listeners
        // call updateProxyView, which redraws with whatever the other listeners have already
        // written.
        mAutoExpandAnimatorSet.playTogether(new ScreenTranslationBaseView.AnimatorBuilder(
                new int[]{mWindowParams.x, dimensionPixelOffset})
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mSelectLeft = (Integer) animator.getAnimatedValue();
            }
        }).build(), new ScreenTranslationBaseView.AnimatorBuilder(
                new int[]{mWindowParams.x + mDrawRect.width(), mMaxWidth - dimensionPixelOffset})
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mSelectRight = (Integer) animator.getAnimatedValue();
                updateProxyView();
            }
        }).build(), new ScreenTranslationBaseView.AnimatorBuilder(
                new int[]{mWindowParams.y, top + dimensionPixelOffset})
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mSelectTop = (Integer) animator.getAnimatedValue();
            }
        }).build(), new ScreenTranslationBaseView.AnimatorBuilder(
                new int[]{mWindowParams.y + mDrawRect.height(), bottom - dimensionPixelOffset})
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mSelectBottom = (Integer) animator.getAnimatedValue();
            }
        }).build(), new ScreenTranslationBaseView.AnimatorBuilder(new int[]{mMaxInset, 0})
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mInset = (Integer) animator.getAnimatedValue();
            }
        }).build(), new ScreenTranslationBaseView.AnimatorBuilder(1.0F, 0.0F, 0.0F)
                .addUpdateListener(animator -> onExpandUpdate(animator)).build());
        mAutoExpandAnimatorSet.start();
    }

    /**
     * Listeners are removed before cancel so none of the callbacks runs: no redraw, no window
     * update and no onSelected, which is why mAnimating is reset here. It acts only while the set
     * runs, so during the 10 ms wait after its end the posted report still fires.
     */
    private void cancelAutoExpand() {
        AnimatorSet set = mAutoExpandAnimatorSet;
        if (set != null && set.isRunning()) {
            mAutoExpandAnimatorSet.removeAllListeners();
            mAutoExpandAnimatorSet.cancel();
            mAutoExpandAnimatorSet = null;
            mAnimating = false;
        }
    }

    /**
     * Cancels and forgets mScaleAnimator, if one is set.
     */
    private void cancelScaleAnimator() {
        ValueAnimator scaleAnimator = mScaleAnimator;
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            mScaleAnimator = null;
        }
    }

    /**
     * Listeners are removed first so the end listener neither clears mFirstPress nor starts a
     * chained press animation; the press state is then put back to rest by hand.
     */
    private void cancelPressAnimator() {
        ValueAnimator animator = mPressAnimator;
        if (animator != null && animator.isRunning()) {
            mPressAnimator.removeAllListeners();
            mPressAnimator.removeAllUpdateListeners();
            mPressAnimator.cancel();
            mPressDepthCurrent = mPressDepth;
            mPressScale = 0.0F;
            mPressAnimator = null;
        }
    }

    /**
     * Reports only when a listener is set and this view is attached.
     */
    private void doSelectedEvent() {
        AppLog.d("ScreenTranslationService", "doSelectedEvent");
        if (mSelectorListener != null && isAttachedToWindow()) {
            AppLog.d(TAG, "doSelectedEvent mDrawTempRect=" + mDrawTempRect.toString() + ",mMaxWidth=" + mMaxWidth
                    + ",mMaxHeight=" + mMaxHeight);
            // Both rectangles are new copies; the second is the whole available area from the
            // origin to mMaxWidth by mMaxHeight.
            mSelectorListener.onSelected(new Rect(mDrawTempRect), new Rect(0, 0, mMaxWidth, mMaxHeight));
        }
    }

    /**
     * Draws the whole frame for the current state, with offsetX and offsetY as the selection's
     * screen origin. mRectF and mCornerPath are reused by every step, so each step rebuilds them
     * first; mDrawTempRect and the mCorner bounds are left set for later readers.
     */
    private void drawShotLine(Canvas canvas, int offsetX, int offsetY) {
        AppLog.d(TAG, "drawShotLine");
        // Screen rect of the selection minus mPadding; the padding area still belongs to the touch
        // window but is not framed.
        mDrawTempRect.set(mDrawRect.left, mDrawRect.top, mDrawRect.right, mDrawRect.bottom);
        mDrawTempRect.offset(offsetX, offsetY);
        mDrawTempRect.inset(mPadding, mPadding);
        mRectF.set(mDrawTempRect);
        // Inner frame: inset by the open/closed inset, the press offset and the move inset
        // together.
        mRectF.inset(mInset + mPressOffset, mInset + mPressOffset);
        mRectF.inset(mMoveInset, mMoveInset);
        int cornerLength;
        // Open style gets arms of mCornerLength plus dp_6. Collapsed style gets a third of
        // mCornerLength, truncated, grown by the press: with mCornerLength 30 that is 10 at rest
        // and (int)(10 * 1.17) = 11 at full press.
        if (mInset < mMaxInset - mInsetThreshold) {
            cornerLength = mCornerLength + getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_6);
        } else {
            cornerLength = (int) ((int) (mCornerLength * 1.0F / 3.0F) * (mPressScale + 1.0F));
        }
        int cornerSize;
        // cornerSize only sizes mCornerRectF; the open style also fills the frame with mFillColor.
        if (mInset < mMaxInset - mInsetThreshold) {
            cornerSize = cornerLength / 2;
            mPaint.setColor(mFillColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mRectF, mPaint);
        } else {
            cornerSize = 4;
        }
        // Dims everything outside the selection
        if (mDimAlpha > 0.0F && Build.VERSION.SDK_INT >= 26) {
            canvas.save();
            canvas.clipOutRect(mRectF);
            // The alpha byte is shifted into the top of a black colour: mDimAlpha 0.4 gives (int)
            // 102.0 << 24, black at 102 of 255. clipOutRect needs API 26, so older versions draw
            // no dim.
            canvas.drawColor((int) (mDimAlpha * 255.0F) << 24);
            canvas.restore();
        }
        // The frame rect is rebuilt because the dim step used it only as a clip; the corner frame
        // then gets the extra press and alpha adjustments.
        mCornerRectF.set(0.0F, 0.0F, cornerSize, cornerSize);
        mRectF.set(mDrawTempRect);
        mRectF.inset(mInset + mPressOffset, mInset + mPressOffset);
        mRectF.inset(mMoveInset, mMoveInset);
        // mPressDepthCurrent never exceeds mPressDepth, so this inset is 0 or negative and grows
        // the collapsed frame while pressed: depth 18 at full press gives -3.6 per side, truncated
        // when stored as ints below.
        if (mInset >= mMaxInset - mInsetThreshold) {
            mRectF.inset((mPressDepthCurrent - mPressDepth) * 0.2F, (mPressDepthCurrent - mPressDepth) * 0.2F);
        }
        // Shrinks the frame as mCornerAlpha drops: at 1 nothing changes; at 0.5 a 200 px wide
        // frame loses 20 px per side.
        mRectF.inset((int) (mRectF.width() / 5.0F * (1.0F - mCornerAlpha)),
                (int) (mRectF.height() / 5.0F * (1.0F - mCornerAlpha)));
        mCornerLeft = (int) mRectF.left;
        mCornerTop = (int) mRectF.top;
        mCornerRight = (int) mRectF.right;
        mCornerBottom = (int) mRectF.bottom;
        // mCornerBounds is the corner frame grown by half its size on each side, so it is twice as
        // wide and tall around the same center.
        mCornerBounds.set(mCornerLeft, mCornerTop, mCornerRight, mCornerBottom);
        mCornerBounds.inset(-mCornerBounds.width() / 2, -mCornerBounds.height() / 2);
        mCornerPath.reset();
        mCornerRectF.offsetTo(mCornerLeft, mCornerTop);
        // Each corner is an L path: from the end of the vertical arm, through the corner point, to
        // the end of the horizontal arm.
        mCornerPath.moveTo(mCornerLeft, mCornerTop + cornerLength);
        mCornerPath.lineTo(mCornerLeft, mCornerTop);
        mCornerPath.lineTo(mCornerLeft + cornerLength, mCornerTop);
        setCornerPaint(MODE_TOP_LEFT_CORNER);
        // The shadow stays on mPaint through all four corners, since setCornerPaint does not touch
        // it, and is cleared after the last one.
        mPaint.setShadowLayer(mStrokeWidth / 2, 0.0F, 0.0F,
                ContextCompat.getColor(getContext(), com.coloros.ocrscanner.R.color.black_alpha25));
        canvas.drawPath(mCornerPath, mPaint);
        mCornerPath.reset();
        mCornerRectF.offsetTo(mCornerRight - mCornerRectF.width(), mCornerTop);
        mCornerPath.moveTo(mCornerRight, mCornerTop + cornerLength);
        mCornerPath.lineTo(mCornerRight, mCornerTop);
        mCornerPath.lineTo(mCornerRight - cornerLength, mCornerTop);
        setCornerPaint(MODE_TOP_RIGHT_CORNER);
        canvas.drawPath(mCornerPath, mPaint);
        mCornerPath.reset();
        mCornerRectF.offsetTo(mCornerLeft, mCornerBottom - mCornerRectF.height());
        mCornerPath.moveTo(mCornerLeft, mCornerBottom - cornerLength);
        mCornerPath.lineTo(mCornerLeft, mCornerBottom);
        mCornerPath.lineTo(mCornerLeft + cornerLength, mCornerBottom);
        setCornerPaint(MODE_BOTTOM_LEFT_CORNER);
        canvas.drawPath(mCornerPath, mPaint);
        mCornerPath.reset();
        mCornerRectF.offsetTo(mCornerRight - mCornerRectF.width(), mCornerBottom - mCornerRectF.height());
        mCornerPath.moveTo(mCornerRight, mCornerBottom - cornerLength);
        mCornerPath.lineTo(mCornerRight, mCornerBottom);
        mCornerPath.lineTo(mCornerRight - cornerLength, mCornerBottom);
        setCornerPaint(MODE_BOTTOM_RIGHT_CORNER);
        canvas.drawPath(mCornerPath, mPaint);
        mPaint.clearShadowLayer();
        // Edge handles are only shown when the edge is long enough
        int minEdgeLength = mHandleLength * 3;
        // A handle shows only when its side exceeds three handle lengths: with handles of 96 px
        // the side must pass 288 px, otherwise the handle is drawn transparent.
        setEdgeLinePaintColor(mCornerRight - mCornerLeft > minEdgeLength);
        // Handles are centred on each side with integer halves: for a side from 100 to 500 and a
        // 96 px handle, it runs from 100 + 152 = 252 to 100 + 248 = 348.
        float handleStartX = (mCornerRight - mCornerLeft - mHandleLength) / 2 + mCornerLeft;
        float handleEndX = mCornerLeft + (mCornerRight - mCornerLeft + mHandleLength) / 2;
        mCornerPath.reset();
        mCornerPath.moveTo(handleStartX, mCornerTop);
        mCornerPath.lineTo(handleEndX, mCornerTop);
        canvas.drawPath(mCornerPath, mEdgePaint);
        mCornerPath.reset();
        mCornerPath.moveTo(handleStartX, mCornerBottom);
        mCornerPath.lineTo(handleEndX, mCornerBottom);
        canvas.drawPath(mCornerPath, mEdgePaint);
        // Left and right handles use the frame height for the same test.
        setEdgeLinePaintColor(mCornerBottom - mCornerTop > minEdgeLength);
        float handleStartY = (mCornerBottom - mCornerTop - mHandleLength) / 2 + mCornerTop;
        float handleEndY = mCornerTop + (mCornerBottom - mCornerTop + mHandleLength) / 2;
        mCornerPath.reset();
        mCornerPath.moveTo(mCornerLeft, handleStartY);
        mCornerPath.lineTo(mCornerLeft, handleEndY);
        canvas.drawPath(mCornerPath, mEdgePaint);
        mCornerPath.reset();
        mCornerPath.moveTo(mCornerRight, handleStartY);
        mCornerPath.lineTo(mCornerRight, handleEndY);
        canvas.drawPath(mCornerPath, mEdgePaint);
        // The collapsed style ends here. The open style goes on to draw straight lines between the
        // corner arms, on a frame that leaves out the press offset.
        if (mInset > mMaxInset - mInsetThreshold) {
            return;
        }
        mRectF.set(mDrawTempRect);
        mRectF.inset(mInset, mInset);
        mRectF.inset(mMoveInset, mMoveInset);
        mCornerLeft = (int) mRectF.left;
        mCornerTop = (int) mRectF.top;
        mCornerRight = (int) mRectF.right;
        mCornerBottom = (int) mRectF.bottom;
        mCornerPath.reset();
        // Each line joins the arm ends of two neighbouring corners.
        mCornerPath.moveTo(mCornerLeft + cornerLength, mCornerTop);
        mCornerPath.lineTo(mCornerRight - cornerLength, mCornerTop);
        canvas.drawPath(mCornerPath, mLinePaint);
        mCornerPath.reset();
        mCornerPath.moveTo(mCornerRight, mCornerTop + cornerLength);
        mCornerPath.lineTo(mCornerRight, mCornerBottom - cornerLength);
        canvas.drawPath(mCornerPath, mLinePaint);
        mCornerPath.reset();
        mCornerPath.moveTo(mCornerRight - cornerLength, mCornerBottom);
        mCornerPath.lineTo(mCornerLeft + cornerLength, mCornerBottom);
        canvas.drawPath(mCornerPath, mLinePaint);
        mCornerPath.reset();
        mCornerPath.moveTo(mCornerLeft, mCornerBottom - cornerLength);
        mCornerPath.lineTo(mCornerLeft, mCornerTop + cornerLength);
        canvas.drawPath(mCornerPath, mLinePaint);
    }

    /**
     * Reads sizes from resources and builds paints and shapes. mStrokeWidth must be set before
     * initEdgePaint, which copies it into the edge paint. The selection starts as a mMinSize
     * square at the origin, with mInset at its collapsed maximum.
     */
    private void init() {
        mDefaultColor = -1;
        mPadding = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.translation_selector_padding);
        mSelectorHeight = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.translation_selector_height);
        mInset = mMaxInset = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_17);
        mInsetThreshold = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_2);
        mMoveInsetMax = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_2_5);
        mSmallGap = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_1_3);
        mPressDepthCurrent = mPressDepth = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_6);
        mMinSize = mSelectorHeight + mPadding * 2;
        mStrokeWidth = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_2);
        mSelectLeft = 0;
        mSelectTop = 0;
        mSelectBottom = mSelectRight = mMinSize;
        mCornerLength = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.translation_line_height);
        mHandleLength = getResources().getDimensionPixelOffset(com.coloros.ocrscanner.R.dimen.dp_32);
        mDrawRect = new Rect(mSelectLeft, mSelectTop, mSelectRight, mSelectBottom);
        mDrawTempRect = new Rect();
        mRectF = new RectF();
        (mPaint = new Paint(5)).setTypeface(getOppoSansTypeface());
        mLinePaint = new Paint(5);
        initEdgePaint();
        // "window" is the value of Context.WINDOW_SERVICE.
        mWindowManager = (WindowManager) getContext().getSystemService("window");
        mCornerPath = new Path();
        mCornerColor = mDefaultColor;
        mFillColor = 435549685;
        // Touch slop tells a tap from a drag when a first touch is released.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mBroadcastManager = LocalBroadcastManager.getInstance(ApplicationHolder.getApplication());
        initView();
    }

    /**
     * Stroke paint for the edge handles; colour and shadow are set per side by
     * setEdgeLinePaintColor.
     */
    private void initEdgePaint() {
        (mEdgePaint = new Paint(5)).setTypeface(getOppoSansTypeface());
        mEdgePaint.setStrokeJoin(Paint.Join.MITER);
        mEdgePaint.setStrokeCap(Paint.Cap.BUTT);
        mEdgePaint.setStyle(Paint.Style.STROKE);
        mEdgePaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Progress runs from 1 to 0 while opening and the dim follows it; progress 0.5 gives mDimAlpha
     * 0.2.
     */
    private void onExpandUpdate(ValueAnimator animator) {
        float floatValue = (Float) animator.getAnimatedValue();
        mExpandProgress = floatValue;
        mDimAlpha = (1.0F - floatValue) * 0.4F;
        SelectorListener listener = mSelectorListener;
        if (listener != null) {
            listener.onExpandProgress(floatValue);
        }
        updateProxyView();
    }

    /**
     * Fades DrawProxy with the animated alpha; without a proxy the update does nothing.
     */
    private void onFadeUpdate(ValueAnimator animator) {
        View drawProxy = mDrawProxy;
        if (drawProxy != null) {
            drawProxy.setAlpha((Float) animator.getAnimatedValue());
            mDrawProxy.postInvalidate();
        }
    }

    // Applies the current touch movement to the selection bounds according to the touch mode
    private void updateRectByTouch() {
        // Resize modes move only the dragged sides; move mode shifts all four. Each side is its
        // down value plus the total finger delta. A resize candidate is taken only while it stays
        // within 0 to mMaxWidth or mMaxHeight; past that the side keeps its last accepted value
        // instead of snapping to the limit.
        int touchMode = mTouchMode;
        if (touchMode >= MODE_TOP_LEFT_CORNER) {
            if (touchMode == MODE_TOP_LEFT_CORNER) {
                // Example: left 200 at down and a delta of -250 gives -50, which is rejected, so
                // left keeps its previous value.
                int x = mDownLeft + (mTouchX - mDownX);
                mCandidateX = x;
                int y = mDownTop + (mTouchY - mDownY);
                mCandidateY = y;
                if (x >= 0) {
                    mSelectLeft = x;
                }
                if (y >= 0) {
                    mSelectTop = y;
                }
                // The minimum size is kept by moving the dragged side back, so the opposite side
                // stays put.
                if (mSelectLeft > mSelectRight - mMinSize) {
                    mSelectLeft = mSelectRight - mMinSize;
                }
                if (mSelectTop > mSelectBottom - mMinSize) {
                    mSelectTop = mSelectBottom - mMinSize;
                }
            } else if (touchMode == MODE_TOP_RIGHT_CORNER) {
                int x = mDownRight + (mTouchX - mDownX);
                mCandidateX = x;
                int y = mDownTop + (mTouchY - mDownY);
                mCandidateY = y;
                if (x <= mMaxWidth) {
                    mSelectRight = x;
                }
                if (y >= 0) {
                    mSelectTop = y;
                }
                if (mSelectRight < mSelectLeft + mMinSize) {
                    mSelectRight = mSelectLeft + mMinSize;
                }
                if (mSelectTop > mSelectBottom - mMinSize) {
                    mSelectTop = mSelectBottom - mMinSize;
                }
            } else if (touchMode == MODE_BOTTOM_RIGHT_CORNER) {
                int x = mDownRight + (mTouchX - mDownX);
                mCandidateX = x;
                int y = mDownBottom + (mTouchY - mDownY);
                mCandidateY = y;
                if (x <= mMaxWidth) {
                    mSelectRight = x;
                }
                if (y <= mMaxHeight) {
                    mSelectBottom = y;
                }
                if (mSelectRight < mSelectLeft + mMinSize) {
                    mSelectRight = mSelectLeft + mMinSize;
                }
                if (mSelectBottom < mSelectTop + mMinSize) {
                    mSelectBottom = mSelectTop + mMinSize;
                }
            } else if (touchMode == MODE_BOTTOM_LEFT_CORNER) {
                int x = mDownLeft + (mTouchX - mDownX);
                mCandidateX = x;
                int y = mDownBottom + (mTouchY - mDownY);
                mCandidateY = y;
                if (x >= 0) {
                    mSelectLeft = x;
                }
                if (y <= mMaxHeight) {
                    mSelectBottom = y;
                }
                if (mSelectLeft > mSelectRight - mMinSize) {
                    mSelectLeft = mSelectRight - mMinSize;
                }
                if (mSelectBottom < mSelectTop + mMinSize) {
                    mSelectBottom = mSelectTop + mMinSize;
                }
            } else if (touchMode == MODE_LEFT_EDGE) {
                int x = mDownLeft + (mTouchX - mDownX);
                mCandidateX = x;
                if (x >= 0) {
                    mSelectLeft = x;
                }
                if (mSelectLeft > mSelectRight - mMinSize) {
                    mSelectLeft = mSelectRight - mMinSize;
                }
            } else if (touchMode == MODE_TOP_EDGE) {
                int y = mDownTop + (mTouchY - mDownY);
                mCandidateY = y;
                if (y >= 0) {
                    mSelectTop = y;
                }
                if (mSelectTop > mSelectBottom - mMinSize) {
                    mSelectTop = mSelectBottom - mMinSize;
                }
            } else if (touchMode == MODE_RIGHT_EDGE) {
                int x = mDownRight + (mTouchX - mDownX);
                mCandidateX = x;
                if (x <= mMaxWidth) {
                    mSelectRight = x;
                }
                if (mSelectRight < mSelectLeft + mMinSize) {
                    mSelectRight = mSelectLeft + mMinSize;
                }
            } else if (touchMode == MODE_BOTTOM_EDGE) {
                int y = mDownBottom + (mTouchY - mDownY);
                mCandidateY = y;
                if (y <= mMaxHeight) {
                    mSelectBottom = y;
                }
                if (mSelectBottom < mSelectTop + mMinSize) {
                    mSelectBottom = mSelectTop + mMinSize;
                }
            }
            // After any resize, top and bottom are held in the vertical band: at or below the
            // status bar (plus dp_50 when the navigation bar is hidden) and at or above the
            // navigation bar or the screen bottom.
            if (NavigationBarState.navigationBarShown) {
                if (mSelectTop < mStatusBarHeight) {
                    mSelectTop = mStatusBarHeight;
                }
                if (mSelectBottom > mMaxHeight - mNavigationBarHeight) {
                    mSelectBottom = mMaxHeight - mNavigationBarHeight;
                }
            } else {
                if (mSelectTop < mStatusBarHeight
                        + getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_50)) {
                    mSelectTop = mStatusBarHeight
                            + getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_50);
                }
                if (mSelectBottom > mMaxHeight) {
                    mSelectBottom = mMaxHeight;
                }
            }
        } else if (touchMode == MODE_MOVE) {
            // Move shifts the whole rect by the delta and then clamps it, keeping width and
            // height. Example: left 100, right 400, delta -150 gives -50 and 250; left below 0
            // sets right to 250 + 50 = 300 and left to 0, still 300 wide.
            int left = mDownLeft + (mTouchX - mDownX);
            mSelectLeft = left;
            mSelectTop = mDownTop + (mTouchY - mDownY);
            int right = mDownRight + (mTouchX - mDownX);
            mSelectRight = right;
            mSelectBottom = mDownBottom + (mTouchY - mDownY);
            if (left > right - mMinSize) {
                mSelectLeft = right - mMinSize;
            } else if (left < 0) {
                mSelectRight = right - left;
                mSelectLeft = 0;
            }
            clampVertical();
            int newRight = mSelectRight;
            int newLeft = mSelectLeft;
            // A right edge past mMaxWidth moves the rect back left by the overshoot.
            if (newRight < newLeft + mMinSize) {
                mSelectRight = newLeft + mMinSize;
            } else if (newRight > mMaxWidth) {
                mSelectLeft = mMaxWidth - (newRight - newLeft);
                mSelectRight = mMaxWidth;
            }
        }
    }

    private int getRectHeight() {
        return mDrawRect.height();
    }

    private int getRectWidth() {
        return mDrawRect.width();
    }

    // Keeps the selection inside the vertical bounds while moving, preserving its height
    private void clampVertical() {
        // Holds the rect in the vertical band while keeping its height. With the navigation bar
        // shown the band runs from the status bar height to mMaxHeight - mNavigationBarHeight;
        // otherwise from the status bar height plus dp_50 to mMaxHeight. Example, bar shown,
        // status 80: top 50 and bottom 350 become 80 and 380.
        if (NavigationBarState.navigationBarShown) {
            int top = mSelectTop;
            int bottom = mSelectBottom;
            if (top > bottom - mMinSize) {
                mSelectTop = bottom - mMinSize;
            } else if (top < mStatusBarHeight) {
                mSelectBottom = bottom - top + mStatusBarHeight;
                mSelectTop = mStatusBarHeight;
            }
            int newBottom = mSelectBottom;
            int newTop = mSelectTop;
            if (newBottom < newTop + mMinSize) {
                mSelectBottom = newTop + mMinSize;
            } else if (newBottom > mMaxHeight - mNavigationBarHeight) {
                mSelectTop = mMaxHeight - mNavigationBarHeight - (newBottom - newTop);
                mSelectBottom = mMaxHeight - mNavigationBarHeight;
            }
        } else {
            int top = mSelectTop;
            int bottom = mSelectBottom;
            if (top > bottom - mMinSize) {
                mSelectTop = bottom - mMinSize;
            } else if (top < mStatusBarHeight
                    + getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_50)) {
                mSelectBottom = mSelectBottom - mSelectTop + mStatusBarHeight
                        + getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_50);
                mSelectTop = mStatusBarHeight
                        + getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_50);
            }
            int newBottom = mSelectBottom;
            int newTop = mSelectTop;
            if (newBottom < newTop + mMinSize) {
                mSelectBottom = newTop + mMinSize;
            } else if (newBottom > mMaxHeight) {
                mSelectTop = mMaxHeight - (newBottom - newTop);
                mSelectBottom = mMaxHeight;
            }
        }
    }

    // Computes where the collapsed selector sits: at the screen edge nearest to centerX
    private void updateCollapsedRect(int centerX) {
        // Example: mMaxWidth 1080 and centerX 700, which is past 540, put the square from 1080 -
        // mMinSize to 1080; its vertical center is the selection's, with integer halves.
        if (centerX > mMaxWidth / 2) {
            mCollapsedLeft = mMaxWidth - mMinSize;
            mCollapsedRight = mMaxWidth;
        } else {
            mCollapsedLeft = 0;
            mCollapsedRight = mMinSize;
        }
        int centerY = (mSelectTop + mSelectBottom) / 2;
        mCollapsedBottom = (mCollapsedTop = centerY - mMinSize / 2) + mMinSize;
    }

    /**
     * Puts the selection and the collapsed square on the same mMinSize square at the stored
     * selectorX and selectorY, with inset and press depth at rest.
     */
    private void resetToInitialPosition() {
        mCollapsedLeft = mSelectLeft = NavigationBarState.selectorX;
        int y = NavigationBarState.selectorY;
        mSelectTop = y;
        mCollapsedTop = y;
        int right = mSelectLeft + mMinSize;
        mSelectRight = right;
        mCollapsedRight = right;
        int bottom = mMinSize + y;
        mSelectBottom = bottom;
        mCollapsedBottom = bottom;
        mInset = mMaxInset;
        mPressDepthCurrent = mPressDepth;
        mCenterX = (mCollapsedLeft + right) / 2;
        mCenterY = (y + bottom) / 2;
    }

    /**
     * Animates mMoveInset over 200 ms: 0 to mMoveInsetMax when pressed, from its current value to
     * 0 when released, then runs endAction if one is given.
     */
    private void animateMoveInset(boolean pressed, Runnable endAction) {
        ValueAnimator animator = mMoveAnimator;
        // An earlier move animation is cancelled first; Animator.cancel also dispatches
        // onAnimationEnd, so that animation's endAction runs at this point.
        if (animator != null && animator.isRunning()) {
            mMoveAnimator.cancel();
            mMoveAnimator = null;
        }
        mMoveAnimator = (pressed ? new ScreenTranslationBaseView.AnimatorBuilder(new int[]{0, mMoveInsetMax})
                : new ScreenTranslationBaseView.AnimatorBuilder(new int[]{mMoveInset, 0}))
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mMoveInset = (Integer) animator.getAnimatedValue();
                if (mDrawProxy != null) {
                    mDrawProxy.postInvalidateOnAnimation();
                }
            }
        }).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                Runnable runnable = endAction;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }).setDuration(200L).setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F)).start().build();
    }

    /**
     * Animates the press depth: from mPressDepth to 0 over 200 ms when pressed, back from 0 over
     * 340 ms when released. Any scale animation is cancelled first.
     */
    private void animatePress(boolean pressed) {
        cancelScaleAnimator();
        ValueAnimator pressAnimator = (pressed
                ? new ScreenTranslationBaseView.AnimatorBuilder(new int[]{mPressDepth, 0})
                : new ScreenTranslationBaseView.AnimatorBuilder(new int[]{0, mPressDepth}))
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mPressDepthCurrent = (Integer) animator.getAnimatedValue();
                if (mFirstPress) {
                    mPressOffset = (int) (mPressOffset * (mPressDepthCurrent * 1.0F / mPressDepth));
                }
                // Scale grows as depth falls: depth 18 and current 9 give (18 - 9) * 0.17 / 18 =
                // 0.085.
                mPressScale = (mPressDepth - mPressDepthCurrent) * 0.17F / mPressDepth;
                if (mDrawProxy != null) {
                    mDrawProxy.postInvalidateOnAnimation();
                }
            }
        }).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                mFirstPress = false;
                mPressAnimator = null;
            }
        }).setDuration(pressed ? 200L : 340L)
                .setInterpolator(pressed ? new PathInterpolator(0.4F, 0.0F, 0.6F, 1.0F)
                        : new PathInterpolator(0.0F, 0.0F, 0.2F, 1.0F)).build();
        ValueAnimator runningAnimator = mPressAnimator;
        // While a press animation runs, the new one is chained to start at its end instead of
        // replacing it, so a release during the press still plays after it.
        if (runningAnimator != null && runningAnimator.isRunning()) {
            // Start the new animation once the running one has finished
            mPressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    (mPressAnimator = pressAnimator).start();
                }
            });
        } else {
            mPressAnimator = pressAnimator;
            pressAnimator.start();
        }
    }

    /**
     * mDrawRect holds only the size; the screen offset is added when drawing. The redraw is
     * posted, so it happens on the next frame.
     */
    private void updateProxyView() {
        mDrawRect.set(0, 0, mSelectRight - mSelectLeft, mSelectBottom - mSelectTop);
        AppLog.d(TAG, "updateProxyView mDrawRect=" + mDrawRect.toString());
        if (mDrawProxy != null) {
            AppLog.d(TAG, "updateProxyView mDrawProxy=");
            mDrawProxy.postInvalidateOnAnimation();
        }
    }

    /**
     * Copies the selection into the window position and size and applies it only while attached;
     * errors from the window manager are logged and dropped.
     */
    private void updateView() {
        try {
            WindowManager.LayoutParams params = mWindowParams;
            if (params != null) {
                int x = params.x = mSelectLeft;
                int y = params.y = mSelectTop;
                params.width = mSelectRight - x;
                params.height = mSelectBottom - y;
                // 8 is FLAG_NOT_FOCUSABLE: the window only takes focus while expanded
                if (mExpanded) {
                    params.flags &= ~8;
                } else {
                    params.flags |= 8;
                }
                if (mWindowManager != null && isAttachedToWindow()) {
                    mWindowManager.updateViewLayout(this, mWindowParams);
                }
                // While open, each update also repeats the collapsed square's position to the
                // listener.
                if (mExpanded) {
                    SelectorListener listener = mSelectorListener;
                    if (listener != null) {
                        listener.onCollapsedPositionChanged(mCollapsedLeft, mCollapsedTop);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.d(TAG, "updateView error by: " + e.getMessage());
        }
    }

    /**
     * Open style: full stroke in mCornerColor, with the corner being dragged painted -1, opaque
     * white. Collapsed style: half stroke in white.
     */
    private void setCornerPaint(int corner) {
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStyle(Paint.Style.STROKE);
        if (mInset < mMaxInset - mInsetThreshold) {
            mPaint.setColor(mCornerColor);
            mPaint.setStrokeWidth(mStrokeWidth);
            int touchMode = mTouchMode;
            if (touchMode >= MODE_TOP_LEFT_CORNER && touchMode == corner) {
                mPaint.setColor(-1);
            }
        } else {
            mPaint.setStrokeWidth(mStrokeWidth / 2);
            mPaint.setColor(-1);
        }
        // setAlpha after setColor replaces the colour's alpha with mCornerAlpha, so at 0 the
        // corners are invisible.
        mPaint.setAlpha((int) (mCornerAlpha * 255.0F));
    }

    /**
     * Hidden handles are still drawn, only with a transparent colour and no shadow.
     */
    private void setEdgeLinePaintColor(boolean visible) {
        if (visible) {
            mEdgePaint.setColor(-1);
            mEdgePaint.setShadowLayer(mStrokeWidth / 2, 0.0F, 0.0F,
                    ContextCompat.getColor(getContext(), com.coloros.ocrscanner.R.color.black_alpha25));
        } else {
            mEdgePaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            mEdgePaint.clearShadowLayer();
        }
    }

    private void setFirstTouch(boolean firstTouch) {
        mFirstTouch = firstTouch;
    }

    /**
     * True after the open animation reports or after a touch release; cleared at ACTION_DOWN, on
     * the collapse paths and on detach.
     */
    public boolean isSelectCompleted() {
        return mSelectCompleted;
    }

    /**
     * Ignored while mFirstTouch is set. Otherwise tells the listener the touch mode, collapses,
     * and sets mIsBroadcast so the collapse end sends the parent broadcast. If collapse does not
     * start because an animation is running, the flag waits for a later collapse end.
     */
    public void collapseAndNotifyParent() {
        if (!mFirstTouch) {
            mSelectCompleted = false;
            SelectorListener listener = mSelectorListener;
            if (listener != null) {
                listener.onTouchModeChanged(mTouchMode);
            }
            cancelAutoExpand();
            collapse();
            mIsBroadcast = true;
        }
    }

    /**
     * Fades DrawProxy from 1 to 0 over 333 ms. endAction is run without a null check, so callers
     * must pass one.
     */
    public void fadeOut(Runnable endAction) {
        new ScreenTranslationBaseView.AnimatorBuilder(1.0F, 0.0F).addUpdateListener(animator -> onFadeUpdate(animator))
                .addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                endAction.run();
            }
        }).setDuration(333L).setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F)).start();
    }

    /**
     * Back collapses only an open selector with no animation running.
     */
    @Override
    protected void onBack() {
        AppLog.d(TAG, "selector onback!");
        if (!mAnimating && mExpanded) {
            collapse();
        }
    }

    public int getPadding() {
        return mPadding;
    }

    // Shrinks the selector back to its collapsed position at the screen edge
    public void collapse() {
        // Skipped while animating or while mFirstTouch is set; otherwise animates for 517 ms
        // toward the collapsed square.
        if (!mAnimating && !mFirstTouch) {
            int dimensionPixelSize = getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.dp_4);
            cancelPressAnimator();
            // The center comes from the stored collapsed square, so updateCollapsedRect keeps the
            // same side edge while the vertical position follows the current selection's center.
            mCenterX = (mCollapsedLeft + mCollapsedRight) / 2;
            mCenterY = (mCollapsedTop + mCollapsedBottom) / 2;
            cancelAutoExpand();
            updateCollapsedRect(mCenterX);
            SelectorListener listener = mSelectorListener;
            if (listener != null) {
                listener.onCollapsedPositionChanged(mCollapsedLeft, mCollapsedTop);
            }
            // Press state is reset at once rather than animated.
            mPressDepthCurrent = mPressDepth;
            mSelectCompleted = false;
            mAnimating = true;
            mPressScale = 0.0F;
            AnimatorSet set = new AnimatorSet();
            set.setDuration(517L);
            set.setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F));
            // Left and right end dp_4 inside the collapsed square, toward the screen center: on
            // the left half both move right, otherwise both move left. The side test here uses the
            // screen width, not mMaxWidth.
            set.playTogether(new ScreenTranslationBaseView.AnimatorBuilder(new int[]{mSelectLeft,
                    mCollapsedLeft < ScreenUtils.getScreenWidth() / 2 ? mCollapsedLeft + dimensionPixelSize
                            : mCollapsedLeft - dimensionPixelSize})
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mSelectLeft = (Integer) animator.getAnimatedValue();
                }
            }).build(), new ScreenTranslationBaseView.AnimatorBuilder(new int[]{mSelectRight,
                    mCollapsedRight < ScreenUtils.getScreenWidth() / 2 ? mCollapsedRight + dimensionPixelSize
                            : mCollapsedRight - dimensionPixelSize})
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mSelectRight = (Integer) animator.getAnimatedValue();
                }
            }).build(), new ScreenTranslationBaseView.AnimatorBuilder(new int[]{mSelectTop, mCollapsedTop})
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mSelectTop = (Integer) animator.getAnimatedValue();
                }
            }).build(), new ScreenTranslationBaseView.AnimatorBuilder(new int[]{mSelectBottom, mCollapsedBottom})
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mSelectBottom = (Integer) animator.getAnimatedValue();
                }
            }).build(), new ScreenTranslationBaseView.AnimatorBuilder(new int[]{mInset, mMaxInset})
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mInset = (Integer) animator.getAnimatedValue();
                }
            }).build(), new ScreenTranslationBaseView.AnimatorBuilder(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.1F, 1.0F)
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mExpandProgress = (Float) animator.getAnimatedValue();
                    mDimAlpha = (1.0F - mExpandProgress) * 0.4F;
                    if (mSelectorListener != null) {
                        mSelectorListener.onExpandProgress(mExpandProgress);
                    }
                    updateProxyView();
                }
            }).build());
            // Cancel and end both leave the selector collapsed with mFirstTouch set, so the next
            // touch is handled as a first touch.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    mAnimating = false;
                    mExpanded = false;
                    setFirstTouch(true);
                    updateProxyView();
                    updateView();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    mAnimating = false;
                    mExpanded = false;
                    setFirstTouch(true);
                    updateProxyView();
                    updateView();
                    if (mSelectorListener != null) {
                        mSelectorListener.onCollapsed();
                    }
                    // Sends the parent broadcast once per collapseAndNotifyParent call; the
                    // manager is fetched again if onDetachedFromWindow dropped it.
                    if (mIsBroadcast) {
                        AppLog.d(TAG, "isBroadcast is true");
                        mSelectorIntent.setAction("oplus.intent.action.SCREEN_BAR_PARENT_ACTION");
                        if (mBroadcastManager == null) {
                            mBroadcastManager = LocalBroadcastManager.getInstance(ApplicationHolder.getApplication());
                        }
                        mBroadcastManager.sendBroadcast(mSelectorIntent);
                        mIsBroadcast = false;
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                }
            });
            set.start();
        }
    }

    /**
     * Does nothing when detached, still animating, or already collapsed.
     */
    public void collapseIfExpanded() {
        if (!isAttachedToWindow()) {
            return;
        }
        if (mExpanded && !mAnimating) {
            collapse();
        }
    }

    /**
     * Registers for config changes, takes the window params on the first attach only, and adds
     * DrawProxy to the translation layout if it has no parent. The posted step then makes the
     * corners visible, clears mFirstTouch and starts autoExpand, so every attach opens the
     * selector.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ConfigManager.ConfigObserverHub.getInstance().addListener(mConfigListener);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof WindowManager.LayoutParams) {
            if (mWindowParams == null) {
                mWindowParams = (WindowManager.LayoutParams) layoutParams;
                updateProxyView();
            }
            if (mDrawProxy == null) {
                mDrawProxy = new DrawProxy(getContext());
            }
            if (mDrawProxy.getParent() == null) {
                AppLog.d(TAG, "onAttachedToWindow,add mDrawProxy");
                // Index 0 places the proxy under the layout's other children; -1 by -1 is
                // MATCH_PARENT, so it covers the layout.
                mTranslationLayout.addView(mDrawProxy, 0, new FrameLayout.LayoutParams(-1, -1));
            }
            updateView();
        }
        post(new Runnable() {
            @Override
            public void run() {
                mCornerAlpha = 1.0F;
                setFirstTouch(false);
                autoExpand();
            }
        });
    }

    /**
     * Removes the proxy and drops it, so the next attach builds a new one; the broadcast manager
     * is fetched again where it is used.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ConfigManager.ConfigObserverHub.getInstance().removeListener(mConfigListener);
        View drawProxy = mDrawProxy;
        if (drawProxy != null && drawProxy.getParent() != null) {
            mTranslationLayout.removeView(mDrawProxy);
            mDrawProxy = null;
        }
        mSelectCompleted = false;
        if (mBroadcastManager != null) {
            mBroadcastManager = null;
        }
        cancelScaleAnimator();
    }

    /**
     * ACTION_DOWN picks the drag mode and snapshots the bounds, ACTION_MOVE updates the selection,
     * ACTION_UP and ACTION_CANCEL finish it, and ACTION_OUTSIDE may collapse it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLog.d(TAG, "SelectorView touch event, x = " + event.getRawX() + ", y = " + event.getRawY());
        // With an unfixed toolbar, a press outside the toolbar's rect sends a local broadcast
        // telling the toolbar to change.
        if (!NavigationBarState.toolbarFixed) {
            TranslationToolbar.TouchInToolbarCallBack callBack = mToolbarCallBack;
            if (callBack != null && callBack.getToolbarRect() != null
                    && !mToolbarCallBack.getToolbarRect().contains(event.getRawX(), event.getRawY())
                    && event.getAction() == MotionEvent.ACTION_DOWN) {
                Intent intent = new Intent("oplus.intent.action.TOOLBAR_CHANGE");
                if (mBroadcastManager == null) {
                    mBroadcastManager = LocalBroadcastManager.getInstance(ApplicationHolder.getApplication());
                }
                mBroadcastManager.sendBroadcast(intent);
                AppLog.d(TAG, "SelectorView, send broadcast for toolbar");
            }
        }
        TranslationToolbar.TouchInToolbarCallBack callBack = mToolbarCallBack;
        boolean touchInToolbar = callBack != null && callBack.getToolbarRect() != null
                && mToolbarCallBack.getToolbarRect().contains(event.getRawX(), event.getRawY());
        // An outside touch landing on the toolbar is consumed and ignored.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction() && touchInToolbar) {
            AppLog.d(TAG, "click outside, and touch in toolbar, no need handle event");
            return true;
        }
        int action = event.getAction();
        // An outside touch while the open set exists stops it and collapses. Once the set has
        // finished but its 10 ms report is pending, mAnimating is still true and collapse does
        // nothing.
        if (action == MotionEvent.ACTION_OUTSIDE && mAutoExpandAnimatorSet != null) {
            cancelAutoExpand();
            collapse();
        }
        // Nothing else happens while any open or collapse animation runs.
        if (mAnimating) {
            return true;
        }
        // Raw coordinates match the screen-pixel selection fields.
        mTouchX = (int) event.getRawX();
        mTouchY = (int) event.getRawY();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // Moves without a preceding ACTION_DOWN are ignored.
                    if (!mTouchDown) {
                        return true;
                    }
                    updateRectByTouch();
                    updateProxyView();
                    return super.onTouchEvent(event);
                }
                if (action != MotionEvent.ACTION_CANCEL) {
                    // Any other action, and an outside touch during a first touch, goes to the
                    // base class unchanged.
                    if (action != MotionEvent.ACTION_OUTSIDE || mFirstTouch) {
                        return super.onTouchEvent(event);
                    }
                    mSelectCompleted = false;
                    SelectorListener listener = mSelectorListener;
                    if (listener != null) {
                        listener.onTouchModeChanged(mTouchMode);
                    }
                    cancelAutoExpand();
                    collapse();
                    return super.onTouchEvent(event);
                }
            }
            // ACTION_UP or ACTION_CANCEL
            if (!mTouchDown) {
                return true;
            }
            // Marks the selection finished in NavigationBarState and applies the final position
            // before deciding what the release means.
            NavigationBarState.selectionFinished = true;
            mSelectCompleted = true;
            mCornerColor = mDefaultColor;
            updateRectByTouch();
            // The collapsed side is chosen from the release x, not from the selection center.
            updateCollapsedRect(mTouchX);
            updateProxyView();
            updateView();
            if (mFirstTouch) {
                // A first touch that stayed within the touch slop on both axes counts as a tap and
                // only releases the press; any larger drag clears first touch and opens the
                // selector.
                if (Math.abs(mTouchX - mDownX) < mTouchSlop && Math.abs(mTouchY - mDownY) < mTouchSlop) {
                    animatePress(false);
                } else {
                    setFirstTouch(false);
                    autoExpand();
                }
            } else {
                // After a normal touch, the move inset eases back and the selection is reported
                // when that ends.
                animateMoveInset(false, new Runnable() {
                    @Override
                    public void run() {
                        doSelectedEvent();
                    }
                });
                // A finished resize sets the mode to 0 so no corner stays highlighted; move mode
                // is kept.
                if (mTouchMode != MODE_MOVE) {
                    mTouchMode = 0;
                }
            }
            mTouchDown = false;
        } else {
            // Counts the press in NavigationBarState and clears the completed flags before the new
            // drag starts.
            mTouchDown = true;
            NavigationBarState.touchCount.incrementAndGet();
            mSelectCompleted = false;
            NavigationBarState.selectionFinished = false;
            updateProxyView();
            // getX and getY are relative to the touch window, which sits at mSelectLeft and
            // mSelectTop, so adding those gives screen pixels.
            int x = (int) event.getX() + mSelectLeft;
            int y = (int) event.getY() + mSelectTop;
            // The grab zone is a third of the shorter side, capped at mMinSize: a 600 by 300 rect
            // gives 100, or mMinSize if that is smaller.
            mTouchAreaWidth = Math.min(mDrawRect.width(), mDrawRect.height()) / 3;
            if (mTouchAreaWidth > mMinSize) {
                mTouchAreaWidth = mMinSize;
            }
            mTouchAreaHeight = mTouchAreaWidth;
            // Decide which corner, edge or the whole rect is being dragged
            if (x < mSelectLeft + mTouchAreaWidth && y < mSelectTop + mTouchAreaWidth) {
                mTouchMode = MODE_TOP_LEFT_CORNER;
            } else if (x > mSelectLeft + getRectWidth() - mTouchAreaWidth && y < mSelectTop + mTouchAreaHeight) {
                mTouchMode = MODE_TOP_RIGHT_CORNER;
            } else if (x < mSelectLeft + mTouchAreaWidth && y > mSelectTop + getRectHeight() - mTouchAreaHeight) {
                mTouchMode = MODE_BOTTOM_LEFT_CORNER;
            } else if (x > mSelectLeft + getRectWidth() - mTouchAreaWidth
                    && y > mSelectTop + getRectHeight() - mTouchAreaHeight) {
                mTouchMode = MODE_BOTTOM_RIGHT_CORNER;
            } else if (x < mTouchAreaWidth + mSelectLeft) {
                mTouchMode = MODE_LEFT_EDGE;
            } else if (y < mSelectTop + mTouchAreaHeight) {
                mTouchMode = MODE_TOP_EDGE;
            } else if (x > mSelectLeft + getRectWidth() - mTouchAreaWidth) {
                mTouchMode = MODE_RIGHT_EDGE;
            } else if (y > mSelectTop + getRectHeight() - mTouchAreaHeight) {
                mTouchMode = MODE_BOTTOM_EDGE;
            } else {
                mTouchMode = MODE_MOVE;
            }
            // A first touch always drags the whole square.
            if (mFirstTouch) {
                mTouchMode = MODE_MOVE;
            }
            mCornerColor = mDefaultColor;
            if (mTouchMode < MODE_TOP_LEFT_CORNER) {
                View drawProxy = mDrawProxy;
                if (drawProxy != null) {
                    drawProxy.postInvalidateOnAnimation();
                }
            }
            // Snapshot for the delta-based updates in updateRectByTouch.
            mDownX = mTouchX;
            mDownY = mTouchY;
            mDownLeft = mSelectLeft;
            mDownTop = mSelectTop;
            mDownRight = mSelectRight;
            mDownBottom = mSelectBottom;
            SelectorListener listener = mSelectorListener;
            if (listener != null) {
                listener.onTouchModeChanged(mTouchMode);
            }
            // A first touch plays the press; a move drag on the open selector plays the move inset
            // instead; resizes play neither.
            if (mFirstTouch) {
                animatePress(true);
            } else if (mTouchMode == MODE_MOVE) {
                animateMoveInset(true, null);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Height source for mMaxHeight; it takes effect at the next DrawProxy measure.
     */
    public void setActiveHeight(int activeHeight) {
        mActiveHeight = activeHeight;
    }

    public void setOnSelectorEvent(SelectorListener listener) {
        mSelectorListener = listener;
    }

    public void setTouchInToolbarCallBack(TranslationToolbar.TouchInToolbarCallBack callBack) {
        mToolbarCallBack = callBack;
    }

    /**
     * Callbacks to the owner of the selector, fed from the touch and animation code.
     */
    public interface SelectorListener {
        /**
         * Top-left of the collapsed square; sent at collapse start and on each updateView while
         * open.
         */
        void onCollapsedPositionChanged(int x, int y);

        /**
         * 1 collapsed, 0 fully open; sent on each open or collapse frame.
         */
        void onExpandProgress(float progress);

        /**
         * Selected area in screen pixels with padding removed, plus the available area from the
         * origin.
         */
        void onSelected(Rect selectedRect, Rect boundsRect);

        /**
         * Sent when the collapse animation ends.
         */
        void onCollapsed();

        /**
         * Sent at ACTION_DOWN with the chosen mode, and before outside-touch or parent-requested
         * collapses with the last mode.
         */
        void onTouchModeChanged(int touchMode);
    }

    /**
     * Full-size view that draws the selector frame in the translation layout, offset by the
     * selection's top-left, and supplies the available size through its own measure.
     */
    private class DrawProxy extends View {
        public DrawProxy(Context context) {
            super(context);
            // 4 is View.INVISIBLE; the view shows only after showAtInitialPosition.
            setVisibility(4);
        }

        /**
         * Places the selector at its stored start, redraws, moves the touch window there, then
         * makes this view visible (0 is View.VISIBLE).
         */
        private void showAtInitialPosition() {
            ScreenTranslationSelectorView.this.resetToInitialPosition();
            ScreenTranslationSelectorView.this.updateProxyView();
            ScreenTranslationSelectorView.this.updateView();
            setVisibility(0);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Runs on a later pass of the message loop, after attach returns.
            post(() -> showAtInitialPosition());
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            setVisibility(4);
        }

        /**
         * Draws through the outer view's state, at the selection's screen top-left.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            AppLog.d(TAG, "onDraw");
            ScreenTranslationSelectorView view = ScreenTranslationSelectorView.this;
            view.drawShotLine(canvas, view.mSelectLeft, view.mSelectTop);
        }

        /**
         * Width is the measured width. Height is mActiveHeight in landscape; in portrait it
         * subtracts the navigation bar height when the bar shows and adds it otherwise.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ScreenTranslationSelectorView view = ScreenTranslationSelectorView.this;
            view.mMaxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            if (ScreenUtils.isLandscape()) {
                view.mMaxHeight = view.mActiveHeight;
            } else if (NavigationBarState.navigationBarShown) {
                view.mMaxHeight = view.mActiveHeight - ScreenUtils.getNavigationBarHeight();
            } else {
                view.mMaxHeight = view.mActiveHeight + ScreenUtils.getNavigationBarHeight();
            }
        }
    }
}
