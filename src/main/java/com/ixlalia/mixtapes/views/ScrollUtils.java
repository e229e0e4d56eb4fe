package com.ixlalia.mixtapes.views;

/**
 * Helpers for scroll-driven effects.
 */
public class ScrollUtils {

    /**
     * value limited to the range [minValue, maxValue].
     */
    public static float getFloat(float value, float minValue, float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }
}
