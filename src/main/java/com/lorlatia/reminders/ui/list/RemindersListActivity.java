/*
 * Hosts the main reminders list: a RecyclerView fed by the view model's live agenda, with swipes,
 * taps and dialog results sent back to the view model or to ReminderService. Swiping right marks a
 * reminder done at once and offers undo in a snackbar. Swiping left opens the reschedule dialog,
 * and its two results animate the card back and reset the swipe helper. When the agenda is empty,
 * an empty-state panel is built on first need and shows a call-to-action chosen by the view model,
 * which the user can skip for good. State that must outlive rotation, such as expanded cards, the
 * done reminder awaiting undo and whether the empty state has appeared, lives in the view model.
 */
package com.lorlatia.reminders.ui.list;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.model.item.TimedItem;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.about.AboutActivity;
import com.lorlatia.reminders.ui.about.ShareMessageDialogFragment;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.edit.ReminderEditorActivity;
import com.lorlatia.reminders.ui.list.components.ReminderAdapter;
import com.lorlatia.reminders.ui.list.components.ReminderViewHolder;
import com.lorlatia.reminders.ui.list.components.SwipeCallback;
import com.lorlatia.reminders.ui.purchase.PurchaseActivity;
import com.lorlatia.reminders.ui.reschedule.RescheduleDialogFragment;

import java.util.List;

/**
 * The base activity of the app, a recycler view with the list of reminders.
 */
public class RemindersListActivity extends AppCompatActivity implements ShareMessageDialogFragment.ShareMessageListener, ReminderAdapter.AdapterActionListener, SwipeCallback.SwipeListener, RescheduleDialogFragment.Listener {

    private ViewGroup rootView;
    private RecyclerView remindersRecycler;
    private ReminderAdapter adapter;
    /**
     * Kept in a field so it can be detached and reattached after the reschedule dialog reports
     * back, which clears its record of the swiped card.
     */
    private ItemTouchHelper itemTouchHelper;
    private RemindersListViewModel viewModel;

    /**
     * Null until the first showEmptyState, which builds it. updateEmptyStateCta checks the CTA
     * view for null for this reason.
     */
    private View emptyStateView;
    private TextView emptyStateTitle;
    private TextView emptyStateSubtext;
    private TextView emptyStateCta;
    private TextView emptyStateSkip;

    /**
     * Loaded in the same block that builds the empty-state views, and indexed by the view model's
     * CTA index.
     */
    private CharSequence[] ctaTexts;
    private String discardedCtaText;

    /**
     * Both transitions are built on the first card tap and reused after that, sharing one
     * interpolator and a 150 ms duration.
     */
    private Transition changeBoundsTransition;
    private Transition fadeTransition;

    private Analytics analytics;

