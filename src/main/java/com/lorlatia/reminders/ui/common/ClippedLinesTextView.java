/*
 * While an animating flag is set, draws a TextView's text one line at a time, each line clipped to
 * a band around its baseline, so lines can be revealed or hidden by moving the band. Layout's
 * non-public drawText(Canvas, int, int) is looked up by reflection at construction. If the method
 * is missing or its call fails, the view draws normally. A mirror view receives the same text,
 * animating state and invalidations, so two views animate together.
 */
package com.lorlatia.reminders.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import com.lorlatia.aligned.TextView;
import com.lorlatia.reminders.common.Analytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClippedLinesTextView extends TextView {

    private Method drawTextMethod;
    private Rect clipRect = new Rect();
    private int clipTop;
    private int clipBottom;
    private boolean animating;
    private ClippedLinesTextView mirror;

    public ClippedLinesTextView(Context context) {
        super(context);
        initDrawTextMethod();
    }

    public ClippedLinesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawTextMethod();
    }

    public ClippedLinesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawTextMethod();
    }

    public ClippedLinesTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawTextMethod();
    }

    @SuppressLint("PrivateApi")
    private void initDrawTextMethod() {
        try {
            // Looked up once per instance. A null method makes onDraw use the normal TextView
            // drawing.
            drawTextMethod = Layout.class.getDeclaredMethod("drawText", Canvas.class, Integer.TYPE, Integer.TYPE);
            drawTextMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // The failure is reported from a Runnable handed to Analytics.getInstanceWhenConsented
            // rather than logged directly.
            Analytics.getInstanceWhenConsented(getContext(), new Runnable() {
                @Override
                public void run() {
                    Analytics.getInstance(getContext())
                            .logHeartbeatError("No private method for clipped lines text view");
                }
            });
        }
    }

    /**
     * Sets the vertical offsets from each line's baseline within which the line's text is drawn while animating.
     *
     * @param top    Offset above the line baseline
     * @param bottom Offset below the line baseline
     */
    public void setClipRange(int top, int bottom) {
        this.clipTop = top;
        this.clipBottom = bottom;

        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (mirror != null) {
            mirror.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int lines = getLineCount();

        if (animating && drawTextMethod != null) {
            Layout layout = getLayout();
            // Calling the layout directly skips TextView.onDraw, where the paint colour is
            // normally set, so the current text colour is applied here.
            layout.getPaint().setColor(getCurrentTextColor());

            for (int i = 0; i < lines; ++i) {
                canvas.save();

                // The baseline is in layout coordinates, so the top compound padding is added to
                // put the band in view coordinates. For example, baseline 40, padding 8, clipTop
                // 30 and clipBottom 10 clip rows 18 to 58.
                int baseline = layout.getLineBaseline(i) + getCompoundPaddingTop();
                clipRect.set(0, baseline - clipTop, Integer.MAX_VALUE, baseline + clipBottom);
                // The clip is set before the translate, so it stays in view coordinates while the
                // text is drawn in layout coordinates.
                canvas.clipRect(clipRect);
                canvas.translate(getCompoundPaddingLeft(), getCompoundPaddingTop());
                try {
                    // Passing i as both first and last line draws one line per pass, under that
                    // line's own clip.
                    drawTextMethod.invoke(layout, canvas, i, i);
                } catch (IllegalAccessException | InvocationTargetException ignored) {
                    // Restores the save from this iteration before drawing the whole text
                    // unclipped, with its padding, and giving up on the remaining lines.
                    canvas.restore();
                    super.onDraw(canvas);
                    return;
                }
                canvas.restore();
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Propagates to the mirror before invalidating, so both views switch drawing mode together.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (mirror != null) {
            mirror.setAnimating(animating);
        }
        invalidate();
    }

    public void setMirror(ClippedLinesTextView mirror) {
        this.mirror = mirror;
        if (mirror != null) {
            // This is just a convenience setting, use setText(),  setAnimating() and setClipRange methods to change
            // values dynamically.
            mirror.setTypeface(getTypeface());
            mirror.setClipRange(clipTop, clipBottom);
            mirror.setAnimating(animating);
            mirror.setText(getText());
        }
    }

    @Override
    public void setText(CharSequence sequence, BufferType type) {
        super.setText(sequence, type);
        if (mirror != null) {
            // The buffer type is forwarded too, so the mirror stores the text the same way this
            // view does.
            mirror.setText(sequence, type);
        }
    }
}
