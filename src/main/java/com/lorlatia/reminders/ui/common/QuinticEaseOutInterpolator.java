/*
 * Maps animation progress t in [0,1] to (t−1)^5 + 1, which rises fast and then settles: 0 gives 0,
 * 0.5 gives 0.96875, and 1 gives 1.
 */
package com.lorlatia.reminders.ui.common;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out interpolator.
 */
public class QuinticEaseOutInterpolator implements Interpolator {

    /**
     * Unused; TileView creates its own instance.
     */
    private static QuinticEaseOutInterpolator INSTANCE = new QuinticEaseOutInterpolator();

    @Override
    public float getInterpolation(float input) {
        input -= 1.0f;
        return input * input * input * input * input + 1.0f;
    }
}
