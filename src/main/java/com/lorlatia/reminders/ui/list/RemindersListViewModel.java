/*
 * Keeps the list screen's state across activity re-creation and turns stored reminders into the
 * agenda shown on screen. A MediatorLiveData rebuilds the agenda with AgendaBuilder when the
 * stored reminders change, and also when the application posts an update event, in which case it
 * reuses the reminders it loaded last. The class also tracks expanded cards, the reminder last
 * marked done so undo can restore it, whether the empty state has appeared, and the empty-state
 * CTA, which is picked from AppPrefs on first use.
 */
package com.lorlatia.reminders.ui.list;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.util.LongSparseArray;

import com.lorlatia.reminders.RemindersApplication;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.item.TimedItem;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.onboarding.DatabaseHolder;
import com.lorlatia.reminders.scheduling.AgendaBuilder;
import com.lorlatia.reminders.service.ReminderService;

import java.util.List;

/**
 * View model for the reminders list, stores the interface state and handles the undo callback.
 */
public class RemindersListViewModel extends AndroidViewModel {

    private final DatabaseHolder reminderRepository;
    /**
     * Keyed by reminder id. A missing entry counts as collapsed.
     */
    private final LongSparseArray<Boolean> expandedItems = new LongSparseArray<>();
    private final MediatorLiveData<List<TimedItem>> reminders;
    private boolean initialized;
    private AppPrefs ctaStore;
    // -2 means not picked yet, -1 means discarded
    @AppPrefs.CtaType
    private int ctaIndex = -2;

    /**
     * Reminder that was marked done, but can still be restored with undo.
     */
    private Reminder pendingReminder;

    public RemindersListViewModel(Application app) {
        super(app);
        reminderRepository = DatabaseHolder.getInstance(app);
        ctaStore = AppPrefs.getInstance(app);

        final LiveData<Reminder[]> allReminders = reminderRepository.getAllReminders();
        final AgendaBuilder agendaBuilder = new AgendaBuilder(app);

        reminders = new MediatorLiveData<>();

        reminders.addSource(allReminders, new Observer<Reminder[]>() {
            @Override
            public void onChanged(Reminder[] dbReminders) {
                reminders.setValue(agendaBuilder.buildAgenda(dbReminders));
            }
        });

        // Also rebuild the list when the application signals an update
        reminders.addSource(((RemindersApplication) app).getUpdateEvents(), new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                // Reuses the latest loaded array rather than querying again. Before the first load
                // arrives, that value is null.
                reminders.setValue(agendaBuilder.buildAgenda(allReminders.getValue()));
            }
        });
    }

    public void undoMarkDone(Context context) {
        // An id of 0 is treated as nothing to restore. The reference is cleared after restoring,
        // so a second undo does nothing.
        if (pendingReminder != null && pendingReminder.getId() != 0L) {
            ReminderService.startRestore(context, pendingReminder);
            pendingReminder = null;
        }
    }

    public void markDone(Context context, Reminder pendingReminder) {
        ReminderService.startMarkDone(context, pendingReminder);
        // The done state is applied immediately, and only the reference is kept for startRestore.
        // Marking another reminder done replaces the earlier one, which undo can then no longer reach.
        this.pendingReminder = pendingReminder;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isItemExpanded(long instanceId) {
        return expandedItems.get(instanceId, false);
    }

    public void toggleItemExpansion(long instanceId) {
        // A missing entry reads as false, so the first toggle stores true and the second stores
        // false.
        expandedItems.put(instanceId, !expandedItems.get(instanceId, false));
    }

    public LiveData<List<TimedItem>> getReminders() {
        return reminders;
    }

    @AppPrefs.CtaType
    public int getCtaIndex() {
        if (ctaIndex == -2) {
            // First invocation, pick Cta from store
            ctaIndex = ctaStore.pickEmptyStateCta();
        }
        return ctaIndex;
    }

    public void blacklistCurrentCta() {
        ctaStore.discardEmptyStateCta(ctaIndex);
        // After discarding, the index becomes -1, so getCtaIndex reports the discarded state
        // without asking the store again.
        ctaIndex = -1;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean hasBlacklistedCtas() {
        // True when the store lists at least one purchase.
        return !ctaStore.getPurchases().isEmpty();
    }
}
