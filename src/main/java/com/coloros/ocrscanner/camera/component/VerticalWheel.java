/*
 * Drives a vertical scrolling picker built from the children of the inner layout
 * R.id.layout_scanner_menu, where child 0 and the last child are spacers and indices 1 to
 * mMaxCount are selectable. init picks the starting item and reads the child count. Touch release
 * is handled as either a tap or a one-step swipe. Both routes either hand the target index to an
 * optional ScrollController or scroll the view themselves. adjustViewHeight then grows the
 * selected row and shrinks the old one. When the grow animation ends, the neighbours are
 * recoloured and the OnItemSelectedListener receives the selected child's Integer tag.
 */
package com.coloros.ocrscanner.camera.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.LogUtils;

public class VerticalWheel extends ScrollView {
    private static final String TAG = "VerticalWheel";

    private LinearLayout mMenuLayout;

    /**
     * Stays -1 until the first init, so init then knows there is no previous row to shrink.
     */
    private int mCurrentIndex = -1;
    private int mItemHeight = getResources().getDimensionPixelOffset(R.dimen.dp_30);
    private int mSelectedItemHeight = getResources().getDimensionPixelOffset(R.dimen.dp_40);
    /**
     * Movement threshold; a release whose vertical travel is within this many pixels counts as a
     * tap rather than a swipe.
     */
    private int mOffset = getResources().getDimensionPixelOffset(R.dimen.dp_2);

    // 0和mMaxCount + 1为占位view索引号，不计入有效view中
    private int mMaxCount = 6;
    private int mMinCount = 1;

    /**
     * A value of 0 means no position was recorded since the last release; onTouchEvent then treats
     * the release as a tap.
     */
    private float mDownY = 0;
    private float mMoveY = 0;

    /**
     * Set on each accepted release and cleared when the resize animation reaches its target or the
     * gesture is rejected; releases arriving meanwhile are swallowed.
     */
    private boolean mIsScrolling = false;
    private static final int DEFAULT_VALUE = 1;

    private boolean mNeedToInit = true;

    private ScrollController mScrollController;
    private ScannerMenu.OnItemSelectedListener mItemSelectedListener;

    /**
     * Optional delegate: when present and not busy, tap and swipe targets go to scrollToIndex
     * instead of being scrolled here.
     */
    public interface ScrollController {
        boolean isBusy();
        void scrollToIndex(int index);
    }

    public VerticalWheel(Context context) {
        this(context, null);
    }

