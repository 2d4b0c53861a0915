package com.lorlatia.reminders.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dimming scrim that can show a transparent circular hole
 */
public class ScrimView extends View {

    private Paint paint;
    private float centerX;
    private float centerY;
    private float holeInnerRadius;
    /**
     * Cleared by every change to the centre, radius or view size so onDraw recomputes the stroke
     * lazily.
     */
    private boolean radiusValid;
    private float outerRadius;
    private boolean holeEnabled;

    public ScrimView(Context context) {
        super(context);
        initPaint(context);
    }

    public ScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ScrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public ScrimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    /**
     * The ring's stroke is centred on outerRadius, so with width 2*(outerRadius-holeInnerRadius) it
     * covers from holeInnerRadius to the farthest corner, e.g. holeInnerRadius 20, corner 100 away:
     * outerRadius 60, stroke 80.
     */
    private void computeRadius() {
        // The stroke spans from the hole's inner radius to the view corner farthest from the center

        outerRadius = ((float) Math.hypot(Math.max(centerX, getWidth() - centerX), Math.max(centerY, getHeight() - centerY)) + holeInnerRadius) / 2;

        paint.setStrokeWidth((outerRadius - holeInnerRadius) * 2);

        radiusValid = true;
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x60000000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radiusValid = false;
    }

    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        radiusValid = false;
        invalidate();
    }

    /**
     * Set the inner radius of the transparent hole
     *
     * @param r Radius in pixels
     */
    @SuppressWarnings("unused")
    @Keep
    public void setHoleInnerRadius(float r) {
        holeInnerRadius = r;
        radiusValid = false;
        invalidate();
    }

    /**
     * Get the inner radius of the transparent hole
     *
     * @return Hole radius in pixels
     */
    @SuppressWarnings("unused")
    @Keep
    public float getHoleInnerRadius() {
        return holeInnerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a hole, the whole view is dimmed with the same color as the ring.
        if (!holeEnabled || holeInnerRadius <= 0) {
            canvas.drawColor(0x60000000);
            return;
        }
        if (!radiusValid) {
            computeRadius();
        }
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
    }

    public void setHoleEnabled(boolean enabled) {
        this.holeEnabled = enabled;
        invalidate();
    }
}
