/*
 * Tests the reminders list screen: day headers and refresh, one card per reminder, expanding and
 * editing, swipe right to mark done with undo, swipe left to reschedule, the empty-state prompt
 * and the menu. setUp resets the singletons for the database holder, AppPrefs and the view-model
 * factory so each test builds them for its own application. open builds the activity and settles,
 * and settle both waits for background loads and advances Robolectric's clock. Swipes are sent
 * straight to the activity's ItemTouchHelper callback. rows reads only the laid-out children, so
 * the tall screen qualifier keeps every row of these tests on screen.
 */
package com.lorlatia.reminders.ui.list;

import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.RemindersApplication;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.onboarding.DatabaseHolder;
import com.lorlatia.reminders.ui.about.AboutActivity;
import com.lorlatia.reminders.ui.common.TileView;
import com.lorlatia.reminders.ui.edit.ReminderEditorActivity;
import com.lorlatia.reminders.ui.list.components.ReminderViewHolder;
import com.lorlatia.reminders.ui.purchase.PurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static com.lorlatia.reminders.onboarding.DatabaseHolderTest.bg;
import static com.lorlatia.reminders.onboarding.DatabaseHolderTest.freshDatabase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h820dp")
public class RemindersListActivityTest {
    /**
     * Prefix shared by the service intent actions checked in assertService.
     */
    private static final String ACTION = "com.lorlatia.reminders.intent.action.";
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();
    private DatabaseHolder db;
    private RemindersListActivity list;
    private RecyclerView rv;

