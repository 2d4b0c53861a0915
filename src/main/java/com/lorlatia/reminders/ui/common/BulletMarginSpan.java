package com.lorlatia.reminders.ui.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A span that provides custom bullet point.
 */
public class BulletMarginSpan implements LeadingMarginSpan {

    private final int radius;
    private final int gap;
    private final int leadingMargin;
    private final boolean useColor;
    private final int bulletColor;

    /**
     * Built with this span's radius the first time it draws under hardware acceleration.
     */
    private Path circlePath;

    /**
     * Create a {@link android.text.style.LeadingMarginSpan} with a bullet in it, drawn with the paint's color.
     *
     * @param radius        The radius of the drawn circle
     * @param gap           Horizontal offset of the bullet's center from the margin edge
     * @param leadingMargin Margin to leave for text
     */
    public BulletMarginSpan(int radius, int gap, int leadingMargin) {
        this.radius = radius;
        this.gap = gap;
        this.leadingMargin = leadingMargin;
        this.useColor = false;
        this.bulletColor = 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
                                  int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Draws only on the line where the span begins, so wrapped lines get no bullet.
        if (((Spanned) text).getSpanStart(this) == start) {
            // Save the paint's style to restore it afterwards
            Paint.Style oldStyle = p.getStyle();

            int oldColor = 0;
            if (useColor) {
                oldColor = p.getColor();
                p.setColor(bulletColor);
            }

            p.setStyle(Paint.Style.FILL);

            // With hardware acceleration, draw a cached circle path instead
            if (c.isHardwareAccelerated()) {
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0, 0, radius, Path.Direction.CW);
                }
                c.save();
                // dir is the paragraph direction (+1 or -1), so the bullet sits gap pixels inward
                // from the margin edge on either side.
                c.translate(x + gap * dir, (top + bottom) / 2.0f);
                c.drawPath(circlePath, p);
                c.restore();
            } else {
                c.drawCircle(x + gap * dir, (top + bottom) / 2.0f, radius, p);
            }

            if (useColor) {
                p.setColor(oldColor);
            }

            p.setStyle(oldStyle);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return leadingMargin;
    }
}
