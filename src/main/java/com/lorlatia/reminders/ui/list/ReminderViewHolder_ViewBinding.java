/*
 * Fills a ReminderViewHolder's view fields from its row view and clears them again on unbind. The
 * constructor looks up each view by id and loads three color resources as drawables for the swipe
 * backgrounds. unbind may run only once per binding.
 */
package com.lorlatia.reminders.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class ReminderViewHolder_ViewBinding implements Unbinder {
  private ReminderViewHolder target;

  public ReminderViewHolder_ViewBinding(ReminderViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws an IllegalStateException naming the field when an id is missing from
    // the row layout.
    target.mContent = Utils.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDueLabel = Utils.findRequiredViewAsType(source, R.id.due_label, "field 'mDueLabel'", TextView.class);
    target.mNoteIcon = Utils.findRequiredView(source, R.id.note_icon, "field 'mNoteIcon'");
    target.mNote = Utils.findRequiredViewAsType(source, R.id.note, "field 'mNote'", TextView.class);
    target.mRecurrenceIcon = Utils.findRequiredView(source, R.id.recurrence_icon, "field 'mRecurrenceIcon'");
    target.mRecurrence = Utils.findRequiredViewAsType(source, R.id.recurrence_label, "field 'mRecurrence'", TextView.class);
    target.mMarkDoneIcon = Utils.findRequiredView(source, R.id.icon_done, "field 'mMarkDoneIcon'");
    target.mRescheduleIcon = Utils.findRequiredView(source, R.id.icon_reschedule, "field 'mRescheduleIcon'");

    Context context = source.getContext();
    // Loaded as drawables so that setSwipeOffset can pass them straight to setBackground.
    target.mMarkDoneBg = ContextCompat.getDrawable(context, R.color.markDone);
    target.mRescheduleBg = ContextCompat.getDrawable(context, R.color.reschedule);
    target.mContentBg = ContextCompat.getDrawable(context, R.color.windowBackground);
  }

  @Override
  public void unbind() {
    ReminderViewHolder target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the views are cleared; the three drawables stay on the holder.
    target.mContent = null;
    target.mTitle = null;
    target.mDueLabel = null;
    target.mNoteIcon = null;
    target.mNote = null;
    target.mRecurrenceIcon = null;
    target.mRecurrence = null;
    target.mMarkDoneIcon = null;
    target.mRescheduleIcon = null;
  }
}
