/*
 * Hosts the quick-reminder screen, or sends the user to onboarding when the stored preferences say
 * onboarding should be shown. onCreate first updates the stored version data in AppPrefs and
 * checks the onboarding flag. Only when that check passes does it inflate the layout and build a
 * ReminderFlowController, which then calls back through the Listener methods. getOutcome hands the
 * reminder to ReminderService and schedules this activity to finish after a short delay, while
 * onFlowCompleted passes everything to the editor instead. Back presses go to the controller
 * first.
 */
package com.lorlatia.reminders.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.onboarding.OptionsFactory;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.common.DuoLayout;
import com.lorlatia.reminders.ui.edit.ReminderEditorActivity;
import com.lorlatia.reminders.ui.flow.ReminderFlowController;
import com.lorlatia.reminders.ui.list.RemindersListActivity;
import com.lorlatia.reminders.ui.onboarding.OnboardingActivity;

import java.util.List;

public class MainActivity extends Activity implements ReminderFlowController.Listener {

    /**
     * This field is never assigned when onCreate redirects to onboarding and returns early.
     */
    private ReminderFlowController reminderUi;
    /**
     * This preference wrapper is read in onCreate and written again by getOutcome.
     */
    private AppPrefs setupState;

    /**
     * Open onboarding and finish this activity
     */
    private void openOnboarding() {
        overridePendingTransition(0, 0);
        startActivity(new Intent(this, OnboardingActivity.class));
        finish();
    }

    @Override
    public int getOutcome(Reminder reminder, List<ReminderItem> reminderItems, long exposureMillis, long totalTime) {
        // Even in this activity, we submit reminder creation to the service
        boolean isNewRecord = setupState.updateRecordTime((int) (exposureMillis / 10));
        ReminderService.startCreateReminderFull(this, reminder, reminderItems, exposureMillis, totalTime, isNewRecord);

        // Past 10 seconds the interaction is treated as a regular one
        if (exposureMillis > 10_000L) {
            // Only the local delay and the outcome see this cleared flag.
            isNewRecord = false;
        }

        // A new record waits the full 800 ms. Otherwise the delay grows with exposure:
        // 2,000 ms gives 2000/8+250 = 500 ms, while 6,000 ms gives 1,000 ms, which is capped to
        // 800.
        long delay = isNewRecord ? 800L : Math.min(800L, exposureMillis / 8 + 250L);

        // Give this answer back to the flow controller
        int outcome = isNewRecord ? 2 : 0;

        // finish is deferred on the calling thread's looper, so it always happens after this
        // method has returned its outcome.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);

        return outcome;
    }

    @Override
    public void onFlowCompleted(Reminder reminder, int outcome, List<ReminderItem> reminderItems, long exposureMillis, long totalTime) {
        // The editor receives the full reminder state, and this activity closes right away rather
        // than after a delay as in getOutcome.
        ReminderEditorActivity.startInsert(this, reminder, outcome, reminderItems, exposureMillis, totalTime);
        finish();
    }

    @Override
    public void onListRequested() {
        startActivity(new Intent(this, RemindersListActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // goBack returns false when the controller has nothing to step back through, and only then
        // does the default back handling run.
        if (!reminderUi.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // <editor-fold desc="First, check whether app should show onboarding">
        setupState = AppPrefs.getInstance(this);
        int lastVersion = setupState.getLastVersion();
        // Any nonzero stored version marks an upgrade, and -1 additionally records the install
        // time.
        if (lastVersion != 0) {
            setupState.setVersionUpgraded();
            if (lastVersion == -1) {
                setupState.saveInstalledAt();
            }
        }
        boolean shouldOpenOnboarding = setupState.shouldShowMessage("onboarding");

        if (shouldOpenOnboarding) {
            // The return below keeps a finishing activity from inflating its layout or creating a
            // controller.
            openOnboarding();
            return;
        }
        // </editor-fold>

        // <editor-fold desc="Prepare Activity UI, controller, etc">
        setContentView(R.layout.layout_quick_reminder);
        DuoLayout reminderPart = findViewById(R.id.reminderUi);
        reminderPart.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The list button is added and the controller marked resumed before start restores any
        // saved flow state from savedInstanceState.
        reminderUi = new ReminderFlowController(reminderPart, this, OptionsFactory.getInstance(this));
        reminderUi.addListButton();
        reminderUi.markResumed();
        reminderUi.start(null, savedInstanceState);
        // </editor-fold>
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saved state is what start reads back on recreation.
        reminderUi.saveState(outState);
    }
}
