/*
 * Holds one ID, animFadeIn, as a non-final static int.
 */
package app.resids.secondary;

public final class AnimIds {
    public static int animFadeIn = 2131101606;
}
