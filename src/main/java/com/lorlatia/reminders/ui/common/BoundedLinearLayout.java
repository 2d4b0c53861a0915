/*
 * Caps the width a LinearLayout is measured in at a pixel maximum taken from a style attribute,
 * and leaves the orientation, the height and the child measuring to LinearLayout. Each constructor
 * chains to the four-argument one, which reads the attribute only when XML attributes are
 * supplied.
 */
package com.lorlatia.reminders.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorlatia.reminders.res.Styleable;

/**
 * A linear layout whose measured width never exceeds the maximum width given in its attributes.
 */
public class BoundedLinearLayout extends LinearLayout {

    /**
     * Integer.MAX_VALUE, which never clamps, unless the attributes set a maximum width.
     */
    private int maxWidth = Integer.MAX_VALUE;

    public BoundedLinearLayout(Context context) {
        this(context, null);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, Styleable.BoundedLayout, defStyleAttr, defStyleRes);
            try {
                // Reads the first attribute of Styleable.BoundedLayout. Without that attribute the
                // width stays unbounded.
                maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Keeps the parent's mode and lowers only the size, e.g. AT_MOST 900 with a maximum of 480
        // becomes AT_MOST 480, and AT_MOST 300 is passed on unchanged.
        final int maxWidthSpec = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth), mode);
        super.onMeasure(maxWidthSpec, heightMeasureSpec);
    }
}
