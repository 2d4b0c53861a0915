/*
 * Scripts a chat-style onboarding tutorial. Each step id passed to runStep appends a batch of
 * ChatStep messages to a queue owned by the caller, and usually records the id in a history list,
 * also owned by the caller. Replies attached to messages carry the id of the next step, so the
 * conversation advances when the caller feeds a chosen reply's id back into runStep. The history
 * list is the only state shared between calls, and later steps read it to choose branches: after
 * "Re" they skip topics, and after "Short", "Skip", "Faster" or "Demo_skip" they end early.
 * Several steps chain by calling runStep recursively, and proceed picks the closing step once the
 * analytics choice is settled.
 */
package com.lorlatia.reminders.onboarding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ChatStep;

import java.util.List;
import java.util.Queue;

/**
 * Holds no per-user state of its own; the queue and history passed to runStep carry all progress,
 * so one instance serves every run.
 */
public class OnboardingFlow {

    /**
     * Created lazily by getInstance and then kept in this static field.
     */
    private static OnboardingFlow instance;
    /**
     * Read only in "Demo_done", to format the timing messages from string resources.
     */
    private final Resources resources;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private OnboardingFlow(Context context) {
        resources = context.getResources();
    }

    /**
     * Builds the instance on the first call only. Later calls return it unchanged and ignore their
     * context, so the resources come from whichever context arrived first.
     */
    public static OnboardingFlow getInstance(Context context) {
        if (instance == null) {
            instance = new OnboardingFlow(context);
        }
        return instance;
    }

