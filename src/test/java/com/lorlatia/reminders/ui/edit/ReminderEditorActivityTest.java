/*
 * Tests the reminder editor: opening from the quick flow, the date and time pickers, saving only
 * on change, the discard prompt, and the dialog shown when the stored reminder changes or
 * disappears. The helpers start the editor through startInsert or startEditing from a plain caller
 * activity, then build it from the recorded intent. After building, settle waits for its
 * background loads. Saving sends a service intent, and runService handles it by calling
 * onHandleIntent by reflection on another thread. find then reads the rows back by title.
 */
package com.lorlatia.reminders.ui.edit;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.onboarding.DatabaseHolder;
import com.lorlatia.reminders.scheduling.NotificationHelper;
import com.lorlatia.reminders.service.ReminderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderEditorActivityTest {
    /**
     * Static, so fixed once when the class loads and shared by every test: one hour ahead.
     */
    private static final long LATER = System.currentTimeMillis() + 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screen that starts the editor (the list, the quick flow) */
    private final Activity caller = Robolectric.setupActivity(Activity.class);

    @Test
    public void quickFlowHandOffOpensTimePickerAndSaveCreates() throws Exception {
        // With this launch type the editor is expected to open with the time picker already
        // showing.
        ReminderEditorActivity editor = insert("Call mom", 276);
        assertEquals("Call mom", editor.mTitle.getText().toString());
        assertNotNull(dialog(editor, "TimePickerDialogFragment"));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // The toast appears as soon as save is tapped, before the service has stored anything.
        assertEquals(app.getString(R.string.reminder_saved_toast), ShadowToast.getTextOfLatestToast());
        runService();
        // The picker was never confirmed, so the stored time is still the one the reminder was
        // built with.
        assertEquals(LATER, find("Call mom").getTime());
    }

    @Test
    public void pickersSetDateAndTime() throws Exception {
        ReminderEditorActivity editor = insert("Dentist", 292);
        AlertDialog date = dialog(editor, "DatePickerDialogFragment");
        ((DatePicker) picker(date)).updateDate(2031, 0, 15);
        click(date, DialogInterface.BUTTON_POSITIVE);
        // Tapping the time label opens the time picker again after the date was set.
        editor.mTimeLabel.performClick();
        settle();
        AlertDialog time = dialog(editor, "TimePickerDialogFragment");
        ((TimePicker) picker(time)).setHour(9);
        ((TimePicker) picker(time)).setMinute(30);
        click(time, DialogInterface.BUTTON_POSITIVE);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        runService();
        // Built in the default time zone with zero seconds and milliseconds, so the assert holds
        // only if the saved time carries none either.
        Calendar expected = new GregorianCalendar(2031, 0, 15, 9, 30);
        assertEquals(expected.getTimeInMillis(), find("Dentist").getTime());
    }

    @Test
    public void editSavesOnlyWhenChanged() throws Exception {
        Reminder stored = store("Water plants");
        ReminderEditorActivity.startEditing(caller, stored.getId());
        ReminderEditorActivity editor = open(shadowOf(caller).getNextStartedActivity());
        assertEquals("Water plants", editor.mTitle.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Saving with nothing changed just finishes the editor and starts no service.
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // The notification's tap opens the same reminder
        NotificationHelper.showNotification(app, stored);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification's tap intent opens the editor on the same reminder.
        editor = open(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        editor.mNote.setText("  twice a week ");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        runService();
        // The note is stored with its leading and trailing spaces trimmed.
        assertEquals("twice a week", find("Water plants").getNote());
    }

    @Test
    public void leavingWithChangesAsks() throws Exception {
        Reminder stored = store("Buy milk");
        ReminderEditorActivity.startEditing(caller, stored.getId());
        ReminderEditorActivity editor = open(shadowOf(caller).getNextStartedActivity());
        editor.mTitle.setText("Buy oat milk");
        back(editor);
        // The negative button keeps the editor open with its edits.
        click(dialog(editor, "DiscardChangesDialogFragment"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        back(editor);
        click(dialog(editor, "DiscardChangesDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // Discarding ends with a cancelled result and saves nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(shadowOf(app).getNextStartedService());

        // A new reminder always asks
        editor = insert("Buy bread", 0);
        back(editor);
        assertNotNull(dialog(editor, "DiscardChangesDialogFragment"));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void externalChangeCanUpdateTheTime() throws Exception {
        Reminder stored = store("Gym");
        ReminderEditorActivity.startEditing(caller, stored.getId());
        ReminderEditorActivity editor = open(shadowOf(caller).getNextStartedActivity());
        Reminder moved = new Reminder.Builder(stored).setTime(LATER + 86_400_000L).build();
        // The row is changed behind the open editor, which is expected to show its dialog. Taking
        // the new time with the positive button leaves no change, so saving starts no service.
        bg(() -> DatabaseHolder.getInstance(app).updateReminder(moved));
        settle();
        click(dialog(editor, "ReminderGoneDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void goneReminderCanBeKeptAsNew() throws Exception {
        Reminder stored = store("Return book");
        ReminderEditorActivity.startEditing(caller, stored.getId());
        ReminderEditorActivity editor = open(shadowOf(caller).getNextStartedActivity());
        ReminderService.startMarkDone(app, stored);
        runService();
        settle();
        assertNull(find("Return book"));
        // Once the reminder is archived, the positive button finishes this editor and starts a new
        // one. Saving that one inserts a fresh row with a new id.
        click(dialog(editor, "ReminderGoneDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        editor = open(shadowOf(editor).getNextStartedActivity());
        shadowOf(editor).clickMenuItem(R.id.action_save);
        runService();
        assertNotEquals(stored.getId(), find("Return book").getId());

        // Opened when it is already gone, it never loads and can still be left
        ReminderEditorActivity.startEditing(caller, stored.getId());
        // The row is already archived when this editor is built, so its load finds nothing.
        ActivityController<ReminderEditorActivity> late = Robolectric.buildActivity(ReminderEditorActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        settle();
        // Paused and stopped before back, and back must still finish the activity.
        late.pause().stop();
        back(late.get());
        assertTrue(late.get().isFinishing());
    }

    private ReminderEditorActivity insert(String title, int launchType) throws Exception {
        Reminder base = new Reminder.Builder(title).setTime(LATER).build();
        ReminderEditorActivity.startInsert(caller, base, launchType, new ArrayList<>(), 0L, 0L);
        return open(shadowOf(caller).getNextStartedActivity());
    }

    private ReminderEditorActivity open(Intent intent) throws Exception {
        ReminderEditorActivity editor = Robolectric.buildActivity(ReminderEditorActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    private static AlertDialog dialog(ReminderEditorActivity editor, String tag) {
        return (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static Object picker(AlertDialog dialog) {
        // The picker is the first child of the dialog's custom view frame.
        return ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    private static void back(ReminderEditorActivity editor) throws Exception {
        editor.onBackPressed();
        settle();
    }

    private static void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        settle();
    }

    /** Lets the database's background loads reach the main thread. */
    private static void settle() throws Exception {
        // A fixed wait of 20 rounds of 20 ms, about 400 ms, with no condition; slower loads would
        // be missed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Room refuses the main thread: database work runs on another. */
    private static <T> T bg(Callable<T> job) throws Exception {
        // Blocks until the job finishes on the executor's thread and rethrows its failure wrapped
        // in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    private Reminder store(String title) throws Exception {
        return bg(() -> DatabaseHolder.getInstance(app).insertReminder(new Reminder.Builder(title).setTime(LATER).build()));
    }

    private Reminder find(String title) throws Exception {
        // Returns the first row with an equal title, or null when none matches, as after a
        // mark-done.
        for (Reminder reminder : bg(() -> DatabaseHolder.getInstance(app).getAllRemindersSync())) {
            if (title.equals(reminder.getTitle())) {
                return reminder;
            }
        }
        return null;
    }

    /** Handles the service intent the app sent last, as the IntentService's worker would. */
    private void runService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        // setupService only creates the service. Its handler is called directly on another thread
        // because Room refuses database work on the main thread, and by reflection because
        // onHandleIntent is not public.
        ReminderService service = Robolectric.setupService(ReminderService.class);
        Method handle = ReminderService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        bg(() -> handle.invoke(service, intent));
        settle();
    }
}
