/*
 * Wires a ReminderViewHolder's annotated fields. The constructor looks up each view by id in the
 * row and loads the three colour drawables from the row's context, and unbind clears the view
 * references. A binding can be unbound once; a second call throws because the target is already
 * cleared.
 */
package com.lorlatia.reminders.ui.list.components;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class ReminderViewHolder_ViewBinding implements Unbinder {

    private ReminderViewHolder target;

    public ReminderViewHolder_ViewBinding(ReminderViewHolder target, View source) {
        this.target = target;

        // Each required lookup fails with an error naming the field when its id is missing from
        // the layout, rather than leaving the field null.
        target.mContent = Utils.findRequiredView(source, R.id.content, "field 'mContent'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mDueLabelShort = Utils.findRequiredViewAsType(source, R.id.due_label_short, "field 'mDueLabelShort'",
                TextView.class);
        target.mDueLabelFull = Utils.findRequiredViewAsType(source, R.id.due_label_full, "field 'mDueLabelFull'",
                TextView.class);
        target.mNoteIcon = Utils.findRequiredView(source, R.id.note_icon, "field 'mNoteIcon'");
        target.mNoteShort = Utils.findRequiredViewAsType(source, R.id.note_short, "field 'mNoteShort'", TextView.class);
        target.mNoteFull = Utils.findRequiredViewAsType(source, R.id.note_full, "field 'mNoteFull'", TextView.class);
        target.mEditBtn = Utils.findRequiredView(source, R.id.btn_edit, "field 'mEditBtn'");
        target.mMarkDoneIcon = Utils.findRequiredView(source, R.id.icon_done, "field 'mMarkDoneIcon'");
        target.mRescheduleIcon = Utils.findRequiredView(source, R.id.icon_reschedule, "field 'mRescheduleIcon'");

        // Colour resources are loaded as drawables so they can be set directly as view
        // backgrounds.
        Context context = source.getContext();
        target.mMarkDoneBg = ContextCompat.getDrawable(context, R.color.markDone);
        target.mRescheduleBg = ContextCompat.getDrawable(context, R.color.reschedule);
        target.mContentBg = ContextCompat.getDrawable(context, R.color.windowBackground);
    }

    @Override
    public void unbind() {
        ReminderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view fields are cleared; the three drawables stay on the holder.
        target.mContent = null;
        target.mTitle = null;
        target.mDueLabelShort = null;
        target.mDueLabelFull = null;
        target.mNoteIcon = null;
        target.mNoteShort = null;
        target.mNoteFull = null;
        target.mEditBtn = null;
        target.mMarkDoneIcon = null;
        target.mRescheduleIcon = null;
    }
}
