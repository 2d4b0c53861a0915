/*
 * Attribute arrays that DuoLayout and BoundedFrameLayout/BoundedLinearLayout pass to
 * obtainStyledAttributes, in the index order they read (attrs in res/values/attrs.xml).
 */
package com.lorlatia.reminders.res;

import com.lorlatia.reminders.R;

public final class Styleable {
    public static final int[] DuoLayout = {
            R.attr.gridColumns, R.attr.gridPadding, R.attr.gridRows, R.attr.gutter,
            R.attr.minBottomHeight, R.attr.minTopHeight, R.attr.overflowFraction
    };
    public static final int[] BoundedLayout = { R.attr.maxWidth };
}
