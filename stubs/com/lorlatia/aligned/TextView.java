// Stand-in for the maker's baseline-grid text view (com.lorlatia.aligned): a TextView that tells
// and sets its grid metrics (see TextAligner).
package com.lorlatia.aligned;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Distance from the top of the view to the first baseline. */
    public int getFirstLineLeading() {
        Paint.FontMetricsInt metrics = getPaint().getFontMetricsInt();
        return getPaddingTop() - (getIncludeFontPadding() ? metrics.top : metrics.ascent);
    }

    /** Distance between two baselines. */
    public int getLeading() {
        return getLineHeight();
    }

    /** Distance from the last baseline to the bottom of the view. */
    public int getLastLineDescent() {
        Paint.FontMetricsInt metrics = getPaint().getFontMetricsInt();
        return getPaddingBottom() + (getIncludeFontPadding() ? metrics.bottom : metrics.descent);
    }

    public void setLastLineDescent(int lastLineDescent) {
        TextAligner.applyMetrics(this, getFirstLineLeading(), getLeading(), lastLineDescent);
    }
}
