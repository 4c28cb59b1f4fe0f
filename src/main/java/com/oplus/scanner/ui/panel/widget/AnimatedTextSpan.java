/*
 * Draws a text span as a timed fade, with an optional vertical slide, in place of the span's
 * normal drawing. start stores behaviour flags and a start time. Each draw call reads the uptime
 * clock, turns the elapsed time into progress, and sets alpha and offset from it. When the time
 * runs out, draw clears the start time and reports the span's range once to the listener. reset
 * jumps straight to the finished, fully opaque state.
 */
package com.oplus.scanner.ui.panel.widget;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.style.ReplacementSpan;

import interpolator.FadeInterpolator;

/**
 * Animated text span
 */
public class AnimatedTextSpan extends ReplacementSpan {

    public interface SpanEndListener {
        void onFadeEnd(int spanStart, int spanEnd);
    }

    /**
     * Static, so one interpolator serves every span instance.
     */
    private static final FadeInterpolator interpolator = new FadeInterpolator();

    private long duration;
    private long delay;
    private float distance;

    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    private final int baseColor;

    /**
     * Bit 1 hides the text during the delay; bit 4 turns on the vertical slide.
     */
    private int flags;
    /**
     * Stays 0 until start or reset, so a span that was never started draws fully transparent.
     */
    private float progress = 0f;
    /**
     * -1 means not animating; draw then reuses the stored progress.
     */
    private long startTime = -1;

    private final SpanEndListener listener;

    private static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public AnimatedTextSpan(long duration, long delay, float distance, AnimateColorScheme animateColorScheme, SpanEndListener listener) {
        this.duration = duration;
        this.delay = delay;
        this.distance = distance;

        // 设置颜色变化序列
        this.primaryColor = animateColorScheme.getStartColor();
        this.secondaryColor = animateColorScheme.getMidColor();
        this.tertiaryColor = animateColorScheme.getEndColor();
        this.baseColor = animateColorScheme.getStartColor();
        this.listener = listener;
    }

    /**
     * draw only passes values strictly between 0 and 1; both ends map to 1.
     */
    private float interpolate(float value) {
        if (value <= 0f || value >= 1f) {
            return 1f;
        } else {
            return interpolator.getInterpolation(value);
        }
    }

    public void reset() {
        startTime = -1;
        progress = 1f;
    }

    /**
     * startTime must come from SystemClock.uptimeMillis, because draw subtracts it from that
     * clock.
     */
    public void start(int flags, long startTime) {
        this.flags = flags;
        this.startTime = startTime;
    }

    public void setTiming(long duration, long delay, float distance) {
        this.duration = duration;
        this.delay = delay;
        this.distance = distance;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
         if (startTime != -1) {

            final long now = SystemClock.uptimeMillis();
            // Example: startTime 1000, delay 100, duration 300 and now 1250 give offset 150, a raw
            // fraction of 0.5 before interpolation.
            final long offset = now - startTime - delay;

            if (offset <= 0L) {
                this.progress = 0.0f;
            } else if (offset >= duration) {
                this.progress = 1.0f;
                this.startTime = -1L;
                listener.onFadeEnd(start, end);
            } else {
                this.progress = interpolate(offset * 1.0f / duration);
            }
            // While a nonzero delay is still running and bit 1 is set, nothing is drawn at all.
            if (delay != 0L && progress == 0f && ((flags & 1) != 0)) {
                return;
            }
        }
        // Example: base alpha 255 at progress 0.5 gives 127; this changes the paint passed in.
        paint.setAlpha((int) (progress * Color.alpha(baseColor)));
        final String str = text.subSequence(start, end).toString();
        float transY = y;
        if ((flags & 4) != 0) {
            // Example: distance 20 at progress 0.25 draws the text 15 px below y, reaching y at
            // progress 1.
            transY = (float) y + ((1f - progress) * distance);
        }
        canvas.drawText(str, x, transY, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        final String sub = text.subSequence(start, end).toString();
        return (int) paint.measureText(sub);
    }
}
