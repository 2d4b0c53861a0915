package com.lorlatia.reminders.common;

import android.os.Handler;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.lorlatia.reminders.RemindersApplication;
import com.lorlatia.reminders.settings.AppSettings;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Helper class that helps to trigger the day change event
 */
public class NewDayPing implements Runnable, LifecycleObserver {

    /**
     * Owned by this ping and used for the day-change callback and for scheduling on the main
     * looper.
     */
    private final RemindersApplication application;
    private final Handler handler;
    /**
     * Time in epoch millis of the currently posted ping; 0 means none is pending, and run() resets
     * it to 0 before rescheduling.
     */
    private long scheduledTime = 0;

    public NewDayPing(RemindersApplication application) {
        this.application = application;
        handler = new Handler(application.getMainLooper());
    }

    /**
     * Fires the day change, then clears the pending time so the next schedulePing() posts a fresh
     * ping instead of firing again.
     */
    @Override
    public void run() {
        application.notifyNewDay();
        scheduledTime = 0;
        schedulePing();
    }

    /**
     * Called on every ON_START and after each ping. If the boundary computed now differs from the
     * one posted earlier, that boundary has passed (or the setting changed), so the day change
     * fires at once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void schedulePing() {
        Calendar now = GregorianCalendar.getInstance();
        long currentTimeMillis = now.getTimeInMillis();

        final int startOfTheDayMinutes = AppSettings.getInstance(application).getStartOfDayMinutes();

        // Set the same morning time as the app is using for today's date
        int startOfTheDayHour = startOfTheDayMinutes / 60;
        // With 390 minutes the boundary is 06:30, and at 06:30 it moves to tomorrow 06:30.
        if (CommonUtils.minutesOfDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)) >= startOfTheDayMinutes) {
            // start of the day was during this current day – add one day
            now.add(Calendar.DAY_OF_MONTH, 1);
        }
        now.set(Calendar.HOUR_OF_DAY, startOfTheDayHour);
        now.set(Calendar.MINUTE, startOfTheDayMinutes % 60);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        long nextStartOfTheDayTime = now.getTimeInMillis();
        // A match with the earlier boundary means the same day is pending, so the ping is posted
        // again; ON_STOP removed the earlier post.
        if (scheduledTime == 0 || scheduledTime == nextStartOfTheDayTime) {
             scheduledTime = nextStartOfTheDayTime;
             handler.postDelayed(this, scheduledTime - currentTimeMillis);
        } else {
            // Next start of the day differs from the scheduled one, fire the day change right away
            run();
        }
    }

    /**
     * Removes pending posts while stopped but keeps scheduledTime, so the next ON_START can tell
     * whether the boundary was crossed meanwhile.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void unschedulePing() {
        handler.removeCallbacks(this);
    }
}
