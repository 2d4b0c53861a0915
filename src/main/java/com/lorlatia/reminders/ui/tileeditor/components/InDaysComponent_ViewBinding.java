/*
 * Fills the view fields of an InDaysComponent from its inflated layout. The component's
 * constructor triggers this through ButterKnife.bind before it sets any listener. Every lookup is
 * required and stays inside the source view, so a missing id throws with the field's name.
 */
package com.lorlatia.reminders.ui.tileeditor.components;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

/**
 * View bindings for {@link InDaysComponent}
 */

public class InDaysComponent_ViewBinding implements Unbinder {

    private InDaysComponent target;

    /**
     * The ids optionInDays, inValue, optionWeekdayContainer and weekday feed mOptionInXDays,
     * mDaySettingInValue, mOptionNextWeekdayContainer and mWeekdaySelection. InMinHrComponent's
     * layout also uses inValue, but the two do not clash because each lookup searches only its own
     * source view.
     */
    public InDaysComponent_ViewBinding(InDaysComponent target, View source) {
        this.target = target;

        target.mOptionToday = Utils.findRequiredViewAsType(source, R.id.optionToday, "field 'mOptionToday'",
                RadioButton.class);
        target.mOptionTomorrow = Utils.findRequiredViewAsType(source, R.id.optionTomorrow, "field 'mOptionTomorrow'",
                RadioButton.class);
        target.mOptionInXDays = Utils.findRequiredViewAsType(source, R.id.optionInDays, "field 'mOptionInXDays'",
                RadioButton.class);
        target.mOptionInXDaysContainer = Utils.findRequiredView(source, R.id.optionInDaysContainer, "field" +
                " 'mOptionInXDaysContainer'");
        target.mDaySettingInValue = Utils.findRequiredViewAsType(source, R.id.inValue, "field 'mDaySettingInValue'",
                EditText.class);
        target.mOptionNextWeekday = Utils.findRequiredViewAsType(source, R.id.optionNextWeekday, "field " +
                        "'mOptionNextWeekday'",
                RadioButton.class);
        target.mOptionNextWeekdayContainer = Utils.findRequiredView(source, R.id.optionWeekdayContainer, "field" +
                " 'mOptionNextWeekdayContainer'");
        target.mWeekdaySelection = Utils.findRequiredViewAsType(source, R.id.weekday, "field 'mWeekdaySelection'",
                Spinner.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
