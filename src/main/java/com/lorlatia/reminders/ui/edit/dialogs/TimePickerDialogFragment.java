/*
 * Shows a themed time picker in an alert dialog, starting from the host's Calendar and reporting
 * the chosen hour and minute back. The host must implement Listener, which onAttach takes from the
 * context by cast. onCreateDialog reads getCalendar once, and only OK calls onTimeSet.
 */
package com.lorlatia.reminders.ui.edit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.TimePicker;

import com.lorlatia.reminders.R;

import java.util.Calendar;

/**
 * Time picker dialog
 */
public class TimePickerDialogFragment extends DialogFragment {

    private Context context;
    private Listener listener;

    public interface Listener {
        void onTimeSet(int hourOfDay, int minute);

        Calendar getCalendar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        listener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_ThreeDo_Dialog);
        TimePicker picker = (TimePicker) LayoutInflater.from(builder.getContext())
                .inflate(R.layout.time_picker, null);

        Calendar calendar = listener.getCalendar();
        // HOUR_OF_DAY gives 0 to 23, which setCurrentHour expects in both display modes. For
        // example, 9 PM goes in as 21.
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Only the display follows the device's 12- or 24-hour setting. The values going in and
        // coming out stay on the 24-hour scale.
        picker.setIs24HourView(DateFormat.is24HourFormat(context));

        builder.setView(picker)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onTimeSet always receives a 0 to 23 hour, whatever the display mode, so
                        // 9 PM picked on a 12-hour face arrives as 21.
                        listener.onTimeSet(picker.getCurrentHour(), picker.getCurrentMinute());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel calls nothing on the listener, so the host's time stays
                        // unchanged.
                        dialog.cancel();
                    }
                });

        return builder.create();
    }
}
