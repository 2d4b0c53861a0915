/*
 * Shows one reminder row and drives two interactive states: expanding or collapsing on tap, and
 * horizontal swipe feedback. The expanded state is not stored here. The holder asks the listener
 * for it by item time, so a tap is reported first and the edit button, due labels and note views
 * are then re-read from that state. Swipe offsets arrive through setSwipeOffset, while
 * animateReset and animateAppear bring the row back to rest. bind must run before any click,
 * because the click handlers read the current item.
 */
package com.lorlatia.reminders.ui.list.components;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.item.ReminderItem;

/**
 * Implementation of RecyclerView.ViewHolder for list item.
 */
public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.content) View mContent;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.due_label_short) TextView mDueLabelShort;
    @BindView(R.id.due_label_full) TextView mDueLabelFull;
    @BindView(R.id.note_icon) View mNoteIcon;
    @BindView(R.id.note_short) TextView mNoteShort;
    @BindView(R.id.note_full) TextView mNoteFull;
    @BindView(R.id.btn_edit) View mEditBtn;
    @BindView(R.id.icon_done) View mMarkDoneIcon;
    @BindView(R.id.icon_reschedule) View mRescheduleIcon;

    @BindDrawable(R.color.markDone) Drawable mMarkDoneBg;
    @BindDrawable(R.color.reschedule) Drawable mRescheduleBg;
    @BindDrawable(R.color.windowBackground) Drawable mContentBg;

    /**
     * Set by bind and read by the click handlers and getReminder, so it is null until the first
     * bind.
     */
    private ReminderItem item;
    private final ReminderActionListener listener;
    /**
     * The last translation applied to the content view; its sign tells which swipe background is
     * showing.
     */
    private float swipeOffset;

    ReminderViewHolder(View itemView, Typeface tf, ReminderActionListener aListener) {
        super(itemView);
        listener = aListener;
        // Fills the annotated views and drawables, which the typeface calls below need.
        ButterKnife.bind(this, itemView);

        mTitle.setTypeface(tf);
        mDueLabelShort.setTypeface(tf);
        mDueLabelFull.setTypeface(tf);

        itemView.setOnClickListener(this);
        itemView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditClick(item.getReminder(), ReminderViewHolder.this);
            }
        });
    }

    /**
     * Note texts are only toggled while the note icon is visible, which bind sets when a note
     * exists; with no note, bind has already hidden both texts.
     */
    private void updateVisibility() {
        boolean expanded = listener.isExpanded(item.getTime());
        mEditBtn.setVisibility(expanded ? View.VISIBLE : View.GONE);
        mDueLabelShort.setVisibility(expanded ? View.GONE : View.VISIBLE);
        mDueLabelFull.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (mNoteIcon.getVisibility() == View.VISIBLE) {
            mNoteFull.setVisibility(expanded ? View.VISIBLE : View.GONE);
            mNoteShort.setVisibility(expanded ? View.GONE : View.VISIBLE);
        }
    }

    public Reminder getReminder() {
        return item.getReminder();
    }

    /**
     * Slides the content back to zero over 200 ms after a 50 ms delay. Only when the slide ends
     * does it clear the backgrounds, hide both icons and zero the stored offset, so the colour
     * stays behind the row while it moves.
     */
    public void animateReset() {
        mContent.animate()
                .translationX(0f)
                .setDuration(200L)
                .setStartDelay(50L)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mContent.setBackground(null);
                        itemView.setBackground(null);
                        mRescheduleIcon.setVisibility(View.GONE);
                        mMarkDoneIcon.setVisibility(View.GONE);
                        swipeOffset = 0;
                    }
                })
                .start();
    }

    /**
     * Snaps the content to zero offset, fades it in from transparent over 200 ms, then clears the
     * swipe decoration just as animateReset does.
     */
    public void animateAppear() {
        mContent.setTranslationX(0f);
        mContent.setAlpha(0f);
        mContent.animate()
                .alpha(1f)
                .setDuration(200L)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mContent.setBackground(null);
                        itemView.setBackground(null);
                        mRescheduleIcon.setVisibility(View.GONE);
                        mMarkDoneIcon.setVisibility(View.GONE);
                        swipeOffset = 0;
                    }
                })
                .start();
    }

    public float getSwipeOffset() {
        return swipeOffset;
    }

    // A positive offset reveals the mark-done background, a negative one the reschedule background
    public void setSwipeOffset(float offset) {
        // Decoration changes only when the sign changes: offsets 0, 30, 50 set the mark-done look
        // once, at 30, and a later -10 switches to reschedule. Translation and the stored offset
        // update on every call.
        if (offset > 0 && swipeOffset <= 0) {
            mContent.setBackground(mContentBg);
            itemView.setBackground(mMarkDoneBg);
            mMarkDoneIcon.setVisibility(View.VISIBLE);
            mRescheduleIcon.setVisibility(View.GONE);
        } else if (offset < 0 && swipeOffset >= 0) {
            mContent.setBackground(mContentBg);
            itemView.setBackground(mRescheduleBg);
            mRescheduleIcon.setVisibility(View.VISIBLE);
            mMarkDoneIcon.setVisibility(View.GONE);
        } else if (offset == 0 && swipeOffset != 0) {
            mContent.setBackground(null);
            itemView.setBackground(null);
            mRescheduleIcon.setVisibility(View.GONE);
            mMarkDoneIcon.setVisibility(View.GONE);
        }
        mContent.setTranslationX(offset);
        swipeOffset = offset;
    }

    public void bind(ReminderItem timedItem) {
        item = timedItem;
        mTitle.setText(timedItem.getReminder().getTitle());
        mDueLabelShort.setText(timedItem.formatDueTime(mDueLabelShort.getContext()));
        mDueLabelFull.setText(timedItem.formatDueTimeShort(mDueLabelFull.getContext()));

        // The full view keeps the note's line breaks, while the short view replaces them with
        // spaces, so a two-line note reads as one line when collapsed.
        String note = item.getReminder().getNote();
        if (note != null) {
            mNoteIcon.setVisibility(View.VISIBLE);
            mNoteFull.setText(note);
            mNoteShort.setText(note.replace('\n', ' '));
        } else {
            mNoteIcon.setVisibility(View.GONE);
            mNoteFull.setVisibility(View.GONE);
            mNoteShort.setVisibility(View.GONE);
        }

        // Clears any swipe translation and decoration left from the item this holder showed
        // before, then applies the expanded state for the new item.
        setSwipeOffset(0);
        updateVisibility();
    }

    @Override
    public void onClick(View v) {
        // The listener is told first, so updateVisibility reads the expanded state after the
        // listener has handled the tap.
        listener.onItemClick(item.getTime(), (ViewGroup) itemView);
        updateVisibility();
    }

    /**
     * Supplies the expanded state keyed by item time rather than position, and receives row taps
     * and edit-button taps.
     */
    interface ReminderActionListener {
        boolean isExpanded(long time);
        void onItemClick(long time, ViewGroup parent);
        void onEditClick(Reminder reminder, ReminderViewHolder viewHolder);
    }
}