    public VerticalWheel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalWheel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Reads the child count here, so it must run after the menu children exist and before any
     * touch handling. Calling it again with the current index does nothing beyond clearing
     * mNeedToInit.
     */
    public void init(final int index) {
        LogUtils.debug(TAG, "mCurrentIndex: " + mCurrentIndex);
        if (mCurrentIndex == index) {
            mNeedToInit = false;
            return;
        }

        LogUtils.debug(TAG, "init, index: " + index);
        mMenuLayout = findViewById(R.id.layout_scanner_menu);
        // Subtracts the two spacer children; for example, 8 children give selectable indices 1 to
        // 6.
        mMaxCount = mMenuLayout.getChildCount() - 2;
        LogUtils.debug(TAG, "mMaxCount: " + mMaxCount);

        if (1 < index) {
            // A short delay before the jump, while index 1 sits at scroll offset 0 and can be
            // shown immediately.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToIndex(index);
                }
            }, 20);
        } else {
            scrollTo(0, 0);
        }

        if (-1 != mCurrentIndex) {
            adjustViewHeight(mCurrentIndex, mItemHeight, false);
        }
        adjustViewHeight(index, mSelectedItemHeight, true);
        mCurrentIndex = index;
        mNeedToInit = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are consumed even when not clickable, so the wheel cannot be moved at all in that
        // state.
        if (!isClickable()) {
            return true;
        }

        // super.onTouchEvent is never called, so ScrollView's own drag and fling never run;
        // movement comes only from scrollTo and smoothScrollBy.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                LogUtils.debug(TAG, "downY: " + mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveY = ev.getY();
                LogUtils.debug(TAG, "moveY: " + mMoveY);
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.debug(TAG, "up, mIsScrolling: " + mIsScrolling);
                if (mIsScrolling) {
                    mMoveY = 0;
                    mDownY = 0;
                    return true;
                }

                LogUtils.debug(TAG, "set mIsScrolling: true");
                mIsScrolling = true;
                // Positive means the finger moved down, which selects the previous item; negative
                // selects the next.
                float dis = mMoveY - mDownY;
                LogUtils.debug(TAG, "dis: " + dis);
                // A release without any move event leaves mMoveY at 0 and so counts as a tap.
                if (0 == mMoveY || 0 == mDownY || Math.abs(dis) <= mOffset) {
                    mMoveY = 0;
                    mDownY = 0;
                    dealSingleTap(ev);
                    return true;
                }

                // 区分滑动方向
                if (dis > 0 && Math.abs(dis) > mOffset) {
                    dealScroll(false);
                } else if (dis < 0 && Math.abs(dis) > mOffset) {
                    dealScroll(true);
                }

                mMoveY = 0;
                mDownY = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void dealSingleTap(MotionEvent ev) {
        // 根据mCurrentIndex，确认第几个被点击，与mCurrentIndex的差值，向上滑几个，向下滑几个
        // 根据mItemHeight确认各个view的范围，落在哪个区间，就记为哪个索引
        // 根据mCurrentIIndex和索引，确认向上或向下滚动的view个数
        LogUtils.debug(TAG, "dealSingleTap()");
        // Splits the visible height into five bands: two rows above, the taller selected row, and
        // two rows below. With 30dp rows and a 40dp selected row, a tap at 45dp lands in the
        // second band, giving -1. A point outside these bands leaves 0 and nothing moves.
        float tempY = ev.getY();
        int indexDiff = 0;

        if (tempY > 0 && tempY < mItemHeight) {
            indexDiff = -2;
        } else if (tempY > mItemHeight && tempY < mItemHeight * 2) {
            indexDiff = -1;
        } else if (tempY > mItemHeight * 2 && tempY < mItemHeight * 2 + mSelectedItemHeight) {
            indexDiff = 0;
        } else if (tempY > mItemHeight * 2 + mSelectedItemHeight
                && tempY < mItemHeight * 3 + mSelectedItemHeight) {
            indexDiff = 1;
        } else if (tempY > mItemHeight * 3 + mSelectedItemHeight
                && tempY < mItemHeight * 4 + mSelectedItemHeight) {
            indexDiff = 2;
        }

        LogUtils.debug(TAG, "indexDiff: " + indexDiff);
        // Rejects targets outside 1..mMaxCount and clears the busy flag here, because no animation
        // will run to clear it.
        if (indexDiff == 0
                || mCurrentIndex + indexDiff > mMaxCount
                || mCurrentIndex + indexDiff < mMinCount) {
            mIsScrolling = false;
            return;
        }

        if (null != mScrollController && !mScrollController.isBusy()) {
            mIsScrolling = false;
            mScrollController.scrollToIndex(mCurrentIndex + indexDiff);
        } else {
            // Without a usable controller, mIsScrolling stays true until the resize animation
            // started by setCurrentIndex finishes.
            setCurrentIndex(mCurrentIndex + indexDiff);
        }
    }

    private void dealScroll(boolean isUp) {
        LogUtils.debug(TAG, "dealScroll, toUp: " + isUp);
        // -1 marks that the wheel is already at the end in the swipe direction.
        int nextIndex = -1;
        if (isUp) {
            // 向上滑动，调整放大缩小内容，picker向上滚动一格
            if (mCurrentIndex < mMaxCount) {
                nextIndex = mCurrentIndex + 1;
            }
        } else {
            // 向下滑动，调整放大缩小内容，picker向下滚动一格
            if (mCurrentIndex > mMinCount) {
                nextIndex = mCurrentIndex - 1;
            }
        }

        LogUtils.debug(TAG, "nextIndex: " + nextIndex);
        if (-1 == nextIndex) {
            mIsScrolling = false;
            return;
        }

        if (null != mScrollController && !mScrollController.isBusy()) {
            mIsScrolling = false;
            mScrollController.scrollToIndex(nextIndex);
        } else {
            // Both rows are resized before mCurrentIndex changes, because the shrink call still
            // needs the old index.
            adjustViewHeight(nextIndex, mSelectedItemHeight, true);
            adjustViewHeight(mCurrentIndex, mItemHeight, false);

            if (isUp) {
                // Scrolls by one unselected row height per step, matching jumpToIndex, which
                // places index n at (n - 1) row heights.
                smoothScrollBy(0, mItemHeight);
            } else {
                smoothScrollBy(0, -mItemHeight);
            }

            mCurrentIndex = nextIndex;
            LogUtils.debug(TAG, "mCurrentIndex: " + mCurrentIndex);
        }
    }

    /**
     * Animates the child's layout height from its current value to height over 50 ms. The boolean
     * arrays act as mutable one-shot flags captured by the listener. Non-TextView children, such
     * as the spacers, are ignored.
     */
    private void adjustViewHeight(int index, final int height, final boolean isChosen) {
        final View view = mMenuLayout.getChildAt(index);
        if (!(view instanceof TextView)) {
            LogUtils.error(TAG, "adjustViewHeight exception: view not textView, and index is " + index);
            return;
        }

        TextView textView = (TextView) view;
        LogUtils.debug(TAG, "adjustViewHeight, textView: " + textView.getText().toString());
        final ViewGroup.LayoutParams params = textView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(params.height, height);
        final boolean[] changeTextColor = {false};
        final boolean[] isSetScroll = {false};
        final TextView finalView = textView;
        final int finalIndex = index;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Compares this frame's height change with the distance left from the previous
                // frame's height; the colour switch below fires once this reaches 0.15.
                float ratio = 1.0f * Math.abs(value - params.height) / (Math.abs(height - params.height) * 1.0f);
                params.height = value;
                view.setLayoutParams(params);
                LogUtils.debug(TAG, "value: " + value + finalView.getText().toString());
                if (!changeTextColor[0] && ratio >= 0.15f) {
                    LogUtils.debug(TAG, "changeTextColor" + finalView.getText().toString());
                    changeTextColor[0] = true;
                    finalView.getPaint().setShader(null);
                    int blackColor = getContext().getResources().getColor(R.color.coui_color_primary_text_blue_dark);
                    finalView.setTextColor(isChosen ? blackColor : Color.WHITE);
                    finalView.invalidate();
                }

                // The final frame clears the busy flag. For the selected row it also recolours the
                // neighbours and notifies the listener, so setonItemSelectedListener must have
                // been called first and every item must carry an Integer tag.
                if (!isSetScroll[0] && value == height) {
                    LogUtils.debug(TAG, "set mIsScrolling is false" + finalView.getText().toString());
                    mIsScrolling = false;
                    isSetScroll[0] = true;
                    if (isChosen) {
                        LogUtils.debug(TAG, "isChosen, changeTextAlpha" + finalView.getText().toString());
                        highlightIndex(finalIndex);
                        mItemSelectedListener.onItemSelected((Integer) finalView.getTag());
                    }
                }
            }
        });
        animator.setDuration(50);
        animator.start();
        textView.setLayoutParams(params);
    }

    /**
     * Resets to the top and then offsets by whole rows; for example, index 3 ends at 2 row
     * heights.
     */
    private void jumpToIndex(int index) {
        scrollTo(0, 0);
        scrollBy(0, (index - mMinCount) * mItemHeight);
    }

    /**
     * Scrolls by the index difference times the row height; for example, moving from 2 to 4
     * scrolls down 2 rows before the heights swap.
     */
    public void setCurrentIndex(int index) {
        int indexDiff = index - mCurrentIndex;
        if (0 == indexDiff) {
            LogUtils.debug(TAG, "indexDiff is 0, return");
            return;
        }

        int dis = indexDiff * mItemHeight;
        LogUtils.debug(TAG, "singleTap, dis: " + dis);

        smoothScrollBy(0, dis);
        adjustViewHeight(mCurrentIndex + indexDiff, mSelectedItemHeight, true);
        adjustViewHeight(mCurrentIndex, mItemHeight, false);
        mCurrentIndex += indexDiff;
        LogUtils.debug(TAG, "mCurrentIndex: " + mCurrentIndex);
    }

    /**
     * Clears any gradient by painting every TextView except the chosen one plain white. The rows
     * two above and two below then get faded gradients, but only when they fall within
     * 1..mMaxCount.
     */
    private void highlightIndex(int chosenIndex) {
        LogUtils.debug(TAG, "index: " + chosenIndex);
        int count = mMenuLayout.getChildCount();
        LogUtils.debug(TAG, "count: " + count);

        for (int i = 0; i < count; i++) {
            LogUtils.debug(TAG, "i: " + i);
            View view = mMenuLayout.getChildAt(i);
            if (!(view instanceof TextView) || i == chosenIndex) {
                continue;
            }

            LogUtils.debug(TAG, "set Children white: " + i);
            TextView textView = (TextView) view;
            textView.getPaint().setShader(null);
            textView.setTextColor(Color.WHITE);
            textView.invalidate();
        }

        // 上方第二项，显示渐变色
        if (chosenIndex - 2 >= mMinCount) {
            applyGradient((TextView) mMenuLayout.getChildAt(chosenIndex - 2), false);
        }

        // 下方第二项，显示渐变色
        if (chosenIndex + 2 <= mMaxCount) {
            applyGradient((TextView) mMenuLayout.getChildAt(chosenIndex + 2), true);
        }
    }

    /**
     * The gradient runs from y 0 to one row height in the text's own coordinates and is clamped
     * beyond. Rows above fade from transparent at the top to opaque at 70 percent. Rows below
     * start at 85 percent white and are fully transparent from halfway down.
     */
    private void applyGradient(TextView textView, boolean fromLast) {
        LogUtils.debug(TAG, "textView: " + textView.getText().toString());
        LogUtils.debug(TAG, "down: " + fromLast);
        int mMinAlphaColor = getResources().getColor(R.color.white_alpha00);
        int mMaxAlphaColor = getResources().getColor(R.color.white_alpha100);
        int mMidAlphaColor = getResources().getColor(R.color.white_alpha60);
        int mBgColor = getResources().getColor(R.color.white_alpha85);

        float[] positions = new float[] { 0f, 0.2f, 0.4f, 0.7f, 1.0f };
        int[] colors = new int[] { mMinAlphaColor, mMinAlphaColor, mMidAlphaColor, mMaxAlphaColor, mMaxAlphaColor };
        float[] positionsFromLast = new float[] { 0f, 0.2f, 0.5f, 0.7f, 1.0f };
        int[] colorsFromLast = new int[] { mBgColor, mMidAlphaColor, mMinAlphaColor, mMinAlphaColor, mMinAlphaColor };

        int startY = 0;
        int endY = startY + mItemHeight;
        LinearGradient shader = new LinearGradient(0, startY, 0, endY, fromLast ? colorsFromLast : colors,
                fromLast ? positionsFromLast : positions, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    public void setScrollControl(ScrollController scrollController) {
        mScrollController = scrollController;
    }

    public void setonItemSelectedListener(ScannerMenu.OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }
}
