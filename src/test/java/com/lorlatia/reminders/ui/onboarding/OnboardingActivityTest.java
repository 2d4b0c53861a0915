/*
 * Drives OnboardingActivity's chat under Robolectric. launch() starts MainActivity as the launcher
 * does and returns the intent it handed over with; start() builds the chat from that intent with a
 * chosen task-root flag. tap() clicks replies by the start of their text, idling 60 seconds after
 * each so queued messages appear. chat() and replies() flatten the chat host and answers group
 * into strings for matching, and services() drains started service intents to read reminder
 * titles. setUp clears the AppPrefs, ViewModel factory and Analytics singletons so onboarding
 * state and consent from one test don't carry into the next.
 */
package com.lorlatia.reminders.ui.onboarding;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.ui.common.TileView;
import com.lorlatia.reminders.ui.main.MainActivity;
import com.lorlatia.reminders.ui.purchase.PurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drives the chat from the app's start, tapping replies like a user. The form's clock follows the looper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorlatia.reminders.ui.flow")
public class OnboardingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OnboardingActivity ob;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppPrefs.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Analytics.class, "instance", null);
    }

    @Test
    public void firstLaunchOpensTheChat() {
        // One second in, the chat shows only a line ending in an ellipsis; ten more bring the
        // greeting, the question and the replies.
        Intent intent = launch();
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        ob = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        idle(1);
        assertTrue(chat().endsWith("\u2026"));
        idle(10);
        assertTrue(chat().startsWith("Hi!"));
        assertTrue(chat().endsWith("Which one shall it be?"));
        assertTrue(replies().startsWith("The complete one!|The short one!|Nah"));
    }

    @Test
    public void replayFromAboutAsksForAPath() {
        // Not task root and not from launch(), the chat offers a path choice, and back finishes at
        // once. The trailing | comes from texts(), which adds the separator after every child.
        start(new Intent(app, OnboardingActivity.class), false);
        assertEquals("Alright, which path this time?", chat());
        assertEquals("The complete one|The short one|", replies());
        ob.onBackPressed();
        assertTrue(ob.isFinishing());
    }

    @Test
    public void shortTutorialDrivesTheFormAndListTour() {
        start(launch(), true);
        tap("The short");
        // The short path leaves the scrim at about 0.1 alpha.
        assertEquals(0.1f, ob.mScrim.getAlpha(), 0.01f);
        tap("Okay");
        assertEquals("Submit tax report", ((TextView) ob.findViewById(R.id.title)).getText().toString());
        tap("Nice");
        assertEquals(View.VISIBLE, ob.findViewById(R.id.openListBtn).getVisibility());
        // The three sample reminders sent during the list tour are read back by title, in order.
        assertEquals("[Swipe left to reschedule, Swipe right to mark done, Tap to show more details]", services().toString());
    }

    @Test
    public void hmmDetourLeadsToTheDemo() {
        start(launch(), true);
        // tap() takes several replies and clicks them in order.
        tap("The complete", "Wait");
        assertTrue(chat().contains("coolest part"));
        tap("Makes sense", "Got it");
        assertTrue(chat().endsWith("Actually, why not try it right now?"));
    }

    @Test
    public void demoIsJudgedThenQuizConsentAndPurchase() {
        // Ready, a 4-second wait, then three tiles one second apart: the last tile comes 4 + 1 + 1
        // = 6 seconds after Ready on the looper clock, matching "6.0 seconds".
        assertTrue(demo(4, "family", "do sth").contains("Not bad: 6.0 seconds."));
        tap("\uD83D\uDC4D", "Nice", "Good to know");
        List<String> created = services();
        // Four reminders were sent by this point, the demo's own title last.
        assertEquals(4, created.size());
        assertEquals("family / do sth", created.get(3));
        tap("C.", "Got it", "\uD83D\uDC4D", "Tell me more", "Open Privacy");
        assertEquals(IntentHelper.privacyPolicyUrl, shadowOf(ob).getNextStartedActivity().getData());
        tap("Allow");
        assertNotEquals(0, Analytics.getInstance(app).getConsentGivenAt());
        tap("Learn");
        assertEquals(PurchaseActivity.class.getName(), shadowOf(ob).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void demoOutcomeRule() {
        // With no wait, the three tiles take 0 + 1 + 1 = 2 seconds, which gives the fast verdict.
        assertTrue(demo(0, "family", "do sth").contains("Impressive! Only"));
        // Fast and fine: the move-on reply comes once, after the last remark
        submitDemo(0, "home", "give sth");
        while (!chat().contains("Impressive! Only")) idle(1);
        // Stepping 100 ms at a time, every check before the "also selected" remark must find the
        // answers group empty.
        while (!chat().contains("also selected")) {
            assertEquals("", replies());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(demo(0, "partner", "do sth").contains("strange choice"));
    }

    @Test
    public void skipDenyFinishesAndLaterLaunchesStayInMain() {
        start(launch(), true);
        // Skipping and disallowing leaves consent at 0 and opens MainActivity; afterwards launch()
        // returns null because MainActivity no longer hands over.
        tap("Nah", "Disallow", "\uD83D\uDC4B");
        assertEquals(0, Analytics.getInstance(app).getConsentGivenAt());
        assertEquals(MainActivity.class.getName(), shadowOf(ob).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ob.isFinishing());
        assertNull(launch());
    }

    @Test
    public void backAtRootShowsTheInterruptPrompt() {
        start(launch(), true);
        // As task root, back does not finish but asks whether to skip; "No" returns to the path
        // question.
        ob.onBackPressed();
        idle(5);
        assertTrue(chat().endsWith("Skip the tutorial?"));
        assertEquals("Yes|No|No, but go faster|", replies());
        tap("No");
        assertTrue(chat().contains("OK, where were we?.."));
        assertTrue(replies().startsWith("The complete one!"));
    }

    /** Starts the app as the launcher does; gives the activity MainActivity handed over to, or null. */
    private Intent launch() {
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // MainActivity finishes during setup only when it hands over; the intent it started is
        // returned then, otherwise null.
        return main.isFinishing() ? shadowOf(main).getNextStartedActivity() : null;
    }

    private void start(Intent intent, boolean root) {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class, intent);
        // Set on the shadow before setup runs the lifecycle; the replay test passes false, the
        // others true.
        shadowOf(controller.get()).setIsTaskRoot(root);
        ob = controller.setup().get();
        idle(10);
    }

    /** Full tutorial up to the demo, then the demo built from three tiles after waiting some seconds. */
    private String demo(int wait, String who, String what) {
        submitDemo(wait, who, what);
        // Sixty seconds after the last tile lets the verdict messages appear.
        idle(60);
        return chat();
    }

    private void submitDemo(int wait, String who, String what) {
        start(launch(), true);
        tap("The complete", "Okay", "Uh-huh", "Alright", "Let");
        reply("Ready").performClick();
        // The wait runs on the looper clock, which the form also measures, so it adds directly to
        // the reported time.
        idle(wait);
        for (String text : new String[]{who, what, "in"}) {
            ViewGroup tiles = (ViewGroup) ((ViewGroup) ob.findViewById(R.id.tilesGroup)).getChildAt(0);
            int i = 0;
            while (!((TileView) tiles.getChildAt(i)).getTile().getText().toString().startsWith(text)) i++;
            tiles.getChildAt(i).performClick();
            idle(1);
        }
    }

    private void tap(String... replies) {
        for (String text : replies) {
            reply(text).performClick();
            idle(60);
        }
    }

    private View reply(String text) {
        // Returns the first reply starting with the text; if none does, the error lists the
        // replies currently shown.
        ViewGroup group = ob.findViewById(R.id.answersGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().startsWith(text)) return group.getChildAt(i);
        }
        throw new AssertionError("No reply " + text + " in " + replies());
    }

    private String replies() {
        return texts(R.id.answersGroup, "|");
    }

    private String chat() {
        // Trimmed so the separator after the last line does not affect endsWith.
        return texts(R.id.chatHost, "\n").trim();
    }

    private String texts(int group, String separator) {
        ViewGroup views = ob.findViewById(group);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < views.getChildCount(); i++) out.append(((TextView) views.getChildAt(i)).getText()).append(separator);
        return out.toString();
    }

    /** Titles of the reminders sent to ReminderService since the last call. */
    private List<String> services() {
        List<String> titles = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns, so a call gives only the
        // reminders started since the previous one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            titles.add(((Reminder) i.getParcelableExtra("com.lorlatia.reminders.intent.extra.REMINDER")).getTitle());
        }
        return titles;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
