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
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.flow.FlowInfo;

/**
 * Handles the "at time" component of a tile
 */
public class AtTimeComponent implements TileComponent {

    /**
     * Bound by AtTimeComponent_ViewBinding through ButterKnife.bind, so these fields stay
     * non-private.
     */
    View mAtValueContainer;
    TextView mTimeText;
    View mMidnightAlert;
    RadioButton mOptionNextTime;
    RadioButton mOptionToday;
    View mOptionTodayContainer;
    RadioButton mOptionTomorrow;
    RadioButton mOptionInXDays;
    View mOptionInXDaysContainer;
    EditText mDaySettingInValue;
    RadioButton mOptionInAMonth;
    RadioButton mOptionNextWeekday;
    View mOptionNextWeekdayContainer;
    Spinner mWeekdaySelection;

    // Input time value as minute of day
    private int minuteOfDay = -1;
    // Input day code: either in +n days or day of week
    private int dayOffset = -1;
    // Combined value: minute of day and day code
    private int combinedValue = -1;

    /**
     * Used as the day offset when the "in x days" option is picked without a value from bind.
     */
    int defaultInDays = 2;
    int defaultWeekdayIndex = 1;

    // To prevent loops when updates are generated
    private boolean updating = false;
    private final FlowInfo formatter;
    private AtTimeListener listener;

    public AtTimeComponent(LayoutInflater inflater,
                           ViewGroup root,
                           FlowInfo formatter,
                           AtTimeListener listener) {
        View component = inflater.inflate(R.layout.item_tileedit_when_at, root, false);
        ButterKnife.bind(this, component);

        this.listener = listener;
        this.formatter = formatter;

        // Listen to changes in "in x days" value
        mDaySettingInValue.addTextChangedListener(new AtTimeTextWatcher(this));

        // Default selection for weekdays spinner
        mWeekdaySelection.setSelection(defaultWeekdayIndex);
        mOptionNextWeekday.setChecked(true);
        mWeekdaySelection.setOnItemSelectedListener(new AtTimeSpinnerListener(this));

        // Clicks are handled by the surrounding row
        mTimeText.setClickable(false);

        // Clicking "at value" row
        mAtValueContainer.setOnClickListener(v -> this.listener.onAtValueClicked());

        // Radio button check events
        mOptionNextTime.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Code 44 is stored as the day offset, so this option yields 44 * 1440 + minuteOfDay.
            if (isChecked) selectOption(44);
        });
        mOptionToday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) selectOption(0);
        });
        mOptionTodayContainer.setOnClickListener(v -> selectOption(0));
        mOptionTomorrow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) selectOption(1);
        });
        mOptionInXDays.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) selectOption(2);
        });
        mOptionInXDaysContainer.setOnClickListener(
                v -> selectOption(2));
        // Weekday options use offsets 37 to 43, one per spinner index starting at 37.
        mOptionNextWeekday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) selectOption(37);
        });
        mOptionNextWeekdayContainer.setOnClickListener(
                v -> selectOption(37));
        mOptionInAMonth.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) selectOption(31);
        });

        root.addView(component);
    }

    /**
     * Sets every radio button at once so exactly one is checked; an unknown code clears them all.
     */
    private void checkOption(int code) {
        mOptionNextTime.setChecked(code == 44);
        mOptionToday.setChecked(code == 0);
        mOptionTomorrow.setChecked(code == 1);
        mOptionInXDays.setChecked(code == 2);
        mOptionInAMonth.setChecked(code == 31);
        mOptionNextWeekday.setChecked(code == 37);
    }

    /**
     * Checks the corresponding radio button and exports a combined value.
     *
     * @param code selected option code
     */
    private void selectOption(int code) {
        // Checking a radio button here fires its listener, which calls selectOption again with the
        // same code and value.
        checkOption(code);
        // Raised while exporting so a bind() triggered by the listener returns early instead of
        // overwriting state.
        updating = true;
        if (code == 2) {
            dayOffset = defaultInDays;
        } else if (code == 37) {
            dayOffset = defaultWeekdayIndex + 37;
        } else {
            dayOffset = code;
        }
        // With minuteOfDay still -1 (no time set yet) the day starts at 00:00, e.g. tomorrow gives
        // 1440.
        combinedValue = dayOffset * 1440 + Math.max(minuteOfDay, 0);
        listener.onTimeChanged(combinedValue);
        updating = false;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bind(ReminderItem tile) {
        int newValue = tile.getValue();
        // Skips both unchanged values and echoes of the component's own export.
        if (newValue == combinedValue || updating) return; // no change
        combinedValue = newValue;
        // Splits the packed value, e.g. 2 * 1440 + 540 = 3420 gives day offset 2 and minute 540.
        minuteOfDay = combinedValue % 1440;
        dayOffset = combinedValue / 1440;

        // Set time
        StringBuilder builder = new StringBuilder(16);
        // A negative value, such as the initial -1, stays negative after % 1440 in Java.
        formatter.formatTime(builder, minuteOfDay % 1440);
        mTimeText.setText(builder.toString());

        // Set radio options
        if (dayOffset >= 37 &&
                dayOffset <= 43) {
            mWeekdaySelection.setSelection(dayOffset - 37);

        } else if (dayOffset >= 2 &&
                dayOffset <= 30) {
            mDaySettingInValue.setText(Integer.toString(dayOffset));

        } else {
            // Remaining codes, such as 0, 1, 31 and 44, pick their radio button directly.
            checkOption(dayOffset);
        }

        // Show the warning if the time falls before the day start
        mMidnightAlert.setVisibility(
                minuteOfDay < formatter.getDayStartMinute() ? View.VISIBLE : View.GONE);
    }

    public interface AtTimeListener {

        void onTimeChanged(int minuteOfDayAndDay);

        void onAtValueClicked();
    }

    static class AtTimeTextWatcher implements TextWatcher {
        private final AtTimeComponent component;

        AtTimeTextWatcher(AtTimeComponent component) {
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
                number = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                return; // empty field: nothing to take yet
            }
            // Other numbers are codes of the other options
            if (number >= 2 && number <= 30) {
                component.defaultInDays = number;
                component.mOptionInXDaysContainer.performClick();
            }
        }
    }

    static class AtTimeSpinnerListener implements AdapterView.OnItemSelectedListener {
        private final AtTimeComponent component;

        AtTimeSpinnerListener(AtTimeComponent component) {
            this.component = component;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
