package com.lorlatia.reminders.common;

import android.app.Activity;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.os.Looper;

import com.lorlatia.reminders.RemindersApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewDayPingTest {

    @Test
    public void newDayRefreshesListWhileAppIsShown() {
        int[] updates = {0};
        ((RemindersApplication) RuntimeEnvironment.getApplication()).getUpdateEvents().observeForever(v -> updates[0]++);
        // Android starts this provider of the lifecycle library from the merged manifest; Robolectric does not
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, updates[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertTrue(updates[0] > 0);
    }
}
