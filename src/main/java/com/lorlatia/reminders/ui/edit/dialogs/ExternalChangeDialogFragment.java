/*
 * Warns that the reminder changed elsewhere while the editor was open, and lets the user take the
 * new time or keep their own. The host must implement Listener, which onAttach takes from the
 * context by cast. Only the positive button calls it, through onUpdateTime, and both buttons then
 * dismiss the dialog.
 */
package com.lorlatia.reminders.ui.edit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lorlatia.reminders.R;

/**
 * Shown if the reminder was changed from outside while the editor is open. User can update the time or ignore the
 * changes.
 */
public class ExternalChangeDialogFragment extends DialogFragment {

    private Context context;
    private Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        listener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(R.string.dialog_reminder_changed_externally)
                .setPositiveButton(R.string.update_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host is told before the dialog is dismissed, so onUpdateTime runs
                        // while the fragment is still showing.
                        listener.onUpdateTime();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignore dismisses without any callback, so the editor keeps its current
                        // values.
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Update the time, or ignore
     */
    public interface Listener {

        /**
         * Called only from the update-time button.
         */
        void onUpdateTime();
    }
}
