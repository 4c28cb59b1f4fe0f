/*
 * Tracks a table's scroll offset, which runs from 0 down to -maxScrollOffset and may overshoot
 * either end by an overscroll margin of scrollFactor times the maximum. setScrollOffsetClamped
 * enforces that range. canScrollBy checks whether a step stays in bounds, taking edgeOffset into
 * account for negative steps.
 */
package text.span;

public final class TableScrollState {
    private float maxScrollOffset;
    private float scrollOffset;
    private float edgeOffset;
    private float scrollFactor;

    public TableScrollState() {
        // The default overscroll factor is 0.1, a tenth of the maximum offset.
        this.scrollFactor = 0.1f;
    }

    public TableScrollState(float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public final boolean hasScrollRange() {
        return maxScrollOffset > 0;
    }

    /**
     * Example for a negative step: offset -50, edge 0, max 200 and distance -100 give |-150| =
     * 150, which is within 200, so the step is allowed.
     */
    public final boolean canScrollBy(float distance) {
        if (distance >= 0) {
            return distance + scrollOffset < 0;
        } else {
            return Math.abs(distance + scrollOffset - edgeOffset) <= maxScrollOffset;
        }
    }

    public final float getMaxScrollOffset() {
        return maxScrollOffset;
    }

    public final float getScrollOffset() {
        return scrollOffset;
    }

    public final float getEdgeOffset() {
        return edgeOffset;
    }

    public final float getOverscrollLimit() {
        return Math.abs(maxScrollOffset) * scrollFactor;
    }

    public final void setMaxScrollOffset(float value) {
        this.maxScrollOffset = value;
    }

    public final void setEdgeOffset(float edgeOffset) {
        this.edgeOffset = edgeOffset;
    }

    /**
     * Example: max 200 with factor 0.1 gives a limit of 20, so values are clamped to the range
     * -220 through 20.
     */
    public final void setScrollOffsetClamped(float value) {
        this.scrollOffset = Math.max(-maxScrollOffset - getOverscrollLimit(), Math.min(getOverscrollLimit(), value));
    }

    @Override
    public String toString() {
        return "TableScrollSpan(maxScrollOffset=" + this.maxScrollOffset + ", scrollOffset=" + this.scrollOffset + ')';
    }
}
