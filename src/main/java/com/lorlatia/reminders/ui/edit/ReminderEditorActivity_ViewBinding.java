/*
 * Fills the activity's view fields from a root view and its dimension fields from that view's
 * resources, then clears the view fields again on unbind. The constructor sets the target that
 * unbind consumes, so unbind works once per binding.
 */
package com.lorlatia.reminders.ui.edit;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class ReminderEditorActivity_ViewBinding implements Unbinder {
    private ReminderEditorActivity target;

    public ReminderEditorActivity_ViewBinding(ReminderEditorActivity target, View source) {
        this.target = target;

        // Each required lookup passes its field name so that the error raised for a missing or
        // mistyped view names the field.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", EditText.class);
        target.mDateLabel = Utils.findRequiredViewAsType(source, R.id.reminder_date, "field 'mDateLabel'", TextView.class);
        target.mTimeLabel = Utils.findRequiredViewAsType(source, R.id.reminder_time, "field 'mTimeLabel'", TextView.class);
        target.mNote = Utils.findRequiredViewAsType(source, R.id.reminder_note, "field 'mNote'", EditText.class);
        Context context = source.getContext();
        Resources res = context.getResources();
        // mBaselineStep keeps the fractional pixel value from getDimension, while the int fields
        // below use getDimensionPixelSize, which rounds to whole pixels.
        target.mBaselineStep = res.getDimension(R.dimen.baselineStep);
        target.mTitleLeading = res.getDimensionPixelSize(R.dimen.titleLeading);
        target.mNoteFirstLineLeading = res.getDimensionPixelSize(R.dimen.noteFirstLineLeading);
        target.mElevation = res.getDimensionPixelSize(R.dimen.toolbarElevation);
        target.mActionButtonPadding = res.getDimensionPixelSize(R.dimen.sideMarginOptical);
    }

    @Override
    public void unbind() {
        ReminderEditorActivity target = this.target;
        // Nulling target right after this check makes any second unbind throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only view references are cleared; the dimension fields keep their values.
        target.mScrollView = null;
        target.mTitle = null;
        target.mDateLabel = null;
        target.mTimeLabel = null;
        target.mNote = null;
    }
}
