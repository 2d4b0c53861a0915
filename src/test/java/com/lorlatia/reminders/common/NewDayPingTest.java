/*
 * Checks under Robolectric that RemindersApplication's update events fire when a new day starts
 * while the app is shown. Each test counts emissions with an observer, drives the process
 * lifecycle, then advances the main looper's clock and looks at when the count rises.
 */
package com.lorlatia.reminders.common;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.lorlatia.reminders.RemindersApplication;
import com.lorlatia.reminders.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewDayPingTest {

    @Test
    public void newDayRefreshesListWhileAppIsShown() {
        // A one-element array lets the lambda count emissions.
        int[] updates = {0};
        ((RemindersApplication) RuntimeEnvironment.getApplication()).getUpdateEvents().observeForever(v -> updates[0]++);
        // Android starts this provider of the lifecycle library from the merged manifest; Robolectric does not
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, updates[0]);
        // A day of looper time must pass at least one start of day, whatever the start-of-day
        // setting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertTrue(updates[0] > 0);
    }

    @Test
    public void dayStartingAtHalfPastChangesThen() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Stopping the process first makes the later ON_START a change of state the app sees.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        RemindersApplication app = (RemindersApplication) RuntimeEnvironment.getApplication();
        // 390 minutes is 6 hours 30, the start of day the assertion expects.
        app.getSharedPreferences("common_prefs", Context.MODE_PRIVATE).edit().putInt("start_of_day_minutes", 390).commit();
        // The settings of this test's app, not of an earlier test's
        ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
        AppSettings.getInstance(app);
        int[] updates = {0};
        app.getUpdateEvents().observeForever(v -> updates[0]++);
        // The ping reads the wall clock; the looper's clock tells how long it waited
        long wallAtStart = Calendar.getInstance().getTimeInMillis();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Runs what ON_START posted for now, so an update that fires at once is counted before the
        // baseline is taken.
        shadowOf(Looper.getMainLooper()).idle();
        long clockAtStart = SystemClock.uptimeMillis();
        int before = updates[0];
        // Advances in one-minute steps until the count changes, so the firing time is known to the
        // minute.
        while (updates[0] == before) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        Calendar firedAt = Calendar.getInstance();
        // Wall time at start plus the looper time waited gives the wall-clock time at which the
        // update fired.
        firedAt.setTimeInMillis(wallAtStart + SystemClock.uptimeMillis() - clockAtStart);
        assertEquals("06:30", String.format("%02d:%02d", firedAt.get(Calendar.HOUR_OF_DAY), firedAt.get(Calendar.MINUTE)));
    }
}
