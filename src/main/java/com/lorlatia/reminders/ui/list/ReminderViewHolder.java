/*
 * Shows one reminder as a list row and drives its swipe visuals. The constructor binds the views,
 * sets fonts and makes the content clickable. bind copies a ReminderItem into the views and resets
 * any swipe. setSwipeOffset moves the content sideways and shows the mark-done or reschedule
 * background for the drag direction. slideBack and fadeIn animate the content back into place, and
 * clicks go to the ActionListener.
 */
package com.lorlatia.reminders.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.i.a.a.b_2;

import butterknife.ButterKnife;

import com.lorlatia.reminders.data.Reminder;
import com.lorlatia.reminders.data.ReminderInfo;
import com.lorlatia.reminders.data.item.ReminderItem;

public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    View mNoteIcon;
    View mRecurrenceIcon;
    View mMarkDoneIcon;
    View mRescheduleIcon;
    View mContent;
    TextView mTitle;
    TextView mDueLabel;
    TextView mNote;
    TextView mRecurrence;

    Drawable mMarkDoneBg;
    Drawable mRescheduleBg;
    Drawable mContentBg;

    float swipeOffset;
    private ReminderItem reminder;
    private final ActionListener listener;

    ReminderViewHolder(View itemView, Typeface defaultTypeface, ActionListener listener) {
        super(itemView);
        this.listener = listener;
        // ButterKnife fills the view and drawable fields through ReminderViewHolder_ViewBinding
        // here, so the font and listener calls below must come after it.
        ButterKnife.bind(this, itemView);

        // Apply fonts
        mTitle.setTypeface(defaultTypeface);
        mDueLabel.setTypeface(defaultTypeface);

        mContent.setOnClickListener(this);
    }

    public void fadeIn() {
        mContent.setTranslationX(0);
        mContent.setAlpha(0f);
        mContent.animate()
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(new b_2())
                .withEndAction(new FadeInEndAction(this))
                .start();
    }

    /**
     * The animation changes only the content's translation, after a 50 ms delay; it changes
     * neither swipeOffset nor the backgrounds.
     */
    public void slideBack() {
        mContent.animate()
                .translationX(0f)
                .setDuration(200)
                .setStartDelay(50)
                .setInterpolator(new b_2())
                .withEndAction(new SlideBackEndAction(this))
                .start();
    }

    /**
     * Needs bind to have run first, because reminder is null until then.
     */
    public Reminder getReminder() {
        return reminder.getReminder();
    }

    public float getSwipeOffset() {
        return swipeOffset;
    }

    @Override
    public void onClick(View v) {
        listener.onAction(reminder.getReminder(), mContent);
    }

    public void bind(ReminderItem reminder) {
        this.reminder = reminder;
        Context ctx = itemView.getContext();
        ReminderInfo data = reminder.getReminder();
        mTitle.setText(reminder.getTitle(ctx));
        mDueLabel.setText(reminder.getDueLabel(ctx));

        // Visibility of optional content
        String reminderNote = data.getNote();
        // Only a null note hides the icon and text; any non-null string keeps both visible.
        if (reminderNote != null) {
            mNoteIcon.setVisibility(View.VISIBLE);
            mNote.setVisibility(View.VISIBLE);
            mNote.setText(reminderNote);
        } else {
            mNoteIcon.setVisibility(View.GONE);
            mNote.setVisibility(View.GONE);
        }
        String reminderRecurrence = data.getRecurrence();
        if (reminderRecurrence != null) {
            mRecurrenceIcon.setVisibility(View.VISIBLE);
            mRecurrence.setVisibility(View.VISIBLE);
            mRecurrence.setText(reminderRecurrence);
        } else {
            mRecurrenceIcon.setVisibility(View.GONE);
            mRecurrence.setVisibility(View.GONE);
        }
        // A recycled holder may still carry the previous item's swipe: a nonzero swipeOffset takes
        // the last branch of setSwipeOffset and clears the backgrounds and icons, while 0 only
        // resets the translation.
        setSwipeOffset(0);
    }

    /**
     * Swaps backgrounds and icons only when the offset changes sign, so a drag in one direction
     * only moves the view. For example, 0 to 12 shows the mark-done side, 12 to 30 only
     * translates, 30 to -5 switches to the reschedule side, and -5 to 0 removes both backgrounds
     * and hides both icons.
     */
    public void setSwipeOffset(float offset) {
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

    interface ActionListener {
        void onAction(Reminder reminder, View view);
    }
}
