/*
 * Rounds a double to three decimals with half-even rounding, and gives the Euclidean distance
 * between two points as a float.
 */
package com.oplus.scanner.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtils {
    public static final MathUtils instance = new MathUtils();

    private MathUtils() {
    }

    public static final double roundToThreeDecimals(double value) {
        // new BigDecimal(double) takes the exact binary value, so decimal ties such as x.xxx5 are
        // seldom exact, and half-even then seldom decides.
        return new BigDecimal(value).setScale(3, RoundingMode.HALF_EVEN).doubleValue();
    }

    public static final float pointDistance(float x1, float y1, float x2, float y2) {
        float deltaX = x1 - x2;
        float deltaY = y1 - y2;
        return (float) Math.sqrt(Math.abs((deltaX * deltaX) + (deltaY * deltaY)));
    }
}
