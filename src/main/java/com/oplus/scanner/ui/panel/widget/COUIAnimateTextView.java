/*
 * Renders markdown and reveals it character by character, suited to text that grows across calls.
 * setAnimatedText renders the new text and compares it with the previous one to either continue
 * after the last finished character or restart from zero. startReveal and buildAnimatedSpans then
 * attach one AnimatedTextSpan per character, staggered by delay, and drive a single ValueAnimator
 * whose frames widen the visible prefix through setText. The fields revealedIndex, lastIndex,
 * startIndex, startTime and spanMap carry progress between calls. When the animator ends or is
 * cancelled, the full text is shown without spans and the listener hears onAnimationEnd once.
 */
package com.oplus.scanner.ui.panel.widget;

import markdown.MarkDownBuilder;
import markdownspan.MarkdownSpanPlugin;
import textspan.TextSpanPlugin;
import com.oplus.scanner.markdown.core.CorePlugin;
import com.oplus.scanner.markdown.core.MarkdownRenderer;
import com.oplus.scanner.ui.panel.AnimateTextStyleable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garberex.appcompat.textview.COUITextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** 进度刷新的处理，比如要根据流式的数据不断改变最后一个children的尺寸，颜色等等 */
public class COUIAnimateTextView extends COUITextView {
    /**
     * The rendered text that carries the per-character spans, replaced by each buildAnimatedSpans;
     * it is null until the first build, and the update callback reading it runs only after a build
     * has started the animator.
     */
    private SpannableString spannedText;
    private SpannableStringBuilder animateText;
    private int type;
    private long delay, duration;

    private int startColor, midColor, endColor, stableColor;
    private float translationOffset;
    /**
     * A single animator covers the whole text; its value is a 0 to 1 fraction of a duration that
     * each build recomputes.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Maps each character index to its span and survives across builds, so a later build retimes
     * an existing span instead of replacing it; entries leave only through removeSpansUpTo.
     */
    private final LinkedHashMap<Integer, AnimatedTextSpan> spanMap = new LinkedHashMap<>();
    private AnimationListener animationListener;
    /**
     * A value of -1 marks startTime and pauseTime as unset, and a lastIndex of -1 means no
     * character has finished.
     */
    private long startTime = -1, pauseTime = -1;
    private int lastIndex = -1, startIndex = 0;
    private boolean animating = false;
    private boolean continuing = false;
    /**
     * The highest index already shown; it only grows during an animation and returns to 0 only
     * through resetState or a restart in setAnimatedText.
     */
    private int revealedIndex = 0;
    private final MarkdownRenderer markdownRenderer;
    private boolean started = false;
    private boolean cancelNotified = false;

    /**
     * 动画结束时的回调
     *
     */
    public interface AnimationListener {
        /** 设置所有animatedSpans,动画效果结束 */
        void onAnimationEnd();

        /**
         * @param index 当前索引
         */
        void onCharRevealed(int index);

        void onTextSetImmediately();
    }

    public COUIAnimateTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public COUIAnimateTextView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getWidth() is still 0 at construction, before layout, so updateLayoutWidth supplies the
        // real width before each render.
        markdownRenderer = new MarkDownBuilder().buildMarkDownForView(this, getTextSize(), getWidth(), getPaint(), false,null);
        TypedArray array =
                context.obtainStyledAttributes(
                        attrs, AnimateTextStyleable.attrs, defStyleAttr, 0);
        // The defaults are type 7, the view's default text color for all four colors, 350 ms
        // duration and 20 ms delay; the float values are truncated to long.
        type = array.getInteger(AnimateTextStyleable.type, 7);
        startColor =
                array.getColor(
                        AnimateTextStyleable.startColor, getTextColors().getDefaultColor());
        midColor =
                array.getColor(
                        AnimateTextStyleable.midColor, getTextColors().getDefaultColor());
        endColor =
                array.getColor(
                        AnimateTextStyleable.endColor, getTextColors().getDefaultColor());
        stableColor =
                array.getColor(
                        AnimateTextStyleable.stableColor, getTextColors().getDefaultColor());
        duration = (long) array.getFloat(AnimateTextStyleable.duration, 350);
        delay = (long) array.getFloat(AnimateTextStyleable.delay, 20);
        array.recycle();

