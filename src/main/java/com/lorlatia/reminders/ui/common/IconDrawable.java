/*
 * Fills the drawable's clip with one colour and draws a 24x24-unit vector path on top in
 * semi-transparent white. The path is scaled and centred once, on the first draw after it is set.
 * setPath and setColor only store the value and invalidate; draw does the work.
 */
package com.lorlatia.reminders.ui.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Renders a solid color & an icon path. All icon paths must be in 24x24 frame and centered.
 */
public class IconDrawable extends Drawable {

    private final int size;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;
    private int color;
    private boolean matrixApplied;

    public IconDrawable(int size) {
        paint.setColor(Color.WHITE);
        // The icon alpha is fixed here at 237, which is 255 × 0.93 truncated. setAlpha never
        // changes it.
        paint.setAlpha((int) (255 * 0.93f));
        paint.setStyle(Paint.Style.FILL);
        this.size = size;
    }

    @Override
    public void setAlpha(int alpha) {
        // No-op
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // No-op
    }

    @Override
    public int getOpacity() {
        // Opacity follows only the fill colour, since the icon is drawn over it.
        return Color.alpha(color) < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setPath(Path path) {
        this.path = path;
        this.matrixApplied = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(color);

        if (path != null) {
            if (!matrixApplied) {
                Matrix matrix = new Matrix();

                int half = getBounds().height() / 2;
                matrix.setTranslate(-12, -12);
                matrix.postScale(size / 24.0f, size / 24.0f);
                matrix.postTranslate(half, half);

                // The path object itself is transformed, so the flag keeps it from being scaled
                // twice. Both axes centre on half the bounds height. With size 48 and height 100,
                // the corner (24,24) maps to (12,12), then to (24,24), then to (74,74).
                path.transform(matrix);
                matrixApplied = true;
            }

            canvas.drawPath(path, paint);
        }
    }
}
