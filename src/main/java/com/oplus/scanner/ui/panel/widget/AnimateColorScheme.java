/*
 * Immutable value of four color ints used to build animated text spans, compared, hashed and
 * printed over all four fields.
 */
package com.oplus.scanner.ui.panel.widget;

public final class AnimateColorScheme {

    private final int startColor;

    private final int midColor;

    private final int endColor;

    /**
     * There is no getter for stableColor, yet it still takes part in equals, hashCode and
     * toString, so two schemes that differ only here are unequal.
     */
    private final int stableColor;

    public AnimateColorScheme(int startColor, int midColor, int endColor, int stableColor) {
        this.startColor = startColor;
        this.midColor = midColor;
        this.endColor = endColor;
        this.stableColor = stableColor;
    }

    public final int getEndColor() {
        return endColor;
    }

    public final int getMidColor() {
        return midColor;
    }

    public final int getStartColor() {
        return startColor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AnimateColorScheme)) {
            return false;
        }
        AnimateColorScheme p = (AnimateColorScheme) other;
        if (this.startColor != p.startColor) {
            return false;
        }
        if (this.midColor != p.midColor) {
            return false;
        }
        if (this.endColor != p.endColor) return false;
        if (this.stableColor != p.stableColor) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so the hash is a base-31 fold in field order:
        // startColor 1 with the other three at 0 gives 1, 31, 961, then 29791.
        int result = Integer.hashCode(startColor);
        result = (31 * result) + Integer.hashCode(midColor);
        result = (31 * result) + Integer.hashCode(endColor);
        result = (31 * result) + Integer.hashCode(stableColor);
        return result;
    }

    @Override
    public String toString() {
        // The text starts with the prefix COUIAnimateColorScheme rather than this class's name, so
        // log searches must use that prefix.
        return "COUIAnimateColorScheme(startColor="
                + startColor
                + ", midColor="
                + midColor
                + ", endColor="
                + endColor
                + ", stableColor="
                + stableColor
                + ")";
    }
}
