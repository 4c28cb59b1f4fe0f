package app.core2;

/**
 * Not final, so reads see any reassignment made at runtime.
 */
public final class ResourceIdsD {
    public static int valueA = 0x7F0C002E;
}
