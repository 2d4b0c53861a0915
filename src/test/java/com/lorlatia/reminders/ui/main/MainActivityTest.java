/*
 * Drives MainActivity under Robolectric as a user would: open() marks onboarding dismissed and
 * sets the activity up, tap() clicks the grid tile of a given type and value, and title() reads
 * back the composed title. Each tap or header click advances the main looper 300 ms so the grid
 * and title settle before the next lookup. sent() reads the reminder handed to ReminderService
 * and, when asked to store it, runs the service and checks the saved row against the scheduled
 * alarm. setUp gives each test a fresh database and clears the cached AppPrefs and OptionsFactory
 * instances, so nothing carries over between tests.
 */
package com.lorlatia.reminders.ui.main;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.onboarding.DatabaseHolder;
import com.lorlatia.reminders.onboarding.OptionsFactory;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.common.TileView;
import com.lorlatia.reminders.ui.edit.ReminderEditorActivity;
import com.lorlatia.reminders.ui.list.RemindersListActivity;
import com.lorlatia.reminders.ui.onboarding.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static com.lorlatia.reminders.onboarding.DatabaseHolderTest.bg;
import static com.lorlatia.reminders.onboarding.DatabaseHolderTest.freshDatabase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The quick-reminder screen, driven as a user drives it from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Joined with REMINDER, IS_RECORD or LAUNCH_TYPE, this must match the activity's extra keys,
     * or the reads below get null or their defaults.
     */
    private static final String EXTRA = "com.lorlatia.reminders.intent.extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHolder db;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        db = freshDatabase();
        ReflectionHelpers.setStaticField(AppPrefs.class, "sInstance", null);
        ReflectionHelpers.setStaticField(OptionsFactory.class, "sInstance", null);
    }

    private void open() {
        // Must come before setup: without it the activity hands over to OnboardingActivity and
        // finishes, as firstLaunchOpensOnboardingThenTheForm shows.
        AppPrefs.getInstance(app).dismissMessage("onboarding");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private ViewGroup grid() {
        // Looked up on each call because a tap can put the next step's grid in place of the old
        // one.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tilesGroup)).getChildAt(0);
    }

    /** Taps the tile that sets part `type` of the reminder to `value` */
    private void tap(int type, int value) {
        // Clicks the first tile matching both type and value; if none matches, the test fails with
        // a message such as 12/15.
        for (int i = 0; i < grid().getChildCount(); i++) {
            ReminderItem tile = ((TileView) grid().getChildAt(i)).getTile();
            if (tile.getType() == type && tile.getValue() == value) {
                grid().getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail(type + "/" + value);
    }

    private void header() {
        activity.findViewById(R.id.header).performClick();
        idle();
    }

    private EditText input() {
        return activity.findViewById(R.id.title);
    }

    private String title() {
        // Newlines are dropped and no-break spaces made plain, so a wrapped title still compares
        // as "me / call / when?".
        TextView text = (TextView) ((ViewGroup) activity.findViewById(R.id.titleGroup)).getChildAt(1);
        return text.getText().toString().replace("\n", "").replace('\u00a0', ' ');
    }

    /** The reminder handed to ReminderService; with store, the service runs and it is read back */
    private Reminder sent(boolean store) throws Exception {
        // With store false, only the parcelled reminder is returned and ReminderService never
        // runs.
        Intent intent = shadowOf(activity).getNextStartedService();
        if (!store) {
            return intent.getParcelableExtra(EXTRA + "REMINDER");
        }
        assertTrue(intent.getBooleanExtra(EXTRA + "IS_RECORD", false));
        ReminderService s = Robolectric.buildService(ReminderService.class, intent).create().startCommand(0, 1).get();
        // Draining the service's own looper, read by reflection, lets the save finish. The first
        // stored reminder's fire time must then equal the next alarm AlarmManager holds.
        shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
        Reminder r = bg(db::getAllRemindersSync)[0];
        assertEquals(r.getNextFireAt(), shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().getTriggerAtMs());
        return r;
    }

    private int editorLaunchType() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReminderEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent.getIntExtra(EXTRA + "LAUNCH_TYPE", 0);
    }

    @Test
    public void firstLaunchOpensOnboardingThenTheForm() {
        // Built without open(), so onboarding is still pending: the activity starts
        // OnboardingActivity and finishes, and only the second start shows the form.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        open();
        assertNotNull(activity.findViewById(R.id.reminderUi));
        assertEquals("who?", title());
    }

    @Test
    public void threeTapsSaveTheReminderAndClose() throws Exception {
        open();
        tap(1, 1);
        assertEquals("me / what?", title());
        tap(2, 4);
        assertEquals("me / call / when?", title());
        // Lower bound for the fire time: now truncated to the whole minute plus 15 minutes, e.g.
        // 10:07:42 gives 10:22:00. The upper bound, taken after saving, is now plus 15 minutes.
        long before = System.currentTimeMillis() / 60_000 * 60_000 + 15 * 60_000;
        tap(12, 15);
        assertEquals("me / call / in 15 min", title());
        assertEquals(app.getString(R.string.reminder_saved),
                ((TextView) activity.findViewById(R.id.reminderSavedMsg)).getText().toString());
        Reminder r = sent(true);
        assertEquals("me / call", r.getTitle());
        assertTrue(r.getNextFireAt() >= before && r.getNextFireAt() <= System.currentTimeMillis() + 15 * 60_000);
        // The saved message stays up; the activity only finishes after another second of looper
        // time.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dateGridThenTimeOfThatDay() throws Exception {
        open();
        tap(1, 1);
        tap(2, 4);
        // The type-0 tile asks for a date. The expected fire time is tomorrow at 12:00:00.000
        // local time, matching the time tile's value 12 × 60.
        tap(0, 0);
        assertEquals("me / call / on…", title());
        tap(36, 1);
        tap(20, 12 * 60);
        Calendar noon = new GregorianCalendar();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        // set with hour, minute and second zeroes the time of day but leaves milliseconds, hence
        // the next line.
        noon.set(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        noon.set(Calendar.MILLISECOND, 0);
        assertEquals(noon.getTimeInMillis(), sent(true).getNextFireAt());
    }

    @Test
    public void timeGridGreysPastTimesAndLateDateGridStartsTomorrow() {
        // Fixed clock values make the tiles independent of when the test runs. At 10:07 the first
        // two time tiles differ in color and the fifth has value 615 (10 × 60 + 15); at 23:40 the
        // first date tile is already the next day, with value 1.
        OptionsFactory options = OptionsFactory.getInstance(app);
        ReminderItem[] times = options.getTilesForStep(84, new GregorianCalendar(2026, 0, 5, 10, 7).getTimeInMillis(), true);
        assertEquals(0xffd0d0d0, times[0].getColor());
        assertEquals(0xff4fa6d5, times[1].getColor());
        assertEquals(10 * 60 + 15, times[4].getValue());
        ReminderItem first = options.getTilesForStep(100, new GregorianCalendar(2026, 0, 5, 23, 40).getTimeInMillis(), true)[0];
        assertEquals("Jan 6", first.getText());
        assertEquals(1, first.getValue());
    }

    @Test
    public void titleAtTimeStepAndLaterTileOpenTheEditor() {
        open();
        tap(1, 1);
        tap(2, 4);
        tap(36, 1);
        header();
        // The header at this step hands over with launch type 276. A fresh activity then reaches
        // the editor through a second type-0 tap, with 292.
        assertEquals(276, editorLaunchType());
        open();
        tap(1, 1);
        tap(2, 4);
        tap(0, 0);
        tap(0, 0);
        assertEquals(292, editorLaunchType());
    }

    @Test
    public void typedTitleIsUsedAndEmptyFallsBack() throws Exception {
        open();
        tap(1, 1);
        header();
        // The header after one tap shows an input prefilled with "me / ", and a typed title is
        // saved as is. In a second activity, a title of only a space falls back to
        // default_reminder_title.
        assertEquals("me / ", input().getText().toString().replace('\u00a0', ' '));
        input().setText("Buy milk");
        tap(12, 5);
        assertEquals("Buy milk", sent(true).getTitle());
        open();
        header();
        input().setText(" ");
        tap(12, 5);
        assertEquals(app.getString(R.string.default_reminder_title), sent(false).getTitle());
    }

    @Test
    public void backUndoesTitleThenTileThenLeaves() {
        open();
        tap(1, 1);
        header();
        // Back first closes the title input, so input() finds no view, then undoes the last tile;
        // only a third press finishes.
        activity.onBackPressed();
        idle();
        assertNull(input());
        assertEquals("me / what?", title());
        activity.onBackPressed();
        idle();
        assertEquals("who?", title());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetRestartsAndListButtonOpensList() {
        open();
        tap(1, 1);
        tap(2, 4);
        ArrayList<View> reset = new ArrayList<>();
        // The reset control is found by its text inside the header; clicking it returns the flow
        // to the first step.
        activity.findViewById(R.id.header).findViewsWithText(reset, activity.getString(R.string.reset),
                View.FIND_VIEWS_WITH_TEXT);
        reset.get(0).performClick();
        idle();
        assertEquals("who?", title());
        assertEquals(1, ((TileView) grid().getChildAt(0)).getTile().getType());
        View list = activity.findViewById(R.id.openListBtn);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performClick();
        assertEquals(RemindersListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreationKeepsTheFlow() throws Exception {
        open();
        tap(1, 1);
        tap(2, 4);
        controller.recreate();
        // recreate() replaces the instance, so the field is refreshed; the chosen tiles survive
        // and the next tap completes the reminder.
        activity = controller.get();
        assertEquals("me / call / when?", title());
        tap(12, 5);
        assertEquals("me / call", sent(false).getTitle());
    }

    @Test
    public void secondTileOfTheSameKindDuringTheSwapIsIgnored() {
        open();
        // Both clicks land on the same captured grid before the looper runs, so only the first
        // choice takes effect.
        ViewGroup people = grid();
        people.getChildAt(0).performClick();
        people.getChildAt(1).performClick();
        idle();
        assertEquals("me / what?", title());
    }
}
