/*
 * Warns that the reminder being edited was deleted elsewhere, and lets the user stay in the editor
 * or throw the work away. Unlike the other editor dialogs, both buttons report to the host through
 * Listener, which onAttach takes from the context by cast. Each callback runs before the dialog is
 * dismissed.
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
 * If the reminder gets deleted externally while in editor, this dialog is shown to prevent loss of data.
 */
public class ReminderGoneDialogFragment extends DialogFragment {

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
                .setMessage(R.string.dialog_reminder_gone_message)
                .setPositiveButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onKeepEditing();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDiscard();
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Stay on the screen or discard contents
     */
    public interface Listener {

        /**
         * Called when the user chooses to stay in the editor even though the reminder no longer
         * exists.
         */
        void onKeepEditing();

        /**
         * User confirmed to discard the changes or the reminder
         */
        void onDiscard();
    }
}
