package com.oplus.scanner.ui.panel;

import com.coloros.ocrscanner.R;

/** The attributes of the animated answer text (COUIAnimateTextView) and their indices. */
public final class AnimateTextStyleable {
    public static final int[] attrs = R.styleable.COUIAnimateTextView;
    public static final int type = R.styleable.COUIAnimateTextView_animateTextType;
    public static final int startColor = R.styleable.COUIAnimateTextView_animateTextStartColor;
    public static final int midColor = R.styleable.COUIAnimateTextView_animateTextMidColor;
    public static final int endColor = R.styleable.COUIAnimateTextView_animateTextEndColor;
    public static final int stableColor = R.styleable.COUIAnimateTextView_animateTextStableColor;
    public static final int duration = R.styleable.COUIAnimateTextView_animateTextDuration;
    public static final int delay = R.styleable.COUIAnimateTextView_animateTextDelay;

    private AnimateTextStyleable() {
    }
}