    /**
     * Swipe right
     */
    @Override
    public void onSwipeRight(Reminder reminder) {
        // The reminder is marked done right away, not when the snackbar closes. The view model
        // keeps it so the undo action can bring it back.
        viewModel.markDone(this, reminder);
        Snackbar.make(remindersRecycler, R.string.reminder_marked_done, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo restores the kept reminder through the view model. If the snackbar
                        // just times out, nothing more happens and the reminder stays done.
                        viewModel.undoMarkDone(RemindersListActivity.this);
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.primaryBright))
                .show();

    }

    /**
     * Swipe left
     */
    @Override
    public void onSwipeLeft(Reminder reminder) {
        // This tag is the one onRescheduled later uses to find and dismiss the dialog.
        RescheduleDialogFragment.newInstance(reminder, false).show(getSupportFragmentManager(), "RescheduleDialog");
    }

    /**
     * Card tap
     */
    @Override
    public void onItemClick(long reminderId, ViewGroup actionsView) {
        // Smooth expand/collapse animation

        if (changeBoundsTransition == null) {
            Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();

            changeBoundsTransition = new ChangeBounds().setDuration(150L)
                    .setInterpolator(interpolator);

            fadeTransition = new Fade().setDuration(150L)
                    .setInterpolator(interpolator);
        }

        // Only on API 23 and up does the actions view also fade. On older versions only the bounds
        // change is animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For API 23 and up, also fade the actions view
            TransitionManager.beginDelayedTransition(actionsView, fadeTransition);
        }
        // Animate changing bounds
        TransitionManager.beginDelayedTransition(remindersRecycler, changeBoundsTransition);

        viewModel.toggleItemExpansion(reminderId);
    }

    /**
     * Whether the card is expanded
     */
    @Override
    public boolean isExpanded(long reminderId) {
        // Expansion state comes from the view model, so expanded cards stay expanded when the
        // activity is re-created.
        return viewModel.isItemExpanded(reminderId);
    }

    @Override
    public void onEditClick(Reminder reminder, @SuppressWarnings("UnusedParameters") ReminderViewHolder holder) {
        ReminderEditorActivity.startEditing(this, reminder.getId());
    }

    /**
     * Snooze
     */
    @Override
    public void onRescheduled(Reminder reminder, List<ReminderItem> occurrences) {
        // Animate back the item
        RecyclerView.ViewHolder viewHolder = remindersRecycler.findViewHolderForItemId(reminder.getId());
        // The lookup returns null when the card is not laid out, for example when scrolled off
        // screen. In that case no animation runs.
        if (viewHolder instanceof ReminderViewHolder) {
            ((ReminderViewHolder) viewHolder).animateAppear();
        }

        // Re-attach the touch helper to reset its swipe state
        itemTouchHelper.attachToRecyclerView(null);
        // The null attach must come first, because attaching ItemTouchHelper to the recycler it
        // already holds does nothing and would not reset it.
        itemTouchHelper.attachToRecyclerView(remindersRecycler);

        // The new occurrences from the dialog go to ReminderService only after the card animation
        // has started, so the animation does not wait on the update.
        ReminderService.startUpdateReminder(this, reminder, occurrences, false);

        // Hide dialog post-delay, so that user can see that the item is back
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finds the dialog by the tag set in onSwipeLeft. If the dialog has already closed
                // within the 650 ms, the lookup fails the instanceof check and nothing is
                // dismissed.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("RescheduleDialog");
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismiss();
                }
            }
        }, 650);
    }

    /**
     * Snooze cancel
     */
    @Override
    public void onCancelled(Reminder reminder) {
        // Animate back the item
        RecyclerView.ViewHolder viewHolder = remindersRecycler.findViewHolderForItemId(reminder.getId());
        // Same reset as after rescheduling. Unlike that path, no service call is made here and the
        // dialog is not dismissed from this method.
        if (viewHolder instanceof ReminderViewHolder) {
            ((ReminderViewHolder) viewHolder).animateReset();
        }

        // Re-attach the touch helper to reset its swipe state
        itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper.attachToRecyclerView(remindersRecycler);
    }

    /**
     * onShare and onDiscard are the ShareMessageDialogFragment callbacks. Only onShare launches
     * anything; onDiscard only logs the event.
     */
    @Override
    public void onShare(String message) {
        analytics.logSimpleEvent("share_confirmed");
        IntentHelper.shareText(this, message);
    }

    @Override
    public void onDiscard() {
        analytics.logSimpleEvent("share_discarded");
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity and every activity below it in the task, so it never returns
        // to an earlier screen.
        finishAffinity();
    }

    /**
     * Initialize adapter
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        analytics = Analytics.getInstanceAndInit(this, true);
        // ViewModelProviders hands back the same view model after rotation, so expansion state,
        // the reminder awaiting undo and the chosen CTA all carry over.
        viewModel = ViewModelProviders.of(this).get(RemindersListViewModel.class);

        // Init main content
        adapter = new ReminderAdapter(this);
        rootView = findViewById(R.id.root);

        remindersRecycler = findViewById(R.id.reminders_rv);
        // Fixed size tells the recycler that adapter changes don't alter its own bounds. Its
        // height is changed only once, by the pre-draw listener below.
        remindersRecycler.setHasFixedSize(true);
        remindersRecycler.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new SwipeCallback(this));
        itemTouchHelper.attachToRecyclerView(remindersRecycler);

        // A zero icon is passed when this activity is the task root, and the back arrow otherwise.
        // The toolbar then gains elevation as the recycler scrolls.
        ViewUtils.elevateOnRecyclerScroll(ViewUtils.setupToolbar(this, 0, 0,
                isTaskRoot() ? 0 : R.drawable.ic_arrow_back_gray, R.string.back), remindersRecycler,
                getResources().getDimension(R.dimen.toolbarElevation));

        // Observe reminders
        viewModel.getReminders()
                .observe(this, new Observer<List<TimedItem>>() {
                    @Override
                    public void onChanged(List<TimedItem> feedItems) {
                        // Items go to the adapter even when the list is null or empty. Only after
                        // that is the empty-state panel shown or hidden.
                        adapter.setItems(feedItems);
                        if (feedItems == null || feedItems.isEmpty()) {
                            showEmptyState();
                        } else {
                            hideEmptyState();
                        }
                    }
                });

        // Once, before the first draw: extend the recycler view by the overflow size and pad its bottom accordingly
        remindersRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int overflowSize = getResources().getDimensionPixelSize(R.dimen.recyclerViewOverflowSize);

                // Set the correct overflow height
                ViewGroup.LayoutParams params = remindersRecycler.getLayoutParams();
                // Height and bottom padding grow by the same amount, so the content area keeps its
                // bottom edge. For example, a 1000 px recycler with 48 px overflow becomes 1048 px
                // tall with 48 px more bottom padding.
                params.height = remindersRecycler.getHeight() + overflowSize;
                remindersRecycler.setLayoutParams(params);

                // Increase padding on the bottom
                remindersRecycler.setPadding(remindersRecycler.getPaddingLeft(),
                        remindersRecycler.getPaddingTop(),
                        remindersRecycler.getPaddingRight(), remindersRecycler.getPaddingBottom() + overflowSize);

                remindersRecycler.getViewTreeObserver().removeOnPreDrawListener(this);
                // The listener removes itself, so it runs only once. Returning false skips this
                // frame, so the first frame drawn already has the new size.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_screen, menu);
        // The purchase item is hidden and disabled whenever the preference store reports any
        // purchases.
        if (viewModel.hasBlacklistedCtas()) {
            MenuItem item = menu.findItem(R.id.action_purchase);
            item.setVisible(false);
            item.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // Home finishes this screen with a slide-to-the-right exit animation.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        } else if (id == R.id.action_invite) {
            IntentHelper.shareInvite(this, 123);
            return true;
        } else if (id == R.id.action_purchase) {
            PurchaseActivity.start(this);
            return true;
        } else if (id == R.id.action_help_about) {
            AboutActivity.launch(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //// --- Empty state

    private void showEmptyState() {
        // This is read before setInitialized(true) at the end of the method. As a result, the
        // appear animation plays only on the first show after a hide, not on every data update
        // while the list stays empty.
        boolean justInitialized = !viewModel.isInitialized();

        if (emptyStateView == null) {
            // Inflate, init stuff and add to root
            emptyStateView = getLayoutInflater().inflate(R.layout.include_empty_state, rootView, false);

            emptyStateTitle = emptyStateView.findViewById(R.id.empty_state_title);
            emptyStateSubtext = emptyStateView.findViewById(R.id.empty_state_subtext);
            emptyStateCta = emptyStateView.findViewById(R.id.empty_state_cta);
            emptyStateSkip = emptyStateView.findViewById(R.id.empty_state_skip);

            // Load fonts
            Typeface tgh = ResourcesCompat.getFont(this, R.font.tex_gyro_heros_bold);
            Typeface tghl = ResourcesCompat.getFont(this, R.font.tex_gyro_heros_regular);

            emptyStateTitle.setTypeface(tgh);
            emptyStateSubtext.setTypeface(tghl);
            emptyStateCta.setTypeface(tghl);
            emptyStateSkip.setTypeface(tghl);

            emptyStateSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blacklistEmptyStateCta();
                }
            });

            // Added to the root only once. Later calls only change its visibility.
            rootView.addView(emptyStateView);

            ctaTexts = getResources().getTextArray(R.array.empty_state_ctas);
            discardedCtaText = getResources().getString(R.string.empty_state_cta_discarded);
        }

        // Runs on every show, after the block above has loaded ctaTexts. That way the CTA text
        // matches the view model's current index.
        updateEmptyStateCta();

        emptyStateView.setVisibility(View.VISIBLE);

        if (justInitialized) {
            // Run appear animation
            final int translationDistance = getResources()
                    .getDimensionPixelSize(R.dimen.animationTranslationDistance);

            TextView emptyStateLogo = emptyStateView.findViewById(R.id.empty_state_logo);
            emptyStateLogo.setText("\uD83C\uDF89");

            // 1. Apply initial translations
            emptyStateLogo.setTranslationY(translationDistance);
            emptyStateTitle.setTranslationY(translationDistance);
            emptyStateSubtext.setTranslationY(translationDistance);
            emptyStateCta.setTranslationY(translationDistance);

            // 2. Apply initial alpha 0
            emptyStateLogo.setAlpha(0f);
            emptyStateTitle.setAlpha(0f);
            emptyStateSubtext.setAlpha(0f);
            emptyStateCta.setAlpha(0f);
            emptyStateSkip.setAlpha(0f);

            // 3. Add animator to each – with incremental delays
            Interpolator interpolator = new android.support.v4.view.animation.LinearOutSlowInInterpolator();

            // Start delays step by 17 ms (200, 217, 234, 251) while durations grow from 200 to 350
            // ms, so the logo, title, subtext and CTA rise in that order. The skip link only fades
            // in, starting at 400 ms.
            emptyStateLogo.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(200)
                    .setStartDelay(200)
                    .setInterpolator(interpolator)
                    .start();

            emptyStateTitle.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(235)
                    .setStartDelay(217)
                    .setInterpolator(interpolator)
                    .start();

            emptyStateSubtext.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(300)
                    .setStartDelay(234)
                    .setInterpolator(interpolator)
                    .start();

            emptyStateCta.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(350)
                    .setStartDelay(251)
                    .setInterpolator(interpolator)
                    .start();

            emptyStateSkip.animate()
                    .alpha(1f)
                    .setDuration(400)
                    .setStartDelay(400)
                    .start();
        }

        viewModel.setInitialized(true);
    }

    private void hideEmptyState() {
        // The GONE check stops repeated data updates from restarting the fade on a panel that is
        // already hidden.
        if (emptyStateView != null && emptyStateView.getVisibility() != View.GONE) {
            emptyStateView.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Alpha is set back to 1 once the panel is hidden, so the next
                            // showEmptyState makes it visible at full opacity. The appear
                            // animation only fades the child views.
                            emptyStateView.setAlpha(1f);
                            emptyStateView.setVisibility(View.GONE);
                        }
                    })
                    .start();
            // Clearing the flag makes the next empty state play its appear animation again.
            viewModel.setInitialized(false);
        }
    }

    private void updateEmptyStateCta() {
        if (emptyStateCta == null) {
            // Returns early until the empty-state views exist, since ctaTexts is also unset until
            // then.
            return;
        }

        final int ctaIndex = viewModel.getCtaIndex();
        // A discarded index of -1, or any index past the array, falls through to the discarded
        // text. For example, with five entries, only indices 0 to 4 show a link.
        if (ctaIndex >= 0 && ctaIndex < ctaTexts.length) {
            // Show CTA link
            analytics.logEventWithParam("empty_state_cta_displayed", "cta", AppPrefs.CtaType.labels[ctaIndex]);
            emptyStateCta.setText(ctaTexts[ctaIndex]);
            ViewUtils.setLinkifiedText(emptyStateCta, new ViewUtils.LinkClickListener() {
                @SuppressLint("SwitchIntDef")
                @Override
                public void onLinkClick(Uri uri) {
                    analytics.logEventWithParam("empty_state_cta_clicked", "cta", AppPrefs.CtaType.labels[ctaIndex]);
                    // ctaIndex is captured as a final local, so a click acts on the CTA that was
                    // current when the text was set. Cases 0 to 4 each open a different action;
                    // any other index does nothing.
                    switch (ctaIndex) {
                        case AppPrefs.CTA_INVITE:
                            IntentHelper.shareInvite(RemindersListActivity.this, 123);
                            break;
                        case AppPrefs.CTA_PURCHASE:
                            PurchaseActivity.start(RemindersListActivity.this);
                            break;
                        case AppPrefs.CTA_TWEET:
                            ShareMessageDialogFragment.newInstance(getString(R.string.finished_tasks_share_message,
                                    "https://app.example"))
                                    .show(getSupportFragmentManager(), "ShareMessageDialogFragment");
                            break;
                        case AppPrefs.CTA_FB_LIKE:
                            IntentHelper.openUri(RemindersListActivity.this, IntentHelper.facebookUrl);
                            break;
                        case AppPrefs.CTA_RATE:
                            IntentHelper.openPlayStore(RemindersListActivity.this);
                            break;
                        default:
                            // Do nothing
                            break;
                    }
                }
            });
        } else {
            analytics.logEventWithParam("empty_state_cta_displayed", "cta", "No CTA");
            emptyStateCta.setText(discardedCtaText);
            // The skip link is hidden because no CTA remains to skip.
            emptyStateSkip.setVisibility(View.GONE);
        }
    }

    private void blacklistEmptyStateCta() {
        int ctaIndex = viewModel.getCtaIndex();
        // Only an index that is in range is logged and discarded in the store. The animation below
        // runs either way.
        if (ctaIndex >= 0 && ctaIndex < ctaTexts.length) {
            analytics.logEventWithParam("empty_state_cta_blacklisted", "cta", AppPrefs.CtaType.labels[ctaIndex]);
            viewModel.blacklistCurrentCta();
        }

        // Animate bottom bar out, replace text in CTA, then animate that in
        emptyStateSkip.animate()
                .alpha(0f)
                .setDuration(250)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        emptyStateSkip.setVisibility(View.GONE);
                    }
                })
                .start();

        // The CTA fades out over 150 ms, its text is swapped while it is invisible, and then it
        // fades back in over another 150 ms.
        emptyStateCta.animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(150)
                .setStartDelay(0)
                .alpha(0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        emptyStateCta.setText(discardedCtaText);
                        emptyStateCta.animate()
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(150)
                                .setStartDelay(0)
                                .alpha(1f)
                                .start();
                    }
                })
                .start();
    }
}
