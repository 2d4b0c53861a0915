/*
 * Hosts a reschedule dialog without any visible screen of its own, for two cases: a reminder
 * handed in as an intent extra, or one built from shared text. On first creation it builds or
 * reads the reminder and shows RescheduleDialogFragment. The dialog's callbacks decide what
 * happens next: create or update the reminder through ReminderService, open the full editor, or
 * close. The `fromShare` flag is set in onCreate and chooses the branch in each of these
 * callbacks.
 */
package com.lorlatia.reminders.ui.reschedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import android.support.v7.app.AppCompatActivity;

import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.edit.ReminderEditorActivity;

import java.util.List;

public class OverlayDialogHostActivity extends AppCompatActivity implements
        RescheduleDialogFragment.Listener {

    private boolean fromShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Recomputed from the intent on every creation, so the flag stays correct after the
        // activity is recreated even though it is not saved.
        fromShare = Intent.ACTION_SEND.equals(intent.getAction());

        // On recreation the fragment manager restores the dialog by itself, so showing it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            // First launch, create the dialog
            Reminder reminder;
            if (fromShare) {
                // A share may carry only a subject or a stream; missing text reads as empty.
                CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                String sharedText = text == null ? "" : text.toString().trim();
                String sharedTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String title;
                // A subject always wins as the title. Without one, text under 280 characters
                // becomes the title and the note is cleared. For example, 40 characters of text
                // with no subject give that text as the title and a null note. Longer text keeps
                // the fixed title and goes into the note.
                if (sharedTitle != null) {
                    title = sharedTitle.trim();
                } else if (sharedText.length() < 280) {
                    // Short text becomes the title itself
                    title = sharedText;
                    sharedText = null;
                } else {
                    title = "Remind of this long text";
                }
                Reminder.Builder builder = new Reminder.Builder(title);
                builder.setNote(sharedText);
                reminder = builder.build();
            } else {
                reminder = intent.getParcelableExtra("com.lorlatia.reminders.intent.extra.REMINDER");
            }
            RescheduleDialogFragment.newInstance(reminder, fromShare).show(getSupportFragmentManager(), "RescheduleDialog");
        }
    }

    @Override
    public void onRescheduled(Reminder reminder, List<ReminderItem> targetTiles) {
        // A shared reminder does not exist yet, so it is created. A reminder from the extra is
        // updated in place.
        if (fromShare) {
            ReminderService.startCreateReminderFull(this, reminder, targetTiles, 0, 0, false);
        } else {
            ReminderService.startUpdateReminder(this, reminder, targetTiles, true);
        }

        // The runnable keeps a reference to this activity until it runs, about 750 ms later, on
        // the looper of the calling thread.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new DismissRunnable(this), 750);
    }

    /**
     * Only shares hand off to the editor and close this host. For an existing reminder the call
     * does nothing.
     */
    public void onEditReminder(Reminder reminder, int launchType, List<ReminderItem> targetTiles, long measuredTime, long fullTime) {
        if (fromShare) {
            ReminderEditorActivity.startInsert(this, reminder, launchType, targetTiles, measuredTime, fullTime);
            finish();
        }
    }

    @Override
    public void onCancelled(Reminder reminder) {
        // Cancelling leaves nothing to show, so the transparent host closes with the dialog.
        finish();
    }

    /**
     * Finishes the host once the dialog's confirmation has been seen
     */
    private static class DismissRunnable implements Runnable {
        private final AppCompatActivity activity;

        DismissRunnable(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.finish();
        }
    }
}