        // Linear interpolation keeps progress proportional to elapsed time, which the index
        // arithmetic in updateRevealProgress relies on.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this::updateRevealProgress);
        animator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                        cancelNotified = true;
                        if (animationListener != null) {
                            animationListener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        // Whatever prefix was visible, finishing strips every span and shows the
                        // complete text.
                        if (!TextUtils.isEmpty(spannedText)) {
                            removeSpansUpTo(spannedText.length() - 1);
                            setText(spannedText);
                        }
                        // On cancel, Android's ValueAnimator calls onAnimationCancel and then
                        // onAnimationEnd; the cancel callback already notified the listener, so
                        // this flag skips a second onAnimationEnd.
                        if (cancelNotified) {
                            cancelNotified = false;
                            return;
                        }
                        if (animationListener != null) {
                            animationListener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {}

                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {}
                });
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }

    public void setSelectChangeLister(SelectChangeListener l) {
    }

    public void clearAnimationListener() {
        this.animationListener = null;
    }

    private void accumulateElapsedTime() {
        // Treats pauseTime as elapsed milliseconds and moves startTime back by that amount, so
        // span timing resumes from that point instead of from zero.
        startTime = SystemClock.uptimeMillis() - pauseTime;
        pauseTime = -1;
    }

    public SpannableStringBuilder getAnimateCharSequence() {
        return animateText;
    }

    private void refreshMarkdownState() {
        MarkdownSpanPlugin spanPlugin = markdownRenderer.getPlugin(MarkdownSpanPlugin.class);
        // Both plugins must be registered in the renderer, otherwise requireNonNull throws
        // NullPointerException.
        Objects.requireNonNull(spanPlugin);
        spanPlugin.reset();
        CorePlugin corePlugin = markdownRenderer.getPlugin(CorePlugin.class);
        Objects.requireNonNull(corePlugin);
        corePlugin.reset();
    }

    /**
     * Clears the progress indices, the flags and the markdown plugin state, then blanks the view;
     * spanMap, spannedText and the animator are left as they are.
     */
    public void resetState() {
        animateText = null;
        startTime = -1;
        pauseTime = -1;
        lastIndex = -1;
        startIndex = 0;
        animating = false;
        continuing = false;
        revealedIndex = 0;
        refreshMarkdownState();
        setText("");
    }

    public Boolean getAnimatorStatus() {
        return animator.isRunning();
    }

    public void stopAnimation() {
        if (animateText == null || animateText.length() == 0) {
            return;
        }
        // Resets the span of every index inside the current text before cancelling, so none is
        // left mid-animation when the end callback shows the full text.
        for (int i = 0; i < animateText.length(); i++) {
            if (spanMap.containsKey(i)) {
                AnimatedTextSpan span = spanMap.get(i);
                assert span != null;
                span.reset();
            }
        }
        // The cancel fires onAnimationCancel, which notifies the listener, then onAnimationEnd,
        // which shows the full text without notifying again.
        animator.cancel();
        postInvalidate();
    }

    /**
     * Setting lastIndex as well makes setAnimatedText treat every character up to index as
     * finished and continue from index + 1.
     */
    public void setRevealedIndex(int index) {
        this.revealedIndex = index;
        this.lastIndex = index;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    private boolean isSurrogatePair(char first, char second) {
        return Character.isHighSurrogate(first) && Character.isLowSurrogate(second);
    }

    /** 修复UTF-16代理对情况 */
    private boolean isSurrogatePairAt(char[] characters, int index) {
        // True only when index holds a high surrogate directly followed by a low one; the length
        // check keeps the second read inside the array at its last slot.
        return Character.isHighSurrogate(characters[index])
                && index + 1 < characters.length
                && Character.isLowSurrogate(characters[index + 1]);
    }

    /**
     * 线性更新UI,appendText
     *
     * @param animation valueAnimator
     */
    private void updateRevealProgress(ValueAnimator animation) {
        // A null animated value counts as progress 0.
        float progress =
                animation.getAnimatedValue() == null
                        ? 0
                        : (float) animation.getAnimatedValue();
        float totalMs = animator.getDuration();
        // The threshold is the point where the last character's delay ends. For 11 characters,
        // delay 20 and duration 350, totalMs is 550, the threshold is 200/550 ≈ 0.364 and the
        // ratio is 2.75. At progress 0.2 the index is ceil(0.55 × 10) + 1 = 7. From the threshold
        // on it is 11, clamped to 10, so the whole text shows while the last span still animates.
        float domesticRatioVal = (totalMs - duration) / totalMs;
        float ratio = totalMs / (totalMs - duration);
        int revealedIndex =
                (int)
                                Math.ceil(
                                        ((progress > domesticRatioVal ? 1f : progress * ratio)
                                                * (spannedText.length() - 1)))
                        + 1;
        postInvalidateOnAnimation();
        if (revealedIndex >= spannedText.length()) {
            revealedIndex = spannedText.length() - 1;
        }
        // Only forward moves count, so a frame that computes a lower index never shrinks the
        // visible text.
        if (revealedIndex > this.revealedIndex) {
            this.revealedIndex = revealedIndex;
            // When the index lands on a high surrogate followed by a low one, both halves are
            // shown so the pair is never split.
            if (revealedIndex + 1 < spannedText.length()
                    && isSurrogatePair(
                            spannedText.charAt(revealedIndex), spannedText.charAt(revealedIndex + 1))) {
                setText(spannedText.subSequence(0, revealedIndex + 2));
                if (animationListener != null) {
                    animationListener.onCharRevealed(revealedIndex);
                }
            } else if (!Character.isLowSurrogate(spannedText.charAt(revealedIndex))){
                setText(spannedText.subSequence(0, revealedIndex + 1));
                if (animationListener != null) {
                    animationListener.onCharRevealed(revealedIndex);
                }
            }
        }
    }

    /**
     * 当Span动画结束时，移除该span，释放内存
     */
    private void onSpanAnimationEnd(int start, int end) {
        // Drops the spans at or below start and records start as the last finished index. When
        // start is the final index of animateText, for example 7 in an 8-character text, the
        // animator is cancelled and its callbacks show the full text.
        removeSpansUpTo(start);
        lastIndex = start;
        if (animateText != null && start == animateText.length() - 1) {
            animator.cancel();
        }
    }

    /**
     * Checks every entry, because spanMap keys are not always in ascending order once lower keys
     * are inserted again after higher ones.
     */
    private void removeSpansUpTo(int index) {
        Iterator<Map.Entry<Integer, AnimatedTextSpan>> iterator =
                spanMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AnimatedTextSpan> entry = iterator.next();
            if (entry.getKey() <= index) {
                // The span is taken off spannedText too, so later setText calls on spannedText no
                // longer draw it.
                spannedText.removeSpan(entry.getValue());
                // Remove the entry from the spanMap to avoid memory leaks
                iterator.remove();
            }
        }
    }

    /**
     * 开始动画
     *
     * @param startIndex 起始索引
     * @param shouldReset 动画是否要从头播放
     */
    private void startReveal(int startIndex, int lastIndex, boolean shouldReset, boolean force) {
        // Empty text or any index outside the current text is ignored with no change of state.
        if (TextUtils.isEmpty(animateText)) {
            return;
        }
        if (startIndex > lastIndex
                || startIndex > animateText.length() - 1
                || lastIndex > animateText.length() - 1) {
            return;
        }
        // A restart forgets all progress, so the reveal and lastIndex begin again from the start
        // of the text.
        if (shouldReset) {
            animating = false;
            continuing = false;
            this.startIndex = 0;
            this.lastIndex = -1;
            pauseTime = -1;
        }
        // A fresh startTime is taken on a restart, on the first run, when not animating, or when
        // continuing after the previous text finished; only an in-progress update keeps the old
        // start time or carries pauseTime over.
        if (shouldReset || startTime == -1 || !animating || continuing) {
            startTime = SystemClock.uptimeMillis();
        } else if (pauseTime != -1) {
            accumulateElapsedTime();
        }
        buildAnimatedSpans(startIndex, lastIndex, shouldReset, force);
    }

    /**
     * 为当前文本的所有字符设置对应的动画实例
     *
     * @param start 起始索引
     * @param last 结束索引
     * @param shouldReset 动画是否重练
     */
    private void buildAnimatedSpans(
            int start, int last, boolean shouldReset, boolean forceRebuildSpan) {
        // Each build works on a new copy of animateText, and the previous spannedText is discarded
        // when this one replaces it.
        SpannableString spannable = new SpannableString(animateText);
        char[] characters = animateText.toString().toCharArray();
        // Without force, spans begin at revealedIndex, so already visible characters keep their
        // finished state; with force they begin at start.
        int spanStart = forceRebuildSpan ? start : revealedIndex;
        AnimateColorScheme scheme =
                new AnimateColorScheme(startColor, midColor, endColor, stableColor);
        for (int i = spanStart; i <= last; i++) {
            // Delays count from start: with start 5 and delay 20, index 5 waits 0 ms and index 8
            // waits 60 ms.
            long startDelay = delay * (i - start);
            if (!spanMap.containsKey(i)) {
                spanMap.put(
                        i,
                        new AnimatedTextSpan(
                                duration,
                                startDelay,
                                translationOffset,
                                scheme,
                                this::onSpanAnimationEnd));
            } else {
                AnimatedTextSpan span = spanMap.get(i);
                assert span != null;
                span.setTiming(duration, startDelay, translationOffset);
            }

            // A surrogate pair gets one span covering both chars; the low half's index still gets
            // a map entry that is started but attached to no range.
            if (isSurrogatePairAt(characters, i)) {
                spannable.setSpan(
                        spanMap.get(i), i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!Character.isLowSurrogate(
                    characters[i])) { //Note : handle the surrogate pair(like emoji )
                spannable.setSpan(
                        spanMap.get(i), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Every span starts from the same startTime, so their staggered delays stay aligned
            // with one another.
            spanMap.get(i).start(type, startTime);
        }
        spannedText = spannable;
        // Update the start time and duration of the animation based on the position at which the
        // animation is retrieved.

        animator.setDuration(last * delay + duration);
        // The duration was just set to last × delay + duration, for example 10 × 20 + 350 = 550
        // ms. A running animator is re-seeked to the same elapsed milliseconds, so its progress
        // fraction drops as the text grows.
        if (animator.isRunning()) {
            long playTime = animator.getCurrentPlayTime();
            animator.setCurrentPlayTime(playTime);
        } else {
            // A stopped animator is placed at revealedIndex × delay ms, for example 4 × 20 = 80
            // ms.
            animator.setCurrentPlayTime(revealedIndex * delay);
        }
        // The animator starts on a restart or when stopped; otherwise it is running and resume
        // keeps it going.
        if (shouldReset || !animator.isRunning()) {
            animator.start();
        } else if (animator.isRunning() || animator.isPaused()) {
            animator.resume();
        }
    }

    public void setAnimatedText(CharSequence text, boolean force, int estimatedIndex) {
        // Empty input is ignored and leaves the current text in place; resetState is what clears
        // it.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        updateLayoutWidth();
        SpannableStringBuilder textBuilder;
        // With force, trailing whitespace is removed before rendering.
        if (force) {
            // The cast requires render to return a SpannableStringBuilder; any other type throws
            // ClassCastException.
            textBuilder =
                    (SpannableStringBuilder)
                            markdownRenderer.render(text.toString().replaceAll("\\s+$", ""));
        } else {
            textBuilder = (SpannableStringBuilder) markdownRenderer.render(text.toString());
        }
        animating = false;
        continuing = false;
        started = true;
        // True when the caller's estimate is ahead of the reveal, which then jumps to that index.
        boolean force1 = revealedIndex < estimatedIndex;
        if (force1) {
            setRevealedIndex(estimatedIndex);
        }
        // Grouped as (previous text non-empty and new text not shorter) or force1; a first or
        // shorter text leaves animating false and restarts from 0.
        if (!TextUtils.isEmpty(animateText) && textBuilder.length() >= animateText.length() || force1) {
            animating = true;
        }
        if (animating) {
            // Continuing: with 10 old chars all finished (lastIndex 9) and 15 new chars,
            // startIndex becomes 10 and startReveal(10, 14, false, false) runs.
            if (!TextUtils.isEmpty(animateText) && lastIndex == animateText.length() - 1 || force1) {
                continuing = true;
                startIndex = Math.min(lastIndex + 1, textBuilder.length() - 1);
            }
        } else {
            revealedIndex = 0;
            startIndex = 0;
        }
        animateText = textBuilder;
        // With estimatedIndex 20 and a 21-char text, lastIndex becomes 20 and startIndex becomes
        // min(21, 20) = 20, the last index, so the text is set at once with no animation.
        if (force1 && startIndex == textBuilder.length() - 1) {
            setText(animateText);
            if (animationListener != null) {
                animationListener.onTextSetImmediately();
            }
        } else {
            // shouldReset is !animating, so only an update that is not continuing restarts from
            // zero.
            startReveal(startIndex, animateText.length() - 1, !animating, force1);
        }
    }

    private void updateLayoutWidth(){
        // Skipped before layout while the width is 0, leaving the plugins' width unchanged.
        if (getWidth() > 0) {
            markdownRenderer.getPlugin(TextSpanPlugin.class).setMaxWidth(getWidth());
            markdownRenderer.getPlugin(MarkdownSpanPlugin.class).setMaxWidth(getWidth());
        }
    }

    /**
     * The timing setters take effect on the next build, which passes the new values to both new
     * and existing spans.
     */
    public void setDuration(long _duration) {
        this.duration = _duration;
    }

    public void setDelay(long _delay) {
        this.delay = _delay;
    }

    public void setType(int _type) {
        this.type = _type;
    }

    public void setTranslationOffset(float _translationOffset) {
        this.translationOffset = _translationOffset;
    }

    public void setStartColor(int _startColor) {
        this.startColor = _startColor;
    }

    public void setMidColor(int _midColor) {
        this.midColor = _midColor;
    }

    public void setEndColor(int _endColor) {
        this.endColor = _endColor;
    }

    public void setStableColor(int _stableColor) {
        this.stableColor = _stableColor;
    }

    /**
     * Color changes reach only spans created later, because existing spans are retimed through
     * setTiming, which is passed no color scheme.
     */
    public void setUniformColor(int color) {
        this.startColor = this.midColor = this.endColor = this.stableColor = color;
    }

    public interface SelectChangeListener {
    }
}
