package com.lorlatia.reminders.ui.reschedule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.onboarding.OptionsFactory;
import com.lorlatia.reminders.ui.common.DuoLayout;
import com.lorlatia.reminders.ui.flow.ReminderFlowController;

import java.util.List;

/**
 * Shows a modal "Reschedule" dialog to pick the next time for a reminder
 */
public class RescheduleDialogFragment extends DialogFragment implements ReminderFlowController.Listener {

    private Listener listener;
    private ReminderFlowController presenter;
    private Reminder reminder;
    private Context context;

    /**
     * Construct a new reschedule dialog from a single reminder.
     *
     * @param reminder  the reminder to reschedule
     * @param fromShare whether the reminder comes from shared text, which may continue in the editor
     * @return new instance of reschedule dialog
     */
    public static RescheduleDialogFragment newInstance(Reminder reminder, boolean fromShare) {
        RescheduleDialogFragment dialog = new RescheduleDialogFragment();
        Bundle args = new Bundle(1);
        // This key is the one read back in onCreateDialog and by the host activity.
        args.putParcelable("com.lorlatia.reminders.intent.extra.REMINDER", reminder);
        args.putBoolean("fromShare", fromShare);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getOutcome(Reminder reminder, List<ReminderItem> items, long measuredTime, long fullTime) {
        // Reports rescheduling to the listener as soon as the controller asks for an outcome; the
        // returned 0 is the only outcome this dialog produces.
        listener.onRescheduled(reminder, items);
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Listener, otherwise this cast throws.
        listener = (Listener) context;
    }

    @Override
    public void onFlowCompleted(Reminder reminder, int outcome, List<ReminderItem> items, long measuredTime, long fullTime) {
        // Only a share lets the flow navigate away, and its host continues in the editor
        if (listener instanceof OverlayDialogHostActivity) {
            ((OverlayDialogHostActivity) listener).onEditReminder(reminder, outcome, items, measuredTime, fullTime);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // No controller exists when the error dialog was shown instead
        if (presenter != null) {
            // Lets start restore the flow state when the dialog is recreated.
            presenter.saveState(outState);
        }
    }

    @Override
    public void onListRequested() {
        // Nothing to do here
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are read again on every creation, including after recreation.
        reminder = getArguments().getParcelable("com.lorlatia.reminders.intent.extra.REMINDER");
        AlertDialog.Builder builder;
        // With a null reminder no controller is created, and onCancel later passes null to the
        // listener.
        if (reminder == null) {
            Analytics.getInstanceAndInit(context, false)
                    .logHeartbeatError("Reschedule dialog broke, passed reminder is null");

            // Show error dialog & exit gracefully
            builder = new AlertDialog.Builder(context).setMessage(R.string.unexpected_error);
        } else {
            LayoutInflater li = LayoutInflater.from(context);
            DuoLayout layout = (DuoLayout) li.inflate(R.layout.layout_quick_reminder, null, false);
            layout.setGridRows(3);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The controller is recreated with every dialog; its earlier state comes back only
            // through savedInstanceState.
            presenter = new ReminderFlowController(layout, this, OptionsFactory.getInstance(context));
            // No customization of the cycle when rescheduling! A share may go on to the editor.
            presenter.setAllowNavigateAway(getArguments().getBoolean("fromShare"));
            presenter.setAllowReset(false);
            presenter.setAllowCustomTitle(false);

            // The controller is marked resumed before start so it starts in the resumed state.
            presenter.markResumed();
            presenter.start(reminder, savedInstanceState);

            builder = new AlertDialog.Builder(context, R.style.Theme_ThreeDo_Dialog_Alert)
                    .setView(layout)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel() triggers onCancel, which notifies the listener.
                            dialog.cancel(); // When tapped, cancel() is called as well.
                        }
                    });
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The reminder is null here when the error dialog was shown.
        listener.onCancelled(reminder);
    }

    /**
     * Listener for reschedule events
     */
    public interface Listener {

        /**
         * Called when reminder rescheduling is completed.
         *
         * @param reminder reminder to pass on
         * @param items    the item list to pass on
         */
        void onRescheduled(Reminder reminder, List<ReminderItem> items);

        /**
         * Called when reminder rescheduling has been cancelled
         */
        void onCancelled(Reminder reminder);
    }
}
