/*
 * Lets the user pick today, tomorrow, a number of days ahead or a weekday, and packs the choice
 * into one day code reported through InDaysListener. The code is 0 for today, 1 for tomorrow, the
 * day count itself from 2 to 65528, and 65529 plus the spinner position for a weekday. The text
 * watcher and spinner listener only update the stored defaults and click a row, so user choices
 * reach the listener through selectOption. bind decodes a tile's value back into the radio
 * buttons, and it is skipped while selectOption is reporting.
 */
package com.lorlatia.reminders.ui.tileeditor.components;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;

/**
 * Handles special "in days" component
 */
public class InDaysComponent implements TileComponent {

    RadioButton mOptionToday;
    RadioButton mOptionTomorrow;
    RadioButton mOptionInXDays;
    View mOptionInXDaysContainer;
    EditText mDaySettingInValue;
    RadioButton mOptionNextWeekday;
    View mOptionNextWeekdayContainer;
    Spinner mWeekdaySelection;

    /**
     * The last accepted day count and spinner position, used whenever their option is picked.
     */
    int defaultInDays = 2;
    int defaultWeekdayIndex = 1;

    /**
     * Starts at -1 so that the first bind applies any tile value other than -1.
     */
    private int combinedValue = -1;

    // To prevent loops when updates are generated
    private boolean updating = false;
    private InDaysListener listener;

    public InDaysComponent(LayoutInflater inflater,
                           ViewGroup root,
                           InDaysListener listener) {
        View component = inflater.inflate(R.layout.item_tileedit_when_in_days, root, false);
        ButterKnife.bind(this, component);

        this.listener = listener;

        // Number of days
        mDaySettingInValue.addTextChangedListener(new InDaysTextWatcher(this));

        // Default selection for weekdays spinner
        mWeekdaySelection.setSelection(defaultWeekdayIndex);
        mWeekdaySelection.setOnItemSelectedListener(new InDaysSpinnerListener(this));

        // Radio button check events
        mOptionToday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) selectOption(0);
        });
        mOptionTomorrow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) selectOption(1);
        });
        mOptionInXDays.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) selectOption(2);
        });
        // Tapping the row picks the option even when its button is already checked, a case a
        // check-change listener would not report.
        mOptionInXDaysContainer.setOnClickListener(
                v -> selectOption(2));
        // The weekday button uses a click listener, so when checkOption checks it during bind, no
        // value is reported by that alone.
        mOptionNextWeekday.setOnClickListener(
                v -> selectOption(65529));
        mOptionNextWeekdayContainer.setOnClickListener(
                v -> selectOption(65529));

        root.addView(component);
    }

    private void checkOption(int code) {
        mOptionToday.setChecked(code == 0);
        mOptionTomorrow.setChecked(code == 1);
        mOptionInXDays.setChecked(code == 2);
        mOptionNextWeekday.setChecked(code == 65529);
    }

    /**
     * Checks the corresponding radio button and exports a combined value.
     *
     * @param code selected option code
     */
    private void selectOption(int code) {
        checkOption(code);
        updating = true;
        if (code == 2) {
            combinedValue = defaultInDays;
        } else if (code == 65529) {
            // For example, spinner position 3 gives 65532.
            combinedValue = defaultWeekdayIndex + 65529;
        } else {
            combinedValue = code;
        }
        // combinedValue is already set at this point, so a bind that comes back with the same
        // value stops at its equality check.
        listener.onInDaysChanged(combinedValue);
        updating = false;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bind(ReminderItem tile) {
        int newValue = tile.getValue();
        if (newValue == combinedValue || updating) return; // no change
        combinedValue = newValue;

        if (combinedValue == 0) {
            checkOption(0);
        } else if (combinedValue == 1) {
            checkOption(1);
        } else if (combinedValue >= 65529) {
            checkOption(65529);
            mWeekdaySelection.setSelection(
                    combinedValue - 65529);
        } else {
            // Any other code, negatives included, is treated as a day count. Setting the text runs
            // the watcher, which for 2 or more stores the count and clicks the in-days row, so
            // selectOption reports the value back.
            defaultInDays = combinedValue;
            mDaySettingInValue.setText(Integer.toString(defaultInDays));
            checkOption(2);
        }
    }

    public interface InDaysListener {

        void onInDaysChanged(int dayCode);
    }

    static class InDaysTextWatcher implements TextWatcher {
        private final InDaysComponent component;

        InDaysTextWatcher(InDaysComponent component) {
            this.component = component;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int number;
            try {
                // Text too long for an int also throws here and is ignored, the same as an empty
                // field.
                number = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                return; // empty field: nothing to take yet
            }
            // Other numbers are codes of the other options
            if (number >= 2 && number < 65529) {
                // For example, typing 7 stores 7 and clicks the in-days row, which reports 7;
                // typing 0, 1, or 65529 and above leaves every option as it was.
                component.defaultInDays = number;
                component.mOptionInXDaysContainer.performClick();
            }
        }
    }

    static class InDaysSpinnerListener implements AdapterView.OnItemSelectedListener {
        private final InDaysComponent component;

        InDaysSpinnerListener(InDaysComponent component) {
            this.component = component;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position is stored even when the weekday option is unchecked, so a later weekday
            // pick uses it.
            component.defaultWeekdayIndex = position;
            // The spinner also reports its selection on first layout: only a chosen weekday follows it
            if (component.mOptionNextWeekday.isChecked()) {
                component.mOptionNextWeekdayContainer.performClick();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
