/*
 * Lays a full-screen drag overlay over a root view so the user can move a horizontal splitter
 * between given limits. While dragging it reports each position to a listener. Positions close to
 * a snap point jump onto that point, and a snap signal fires when a snap zone is first entered.
 * Lifting the finger reports the final position. Closing the overlay with its button instead
 * reports the original position as a reset. show() must be called before touches arrive, because
 * it sets the limits and snap points that onTouch reads.
 */
package com.lorlatia.reminders.ui.tileeditor;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;

public class SplitDragController implements View.OnTouchListener {

    private final SplitDragListener listener;

    /**
     * The position the overlay opened with. hide() reports it back as a reset.
     */
    private int splitPosition;
    private int minY;
    private int maxY;
    private int snapPoints[];
    private int snapTolerance;
    /**
     * The snap state from the previous touch event, so that onSnapped fires only on the way into a
     * zone.
     */
    private boolean wasSnapped;

    /**
     * Half the splitter's height. Subtracting it puts the splitter's centre, not its top, on the
     * split line.
     */
    int handleOffset;

    View overlay;

    View mSplitter;
    View mDragHandle;
    View mCloseBtn;

    public SplitDragController(ViewGroup root, SplitDragListener listener) {
        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        // Inflated without attaching so that it can be bound and hidden first; it is added to the
        // root at the end of the constructor.
        overlay = inflater.inflate(R.layout.include_drag_overlay, root, false);
        ButterKnife.bind(this, overlay);

        overlay.setVisibility(View.GONE);
        // onTouch always returns true, so while the overlay is visible it takes every touch and
        // nothing reaches the views below.
        overlay.setOnTouchListener(this);
        mCloseBtn.setOnClickListener(v -> hide());

        root.addView(overlay);
    }

    public void show(int splitPosition, int minY, int maxY, int[] snapPoints, int snapTolerance) {
        this.splitPosition = splitPosition;
        this.minY = minY;
        this.maxY = maxY;
        this.snapPoints = snapPoints;
        this.snapTolerance = snapTolerance;

        // Before layout the splitter's height is 0, so centring is put off until the next
        // pre-draw, when the size is known.
        if (mSplitter.isLaidOut()) {
            // Best case we can do this right away
            handleOffset = mSplitter.getHeight() / 2;
            mSplitter.setY(splitPosition - handleOffset);
        } else {
            // Otherwise, will do it on next predraw event
            ViewTreeObserver vto = overlay.getViewTreeObserver();
            vto.addOnPreDrawListener(new SplitterPreDrawListener(this, splitPosition));
        }
        overlay.setVisibility(View.VISIBLE);
    }

    public boolean isOverlayVisible() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
        // A position of 0 means show() was never called, and then there is nothing to restore.
        if (splitPosition != 0) {
            listener.onSplitChanged(splitPosition, true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Clamps to the allowed range; with minY 100 and maxY 800, a touch at y 50 is treated as
        // 100.
        int y = (int) event.getY();
        // Constrain the handle to the allowed region
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }

        boolean snapped = false;

        // The first snap point within tolerance wins. With points [600, 450] and a tolerance of
        // 16, y 590 becomes 600, while y 580 is left as it is.
        for (int snapPoint : this.snapPoints) {
            if (y >= snapPoint - snapTolerance && y <= snapPoint + snapTolerance) {
                snapped = true;
                y = snapPoint;
                break;
            }
        }

        mSplitter.setY(y - handleOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                listener.onSplitDragged(y);
                break;

            case MotionEvent.ACTION_MOVE:
                listener.onSplitDragged(y);
                break;

            // Lifting the finger hides the overlay directly instead of through hide(), so the
            // listener gets only the final non-reset position.
            case MotionEvent.ACTION_UP:
                overlay.setVisibility(View.GONE);
                listener.onSplitChanged(y, false);
                break;
            default:
                break; // No need to react to the touch event
        }

        // Invoke finer actions
        if (snapped && !wasSnapped) {
            // Started snapping
            listener.onSnapped();
        }
        // Updated after the check, so staying inside a snap zone over several move events signals
        // only once.
        wasSnapped = snapped;

        return true;
    }

    /**
     * The host receives live positions during the drag and one final position (or a reset) at the
     * end.
     */
    public interface SplitDragListener {

        void onSplitChanged(int splitPosition, boolean isReset);

        void onSplitDragged(int y);

        void onSnapped();
    }

    /**
     * Centres the splitter on the split once the overlay has its size.
     */
    static class SplitterPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private final SplitDragController controller;
        private final int splitPosition;

        SplitterPreDrawListener(SplitDragController controller, int splitPosition) {
            this.controller = controller;
            this.splitPosition = splitPosition;
        }

        @Override
        public boolean onPreDraw() {
            // Removes itself first so that the centring runs once and not before every frame.
            controller.overlay.getViewTreeObserver().removeOnPreDrawListener(this);
            controller.handleOffset = controller.mSplitter.getHeight() / 2;
            controller.mSplitter.setY(splitPosition - controller.handleOffset);
            // Returning true lets the current frame draw, now with the splitter placed.
            return true;
        }
    }
}
