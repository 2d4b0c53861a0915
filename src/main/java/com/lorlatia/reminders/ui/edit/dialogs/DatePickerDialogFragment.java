/*
 * Shows a themed date picker in an alert dialog, starting from the host's Calendar and reporting
 * the chosen date back to the host. The hosting activity must implement Listener, because onAttach
 * casts the context to it. onCreateDialog reads getCalendar once to set the initial date, and only
 * the OK button calls onDateSet.
 */
package com.lorlatia.reminders.ui.edit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import com.lorlatia.reminders.R;

import java.util.Calendar;

/**
 * Date picker dialog
 */
public class DatePickerDialogFragment extends DialogFragment {

    private Context context;
    private Listener listener;

    public interface Listener {
        void onDateSet(int year, int month, int dayOfMonth);

        Calendar getCalendar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the hosting context does not implement Listener,
        // and nothing checks for that first.
        listener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.Theme_ThreeDo_Dialog);
        // Inflating with the builder's context applies the dialog theme to the picker. With a null
        // parent, the layout root's params are ignored, and setView supplies the container.
        DatePicker picker = (DatePicker) LayoutInflater.from(builder.getContext())
                .inflate(R.layout.date_picker, null);

        // Setup date picker initial state
        Calendar calendar = listener.getCalendar();
        // Calendar.MONTH is zero-based, as is DatePicker's month, so no offset is applied. For
        // example, March goes in as 2 and comes back to onDateSet as 2.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        builder.setView(picker)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateSet(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports nothing to the listener, so the host's date stays as it
                        // was.
                        dialog.cancel();
                    }
                });

        return builder.create();
    }
}
