/*
 * Edits a relative time as a number plus a minutes-or-hours unit, and reports both through
 * InMinHrListener on each parsed entry or unit change. bind copies a tile's value and unit into
 * the text field and spinner only when either differs from the stored pair. The shared updating
 * flag makes bind ignore tiles pushed back while a report is in progress.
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
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;

/**
 * Component for "in min/hr" part of Tile Editor screen.
 */
public class InMinHrComponent implements TileComponent {

    EditText mTimeSettingInValue;
    Spinner mTimeSettingInSpinner;

    /**
     * Stays -1 until the first bind or parsed entry, so a unit change before either reports -1.
     */
    int value = -1;
    /**
     * True when spinner position 1 is selected.
     */
    boolean inHours;

    boolean updating = false;

    public InMinHrComponent(LayoutInflater inflater,
                            ViewGroup root,
                            InMinHrListener listener) {
        View component = inflater.inflate(R.layout.item_tileedit_when_in_min_hr, root, false);
        ButterKnife.bind(this, component);

        mTimeSettingInValue.addTextChangedListener(new InMinHrTextWatcher(this, listener));
        mTimeSettingInSpinner.setOnItemSelectedListener(
                new InMinHrSpinnerListener(this, listener));

        root.addView(component);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bind(ReminderItem tile) {
        if (updating) return; // update originates from this component

        int newValue = tile.getValue();
        // Type 33 maps to spinner position 1, and any other type maps to position 0.
        boolean newIsInHours = tile.getType() == 33;
        if (value != newValue || inHours != newIsInHours) {
            // Has change
            value = newValue;
            inHours = newIsInHours;
            // Setting the text runs the watcher, which reports the new pair at once. For example,
            // a tile with value 90 and type 33 is reported back as 90 with hours true while
            // updating is set, so any bind this causes returns early.
            mTimeSettingInValue.setText(Integer.toString(value));
            mTimeSettingInSpinner.setSelection(inHours ? 1 : 0);
        }
    }

    public interface InMinHrListener {

        void onMinHrChanged(int value, boolean hours);
    }

    static class InMinHrTextWatcher implements TextWatcher {
        private final InMinHrComponent component;
        private final InMinHrListener listener;

        InMinHrTextWatcher(InMinHrComponent component, InMinHrListener listener) {
            this.component = component;
            this.listener = listener;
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
            component.value = number;
            // The flag is set only around the callback, so binds caused by the callback are
            // skipped and later binds are not.
            component.updating = true;
            listener.onMinHrChanged(component.value, component.inHours);
            component.updating = false;
        }
    }

    static class InMinHrSpinnerListener implements AdapterView.OnItemSelectedListener {
        private final InMinHrComponent component;
        private final InMinHrListener listener;

        InMinHrSpinnerListener(InMinHrComponent component, InMinHrListener listener) {
            this.component = component;
            this.listener = listener;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only position 1 counts as hours, and the value sent is the last parsed number, not
            // the current text.
            component.inHours = position == 1;
            component.updating = true;
            listener.onMinHrChanged(component.value, component.inHours);
            component.updating = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
