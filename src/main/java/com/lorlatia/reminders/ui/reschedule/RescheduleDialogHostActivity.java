/*
 * Activity that only hosts the reschedule dialog and ends with it: a completed reschedule requests
 * the update through ReminderService and finishes 750 ms later, while a cancel finishes at once.
 */
package com.lorlatia.reminders.ui.reschedule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.service.ReminderService;

import java.util.List;

/**
 * A simple activity to host the "Reschedule" dialog.
 */
public class RescheduleDialogHostActivity extends AppCompatActivity implements RescheduleDialogFragment.Listener {

    @Override
    public void onRescheduled(Reminder reminder, List<ReminderItem> items) {
        ReminderService.startUpdateReminder(this, reminder, items, true);
        // Schedule finish() with a delay:
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 750L);
    }

    @Override
    public void onCancelled(Reminder reminder) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Don't need to recreate it, dialog does so itself
        if (savedInstanceState == null) {
            Reminder reminder = getIntent().getParcelableExtra("com.lorlatia.reminders.intent.extra.REMINDER");
            // fromShare is false, so the flow cannot navigate away to the editor; a missing extra
            // gives null, which the dialog answers with an error message.
            RescheduleDialogFragment.newInstance(reminder, false).show(getSupportFragmentManager(), "RescheduleDialog");
        }
    }
}
