package com.lorlatia.reminders.ui.common;

import android.view.animation.Interpolator;

/**
 * Swings out, back past the start and out again, ending half way out
 */
public class ShakeInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(input * 2.5 * Math.PI) / 2;
    }
}
