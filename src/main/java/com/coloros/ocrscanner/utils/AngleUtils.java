package com.coloros.ocrscanner.utils;

/** Clamping and angle conversion used by the older tree's drag and crop views. */
public final class AngleUtils {
    private AngleUtils() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }
}
