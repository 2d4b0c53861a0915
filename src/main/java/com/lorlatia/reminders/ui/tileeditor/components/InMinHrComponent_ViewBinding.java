/*
 * Fills the number field and unit spinner of an InMinHrComponent from its inflated layout when the
 * component calls ButterKnife.bind. Both lookups are required, so a missing inValue or inUnits id
 * throws with the field's name.
 */
package com.lorlatia.reminders.ui.tileeditor.components;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

/**
 * View bindings for {@link InMinHrComponent}
 */

public class InMinHrComponent_ViewBinding implements Unbinder {

    private InMinHrComponent target;

    public InMinHrComponent_ViewBinding(InMinHrComponent target, View source) {
        this.target = target;

        target.mTimeSettingInValue = Utils.findRequiredViewAsType(source, R.id.inValue, "field 'mTimeSettingInValue'",
                EditText.class);
        target.mTimeSettingInSpinner = Utils.findRequiredViewAsType(source, R.id.inUnits, "field 'mTimeSettingInSpinner'",
                Spinner.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
