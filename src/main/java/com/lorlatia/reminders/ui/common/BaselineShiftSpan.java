package com.lorlatia.reminders.ui.common;

import android.text.NoCopySpan;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Adjusts text baseline. Negative values shift the text up and positive values shift it down.
 */
public class BaselineShiftSpan extends CharacterStyle implements UpdateAppearance, NoCopySpan {

    private int baselineShift;

    public BaselineShiftSpan(int shift) {
        this.baselineShift = shift;
    }

    public void setBaselineShift(int baselineShift) {
        this.baselineShift = baselineShift;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Adds to the shift rather than replacing it, so nested spans add up.
        tp.baselineShift += baselineShift;
    }
}