    @Before
    public void setUp() {
        db = freshDatabase();
        // AppPrefs is cached the same way, so purchases or discarded prompts from one test would
        // otherwise carry into the next.
        ReflectionHelpers.setStaticField(AppPrefs.class, "sInstance", null);
        // One application per process: view models get this test's application
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    @Test
    public void groupsUnderDayHeadersAndRefreshes() throws Exception {
        store("Far", now + 20 * DAY);
        store("Late", now - DAY);
        open();
        // Header texts appear as rows of their own. A reminder a day ago falls under Overdue, and
        // one 20 days ahead under Later.
        assertEquals("[Overdue, Late, Later, Far]", rows().toString());
        // Four seconds ahead puts Soon under Today until that time passes.
        store("Soon", System.currentTimeMillis() + 4000);
        Calendar noon = new GregorianCalendar();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Noon tomorrow lands under the Tomorrow header.
        store("Tomorrow's", noon.getTimeInMillis());
        settle();
        assertEquals("[Overdue, Late, Today, Soon, Tomorrow, Tomorrow's, Later, Far]", rows().toString());
        // An alarm firing rebuilds the list: "Soon" is now overdue
        Thread.sleep(4000);
        ((RemindersApplication) app).onReminderFired();
        settle();
        assertEquals(Arrays.asList("Overdue", "Late", "Soon"), rows().subList(0, 3));
    }

    @Test
    public void sameTimeRemindersKeepTheirOwnCards() throws Exception {
        Reminder a = store("A", now + DAY * 20);
        Reminder b = store("B", now + DAY * 20);
        open();
        // Both reminders share the same time, yet looking each one up by its item id finds its own
        // card.
        assertEquals(a.getId(), holder(a).getReminder().getId());
        assertEquals(b.getId(), holder(b).getReminder().getId());
        holder(a).itemView.performClick();
        // Expansion is kept per reminder id, so tapping A leaves B collapsed.
        assertTrue(list.isExpanded(a.getId()));
        assertFalse(list.isExpanded(b.getId()));
    }

    @Test
    public void tapExpandsAndEditOpensEditor() throws Exception {
        Reminder r = store("Dentist", now + DAY * 20);
        open();
        View card = holder(r).itemView;
        card.performClick();
        // An expanded card shows the full due label and its edit button.
        assertEquals(View.VISIBLE, card.findViewById(R.id.due_label_full).getVisibility());
        card.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(ReminderEditorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor intent carries the reminder id as a long extra.
        assertEquals(r.getId(), edit.getLongExtra("com.lorlatia.reminders.intent.extra.REMINDER_ID", 0));
        card.performClick();
        // A second tap collapses the card and hides the edit button again.
        assertEquals(View.GONE, card.findViewById(R.id.btn_edit).getVisibility());
    }

    @Test
    public void swipeRightMarksDoneAndUndoRestores() throws Exception {
        Reminder r = store("Pay rent", now + DAY * 20);
        open();
        swipe(r, ItemTouchHelper.RIGHT);
        assertService("MARK_DONE_REMINDER", r);
        // The snackbar's action view is found through the window's decor view.
        View undo = list.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals("Undo", ((TextView) undo).getText().toString());
        undo.performClick();
        assertService("RESTORE_REMINDER", r);
    }

    @Test
    public void swipeLeftReschedulesOrSlidesBack() throws Exception {
        Reminder r = store("Gym", now + DAY * 20);
        open();
        swipe(r, ItemTouchHelper.LEFT);
        AlertDialog dialog = dialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Cancelling the dialog starts no service and slides the card back to offset 0.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0f, holder(r).getSwipeOffset(), 0);

        swipe(r, ItemTouchHelper.LEFT);
        dialog = dialog();
        // Choosing a tile that ends the flow reschedules the reminder at once.
        tile(dialog.getWindow().getDecorView()).performClick();
        Intent update = assertService("UPDATE_REMINDER", r);
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(update.getBooleanExtra("com.lorlatia.reminders.intent.extra.FROM_NOTIFICATION", true));
        settle();
        assertEquals(0f, holder(r).getSwipeOffset(), 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyStateOffersCtaAndSkipDiscardsIt() throws Exception {
        open();
        TextView cta = list.findViewById(R.id.empty_state_cta);
        // The empty list shows the first prompt from the prompts array.
        assertEquals(app.getResources().getTextArray(R.array.empty_state_ctas)[0].toString(), cta.getText().toString());
        Spanned text = (Spanned) cta.getText();
        // The prompt's clickable span starts a chooser.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(cta);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
        list.findViewById(R.id.empty_state_skip).performClick();
        settle();
        assertEquals(app.getString(R.string.empty_state_cta_discarded), cta.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.empty_state_skip).getVisibility());
        // Skipping saves the discarded prompt's index, 0, followed by a semicolon in shared
        // preferences.
        assertEquals("0;", app.getSharedPreferences("common_prefs", 0).getString("discarded_empty_state_ctas", null));
    }

    @Test
    public void menuOpensScreensAndHidesPurchaseOncePaid() throws Exception {
        open();
        assertTrue(menuItemVisible());
        assertOpens(R.id.action_purchase, PurchaseActivity.class.getName());
        assertOpens(R.id.action_help_about, AboutActivity.class.getName());
        assertOpens(R.id.action_invite, Intent.ACTION_CHOOSER);
        list.onBackPressed();
        assertTrue(list.isFinishing());

        // A purchase is written straight into preferences with commit(), so it is stored before
        // the next open reads it.
        app.getSharedPreferences("common_prefs", 0).edit().putString(AppPrefs.KEY_PURCHASES, "pro:token").commit();
        open();
        assertFalse(menuItemVisible());
        // The toolbar's home item finishes the list as well.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    private boolean menuItemVisible() {
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_purchase).isVisible();
    }

    private void assertOpens(int item, String what) {
        shadowOf(list).clickMenuItem(item);
        Intent next = shadowOf(list).getNextStartedActivity();
        // Explicit intents are compared by target class, and implicit ones such as the chooser by
        // their action.
        assertEquals(what, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
    }

    private Reminder store(String title, long at) throws Exception {
        return bg(() -> db.insertReminder(new Reminder.Builder(title).setNextFireAt(at).build()));
    }

    private void open() throws Exception {
        list = Robolectric.buildActivity(RemindersListActivity.class).setup().get();
        rv = list.findViewById(R.id.reminders_rv);
        settle();
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            // Each round sleeps for real so background loads can finish, then advances
            // Robolectric's clock by 100 ms so delayed posts also run. That makes about 2 seconds
            // of virtual time in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Visible rows: header texts and card titles */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Header rows are bare TextViews, while card rows are read through their title view.
            rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.title))).getText().toString());
        }
        return rows;
    }

    private ReminderViewHolder holder(Reminder reminder) {
        // Needs the adapter's stable item ids, and returns null for a card that is not laid out.
        return (ReminderViewHolder) rv.findViewHolderForItemId(reminder.getId());
    }

    /** The swipe as ItemTouchHelper reports it: the card drawn aside, then swiped */
    private void swipe(Reminder reminder, int direction) throws Exception {
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(
                ReflectionHelpers.getField(list, "itemTouchHelper"), "mCallback");
        float dx = direction == ItemTouchHelper.LEFT ? -400 : 400;
        // Draws the card 400 px to the side first, so the holder records its offset, and only then
        // reports the swipe.
        callback.onChildDraw(new Canvas(), rv, holder(reminder), dx, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onSwiped(holder(reminder), direction);
        // Advances 300 ms so the snackbar or dialog that the swipe posts gets shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ((DialogFragment) list.getSupportFragmentManager()
                .findFragmentByTag("RescheduleDialog")).getDialog();
    }

    /** A "when" tile that ends the flow */
    public static TileView tile(View view) {
        // Depth-first search that returns the first shown TileView whose next step is 0, or null
        // if no such tile exists.
        if (view instanceof TileView && view.isShown() && ((TileView) view).getTile().getNextStep() == 0) {
            return (TileView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TileView found = tile(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Intent assertService(String action, Reminder reminder) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ACTION + action, intent.getAction());
        // The service intent must carry the same reminder, checked by id.
        assertEquals(reminder.getId(), ((Reminder) intent.getParcelableExtra("com.lorlatia.reminders.intent.extra.REMINDER")).getId());
        return intent;
    }
}
