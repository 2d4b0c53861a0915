/*
 * Turns left and right swipes on reminder rows into calls on a SwipeListener, while header rows
 * cannot be swiped and dragging is turned off. During a swipe, the drawing step only passes the
 * horizontal offset to the row, which moves and decorates itself in place of the default drawing.
 */
package com.lorlatia.reminders.ui.list.components;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lorlatia.reminders.model.Reminder;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private final SwipeListener listener;

    public SwipeCallback(SwipeListener aListener) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        listener = aListener;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Header rows get no drawing at all, and getSwipeDirs already keeps them from being
        // swiped.
        if (!(viewHolder instanceof ReminderViewHolder)) {
            return;
        }

        ((ReminderViewHolder) viewHolder).setSwipeOffset(dX);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (!(viewHolder instanceof ReminderViewHolder)) {
            return;
        }

        ReminderViewHolder holder = (ReminderViewHolder) viewHolder;
        // A row at zero offset counts as not swiped and reports nothing.
        if (holder.getSwipeOffset() == 0) {
            return;
        }

        if (direction == ItemTouchHelper.LEFT) {
            listener.onSwipeLeft(holder.getReminder());
        } else if (direction == ItemTouchHelper.RIGHT) {
            listener.onSwipeRight(holder.getReminder());
        }
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning zero directions for anything other than a reminder row keeps header rows fixed
        // in place.
        return viewHolder instanceof ReminderViewHolder ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
    }

    public interface SwipeListener {
        void onSwipeRight(Reminder reminder);
        void onSwipeLeft(Reminder reminder);
    }
}
