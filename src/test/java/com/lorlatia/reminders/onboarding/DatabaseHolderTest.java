/*
 * Checks that the database holder's live queries follow writes to the reminders table, and holds
 * two helpers that other tests import. bg runs a job on a new thread and blocks until it finishes.
 * freshDatabase clears the holder's singleton so each test starts from a new instance. The test
 * inserts two reminders off the main thread and observes both queries. It then archives one
 * reminder and uses await, which pumps the main looper, until both queries show the change.
 */
package com.lorlatia.reminders.onboarding;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.lorlatia.reminders.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHolderTest {

    /** Runs a database call off the main thread, as Room requires */
    public static <T> T bg(Callable<T> job) throws Exception {
        // The FutureTask both runs the job on the new thread and carries its result back; get()
        // blocks the caller until then and rethrows any failure wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        return task.get();
    }

    public static DatabaseHolder freshDatabase() {
        // Nulling the cached static lets getInstance build a holder for this test's application
        // instead of returning one left over from an earlier test.
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "sInstance", null);
        return DatabaseHolder.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 300 rounds of 10 ms, about 3 seconds, and then returns without
        // failing; the asserts that follow report the timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Values that Room's LiveData posts from its background thread reach the observers
            // only once the main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void liveQueriesFollowTheTable() throws Exception {
        DatabaseHolder db = freshDatabase();
        Reminder late = bg(() -> db.insertReminder(new Reminder.Builder("Late").setNextFireAt(2000).build()));
        Reminder early = bg(() -> db.insertReminder(new Reminder.Builder("Early").setNextFireAt(1000).build()));
        LiveData<Reminder[]> all = db.getAllReminders();
        LiveData<Reminder> one = db.getReminderById(late.getId());
        // LiveData starts computing only while it has an active observer; without these empty
        // observers getValue() would stay null.
        all.observeForever(v -> { });
        one.observeForever(v -> { });
        await(() -> all.getValue() != null && one.getValue() != null);
        // Early (fire time 1000) comes before Late (2000), although Late was inserted first, so
        // the list query is expected to sort by next fire time.
        assertArrayEquals(new Reminder[]{early, late}, all.getValue());
        assertEquals(late, one.getValue());

        // Archiving takes the row out of the table, so the single-reminder query goes to null and
        // the list shrinks to one.
        bg(() -> db.archiveReminder(late, 3000));
        await(() -> one.getValue() == null && all.getValue().length == 1);
        assertNull(one.getValue());
        assertArrayEquals(new Reminder[]{early}, all.getValue());
    }
}
