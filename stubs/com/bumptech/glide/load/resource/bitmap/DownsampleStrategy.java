// Stand-in for Glide's DownsampleStrategy (Glide isn't served here): how far a large image may be scaled down on decoding.
package com.bumptech.glide.load.resource.bitmap;

public final class DownsampleStrategy {
    public static final DownsampleStrategy AT_LEAST = new DownsampleStrategy(true);
    public static final DownsampleStrategy AT_MOST = new DownsampleStrategy(false);
    public static final DownsampleStrategy FIT_CENTER = new DownsampleStrategy(false);
    public static final DownsampleStrategy CENTER_INSIDE = new DownsampleStrategy(false);
    public static final DownsampleStrategy CENTER_OUTSIDE = new DownsampleStrategy(true);
    public static final DownsampleStrategy NONE = new DownsampleStrategy(true);

    /** Whether the decoded image stays at least as large as the requested size. */
    final boolean atLeast;

    private DownsampleStrategy(boolean atLeast) {
        this.atLeast = atLeast;
    }
}
