/*
 * Tests for the two activities that host the reschedule dialog: one opened from a reminder
 * notification's action and one chosen by the system for a text share. Each test builds the host
 * from a real intent and finds the dialog by its "RescheduleDialog" tag. It then clicks a tile or
 * button and reads the result from the next started service or activity and from whether the host
 * is finishing. The notification test also runs ReminderService on the started intent and reads
 * the database back, using helpers from DatabaseHolderTest and RemindersListActivityTest. Here
 * idle advances the clock by a second, so delayed tasks such as closing the host also run.
 */
package com.lorlatia.reminders.ui.reschedule;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.onboarding.DatabaseHolder;
import com.lorlatia.reminders.scheduling.NotificationHelper;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.edit.ReminderEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.lorlatia.reminders.onboarding.DatabaseHolderTest.bg;
import static com.lorlatia.reminders.onboarding.DatabaseHolderTest.freshDatabase;
import static com.lorlatia.reminders.ui.list.RemindersListActivityTest.tile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RescheduleHostsTest {
    /**
     * Prefix shared by the extra keys the hosts put on service and editor intents.
     */
    private static final String EXTRA = "com.lorlatia.reminders.intent.extra.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationRescheduleUpdatesReminderAndCloses() throws Exception {
        DatabaseHolder db = freshDatabase();
        // An hour ahead, so a rescheduled time can be told apart from the original.
        long at = System.currentTimeMillis() + 3_600_000L;
        // bg runs the insert off the main thread. The returned reminder carries the id the
        // database assigned.
        Reminder stored = bg(() -> db.insertReminder(new Reminder.Builder("Call mom").setNextFireAt(at).build()));
        NotificationHelper.showNotification(app, stored);
        // The notification's second action holds the reschedule PendingIntent. Its saved intent is
        // opened as a tap on that action would open it.
        Intent action = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()
                .get(0).actions[1].actionIntent).getSavedIntent();
        Activity host = open(action);
        // Clicking the first tile picks a new time, which shows the saved message and starts the
        // service.
        tile(dialog(host).getWindow().getDecorView()).performClick();
        assertEquals(app.getString(R.string.reminder_rescheduled), savedMessage(host));
        Intent update = shadowOf(app).getNextStartedService();
        assertTrue(update.getBooleanExtra(EXTRA + "FROM_NOTIFICATION", false));
        // The service works on its own looper, held in mServiceLooper. That looper must be idled
        // separately from the main one before the database change is visible.
        ReminderService service = Robolectric.buildService(ReminderService.class, update).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        Reminder[] rows = bg(db::getAllRemindersSync);
        assertEquals(stored.getId(), rows[0].getId());
        // The row keeps its id but no longer has the original fire time, so the stored reminder
        // was updated.
        assertNotEquals(at, rows[0].getNextFireAt());
        // The host closes after a delay, which idleFor covers.
        idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void cancelClosesAndMissingReminderShowsError() throws Exception {
        // With no reminder in the intent, the host shows the unexpected-error dialog, and
        // cancelling it finishes the host.
        Activity host = open(new Intent(app, RescheduleDialogHostActivity.class));
        AlertDialog error = dialog(host);
        assertEquals(app.getString(R.string.unexpected_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.cancel();
        idle();
        assertTrue(host.isFinishing());

        // The share host's negative button closes it without starting any service.
        host = open(share("Water plants", null));
        dialog(host).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(host.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void sharedTextCreatesReminder() throws Exception {
        // new char[300] is filled with '\0', so replace yields 300 'x' characters.
        String longText = new String(new char[300]).replace('\0', 'x');
        // Each case is {text, subject, expected title, expected note}. A subject becomes the title
        // with the text as the note. Over-long text gets a fixed title and is kept whole as the
        // note. With null text the note is "", while text alone leaves the note null.
        String[][] cases = {{"Buy milk", null, "Buy milk", null}, {"Aisle 4", "Buy milk", "Buy milk", "Aisle 4"},
                {longText, null, "Remind of this long text", longText}, {null, "Call Ann", "Call Ann", ""}};
        for (String[] c : cases) {
            Activity host = open(share(c[0], c[1]));
            tile(dialog(host).getWindow().getDecorView()).performClick();
            assertEquals(app.getString(R.string.reminder_saved), savedMessage(host));
            Intent create = shadowOf(app).getNextStartedService();
            assertEquals("com.lorlatia.reminders.intent.action.CREATE_REMINDER", create.getAction());
            Reminder reminder = create.getParcelableExtra(EXTRA + "REMINDER");
            assertEquals(c[2], reminder.getTitle());
            assertEquals(c[3], reminder.getNote());
            // The saved reminder must fire after the moment of the check.
            assertTrue(reminder.getNextFireAt() > System.currentTimeMillis());
            idle();
            assertTrue(host.isFinishing());
        }
    }

    @Test
    public void sharedTextContinuesInTheEditor() throws Exception {
        Activity host = open(share("Buy milk", null));
        View root = dialog(host).getWindow().getDecorView();
        // The "tomorrow" option is found by its visible text. The header click then hands the
        // reminder to the editor instead of saving it.
        ArrayList<View> tomorrow = new ArrayList<>();
        root.findViewsWithText(tomorrow, "tomorrow", View.FIND_VIEWS_WITH_TEXT);
        tomorrow.get(0).performClick();
        idle();
        root.findViewById(R.id.header).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(ReminderEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_INSERT, edit.getAction());
        assertEquals(276, edit.getIntExtra(EXTRA + "LAUNCH_TYPE", 0));
        assertEquals("Buy milk", ((Reminder) edit.getParcelableExtra(EXTRA + "REMINDER")).getTitle());
        // The host finishes once it has handed off to the editor.
        assertTrue(host.isFinishing());
    }

    private static String savedMessage(Activity host) {
        return ((TextView) dialog(host).findViewById(R.id.reminderSavedMsg)).getText().toString();
    }

    /** The share goes where the system sends it, by the manifest's filter */
    private Intent share(String text, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(send, 0);
        assertEquals(OverlayDialogHostActivity.class.getName(), found.get(0).activityInfo.name);
        // An explicit class name lets open build the resolved activity directly.
        return send.setClassName(app, found.get(0).activityInfo.name);
    }

    /**
     * Builds whichever activity class the intent names, so one helper serves both hosts. The
     * intent must carry an explicit component.
     */
    private static Activity open(Intent intent) throws Exception {
        Activity host = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return host;
    }

    private static AlertDialog dialog(Activity host) {
        return (AlertDialog) ((DialogFragment) ((FragmentActivity) host).getSupportFragmentManager()
                .findFragmentByTag("RescheduleDialog")).getDialog();
    }

    private static void idle() {
        // Runs tasks due within the next second, covering delayed steps such as finishing after
        // the saved message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
