package com.lorlatia.reminders;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ProcessLifecycleOwner;

import com.lorlatia.reminders.common.NewDayPing;

/**
 * The application: tells the reminder list when to rebuild (an alarm fired, a new day began)
 */
public class RemindersApplication extends Application {

    private final MutableLiveData<Void> updateEvents = new MutableLiveData<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Pings at each start of the day while the app is in the foreground
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new NewDayPing(this));
    }

    public LiveData<Void> getUpdateEvents() {
        return updateEvents;
    }

    public void onReminderFired() {
        updateEvents.postValue(null);
    }

    public void notifyNewDay() {
        updateEvents.postValue(null);
    }
}
