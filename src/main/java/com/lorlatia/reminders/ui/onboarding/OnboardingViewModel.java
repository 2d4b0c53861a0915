/*
 * Holds the onboarding chat state for the screen: a queue of steps still to show, the list of
 * steps already shown, an event list, some UI flags and an optional reminder built from the user's
 * answers. Completing a step records it and passes its code to the onboarding flow's runStep,
 * together with the queue and the event list. Whatever runStep puts in those is what peekNextStep
 * and advance later read and what saveJourney stores. scheduleReminder sends the reminder, if one
 * was set, to the reminder service.
 */
package com.lorlatia.reminders.ui.onboarding;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.lorlatia.reminders.model.ChatStep;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.onboarding.OnboardingFlow;
import com.lorlatia.reminders.onboarding.OptionsFactory;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.flow.TileSource;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class OnboardingViewModel extends AndroidViewModel implements ChatFlow {

    private final OnboardingFlow repository;
    private final AppPrefs preferences;

    // Chat state
    private Queue<ChatStep> pendingSteps = new ArrayDeque<>(16);
    private List<ChatStep> completedSteps = new ArrayList<>(128);
    private boolean pending;
    private boolean dismissed;
    private boolean finished;

    // new Reminder created with user's input
    private Reminder reminder;

    // All events
    private List<String> events = new ArrayList<>(16);

    public OnboardingViewModel(Application app) {
        super(app);
        this.repository = OnboardingFlow.getInstance(app);
        this.preferences = AppPrefs.getInstance(app);
    }

    @Override
    public void onStepCompleted(ChatStep step) {
        // The step is recorded before tracking, so it stays in completedSteps even if track
        // throws.
        completedSteps.add(step);
        String trackingId = step.getCode();
        Boolean value = null;
        // GDPR and Skip steps carry whether consent was given
        if ("GDPR".equals(trackingId) || "Skip".equals(trackingId)) {
            // True when the analytics consent timestamp is non-zero and false when it is zero; for
            // every other step code the value passed on stays null.
            value = Analytics.getInstance(getApplication()).getConsentGivenAt() != 0;
        }
        track(trackingId, value);

        // Save events as they happen
        preferences.saveJourney(events);
    }

    public void setReminder(Reminder reminder) {
        this.reminder = reminder;
    }

    @SuppressWarnings("WeakerAccess")
    public void track(String stepId, Object value) {
        // runStep receives the live queue and event list rather than copies, so any change it
        // makes is seen by peekNextStep, advance, getEvents and saveJourney.
        repository.runStep(stepId, pendingSteps, events, value);
    }

    // region: =============================== ChatFlow ======================================

    @Override
    public List<ChatStep> getCompletedSteps() {
        // The live list is returned, so callers see steps added later.
        return completedSteps;
    }

    @Override
    public ChatStep peekNextStep() {
        // Returns null once the queue is empty, as Queue.peek does, which the ChatFlow contract
        // treats as the end of the flow.
        return pendingSteps.peek();
    }

    @Override
    public void advance() {
        // poll removes the head: with a queue of [A, B], advance leaves [B] and appends A to
        // completedSteps; on an empty queue nothing changes.
        ChatStep step = pendingSteps.poll();
        if (step != null) {
            // Mark it complete
            completedSteps.add(step);
        }
    }

    // endregion

    // region: ============================ VM-specific ===================================

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public TileSource buildDialog() {
        return OptionsFactory.getDialogTileSource(getApplication());
    }

    public boolean getPending() {
        return pending;
    }

    public boolean getFinished() {
        return finished;
    }

    /**
     * finished only goes from false to true; nothing in this class resets it.
     */
    public void markFinished() {
        this.finished = true;
    }

    public boolean getDismissed() {
        return dismissed;
    }

    public void scheduleReminder() {
        // Does nothing if no reminder was set. Otherwise the field is replaced by a rebuilt copy
        // with flags Integer.MIN_VALUE and the current time as its creation time, and that copy is
        // what goes to the service.
        if (reminder != null) {
            // Set correct fields
            reminder = new Reminder.Builder(reminder)
                    .setFlags(Integer.MIN_VALUE)
                    .setCreatedAt(System.currentTimeMillis())
                    .build();
            ReminderService.startCreateReminder(getApplication(), reminder);
        }
    }

    public void markOnboardingDone() {
        preferences.dismissMessage("onboarding");
    }

    public List<String> getEvents() {
        return events;
    }

    // endregion: VM-specific
}
