/*
 * Asks the user to confirm leaving the editor when unsaved work would be lost, and tells the
 * hosting activity if they agree. newInstance stores whether an existing reminder was being
 * edited, and onCreateDialog reads that flag back to pick the message. The host must implement
 * Listener, which onAttach takes from the context by cast. Only the discard button reaches the
 * listener.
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
 * If changes are made and user tries to leave the screen, a dialog is shown asking them to confirm.
 */
public class DiscardChangesDialogFragment extends DialogFragment {

    private Context context;
    private Listener listener;

    public static DiscardChangesDialogFragment newInstance(boolean wasEdit) {
        DiscardChangesDialogFragment fragment = new DiscardChangesDialogFragment();
        // Capacity of one, since the bundle holds only the edit flag.
        Bundle args = new Bundle(1);
        args.putBoolean("com.lorlatia.reminders.intent.arg.IS_EDIT", wasEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        listener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to true if the key is missing from the arguments bundle. True shows the
        // discard-changes message; false shows the discard-reminder message.
        boolean wasEdit = getArguments().getBoolean("com.lorlatia.reminders.intent.arg.IS_EDIT", true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(wasEdit ? R.string.dialog_discard_changes_message : R.string.dialog_discard_reminder_message);

        builder
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDiscard();
                    }
                })
                .setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keep editing only cancels the dialog. onDiscard is not called, so the
                        // editor stays open with its contents.
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Callback interface for the discard dialog
     */
    public interface Listener {

        /**
         * User confirmed to discard the changes or the reminder
         */
        void onDiscard();
    }
}
