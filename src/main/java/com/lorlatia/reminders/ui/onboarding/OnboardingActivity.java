/*
 * Runs the onboarding tutorial: a scripted chat sheet over a scrim drives a live reminder form.
 * The chat controller reports each shown step to onStepShown, which moves the scrim's highlight
 * hole, types sample text, selects tiles or ends onboarding. The form reports submitted reminders
 * to getOutcome, which resets the form and reopens the chat. OnboardingViewModel holds the shared
 * state (pending, dismissed, finished, tracked events) and also serves as the chat flow, so the
 * dialog survives recreation. While the chat is pending, the form is blocked from taking focus.
 */
package com.lorlatia.reminders.ui.onboarding;

import android.animation.ObjectAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ChatStep;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.CommonUtils;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.common.DuoLayout;
import com.lorlatia.reminders.ui.common.ScrimView;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.flow.ReminderFlowController;
import com.lorlatia.reminders.ui.main.MainActivity;
import com.lorlatia.reminders.ui.purchase.PurchaseActivity;

import java.util.List;
import java.util.Random;

public class OnboardingActivity extends AppCompatActivity implements ReminderFlowController.Listener, OnboardingChatController.ChatListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreate through
     * OnboardingActivity_ViewBinding. Scrim hole centers are expressed in mRoot coordinates.
     */
    @BindView(R.id.root)
    ViewGroup mRoot;

    @BindView(R.id.scrim)
    ScrimView mScrim;

    @BindView(R.id.reminderUi)
    DuoLayout mReminderUi;

    @BindView(R.id.chatSheet)
    View mChatSheet;

    private ReminderFlowController reminderUi;
    private OnboardingChatController chatController;
    /**
     * Comes from ViewModelProviders, so the pending, dismissed and finished flags and the tracked
     * events outlive configuration changes.
     */
    private OnboardingViewModel viewModel;

    // <editor-fold desc="Methods">

    /**
     * Sets the radius of the scrim's hole, either animated or at once
     */
    private void setHoleRadius(float radius, boolean animate) {
        // The animated path always enables the hole, even when shrinking to 0, so the hole stays
        // enabled at zero radius. The immediate path disables it when the radius is 0.
        if (animate) {
            mScrim.setHoleEnabled(true);
            // Animates the scrim's holeInnerRadius property from its current value to the target
            // radius over 100 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mScrim, "holeInnerRadius", radius);
            animator.setInterpolator(new LinearOutSlowInInterpolator());
            animator.setDuration(100L);
            animator.start();
        } else {
            mScrim.setHoleEnabled(radius != 0);
            mScrim.setHoleInnerRadius(radius);
        }
    }

    private void typeText(final String text) {
        // Custom titles, which onCreate disabled, are enabled before the form enters custom-title
        // mode.
        reminderUi.setAllowCustomTitle(true);
        reminderUi.setAllowReset(true);
        reminderUi.startCustomTitle(false);

        // bounds and point are shared by both runnables below and overwritten on every tick.
        final RectF bounds = new RectF();
        final Point point = new Point();
        final float radius = getResources().getDimension(R.dimen.highlightRadius);
        final Random random = new Random();

        // A one-element array lets the anonymous Runnable advance the index it captures.
        final int[] index = {0};
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final View title = mReminderUi.findViewById(R.id.title);
                // The typing sequence stops if the title view is no longer in the form.
                if (title == null) {
                    return;
                }

                // Each tick centers a 1× highlight-radius hole on one character's bounds,
                // converted from title coordinates to mRoot's.
                reminderUi.computeSelectionBounds(String.valueOf(text.charAt(index[0])), bounds);
                point.set((int) bounds.centerX(), (int) bounds.centerY());
                ViewUtils.offsetPointToAncestor(title, mRoot, point);
                setHoleRadius(1f * radius, true);
                mScrim.setCenter(point.x, point.y);
                index[0]++;
                if (index[0] < text.length()) {
                    // The next character follows after 75 to 224 ms, since nextInt(150) yields 0
                    // to 149. For "Submit tax report" this makes 17 ticks in total.
                    title.postDelayed(this, random.nextInt(150) + 75);
                }
            }
        };

        // Posted to a later loop pass. It first places a 2× hole 1.5 radii in from the title's
        // left edge, then starts the per-character ticks 1.5 s later.
        mReminderUi.post(new Runnable() {
            @Override
            public void run() {
                final View title = mReminderUi.findViewById(R.id.title);
                if (title == null) {
                    return;
                }

                point.set((int) (radius * 1.5f), title.getHeight() / 2);
                ViewUtils.offsetPointToAncestor(title, mRoot, point);
                mScrim.setCenter(point.x, point.y);
                setHoleRadius(2f * radius, true);
                title.postDelayed(runnable, 1500);
            }
        });
    }

    private void setTouchBlocksFocus(boolean pending) {
        // While this is true, touch input keeps the form's descendants from taking focus. Callers
        // keep it in step with the view model's pending flag.
        mReminderUi.setTouchscreenBlocksFocus(pending);
    }

    private void finishOnboarding() {
        // Completion is marked in the view model before the tracked events are joined by
        // CommonUtils.joinPath and logged as the ob_journey parameter.
        viewModel.markOnboardingDone();

        Analytics.getInstance(this).logEventWithParam(
                "onboarding_complete",
                "ob_journey",
                CommonUtils.joinPath(viewModel.getEvents(), true));

        // At the task root there is no activity beneath to return to, so MainActivity is started.
        // Otherwise finishing returns to the previous activity.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            finish();
        }
    }

    private void scheduleDemoReminders() {
        // Three sample reminders with time 0 are created through ReminderService, just as real
        // reminders are.
        ReminderService.startCreateReminder(this, new Reminder.Builder("Swipe left to reschedule").setTime(0L).build());
        ReminderService.startCreateReminder(this, new Reminder.Builder("Swipe right to mark done").setTime(0L).build());
        ReminderService.startCreateReminder(this, new Reminder.Builder("Tap to show more details")
                .setNote("like this multi-line note having items\none,\ntwo,\nand three")
                .setTime(0L).build());
    }

    private void revealOpenListButton() {
        reminderUi.addListButton();
        final View openListButton = mReminderUi.findViewById(R.id.openListBtn);
        // The new list button starts invisible and fades in over 150 ms.
        openListButton.setAlpha(0f);
        openListButton.animate().alpha(1f).setDuration(150L);
        // Posted to a later pass, which reads the button's size to fit the hole around it.
        openListButton.post(new Runnable() {
            @Override
            public void run() {
                Point point = new Point(openListButton.getWidth() / 2, openListButton.getHeight() / 2);
                ViewUtils.offsetPointToAncestor(openListButton, mRoot, point);

                // Half the diagonal reaches the button's corners: a 48×48 button gives hypot(48,
                // 48)/2 ≈ 33.9.
                final float radius = (float) (Math.hypot(openListButton.getWidth(), openListButton.getHeight()) / 2d);
                mScrim.setCenter(point.x, point.y);
                setHoleRadius(radius, true);
            }
        });
    }

    private void clearScrim() {
        // Animates the radius to 0 but leaves the hole enabled, following setHoleRadius's animated
        // path.
        setHoleRadius(0f, true);
    }

    // </editor-fold>

    // <editor-fold desc="Reminder Flow Controller Listener">
    @Override
    public int getOutcome(Reminder reminder, List<ReminderItem> items, long exposureMillis, long totalTime) {
        // A submit while the chat is still pending does nothing beyond resetting the form after 1
        // s.
        if (viewModel.getPending()) {
            // While the chat is pending, just restore the form
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    reminderUi.reset();
                }
            }, 1000L);
            return 0;
        } else {
            viewModel.setReminder(reminder);
            // flags[0] and flags[1] are booleans and flags[2] is the exposure time. The array is sent
            // with the "Demo_done" event.
            final Object[] flags = {false, false, exposureMillis};

            // Flag unexpected item kinds for tracking
            int firstItem, secondItem;
            // An item count outside 3–4 sets flags[0]. Otherwise the kinds of the first two items
            // are compared with expected values, and any mismatch sets flags[1].
            if (items.size() > 4 || items.size() < 3) {
                flags[0] = true;
            } else {
                firstItem = items.get(0).getValue();
                secondItem = items.get(1).getValue();
                if (firstItem != 3) {
                    flags[1] = true;
                    if (firstItem != 4 && firstItem != 1) {
                        flags[0] = true;
                    }
                }
                if (secondItem != 0) {
                    flags[1] = true;
                    if (secondItem != 3 && secondItem != 9) {
                        flags[0] = true;
                    }
                }
            }

            // Advise the flow controller that we want to restore the UI to pristine condition
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    reminderUi.reset();
                    viewModel.track("Demo_done", flags);

                    // Pending interaction from the bot
                    viewModel.setPending(true);
                    setTouchBlocksFocus(true);
                    chatController.show(true);
                    chatController.advance();
                }
            }, 1000L);

            // Both branches return 0 to the flow controller.
            return 0;
        }
    }

    @Override
    public void onFlowCompleted(Reminder reminder, int outcome, List<ReminderItem> reminderItems, long exposureMillis, long totalTime) {
        // Nothing to do here
    }
    // </editor-fold>

    // <editor-fold desc="Chat controller listener">

    @Override
    public void onStepShown(ChatStep justShownStep) {
        // Prepare UI for next step
        switch (justShownStep.getId()) {
            // onStepShown is called for freshly played steps and also, from the chat controller's
            // constructor, for completed steps marked isShownOnLoad, so these actions run again
            // when the activity is recreated. Step 1 hands control to the form.
            case 1: {
                // Back away into reminder UI mode, ensure focus can work now
                chatController.hide();
                // Clearing pending lets getOutcome treat the next submit as the demo reminder.
                viewModel.setPending(false);
                setTouchBlocksFocus(false);
                reminderUi.markResumed();
                break;
            }
            case 3: {
                // Types the sample title into the form under the moving highlight.
                typeText("Submit tax report");
                break;
            }
            case 6: {
                reminderUi.selectTileAt(1, 4);
                break;
            }
            case 7: {
                reminderUi.selectTileAt(2, 3);
                break;
            }
            case 10: {
                clearScrim();
            }
            case 8: {
                reminderUi.reset();
                break;
            }
            case 2: {
                revealOpenListButton();
                scheduleDemoReminders();
                break;
            }
            case 4: {
                clearScrim();
                break;
            }
            case 5: {
                // From here on the chat uses a 70 ms typing delay and no reply delay, and it
                // scrolls to the last answer instead of the bottom.
                chatController.setFastMode(true);
                break;
            }
            case 9: {
                viewModel.scheduleReminder();
                break;
            }
            case 11: {
                Analytics.getInstance(this).grantConsent();
                break;
            }
            case 12: {
                // Nothing to do
                break;
            }
            case 13: {
                IntentHelper.openUri(this, IntentHelper.privacyPolicyUrl);
                break;
            }
            case 14: {
                PurchaseActivity.start(this);
                break;
            }
            case 15: {
                finishOnboarding();
                break;
            }
            case 16: {
                // Dims the scrim to 10% alpha over 200 ms. Step 17 restores full alpha and resets
                // the form.
                mScrim.animate().alpha(0.1f).setDuration(200L).start();
                break;
            }
            case 17: {
                mScrim.animate().alpha(1f).setDuration(200L).start();
                reminderUi.reset();
                break;
            }
            case 18: {
                // This step is skipped in fast mode. Otherwise a second tile is selected 300 ms
                // after the first.
                if (!chatController.isFastMode()) {
                    reminderUi.selectTileAt(1, 3);
                    mRoot.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reminderUi.selectTileAt(2, 1);
                        }
                    }, 300L);
                }
                break;
            }
            case 19: {
                reminderUi.selectTileAt(4, 0);
                break;
            }
        }
    }

    @Override
    public void onAnswerChosen(ChatStep selectedReply) {
        String sentKeyword = selectedReply.getCode();

        // These reply codes clear the dismissed flag, so a later back press during the chat can
        // skip it again.
        if (".r".equals(sentKeyword) || "Faster".equals(sentKeyword)) {
            viewModel.setDismissed(false);
        }

        // Reply id 1 does not advance the chat: its onStepShown handler hides the chat, and the
        // form's next submit reopens and advances it in getOutcome.
        if (selectedReply.getId() != 1) {
            chatController.advance();
        }
    }

    // </editor-fold>

    @Override
    public void onListRequested() {
        // Do nuffin'
    }

    @Override
    public void onBackPressed() {
        // While the chat is pending, back leaves when this is not the task root. At the task root,
        // the first press skips the dialog by cancelling playback, removing replies, tracking "I"
        // and advancing. Later presses do nothing until a reply clears dismissed.
        if (viewModel.getPending()) {
            if (!isTaskRoot()) {
                super.onBackPressed();
            } else if (viewModel.getDismissed()) {
                // Don't do anything
            } else {
                // User tries to skip the dialog
                viewModel.setDismissed(true);
                chatController.cancelPending();
                chatController.clearReplies();
                viewModel.track("I", null);
                chatController.advance();
            }
        } else {
            // Outside the chat, the form steps back first. At the task root a toast explains how
            // to return instead of leaving the screen.
            if (reminderUi.goBack()) {
                // Handled by the reminder UI
            } else if (isTaskRoot()) {
                Toast.makeText(this, "Make a reminder to return to the dialog, and cancel the tutorial from there", Toast.LENGTH_LONG).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // <editor-fold desc="Setup views, listeners, etc">
        ButterKnife.bind(this);
        viewModel = ViewModelProviders.of(this).get(OnboardingViewModel.class);

        mRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ViewCompat.setOnApplyWindowInsetsListener(mRoot, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Pass the insets through unchanged
                return insets;
            }
        });

        // The form's choices come from the view model's dialog. Navigating away is disabled, and
        // custom titles stay off until typeText enables them.
        reminderUi = new ReminderFlowController(mReminderUi, this, viewModel.buildDialog());
        reminderUi.setAllowNavigateAway(false);
        reminderUi.setAllowCustomTitle(false); // Don't show on init
        reminderUi.setAllowReset(true);
        reminderUi.start(null, savedInstanceState);

        // The view model doubles as the ChatFlow. Passing getPending makes the controller re-show
        // the sheet without animation when the dialog was running before recreation.
        chatController = new OnboardingChatController(mChatSheet, mScrim, viewModel, this, viewModel.getPending());
        // Subscribe to lifecycle events
        getLifecycle().addObserver(chatController);

        // Display prompts
        if (!viewModel.getFinished()) {
            // markFinished sends any later recreation down the resume branch instead of restarting
            // the dialog. The tracked code tells a start at the task root apart from one over
            // another activity.
            viewModel.markFinished();
            viewModel.setPending(true);
            viewModel.track(isTaskRoot() ? "S" : "Re", null);

            // Starting afresh: show the chat sheet and start the dialog
            mRoot.postOnAnimationDelayed(new Runnable() {
                @Override
                public void run() {
                    // The sheet slides in 550 ms after start, and then the first step plays.
                    chatController.show(true);
                    chatController.advance();
                }
            }, 550L);
        } else {
            // Otherwise resume the dialog
            chatController.advance();
        }

        // Focus blocking follows the pending flag in both branches.
        setTouchBlocksFocus(viewModel.getPending());
        // </editor-fold>
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        reminderUi.saveState(outState);
    }
}
