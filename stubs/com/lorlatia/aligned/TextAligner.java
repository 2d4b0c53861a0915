// Stand-in for the maker's baseline-grid text library (com.lorlatia.aligned): puts a text view's
// lines on a baseline grid, written from the app's calls.
package com.lorlatia.aligned;

import android.graphics.Paint;

public final class TextAligner {
    private TextAligner() {
    }

    /**
     * Places the first baseline firstLineLeading below the top, the following baselines leading apart and
     * leaves lastLineDescent below the last baseline (all in pixels).
     */
    public static void applyMetrics(android.widget.TextView view, int firstLineLeading, int leading,
                                    int lastLineDescent) {
        view.setIncludeFontPadding(false);
        Paint.FontMetricsInt metrics = view.getPaint().getFontMetricsInt();
        view.setLineSpacing(leading - view.getPaint().getFontMetricsInt(null), 1f);
        view.setPadding(view.getPaddingLeft(), firstLineLeading + metrics.ascent,
                view.getPaddingRight(), lastLineDescent - metrics.descent);
    }
}
