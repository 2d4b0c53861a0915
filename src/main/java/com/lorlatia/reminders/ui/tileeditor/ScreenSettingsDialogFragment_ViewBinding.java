/*
 * Connects ScreenSettingsDialogFragment's count label and its decrease and increase buttons to the
 * views with those ids in the dialog layout, and writes them straight into the fragment's
 * package-private fields.
 */
package com.lorlatia.reminders.ui.tileeditor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class ScreenSettingsDialogFragment_ViewBinding implements Unbinder {

    private ScreenSettingsDialogFragment target;

    public ScreenSettingsDialogFragment_ViewBinding(ScreenSettingsDialogFragment target, View source) {
        this.target = target;

        // The required lookups throw at once if an id is absent from the layout, rather than
        // leaving a field null.
        target.mColumnsCount = Utils.findRequiredViewAsType(source, R.id.value, "field 'mColumnsCount'", TextView.class);
        target.mColumnsDecBtn = Utils.findRequiredView(source, R.id.column_delete, "field 'mColumnsDecBtn'");
        target.mColumnsIncBtn = Utils.findRequiredView(source, R.id.column_add, "field 'mColumnsIncBtn'");
    }

    @Override
    public void unbind() {
        // Only the binding's own reference is cleared; the fragment's fields keep their views.
        target = null;
    }
}