    /**
     * Appends the messages for stepId to stepQueue and usually appends stepId to stepsDone. extra
     * carries step-specific input, such as the demo result for "Demo_done" or Boolean.TRUE to
     * shortcut "GDPR" and "Skip". An id with no matching case changes nothing, and a null id
     * throws NullPointerException from the string switch. Recursive calls finish inside this call,
     * so their messages land after any already added here.
     */
    public void runStep(String stepId, Queue<ChatStep> stepQueue, List<String> stepsDone, Object extra) {
        switch (stepId) {
            // Greeting and choice of tutorial. The trailing nudge is queued after the question
            // with its replies. "Full", "Short" and "Skip" clear the queue, so the nudge is
            // dropped if it is still pending when one of them runs.
            case "S":
                stepsDone.add("S");
                stepQueue.add(ChatStep.message("Hi! \uD83D\uDC4B", 100, 1000));
                stepQueue.add(ChatStep.message("Welcome to Three.do — the reminders app that lets you remember more with less effort!", 800, 800));
                stepQueue.add(ChatStep.message("Here’s a tutorial that explains how things work, to get you up to full speed", 800, 1000));
                stepQueue.add(ChatStep.message("Or the short version that only covers the basics, if you’re in a hurry", 800, 1000));
                stepQueue.add(ChatStep.message("Which one shall it be?", 800, 800, ChatStep.reply("The complete one!", "Full"), ChatStep.reply("The short one!", "Short"), ChatStep.reply("Nah, I’ll figure it out myself", "Skip")));
                stepQueue.add(ChatStep.message("Uhm… hello?", 12000, 800));
                break;
            // Entry point for a repeat run. With "Re" in history, ".q.list" and ".list" later skip
            // the part about the list and settings.
            case "Re":
                stepsDone.add("Re");
                stepQueue.add(ChatStep.message("Alright, which path this time?", 100, 800, ChatStep.reply("The complete one", "Full"), ChatStep.reply("The short one", "Short")));
                break;
            // Clearing first discards anything still queued from the greeting, including the nudge
            // for an answer.
            case "Short":
                stepsDone.add("Short");
                stepQueue.clear();
                stepQueue.add(ChatStep.message("Okay \uD83D\uDC4D", 100, 1000));
                stepQueue.add(ChatStep.message("To add a reminder, tap three tiles:", 800, 1000).withAction(16, true));
                stepQueue.add(ChatStep.message("the who \uD83D\uDE04", 500, 1000).withAction(6, true));
                stepQueue.add(ChatStep.message("the what \uD83D\uDCDD", 500, 1000).withAction(7));
                stepQueue.add(ChatStep.message("and the when ⏰", 500, 1200).withAction(19));
                stepQueue.add(ChatStep.message("Those are the categories rather than exact people and tasks", 1000, 1200));
                stepQueue.add(ChatStep.message("But that’s perfectly enough to remember it in short term", 500, 1000));
                stepQueue.add(ChatStep.message("Feel free to play around when you have time.", 800, 1200, ChatStep.reply("Okay", ".q.expl").withAction(17, true)));
                break;
            // Reached from the "Okay" reply at the end of "Short"; its own reply leads to
            // ".q.list".
            case ".q.expl":
                stepsDone.add(".q.expl");
                stepQueue.add(ChatStep.message("If you need the details, you can always tap the title and start typing —", 100, 1500).withAction(3));
                stepQueue.add(ChatStep.message("before or after you select any tiles.", 500, 1200));
                stepQueue.add(ChatStep.message("There’ll also be a Pro version that will let you add your own tiles for quick tapping!", 500, 800, ChatStep.reply("Nice!", ".q.list").withAction(10)));
                break;
            // On a repeat run this forwards straight to the consent step and does not record
            // ".q.list".
            case ".q.list":
                if (stepsDone.contains("Re")) {
                    runStep("GDPR", stepQueue, stepsDone, null);
                    break;
                }

                stepsDone.add(".q.list");
                stepQueue.add(ChatStep.message("The list of upcoming reminders is up there", 100, 800).withAction(2));
                stepQueue.add(ChatStep.message("All the settings, the help etc. are there as well", 800, 500, ChatStep.reply("Good to know!", "GDPR").withAction(4)));
                break;
            // Begins the long path and, like "Short", clears the queue before adding its own
            // messages. Each of the next steps adds a single message whose reply names the
            // following one: ".what", then ".when", then "Expl.".
            case "Full":
                stepsDone.add("Full");
                stepQueue.clear();
                stepQueue.add(ChatStep.message("Wise choice! \uD83D\uDE03", 100, 500));
                stepQueue.add(ChatStep.message("In Three.do you add a reminder by selecting three hints:", 1000, 500));
                stepQueue.add(ChatStep.message("the who ☝\uFE0F", 800, 500).withAction(16, true));
                stepQueue.add(ChatStep.message("(a friend, a family member, yourself etc.)", 1000, 500));
                stepQueue.add(ChatStep.message("which is someone you associate with this task, someone who needs it done", 1000, 500, ChatStep.reply("Okay", ".what"), ChatStep.reply("Wait, are those categories? \uD83D\uDE15", "Hmm")));
                break;
            case ".what":
                stepsDone.add(".what");
                stepQueue.add(ChatStep.message("the what \uD83D\uDCDD", 100, 1200, ChatStep.reply("Uh-huh", ".when")).withAction(6));
                break;
            case ".when":
                stepsDone.add(".when");
                stepQueue.add(ChatStep.message("and, finally, the when ⏰", 100, 1200, ChatStep.reply("Alright!", "Expl.").withAction(17, true)).withAction(7));
                break;
            // Records the explanation as complete, which "Hmm" checks, then continues into ".demo"
            // within the same call.
            case "Expl.":
                stepsDone.add("Expl.");
                runStep(".demo", stepQueue, stepsDone, null);
                break;
            // Recap after a "Hmm" digression taken before the hints were explained. Its reply
            // leads to "Expl.", which then runs ".demo".
            case ".ah_ok":
                stepsDone.add(".ah_ok");
                stepQueue.add(ChatStep.message("OK, back on track", 100, 800));
                stepQueue.add(ChatStep.message("You select three answers:", 500, 700).withAction(16, true));
                stepQueue.add(ChatStep.message("the who \uD83D\uDE04", 100, 700).withAction(6));
                stepQueue.add(ChatStep.message("the what \uD83D\uDCDD", 750, 1000).withAction(7));
                stepQueue.add(ChatStep.message("and the when ⏰", 750, 1000, ChatStep.reply("Got it!", "Expl.").withAction(17, true)).withAction(19));
                break;
            // Digression on why categories are enough. Example: from the "Full" reply "Wait, are
            // those categories?", "Expl." is not yet recorded, so explained is false, the opening
            // line differs, and the last reply leads to ".ah_ok". Had "Expl." been recorded, the
            // last reply would lead directly to ".demo".
            case "Hmm":
                stepsDone.add("Hmm");
                // "Expl." is in history once the three hints were explained.
                boolean explained = stepsDone.contains("Expl.");
                ChatStep easyAgain;
                if (explained) {
                    stepQueue.add(ChatStep.message("Your skepticism is understandable", 100, 1000));
                    easyAgain = ChatStep.message("But just think of it", 800, 500);
                } else {
                    easyAgain = ChatStep.message("Yes — and that’s the coolest part!", 100, 1000);
                }
                stepQueue.add(easyAgain);
                // Offsets 41 to 51 cover exactly the word "everything": the end index is exclusive
                // and the "!" sits at 51.
                SpannableString snd = new SpannableString("Most of the time you don’t need to enter everything!");
                snd.setSpan(new StyleSpan(Typeface.ITALIC), 41, 51, 0);
                stepQueue.add(ChatStep.message(snd, 1000, 500));
                stepQueue.add(ChatStep.message("It’s not that you forget the specifics", 1200, 500));
                stepQueue.add(ChatStep.message("Often you forget to do the task altogether!", 900, 600));
                stepQueue.add(ChatStep.message("Like, if you need to buy some food for your cat \uD83D\uDE38", 2000, 500).withAction(16, true));
                stepQueue.add(ChatStep.message("you won’t forget the brand or anything if you simply select “home / buy sth”", 800, 500).withAction(18));
                stepQueue.add(ChatStep.message("But what you CAN forget is to stop by the store on your way home!", 2000, 1000));
                stepQueue.add(ChatStep.message("Three.do lets you add reminders as quickly as possible", 2000, 800).withAction(17, true));
                stepQueue.add(ChatStep.message("(instinctively even)", 800, 600));
                stepQueue.add(ChatStep.message("for everyday trivial tasks that you wouldn’t normally add to a typical todo app.", 1000, 1000));
                stepQueue.add(ChatStep.message("Yet those are the easiest to forget!", 1500, 500));
                stepQueue.add(ChatStep.message("And forgetting them is just as embarrassing \uD83D\uDE14", 1200, 600));
                stepQueue.add(ChatStep.message("Of course, this works best for short-term reminders", 2000, 600));
                stepQueue.add(ChatStep.message("But even if it’s a long-term one, you can still use it at the moments when you’re super busy", 1000, 600));
                stepQueue.add(ChatStep.message("Guess how?", 1500, 350));
                stepQueue.add(ChatStep.message("— to set a reminder for setting a proper reminder later! \uD83D\uDE01", 1200, 500));
                stepQueue.add(ChatStep.message("And if the default categories are not enough,", 1500, 600));
                stepQueue.add(ChatStep.message("you can always type in the task yourself.", 800, 500));
                stepQueue.add(ChatStep.message("And there’ll also be a Pro version that will let you add your own tiles!", 800, 500, ChatStep.reply("Makes sense!", explained ? ".demo" : ".ah_ok")));

                break;
            // Offers the hands-on demo. If "Demo_skip" is chosen, it later makes ".list" jump to
            // ".tip" and makes proceed end at "E".
            case ".demo":
                stepsDone.add(".demo");
                stepQueue.add(ChatStep.message("Actually, why not try it right now?", 100, 800, ChatStep.reply("Let’s do this! \uD83D\uDC4D", ".demo_doit"), ChatStep.reply("Pass \uD83D\uDC4E", "Demo_skip")));
                break;
            // Chains into ".title" within the same call, so these two lines are followed by that
            // step's messages.
            case "Demo_skip":
                stepsDone.add("Demo_skip");
                stepQueue.add(ChatStep.message("Too bad, it was the best part", 100, 500));
                stepQueue.add(ChatStep.message("Anyway", 800, 500));
                runStep(".title", stepQueue, stepsDone, null);
                break;
            // Sets up the demo. The "Ready!" reply names ".demo_start", which no case in runStep
            // matches, so feeding that id back adds no messages.
            case ".demo_doit":
                stepsDone.add(".demo_doit");
                stepQueue.add(ChatStep.message("Picture this:", 100, 800));
                stepQueue.add(ChatStep.message("Your mom just asked you to print her a ticket \uD83D\uDDA8\uD83D\uDCC3", 800, 500));
                stepQueue.add(ChatStep.message("You’re too busy to do it right away", 1200, 800));
                stepQueue.add(ChatStep.message("And writing a sticky note will take long enough to break your focus.", 800, 1200));
                stepQueue.add(ChatStep.message("Now, try adding this using Three.do.", 800, 500));
                stepQueue.add(ChatStep.message("Ready?", 600, 400, ChatStep.reply("Ready!", ".demo_start").withAction(1)));
                break;
            // With any extra other than an Object[], including null, the values fall back to
            // false, false and 0. That lands in the last branch below and reports an impressive 0
            // seconds.
            case "Demo_done":
                boolean wat;
                boolean ok;
                long timeTaken;
                // extra carries {wat, ok, timeTaken} when the demo reports its result
                if (extra instanceof Object[]) {
                    // Elements of other types make these casts throw ClassCastException, and an
                    // array shorter than three throws ArrayIndexOutOfBoundsException.
                    Object[] args = (Object[]) extra;
                    wat = (Boolean) args[0];
                    ok = (Boolean) args[1];
                    timeTaken = (Long) args[2];
                } else {
                    timeTaken = 0L;
                    wat = false;
                    ok = false;
                }

                // wat is checked before ok, so when both are true only "WAT" is recorded and only
                // the first branch runs.
                if (wat) {
                    stepsDone.add("WAT");
                } else if (ok) {
                    stepsDone.add("~ok");
                }
                stepsDone.add("Demo_done");

                // A single shared reply, so every branch ends by leading to ".title".
                ChatStep moveOn = ChatStep.reply("\uD83D\uDC4D", ".title");
                if (wat) {
                    stepQueue.add(ChatStep.message("Wow.", 100, 800));
                    stepQueue.add(ChatStep.message("That was a strange choice.", 800, 500));
                    stepQueue.add(ChatStep.message("The expectation was something like “family / do sth”", 800, 500));
                    stepQueue.add(ChatStep.message("But whatever helps you remember \uD83D\uDE1C", 800, 500));
                    if (timeTaken > 20000) stepQueue.add(ChatStep.message("Also, what took you so long? \uD83D\uDE06", 800, 500));
                    stepQueue.add(ChatStep.message("Anyway, good job! (hoping you just did it for giggles \uD83D\uDE09)", 800, 500, moveOn));

                } else if (ok) {
                    // The ok path allows up to 30000 before the slow message, while the other two
                    // paths use 20000.
                    if (timeTaken > 30000) {
                        stepQueue.add(ChatStep.message("Gosh, what took you so long? \uD83D\uDE06", 100, 800));
                        stepQueue.add(ChatStep.message("But all in all, well done. \uD83D\uDE09", 800, 500));
                    } else if (timeTaken <= 3000) {
                        // timeTaken / 1000f becomes the format argument. Example: 2500 gives 2.5.
                        // Exactly 3000 still counts as impressive because the test is <=.
                        stepQueue.add(ChatStep.message(resources.getString(R.string.onboarding_impressive, timeTaken / 1000f), 100, 800));
                        stepQueue.add(ChatStep.message("It’s not the first time you’re doing this, are you? \uD83D\uDE09", 800, 500));
                    } else {
                        stepQueue.add(ChatStep.message(resources.getString(R.string.onboarding_not_bad, timeTaken / 1000f), 100, 800));
                        // No reply is attached here either. The flow continues through the two
                        // follow-up messages, and only the last one carries moveOn.
                        stepQueue.add(ChatStep.message("And the more you’ll practice, the faster you will get \uD83D\uDE09", 800, 500));
                    }

                    stepQueue.add(ChatStep.message("You could’ve also selected “family / do sth”", 800, 500));
                    stepQueue.add(ChatStep.message("But your choice is fine, too!", 800, 500, moveOn));

                } else {
                    // Checks the slowest case first. Example: 20001 gets the slow message, 20000
                    // is not above 20000 and gets "not bad", and 3000 is not above 3000 and gets
                    // "impressive". Each branch breaks out of the switch right after attaching
                    // moveOn.
                    if (timeTaken > 20000) {
                        stepQueue.add(ChatStep.message("Gosh, what took you so long? \uD83D\uDE06", 100, 800));
                        stepQueue.add(ChatStep.message("But all in all, well done! \uD83D\uDE09", 800, 500, moveOn));
                        break;
                    }

                    if (timeTaken > 3000) {
                        stepQueue.add(ChatStep.message(resources.getString(R.string.onboarding_not_bad, timeTaken / 1000f), 100, 800));
                        stepQueue.add(ChatStep.message("And the more you’ll practice, the faster you will get \uD83D\uDE09", 800, 500, moveOn));
                        break;
                    } else {
                        stepQueue.add(ChatStep.message(resources.getString(R.string.onboarding_impressive, timeTaken / 1000f), 100, 800));
                        stepQueue.add(ChatStep.message("It’s not the first time you’re doing this, are you? \uD83D\uDE09", 800, 500, moveOn));
                        break;
                    }
                }
                break;
            // Reached from "Demo_done" and "Demo_skip"; its reply leads to ".list".
            case ".title":
                stepsDone.add(".title");
                stepQueue.add(ChatStep.message("If the tiles are not enough, you can still type as usual.", 100, 800));
                stepQueue.add(ChatStep.message("Just tap the title ☝\uFE0F at any time to edit it", 800, 500).withAction(3));
                stepQueue.add(ChatStep.message("before or after selecting some tiles!", 800, 500, ChatStep.reply("Nice!", ".list").withAction(10)));
                break;
            // Computed before ".list" is recorded, so the closing reply's target depends only on
            // earlier history: ".tip" if the demo was skipped, otherwise "Guess". On a repeat run
            // the step jumps to that target directly and does not add ".list".
            case ".list":
                boolean tipSkipped = stepsDone.contains("Demo_skip");

                if (stepsDone.contains("Re")) {
                    runStep(tipSkipped ? ".tip" : "Guess", stepQueue, stepsDone, null);
                    break;
                }
                stepsDone.add(".list");
                stepQueue.add(ChatStep.message("The list of upcoming reminders is up there", 100, 800).withAction(2));
                stepQueue.add(ChatStep.message("(should you ever need it)", 800, 500));
                stepQueue.add(ChatStep.message("All the settings, the help etc. are there as well", 800, 500, ChatStep.reply("Good to know!", tipSkipped ? ".tip" : "Guess").withAction(4)));
                break;
            // Quiz about the demo reminder. Any of the three wrong answers goes to "Wrong", and
            // both outcomes continue into ".guess_common".
            case "Guess":
                stepsDone.add("Guess");
                stepQueue.add(ChatStep.message("Let’s speed up things a bit", 100, 800));
                stepQueue.add(ChatStep.message("This is your reminder ☝\uFE0F", 800, 500).withAction(9));
                stepQueue.add(ChatStep.message("So what was the task?", 800, 500, ChatStep.reply("A. Water the plants", "Wrong"), ChatStep.reply("B. Walk the dog", "Wrong"), ChatStep.reply("C. Print the ticket", "Right"), ChatStep.reply("D. Take the chicken out of the freezer", "Wrong")));
                break;
            case "Right":
                stepsDone.add("Right");
                stepQueue.add(ChatStep.message("See? Told ya!", 100, 800));
                runStep(".guess_common", stepQueue, stepsDone, null);
                break;
            // Like "Right", this records its own id before running the shared step, so history
            // shows which answer was picked.
            case "Wrong":
                stepsDone.add("Wrong");
                stepQueue.add(ChatStep.message("\uD83D\uDE2E", 100, 800));
                stepQueue.add(ChatStep.message("Ha-ha, very funny.", 800, 500));
                stepQueue.add(ChatStep.message("Anyway", 800, 500));
                runStep(".guess_common", stepQueue, stepsDone, null);
                break;
            case ".guess_common":
                stepsDone.add(".guess_common");
                stepQueue.add(ChatStep.message("Here’s what you can do with the notification:", 100, 800));
                stepQueue.add(ChatStep.message("Tap to edit (like, add more details)", 800, 500));
                stepQueue.add(ChatStep.message("Swipe away to reschedule for 5 minutes", 800, 500));
                stepQueue.add(ChatStep.message("Tap “Reschedule” for more options", 800, 500));
                stepQueue.add(ChatStep.message("Or mark done to dismiss it for good", 800, 500, ChatStep.reply("Got it!", ".tip")));
                break;
            // Reached from ".guess_common", or from ".list" after a skipped demo; its reply leads
            // to the consent step.
            case ".tip":
                stepsDone.add(".tip");
                stepQueue.add(ChatStep.message("Pro-tip:", 100, 800));
                stepQueue.add(ChatStep.message("The fastest way to add a reminder is to tap three times in one place", 800, 500));
                stepQueue.add(ChatStep.message("Some of the tiles are so conveniently aligned!", 800, 500));
                stepQueue.add(ChatStep.message("Especially “me / do sth / in 5 min” — the most versatile of them all", 800, 500));
                stepQueue.add(ChatStep.message("The developer’s record is 0.32s — can you beat it? \uD83D\uDE1C", 800, 500, ChatStep.reply("\uD83D\uDC4D", "GDPR")));
                break;
            // Target of the closing and privacy-policy replies. It adds no messages and records
            // nothing, so history stays unchanged.
            case ".k":
                break;
            // Boolean.TRUE in extra bypasses both the consent prompt and the "GDPR" record and
            // goes straight to proceed. The comparison is by reference: it matches Boolean.TRUE
            // itself, including an autoboxed true, but not another Boolean object holding true.
            case "GDPR":
                if (extra == Boolean.TRUE) {
                    proceed(stepQueue, stepsDone);
                    break;
                }

                stepsDone.add("GDPR");
                // Leaves out the "all set" line when the tutorial was skipped.
                if (!stepsDone.contains("Skip")) {
                    stepQueue.add(ChatStep.message("Alright, you’re all set!", 100, 800));
                }
                stepQueue.add(ChatStep.message("One important thing before moving on", 800, 500));
                stepQueue.add(ChatStep.message("To help make the app better and fix problems faster, Three.do needs to use analytics and crash reporting tools.", 800, 500));
                stepQueue.add(ChatStep.message("This is automatic, anonymous, safe, and it helps a lot!", 800, 500));
                stepQueue.add(ChatStep.message("Right now it’s turned off. Please allow it.", 800, 500, ChatStep.reply("Allow", "Allow").withAction(11), ChatStep.reply("Disallow", "Deny").withAction(12), ChatStep.reply("Tell me more", "More")));
                break;
            // Repeats the Allow and Disallow replies so the user can still decide after reading
            // the details.
            case "More":
                stepsDone.add("More");
                stepQueue.add(ChatStep.message("Three.do uses Firebase Analytics and Crashlytics, both by Google LLC.", 100, 500));
                stepQueue.add(ChatStep.message("These services collect basic device info, such as model and Android version,", 800, 500));
                stepQueue.add(ChatStep.message("your country and city (but not any more specific),", 800, 500));
                stepQueue.add(ChatStep.message("used features, tiles tapped, number of reminders added etc,", 800, 500));
                stepQueue.add(ChatStep.message("crash reports and events that preceded the crashes.", 800, 500));
                stepQueue.add(ChatStep.message("It never reports the text you type in yourself, such as custom titles and notes — only the things you can tap in the app already.", 800, 500));
                stepQueue.add(ChatStep.message("For more details read the Privacy Policy", 1500, 500, ChatStep.reply("Allow", "Allow").withAction(11), ChatStep.reply("Disallow", "Deny").withAction(12), ChatStep.reply("Open Privacy Policy", ".k").withAction(13)));
                break;
            // Both consent answers end in proceed, which picks the closing step from history.
            case "Allow":
                stepsDone.add("Allow");
                stepQueue.add(ChatStep.message("Thank you!", 100, 500));
                proceed(stepQueue, stepsDone);
                break;
            case "Deny":
                stepsDone.add("Deny");
                stepQueue.add(ChatStep.message("OK, the analytics will stay turned off.", 100, 500));
                stepQueue.add(ChatStep.message("Please drop a line to hello@mail.example in a week or two and tell about your experience \uD83D\uDE09", 800, 500));
                proceed(stepQueue, stepsDone);
                break;
            // Reached only when proceed finds none of the shortcut ids in history. The thank-you
            // line is added only when analytics were not allowed, because "Allow" already queued
            // its own thanks.
            case "Buy?":
                stepsDone.add("Buy?");
                if (!stepsDone.contains("Allow")) {
                    stepQueue.add(ChatStep.message("Thank you for bearing along!", 1200, 500));
                }
                stepQueue.add(ChatStep.message("Hope this means that you like the app \uD83D\uDE0A", 800, 500));
                stepQueue.add(ChatStep.message("So one last thing:", 800, 500));
                stepQueue.add(ChatStep.message("Everything you’ve seen so far is free", 800, 500));
                stepQueue.add(ChatStep.message("But there’ll also be a paid Pro version, which will let you customize all the tiles, add your own, sync to Google Calendar, and more!", 800, 500));
                stepQueue.add(ChatStep.message("Right now there’s a pre-sale with great deals", 800, 500));
                stepQueue.add(ChatStep.message("If you buy now, not only will you get a fantastic discount", 800, 500));
                stepQueue.add(ChatStep.message("but also help development a lot!", 800, 500));
                stepQueue.add(ChatStep.message("Interested?", 700, 500, ChatStep.reply("Learn more \uD83D\uDCB0", "Yes").withAction(14), ChatStep.reply("No thanks", "E")));
                break;
            // Passes extra on to "E", which does not read it.
            case "Yes":
                stepsDone.add("Yes");
                stepQueue.add(ChatStep.message("Thank you!", 100, 800));
                runStep("E", stepQueue, stepsDone, extra);
                break;
            // Example: with history ["S"], "Skip" with Boolean.TRUE adds "Skip" and runs "E",
            // giving ["S", "Skip", "E"]; size 3 selects the short farewell. Any other history size
            // gets the fuller goodbye, plus a reassurance when the offer in "Buy?" was declined.
            case "E":
                stepsDone.add("E");
                if (stepsDone.size() == 3) {
                    stepQueue.add(ChatStep.message("Okay. Good luck with your tasks!", 100, 800, ChatStep.reply("Done", ".k").withAction(15)));
                } else {
                    if (stepsDone.contains("Buy?") && !stepsDone.contains("Yes")) {
                        stepQueue.add(ChatStep.message("No problem. Take your time to decide \uD83D\uDE42", 100, 500));
                    }
                    stepQueue.add(ChatStep.message("That’s it! Good luck with your tasks! \uD83D\uDC4B", 500, 800, ChatStep.reply("\uD83D\uDC4B", ".k").withAction(15)));
                }
                break;
            // Interrupt prompt. It clears pending messages but records nothing, so the last
            // history entry is still the step that was in progress, which ".r" relies on. The "go
            // faster" reply is offered only until "Faster" has been chosen.
            case "I":
                stepQueue.clear();
                if (stepsDone.contains("Faster")) {
                    stepQueue.add(ChatStep.message("Skip the tutorial?", 0, 0, ChatStep.reply("Yes", "Skip"), ChatStep.reply("No", ".r")));
                } else {
                    stepQueue.add(ChatStep.message("Skip the tutorial?", 0, 100, ChatStep.reply("Yes", "Skip"), ChatStep.reply("No", ".r"), ChatStep.reply("No, but go faster", "Faster")));
                }
                break;
            // Clears the queue so that no pending tutorial message is still shown. With
            // Boolean.TRUE it goes straight to the farewell. Otherwise it passes extra on to
            // "GDPR", and since extra cannot be Boolean.TRUE on that branch, the consent prompt is
            // shown.
            case "Skip":
                stepsDone.add("Skip");
                stepQueue.clear();
                if (extra == Boolean.TRUE) {
                    runStep("E", stepQueue, stepsDone, null);
                } else {
                    stepQueue.add(ChatStep.message("Feel free to explore on your own then \uD83D\uDE09", 100, 500));
                    runStep("GDPR", stepQueue, stepsDone, extra);
                }
                break;
            // Replays the most recent history entry, which appends that id to stepsDone a second
            // time. With an empty history, the get throws IndexOutOfBoundsException.
            case ".r":
                stepQueue.add(ChatStep.message("OK, where were we?..", 100, 500));
                runStep(stepsDone.get(stepsDone.size() - 1), stepQueue, stepsDone, extra);
                break;
            // Once "Faster" is added, the entry before it is the step that was in progress.
            // Example: ["S", "Full"] becomes ["S", "Full", "Faster"], and index 1 reruns "Full".
            // If "Faster" is the only entry, index -1 throws IndexOutOfBoundsException.
            case "Faster":
                stepsDone.add("Faster");
                stepQueue.add(ChatStep.message("Sure thing! \uD83D\uDE80", 100, 500));
                stepQueue.add(ChatStep.message("OK, where were we?..", 500, 200).withAction(5, true));
                runStep(stepsDone.get(stepsDone.size() - 2), stepQueue, stepsDone, extra);
                break;
        }
    }

    /**
     * Chooses the step after consent: "E" if any of "Faster", "Skip", "Short" or "Demo_skip" is in
     * history, otherwise the "Buy?" offer. It records nothing itself; the chosen step adds its own
     * id.
     */
    private void proceed(Queue<ChatStep> stepQueue, List<String> stepsDone) {
        String nextStep;
        if (stepsDone.contains("Faster") || stepsDone.contains("Skip") || stepsDone.contains("Short") || stepsDone.contains("Demo_skip")) {
            nextStep = "E";
        } else {
            nextStep = "Buy?";
        }
        runStep(nextStep, stepQueue, stepsDone, null);
    }
}
