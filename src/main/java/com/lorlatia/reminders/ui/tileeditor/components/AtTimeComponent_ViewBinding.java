/*
 * Fills the view fields of an AtTimeComponent from its inflated layout. AtTimeComponent's
 * constructor triggers this through ButterKnife.bind right after inflating and before it attaches
 * any listener, so every field is set by then. Every lookup is required and searches only the
 * given source view, so a layout missing an id throws with that field's name.
 */
package com.lorlatia.reminders.ui.tileeditor.components;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

/**
 * View bindings for {@link AtTimeComponent}
 */

public class AtTimeComponent_ViewBinding implements Unbinder {

    private AtTimeComponent target;

    /**
     * Several ids differ from the field names: atValue feeds mTimeText, optionInDays feeds
     * mOptionInXDays, inValue feeds mDaySettingInValue, optionWeekdayContainer feeds
     * mOptionNextWeekdayContainer and weekday feeds mWeekdaySelection. Renaming an id in the
     * layout means changing it here too.
     */
    public AtTimeComponent_ViewBinding(AtTimeComponent target, View source) {
        this.target = target;

        // Container rows are looked up as plain views because the component only gives them click
        // listeners.
        target.mAtValueContainer = Utils.findRequiredView(source, R.id.atValueContainer, "field 'mAtValueContainer'");
        target.mTimeText = Utils.findRequiredViewAsType(source, R.id.atValue, "field 'mTimeText'",
                TextView.class);
        target.mMidnightAlert = Utils.findRequiredView(source, R.id.midnightAlert, "field 'mMidnightAlert'");
        target.mOptionNextTime = Utils.findRequiredViewAsType(source, R.id.optionNextTime, "field 'mOptionNextTime'",
                RadioButton.class);
        target.mOptionToday = Utils.findRequiredViewAsType(source, R.id.optionToday, "field 'mOptionToday'",
                RadioButton.class);
        target.mOptionTodayContainer = Utils.findRequiredView(source, R.id.optionTodayContainer, "field" +
                " 'mOptionTodayContainer'");
        target.mOptionTomorrow = Utils.findRequiredViewAsType(source, R.id.optionTomorrow, "field 'mOptionTomorrow'",
                RadioButton.class);
        target.mOptionInXDays = Utils.findRequiredViewAsType(source, R.id.optionInDays, "field 'mOptionInXDays'",
                RadioButton.class);
        target.mOptionInXDaysContainer = Utils.findRequiredView(source, R.id.optionInDaysContainer, "field" +
                " 'mOptionInXDaysContainer'");
        target.mDaySettingInValue = Utils.findRequiredViewAsType(source, R.id.inValue, "field 'mDaySettingInValue'",
                EditText.class);
        target.mOptionInAMonth = Utils.findRequiredViewAsType(source, R.id.optionInAMonth, "field 'mOptionInAMonth'",
                RadioButton.class);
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
        // Drops this binding's reference to the component.
        target = null;
    }
}
