/*
 * Runs a step-by-step reminder builder in which each tile tap is checked against the last selected
 * item, appended to an ordered selection, and then rendered by updatePrompt. updatePrompt works
 * out the step, asks TileSource for that step's tiles, hands them to TileRowSwitcher, and rebuilds
 * the header title through DiffTextSwitcher. The flow finishes in one of three ways: a tile whose
 * next step has the 0x100 bit, a header tap at certain steps, or a tile with next step 0, which
 * shows a celebration overlay. A custom-title mode swaps the header text for an EditText whose
 * contents are mirrored into customTitle. start must run once before the rest, because it creates
 * selectedTiles; saveState writes the keys that start reads back.
 */
package com.lorlatia.reminders.ui.flow;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.TooltipCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlatia.aligned.TextAligner;
import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.scheduling.ReminderFactory;
import com.lorlatia.reminders.ui.common.DuoLayout;
import com.lorlatia.reminders.ui.common.TileView;
import com.lorlatia.reminders.ui.common.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This is responsible for managing the UI/state of the "Reminder flow": the header title acts as a prompt, the user
 * taps tiles to add them to the chain, and the prompt and tiles update accordingly. Selections can be undone one by
 * one or reset entirely, and the header can be switched into a custom title editing mode.
 * <p/>
 * The business logic is managed by holding a list of "selected items" and upon each click checking if the clicked
 * tile can be added at the end.
 */
public class ReminderFlowController implements View.OnClickListener {

    /**
     * Bundle keys shared by saveState and start; a value is only restored if both use the same
     * key.
     */
    private static final String STATE_FLOW_STARTED = "com.lorlatia.reminders.state.controller.FLOW_STARTED";
    private static final String STATE_EDITED_REMINDER = "com.lorlatia.reminders.state.controller.EDITED_REMINDER";
    private static final String STATE_SELECTED_TILES = "com.lorlatia.reminders.state.controller.SELECTED_TILES";
    private static final String STATE_CUSTOM_TITLE = "com.lorlatia.reminders.state.controller.CUSTOM_TITLE";
    private static final String STATE_ALLOW_NAVIGATE_AWAY = "com.lorlatia.reminders.state.controller.ALLOW_NAVIGATE_AWAY";
    private static final String STATE_ALLOW_RESET = "com.lorlatia.reminders.state.controller.ALLOW_RESET";
    private static final String STATE_ALLOW_CUSTOM_TITLE = "com.lorlatia.reminders.state.controller.ALLOW_CUSTOM_TITLE";
    private static final String STATE_RESET_DISPLAYED = "com.lorlatia.reminders.state.controller.RESET_DISPLAYED";
    private static final String STATE_LIST_BTN_DISPLAYED = "com.lorlatia.reminders.state.controller.STATE_LIST_BTN_DISPLAYED";

    /**
     * Taken from the root layout; showSuccessView casts it to Activity when the layout is
     * full-screen.
     */
    private final Context context;

    /**
     * Receives completions and list-button taps, and is asked for an outcome code before the
     * celebration; celebrateTile treats 2 as a new record.
     */
    private final Listener listener;
    private final TileSource tileSource;
    /**
     * Colours prompt text with the default hint colour of the first title child; the same colour
     * is given back to the input's hint after animations.
     */
    private final ForegroundColorSpan promptSpan;
    private final DuoLayout rootLayout;
    private final ViewGroup header;
    private final DiffTextSwitcher titleController;
    private final TileRowSwitcher tileGrid;
    private final Typeface typeface;

    // saved states
    private long flowStartedAt;
    /**
     * Non-null while rescheduling an existing reminder: the first step becomes 4 instead of 1, the
     * title starts with its text, and reset refuses to run.
     */
    private Reminder editedReminder = null;
    /**
     * Ordered chain of picks; its last element decides the next step and which tiles may follow;
     * kept as an ArrayList so saveState can store it with putParcelableArrayList.
     */
    private ArrayList<ReminderItem> selectedTiles;
    /**
     * Null outside custom-title mode; while non-null it tracks the input text through a
     * TextWatcher and forces step 4.
     */
    private String customTitle = null;
    private boolean initialized = false;
    /**
     * True while the reset button is the visible header button and false for the list button; both
     * show methods return early when already in the requested state.
     */
    private boolean resetShown = false;
    /**
     * Step whose tiles are on screen; it is 0 before the first updatePrompt and after reset, so
     * the next updatePrompt always loads tiles.
     */
    private int currentStep = 0;

    /**
     * Timestamp of when we've last resumed
     */
    private long resumedAt = 0;

    // persistent config
    /**
     * Sometimes completing the flow from the header should be prevented. Note that "goBack" still works.
     */
    private boolean allowNavigateAway = true;
    /**
     * By default, reset button is displayed and enabled, but it can be disabled
     */
    private boolean allowReset = true;
    /**
     * By default, custom title is allowed. When it's available, header touch will start editing the reminder title
     * and add selected tiles to the new reminder title text.
     */
    private boolean allowCustomTitle = true;

    /**
     * Enter interpolator for appearing views, exit interpolator for disappearing ones.
     */
    private final Interpolator enterInterpolator = new LinearOutSlowInInterpolator();
    private final Interpolator exitInterpolator = new FastOutLinearInInterpolator();
    /**
     * Created lazily; resetButton by showResetButton, listButton by addListButton, titleInput by
     * createTitleInput (cleared by removeTitleInput), successView by showSuccessView (cleared
     * after reset fades it).
     */
    private View resetButton;
    private View listButton;
    private EditText titleInput;
    private DuoLayout successView;

    /**
     * Finds the header, title and tile views by id, builds both switchers from dimension
     * resources, and wires tile taps to onClick and header taps to finishing or custom-title mode;
     * no flow state is set until start.
     */
    public ReminderFlowController(DuoLayout rootLayout, Listener listener,
                                  TileSource tileSource) {
        context = rootLayout.getContext();
        this.listener = listener;
        this.tileSource = tileSource;
        this.rootLayout = rootLayout;

        // One typeface is shared by the title, the tiles, the input and the success texts.
        typeface = ResourcesCompat.getFont(context, R.font.tex_gyro_heros_bold);

        Resources res = context.getResources();

        header = rootLayout.findViewById(R.id.header);
        ViewGroup titleGroup = rootLayout.findViewById(R.id.titleGroup);
        ScrollView tileRowsGroup = rootLayout.findViewById(R.id.tilesGroupScrollView);
        ViewGroup tileGroup = rootLayout.findViewById(R.id.tilesGroup);

        int tileMargin = res.getDimensionPixelSize(R.dimen.tileSpacing);
        int tileAnimTranslation = res.getDimensionPixelOffset(R.dimen.tileAnimationOffset);

        int titleLineHeight = res.getDimensionPixelSize(R.dimen.titleLeading);
        int titleDescent = res.getDimensionPixelSize(R.dimen.clipDescent);
        // Line height and clip descent let the animated title lines line up with the input that
        // later replaces them.
        titleController = new DiffTextSwitcher(titleGroup, titleLineHeight, titleDescent, typeface);
        tileGrid = new TileRowSwitcher(tileGroup, tileRowsGroup, tileMargin, tileAnimTranslation, typeface);

        // Initialize a foreground color span with a color from hint text colors
        promptSpan = new ForegroundColorSpan(((TextView) titleGroup.getChildAt(0))
                .getHintTextColors().getDefaultColor());

        // Lifts the header by the toolbar elevation once the tile scroll view is scrolled.
        ViewUtils.elevateOnScrollView(header, tileRowsGroup,
                context.getResources().getDimension(R.dimen.toolbarElevation));

        // Initialize click listeners
        tileGrid.setOnTileClickListener(this);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Complete the flow from certain steps; otherwise start editing the title
                if (allowNavigateAway && (currentStep & 36) == 36) {
                    // All bits of 36 must be set: step 100 (64+32+4) gives 100 & 36 = 36, so the
                    // flow completes with outcome 292.
                    completeFlow(292);
                } else if (allowNavigateAway && (currentStep & 20) == 20) {
                    // Step 84 (64+16+4) fails the first test but gives 84 & 20 = 20, so it
                    // completes with 276, as does 148 (128+16+4); step 4 matches neither test.
                    completeFlow(276);
                } else {
                    // May do nothing, since startCustomTitle returns when custom titles are off or
                    // the last pick's style has bit 4 or is 0.
                    startCustomTitle(true);
                }
            }
        });
    }

    /**
     * Dispatch from INSIDE the controller to finish the flow
     *
     * @param outcome reminder outcome
     */
    private void completeFlow(int outcome) {
        // Session time runs from markResumed and total time from flowStartedAt, which reset also
        // moves; the controller changes no state here and leaves what follows to the listener.
        Reminder reminder = ReminderFactory.buildReminder(context, editedReminder, flowStartedAt, selectedTiles);
        long currentTime = System.currentTimeMillis();
        long sessionTimeElapsed = currentTime - resumedAt;
        long totalTime = currentTime - flowStartedAt;
        listener.onFlowCompleted(reminder, outcome, selectedTiles, sessionTimeElapsed, totalTime);
    }

    /**
     * Show success view to celebrate that the reminder is saved
     *
     * @param clickedTile tile that was last selected
     */
    private void celebrateTile(TileView clickedTile) {
        // Builds the same reminder as completeFlow but only asks the listener for an outcome; 2
        // turns the session time into a record to show, and any other value passes -1, which keeps
        // the record message hidden.
        Reminder reminder = ReminderFactory.buildReminder(context, editedReminder, flowStartedAt, selectedTiles);
        long currentTime = System.currentTimeMillis();
        long sessionTimeElapsed = currentTime - resumedAt;
        long totalTime = currentTime - flowStartedAt;
        boolean isNewRecord = listener.getOutcome(reminder, selectedTiles, sessionTimeElapsed, totalTime) == 2;
        long timeToSave = isNewRecord ? sessionTimeElapsed : -1;

        showSuccessView(clickedTile, timeToSave);
    }

    /**
     * Overlays a success screen coloured like the clicked tile, revealed in a circle from the tap
     * point. Because it is clickable, taps never reach the tiles beneath it.
     */
    @SuppressLint("StringFormatInvalid")
    private void showSuccessView(TileView clickedTile, long recordMs) {
        successView = (DuoLayout) LayoutInflater.from(context)
                .inflate(R.layout.include_reminder_success_view, rootLayout, false);
        successView.setClickable(true);
        successView.setBackgroundColor(clickedTile.getColor());

        // With the header's elevation at 0, the overlay added after it draws above it rather than
        // beneath its shadow.
        header.setTranslationZ(0);
        header.setElevation(0);

        rootLayout.addView(successView);

        // If laid out full-screen, clear the light status bar flag
        final boolean layoutFullscreen = (rootLayout.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                != 0;
        if (layoutFullscreen) {
            // The light status bar flag exists only from API 23, so older versions keep their bar
            // as is.
            Window window = ((Activity) context).getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // set up title controller mirror
        ViewGroup successTitle = successView.findViewById(R.id.titleGroup);
        // The title keeps showing its text inside the overlay's own title group.
        titleController.setMirror(successTitle);

        // Init header/title
        final int replaceDelay = 70;
        final int replaceDuration = 250;
        final int offset = context.getResources().getDimensionPixelSize(R.dimen.animationTranslationDistance);

        // Init success message view
        TextView successHeader = successView.findViewById(R.id.reminderSavedMsg);
        successHeader.setTypeface(typeface);
        // A new reminder, or one with id 0, reads as saved; any other edited reminder reads as
        // rescheduled.
        successHeader.setText(editedReminder == null || editedReminder.getId() == 0 ? R.string.reminder_saved : R.string.reminder_rescheduled);

        // And animate header, too
        successHeader.setTranslationY(offset);
        successHeader.setAlpha(0);
        successHeader.animate()
                .translationY(0)
                .alpha(1)
                .setStartDelay(replaceDelay)
                .setDuration(replaceDuration)
                .setInterpolator(enterInterpolator)
                .start();

        // If record, then animate record TextView (with some delay)
        if (recordMs != -1) {
            com.lorlatia.aligned.TextView recordMsg = successView.findViewById(R.id.recordBeatenMsg);
            recordMsg.setVisibility(View.VISIBLE);
            recordMsg.setTypeface(typeface);
            // The record is given in seconds, e.g. 4250 ms becomes 4.25f for the format string.
            recordMsg.setText(context.getString(R.string.new_record, recordMs / 1000f));

            // And animate record message
            recordMsg.setTranslationY(successHeader.getTranslationY());
            recordMsg.setAlpha(0);
            // Starts 35 ms after the header (105 ms in total) so the two lines arrive in turn.
            recordMsg.animate()
                    .translationY(0)
                    .alpha(1)
                    .setStartDelay(replaceDelay + 35)
                    .setDuration(replaceDuration)
                    .setInterpolator(enterInterpolator)
                    .start();
        }

        // Circularly reveal entire container from the click point
        Point point = new Point((int) clickedTile.getLastClickX(), (int) clickedTile.getLastClickY());
        // The tap point is stored in tile coordinates and must be moved into rootLayout
        // coordinates to centre the reveal.
        ViewUtils.offsetPointToAncestor(clickedTile, rootLayout, point);
        // Distance to the farthest corner plus 1. For a 1080×1920 root and a tap at (200, 1500):
        // hypot(880, 1500) ≈ 1739.08, plus 1 is 1740 after the cast.
        int radius = (int) (Math.hypot(
                Math.max(point.x, rootLayout.getWidth() - point.x),
                Math.max(point.y, rootLayout.getHeight() - point.y)) + 1);

        Animator reveal = ViewAnimationUtils.createCircularReveal(successView, point.x, point.y, 0, radius);
        reveal.setInterpolator(enterInterpolator);
        reveal.setDuration(350);
        reveal.start();
    }

    /**
     * Re-renders everything from state: the step, the header button, the tiles if the step
     * changed, then the title or custom input. animate=false gives an instant render, as on
     * restore; forward picks append-style or replace-style title changes.
     */
    @SuppressLint("SwitchIntDef")
    private void updatePrompt(boolean animate, boolean forward) {
        int newStep;
        // Custom mode gives 4; otherwise the last pick's next step; otherwise 1 for a new reminder
        // and 4 when editing. A final tile with next step 0 yields step 0.
        if (customTitle != null) {
            newStep = 4;
        } else if (!selectedTiles.isEmpty()) {
            newStep = selectedTiles.get(selectedTiles.size() - 1).getNextStep();
        } else {
            newStep = editedReminder == null
                    ? 1
                    : 4;
        }

        // Show reset button or list button
        if (allowReset) {
            // Every step except 1 shows reset, step 0 included; step 1 shows the list button
            // instead.
            if (newStep != 1) {
                showResetButton(animate);
            } else {
                showListButton();
            }
        }

        // Step 0 and an unchanged step keep the current grid, so a final tile leaves its tiles
        // under the success overlay.
        if (newStep != 0 && newStep != currentStep) {
            ReminderItem[] tiles = tileSource
                    .getTilesForStep(newStep, flowStartedAt, allowNavigateAway);
            int columns = tileSource.getColumnCount(newStep);
            if (animate) {
                tileGrid.swapTiles(tiles, columns, forward);
            } else {
                tileGrid.showTiles(tiles, columns);
            }
            currentStep = newStep;
        }

        // Now, heading.
        String selectionFormatted = buildSelectionText().toString();
        // Steps outside the switch keep this empty array, so their title is the selection text
        // alone.
        CharSequence[] irregularStepTitle = new CharSequence[0];
        switch (newStep) {
            case 1:
                SpannableString prompt = new SpannableString(context.getString(R.string.prompt_who));
                prompt.setSpan(promptSpan, 0, prompt.length(), 0);
                irregularStepTitle = new CharSequence[]{prompt};
                break;
            case 2:
                prompt = new SpannableString(context.getString(R.string.prompt_what));
                prompt.setSpan(promptSpan, 0, prompt.length(), 0);
                // Same non-breaking-space separator that buildSelectionText puts between parts,
                // which goBack relies on below.
                irregularStepTitle = new CharSequence[]{"\u00A0/ ", prompt};
                break;
            case 4:
                prompt = new SpannableString(context.getString(R.string.prompt_when));
                prompt.setSpan(promptSpan, 0, prompt.length(), 0);
                irregularStepTitle = new CharSequence[]{"\u00A0/ ", prompt};
                break;
            case 100:
                irregularStepTitle = new CharSequence[]{context.getString(R.string.prompt_ellipsis)};
                break;
            // Both steps end the title with the same leading-space ellipsis text.
            case 84:
            case 148:
                irregularStepTitle = new CharSequence[]{context
                        .getString(R.string.prompt_at_with_leading_space_and_ellip)};
                break;
        }

        // Also switch between inputText mode and text mode if applicable
        if (customTitle != null) {
            // Custom branch: ensures the input exists, fills it, then animates the title and
            // clears it once the input takes over.
            createTitleInput();
            if (titleInput == null) {
                return;
            }

            // Setting the text fires the TextWatcher, which writes the same string back into
            // customTitle.
            titleInput.setText(customTitle);

            if (animate) {
                // Hide hint and text in the input while the title animates
                final int originalTextColor = titleInput.getCurrentTextColor();
                // Hidden so the input's text and the animating title don't show at once; the
                // listener below brings the colours back.
                titleInput.setHintTextColor(Color.TRANSPARENT);
                titleInput.setTextColor(Color.TRANSPARENT);

                // An empty title animates the hint as a prompt; otherwise forward appends the
                // changed tail and backward replaces it.
                if (customTitle.isEmpty()) {
                    SpannableString prompt = new SpannableString(titleInput.getHint());
                    prompt.setSpan(promptSpan, 0, prompt.length(), 0);
                    titleController.replaceWith(new CharSequence[]{prompt});
                } else if (forward) {
                    titleController.appendDiff(customTitle);
                } else {
                    titleController.replaceDiff(customTitle);
                }

                // Once the animation's over, bring hint and text color back to the input
                titleController.setListener(new DiffTextSwitcher.TransitionListener() {
                    @Override
                    public void onFinished() {
                        if (titleInput == null) {
                            return;
                        }

                        // Now bring back the color and reset title controller listener so it doesn't try to do it any more
                        titleInput.setHintTextColor(promptSpan.getForegroundColor());
                        titleInput.setTextColor(originalTextColor);
                        // Clearing the animated title leaves only the input's own text visible;
                        // the listener is dropped so later transitions don't run this again.
                        titleController.setText("");
                        titleController.setListener(null);
                    }
                });
            } else {
                // Without animation the title is cleared at once and the input colours are left as
                // they are.
                titleController.setText("");
            }

            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            // Leaving custom mode: removeTitleInput copies the input text into the title before
            // the diff runs from it.
            removeTitleInput();

            if (animate) {
                if (forward) {
                    titleController.appendDiff(selectionFormatted, irregularStepTitle);
                } else {
                    if (irregularStepTitle.length > 0 && "\u00A0/ ".contentEquals(irregularStepTitle[0])) {
                        // If first part of the title is " / " then we join it with the selection and pass
                        // the rest as new elements
                        CharSequence[] parts = new CharSequence[irregularStepTitle.length - 1];
                        System.arraycopy(irregularStepTitle, 1, parts, 0, parts.length);
                        titleController.replaceDiff(selectionFormatted + irregularStepTitle[0], parts);
                    } else {
                        titleController.replaceDiff(selectionFormatted, irregularStepTitle);
                    }
                }
            } else {
                titleController.setTextParts(selectionFormatted, irregularStepTitle);
            }
        }
    }

    /**
     * Test is tile eligible to be shown, given current selections and such
     *
     * @param testedTile tile to test
     * @return if tile can be added to selection
     */
    private boolean isTileAllowed(ReminderItem testedTile) {
        // Checked in order: style -1 never passes; in custom mode style 0 always passes and styles
        // without bit 4 fail; an empty selection accepts the rest.
        int testedStyle = testedTile.getStyle();

        if (testedStyle == -1) {
            return false;
        }

        // When we are in custom title mode, we do even more testing
        if (customTitle != null) {
            if (testedStyle == 0) {
                return true;
            } else if ((testedStyle & 4) == 0) {
                return false;
            }
        }

        if (selectedTiles.isEmpty()) {
            return true;
        }

        ReminderItem previous = selectedTiles.get(selectedTiles.size() - 1);
        int previousStyle = previous.getStyle();
        // A repeat of the previous style fails unless the tile's next step has the 0x100 bit.
        if (previousStyle == testedStyle && (testedTile.getNextStep() & 0x100) == 0) {
            return false;
        }
        // 20 and 36 both carry bit 4 and would fail the last test, so 20 right after 36 is let
        // through here.
        if (testedStyle == 20 && previousStyle == 36) {
            return true;
        }
        // At least one of the two styles must lack bit 4: 36 after 12 (8+4) fails, 36 after 1
        // passes.
        return (testedStyle & 4) == 0 || (previousStyle & 4) == 0;
    }

    /**
     * Swaps reset for list only if reset is showing; reset shrinks and fades over 100 ms and then
     * goes GONE, and the list button enters 100 ms later when a reset button exists. The incoming
     * button gets translationZ 1 so it draws above the outgoing one.
     */
    private void showListButton() {
        if (!resetShown) {
            return;
        }

        if (resetButton != null) {
            resetButton.setTranslationZ(0);
            resetButton.animate()
                    .alpha(0)
                    .scaleX(0.75f)
                    .scaleY(0.75f)
                    .setDuration(100)
                    .setStartDelay(0)
                    .setInterpolator(exitInterpolator)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            resetButton.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }

        if (listButton != null) {
            listButton.setTranslationZ(1);
            listButton.setVisibility(View.VISIBLE);
            listButton.setAlpha(0);
            listButton.setScaleX(0.75f);
            listButton.setScaleY(0.75f);
            listButton.animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(100)
                    .setStartDelay(resetButton == null ? 0 : 100)
                    .setInterpolator(enterInterpolator)
                    .start();
        }
        // Cleared even when no list button exists, so the next showResetButton runs in full.
        resetShown = false;
    }

    /**
     * Inflates the reset button into the header on first use, with a tooltip and a tap that calls
     * reset; later calls reuse it.
     */
    private void showResetButton(boolean animate) {
        if (resetShown) {
            return;
        }

        if (resetButton == null) {
            View inflated = LayoutInflater.from(context)
                    .inflate(R.layout.include_reset_button, header, false);
            TooltipCompat.setTooltipText(inflated, context.getString(R.string.reset));
            inflated.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reset();
                }
            });
            header.addView(inflated);
            resetButton = inflated;
        }

        if (listButton != null) {
            listButton.setTranslationZ(0);
            // Without animation the list button hides at once, matching the instant path used on
            // restore.
            if (animate) {
                listButton.animate()
                        .alpha(0)
                        .scaleX(0.75f)
                        .scaleY(0.75f)
                        .setDuration(100)
                        .setStartDelay(0)
                        .setInterpolator(exitInterpolator)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                listButton.setVisibility(View.GONE);
                            }
                        })
                        .start();
            } else {
                listButton.setVisibility(View.GONE);
            }
        }

        resetButton.setVisibility(View.VISIBLE);
        resetButton.setTranslationZ(1);
        if (animate) {
            resetButton.setAlpha(0);
            resetButton.setScaleX(0.75f);
            resetButton.setScaleY(0.75f);
            resetButton.animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(100)
                    .setStartDelay(listButton == null ? 0 : 100)
                    .setInterpolator(enterInterpolator)
                    .start();
        } else {
            resetButton.setAlpha(1);
            resetButton.setScaleX(1);
            resetButton.setScaleY(1);
        }
        resetShown = true;
    }

    /**
     * Idempotent. Inflated with rootLayout for its layout params but added to the title container,
     * with unlimited lines and no horizontal scrolling so it wraps like the title text.
     */
    private void createTitleInput() {
        if (titleInput != null) {
            return;
        }
        titleInput = (EditText) LayoutInflater.from(context)
                .inflate(R.layout.include_custom_title_input, rootLayout, false);
        titleInput.setTypeface(typeface);
        titleInput.setMaxLines(Integer.MAX_VALUE);
        titleInput.setHorizontallyScrolling(false);
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit lands in customTitle, which onClick and computeSelectionBounds later
                // read.
                customTitle = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        com.lorlatia.aligned.TextView newTextView = titleController.getNewText();
        // Copies leading and descent from the switcher's text view so the input's baselines match
        // the title it replaces.
        TextAligner.applyMetrics(titleInput, newTextView.getFirstLineLeading(),
                newTextView.getLeading(), newTextView.getLastLineDescent());
        titleController.getContainer().addView(titleInput);
    }

    /**
     * Before the input goes, its text, or its hint in prompt colour when it is empty, is put into
     * the title so the header never goes blank.
     */
    private void removeTitleInput() {
        if (titleInput != null) {
            if (titleInput.length() == 0) {
                SpannableString prompt = new SpannableString(titleInput.getHint());
                prompt.setSpan(promptSpan, 0, prompt.length(), 0);
                titleController.setText(prompt);
            } else {
                titleController.setText(titleInput.getText().toString());
            }

            titleController.getContainer().removeView(titleInput);
            titleInput = null;
        }
    }

    /**
     * Build the title text from the selected tiles, with separators and prepositions between them
     *
     * @return text build by joining selected text from contained tiles
     */
    private StringBuilder buildSelectionText() {
        // Returns the builder rather than a String so startCustomTitle can append to it.
        int previousStyle;
        StringBuilder b = new StringBuilder(128);

        if (editedReminder != null) {
            // Start with the edited reminder's title, shortened if too long
            String title = editedReminder.getTitle();
            // Titles over 32 characters keep their first 32, trimmed, plus the ellipsis string; a
            // 40-character title loses 8, while one of 32 or fewer is appended whole.
            if (title.length() > 32) {
                b.append(title.substring(0, 32).trim());
                title = context.getString(R.string.prompt_ellipsis);
            }
            b.append(title);
        }

        for (int i = 0; i < selectedTiles.size(); i++) {
            ReminderItem tile = selectedTiles.get(i);
            int tileStyle = tile.getStyle();
            CharSequence text;
            switch (tileStyle) {
                // Style 0 adds the separator and the "on" prompt instead of tile text; style 1
                // adds its text bare; style 2 adds separator then text.
                case 0:
                    b.append("\u00A0/ ");
                    text = context.getString(R.string.prompt_on);
                    break;
                case 1:
                    text = tile.getText();
                    break;
                case 2:
                    b.append("\u00A0/ ");
                    text = tile.getText();
                    break;
                case 10:
                    // Wipes the edited title and every earlier pick, so a style 10 tile starts the
                    // title afresh.
                    b.replace(0, b.length(), ""); // Discard everything before
                    text = tile.getText();
                    break;
                case 12:
                case 20:
                case 36:
                    // Previous style 2 (no bit 4, not 0) adds the separator, previous 0 adds a
                    // space after its "on" text, and previous 12 adds nothing.
                    if (i > 0) {
                        previousStyle = selectedTiles.get(i - 1).getStyle();
                        if ((previousStyle & 4) == 0 && previousStyle != 0) {
                            b.append("\u00A0/ ");
                        }
                        if (previousStyle == 0) {
                            b.append(" ");
                        }
                    }
                    // A first pick after an edited reminder's title still needs a separator.
                    if (i == 0 && editedReminder != null) {
                        b.append("\u00A0/ ");
                    }

                    if (tile.getStyle() == 20) {
                        b.append(context.getString(R.string.prompt_at_with_spaces));
                    }

                    text = tile.getText();
                    break;
                default:
                    // Other styles add no text at all.
                    continue;
            }
            b.append(text);
        }

        return b;
    }

    /**
     * Inflate the list button, unless it's there already
     */
    public void addListButton() {
        // Idempotent; if reset is showing, the new list button stays GONE until showListButton
        // brings it in.
        if (listButton != null) {
            return;
        }
        View inflated = LayoutInflater.from(context)
                .inflate(R.layout.include_list_button, header, false);
        TooltipCompat.setTooltipText(inflated, context.getString(R.string.upcoming_reminders));
        inflated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onListRequested();
            }
        });
        header.addView(inflated);
        listButton = inflated;
        if (resetShown) {
            listButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fires a tile tap from code through the same onClick rules, but only when the flow is at
     * forStep. An index at or past the row count is ignored, and a negative one gets null from
     * getChildAt, which onClick ignores.
     */
    public void selectTileAt(int forStep, int position) {
        // Ignore if the flow is at another step
        if (currentStep != forStep) {
            return;
        }

        ViewGroup tileGroup = (ViewGroup) ((ViewGroup) rootLayout.findViewById(R.id.tilesGroup)).getChildAt(0);
        if (position < tileGroup.getChildCount()) {
            onClick(tileGroup.getChildAt(position));
        }
    }

    /**
     * currentStep and resumedAt are left out; start recomputes the step through updatePrompt, and
     * a saved customTitle makes it rebuild the input.
     */
    public void saveState(Bundle outState) {
        outState.putLong(STATE_FLOW_STARTED, flowStartedAt);
        outState.putParcelable(STATE_EDITED_REMINDER, editedReminder);
        outState.putParcelableArrayList(STATE_SELECTED_TILES, selectedTiles);
        outState.putString(STATE_CUSTOM_TITLE, customTitle);
        outState.putBoolean(STATE_ALLOW_NAVIGATE_AWAY, allowNavigateAway);
        outState.putBoolean(STATE_ALLOW_RESET, allowReset);
        outState.putBoolean(STATE_ALLOW_CUSTOM_TITLE, allowCustomTitle);
        outState.putBoolean(STATE_RESET_DISPLAYED, resetShown);
        // Only whether a list button existed is saved; start inflates it again.
        outState.putBoolean(STATE_LIST_BTN_DISPLAYED, listButton != null);
    }

    /**
     * Throws on a second call. On restore, existingReminder is ignored in favour of the saved one,
     * and a missing selection list falls back to an empty one.
     */
    public void start(Reminder existingReminder, Bundle savedState) {
        if (initialized) {
            throw new IllegalStateException("Controller initialized already; call this only on new instances!");
        }

        if (savedState == null) {
            flowStartedAt = System.currentTimeMillis();
            editedReminder = existingReminder;
            selectedTiles = new ArrayList<>(8);
        } else {
            flowStartedAt = savedState.getLong(STATE_FLOW_STARTED);
            editedReminder = savedState.getParcelable(STATE_EDITED_REMINDER);
            selectedTiles = savedState.getParcelableArrayList(STATE_SELECTED_TILES);
            if (selectedTiles == null) {
                selectedTiles = new ArrayList<>(8);
            }
            customTitle = savedState.getString(STATE_CUSTOM_TITLE);
            if (savedState.getBoolean(STATE_LIST_BTN_DISPLAYED)) {
                addListButton();
            }

            allowNavigateAway = savedState.getBoolean(STATE_ALLOW_NAVIGATE_AWAY);
            allowCustomTitle = savedState.getBoolean(STATE_ALLOW_CUSTOM_TITLE);
            allowReset = savedState.getBoolean(STATE_ALLOW_RESET);
        }

        // Renders without animation, which sets currentStep and the header button for the restored
        // or fresh state.
        updatePrompt(false, true);
        initialized = true;
    }

    /**
     * In custom mode only: appends selection to the title, renders at once, then writes the
     * appended text's bounding box in input coordinates into dest; dest is left untouched
     * otherwise.
     */
    public void computeSelectionBounds(String selection, RectF dest) {
        if (customTitle == null) {
            return;
        }
        customTitle += selection;

        // Render everything
        updatePrompt(false, true);

        // Now compute!
        if (titleInput != null) {
            Path selectionPath = new Path();
            // The appended text is the last selection.length() characters: "Call mom " plus
            // "tomorrow" gives 17 characters, so the range is 9 to 17.
            titleInput.getLayout().getSelectionPath(titleInput.length() - selection.length(), titleInput.length(),
                    selectionPath);
            selectionPath.computeBounds(dest, false);
        }
    }

    /**
     * Set if we allow completing the current flow from the header.
     *
     * @param allow whether completing from the header is allowed
     */
    public void setAllowNavigateAway(boolean allow) {
        // Read on header taps and whenever tiles are loaded, so tiles already shown keep the old
        // setting until the step changes.
        allowNavigateAway = allow;
    }

    /**
     * Mark activity as resumed at the current moment
     */
    public void markResumed() {
        // Called on each resume so session time restarts while total time keeps running.
        resumedAt = System.currentTimeMillis();
    }

    /**
     * Set if a reminder can be reset
     *
     * @param resettable if a reminder can be reset
     */
    public void setAllowReset(boolean resettable) {
        // Only read by updatePrompt, so a button already shown stays until the next render.
        allowReset = resettable;
    }

    /**
     * Manually reset the flow. This is only allowed for new reminders
     *
     * @throws UnsupportedOperationException if started in edit mode
     */
    public void reset() {
        // Clears picks, restarts the clock and leaves custom mode; currentStep 0 makes the next
        // updatePrompt load the first step's tiles.
        if (editedReminder != null) {
            throw new UnsupportedOperationException("Resetting the flow while editing a reminder is not implemented");
        }

        selectedTiles.clear();
        flowStartedAt = System.currentTimeMillis();
        customTitle = null;
        currentStep = 0;

        if (successView != null) {
            // Celebration screen -> hide
            updatePrompt(false, true);
            successView.animate()
                    .alpha(0)
                    .setDuration(250)
                    .setInterpolator(exitInterpolator)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.removeView(successView);
                            successView = null;
                        }
                    })
                    .start();
        } else {
            // This is a regular reset scenario -> update everything

            showListButton();
            removeTitleInput();

            // Title cleared and grid swapped to no tiles with 4 columns; 150 ms later, on the
            // current thread's looper, updatePrompt animates in the first step.
            titleController.replaceWith(new CharSequence[]{""});
            tileGrid.swapTiles(new ReminderItem[0], 0x04, true);
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePrompt(true, true);
                }
            }, 150);
        }
    }

    /**
     * Allow editing the header just like a regular inputText field. Tapping on header will trigger edit mode and
     * append selected tiles to the title
     *
     * @param allow set if custom titles are supported
     */
    public void setAllowCustomTitle(boolean allow) {
        // Read only by startCustomTitle, so it decides whether header taps and direct calls can
        // open edit mode.
        allowCustomTitle = allow;
    }

    /**
     * Refused when custom titles are off or the last pick's style has bit 4 or is 0. The text
     * starts from the selection: after a style 1 pick the separator follows, and otherwise a space
     * follows unless the text is empty or ends with the prompt suffix.
     */
    public void startCustomTitle(boolean showKeyboard) {
        if (!allowCustomTitle) {
            return;
        }

        boolean appendSlash = false;
        if (!selectedTiles.isEmpty()) {
            int selectionStyle = selectedTiles.get(selectedTiles.size() - 1).getStyle();
            if ((selectionStyle & 4) != 0 || selectionStyle == 0) {
                // Manual edit not applicable at this point
                return;
            }
            if (selectionStyle == 1) {
                appendSlash = true;
            }
        }

        StringBuilder initialText = buildSelectionText();
        if (appendSlash) {
            initialText.append("\u00A0/ ");
        } else if (initialText.length() != 0 && !initialText.toString().endsWith(context.getString(R.string.prompt_suffix))) {
            initialText.append(" ");
        }

        customTitle = initialText.toString();

        // Refresh everything and now bring the keyboard and stuff
        updatePrompt(true, true);

        if (titleInput == null) {
            return;
        }

        if (showKeyboard) {
            titleInput.requestFocus();
            // Show the keyboard and select the prompt suffix once the input is ready
            titleInput.post(new Runnable() {
                @Override
                public void run() {
                    if (titleInput == null) {
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) titleInput.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(titleInput, InputMethodManager.SHOW_IMPLICIT);
                    }

                    if (customTitle.endsWith(context.getString(R.string.prompt_suffix))) {
                        int suffixPosition = customTitle.lastIndexOf(context.getString(R.string.prompt_suffix));
                        titleInput.setSelection(suffixPosition, customTitle.length());
                    }
                }
            });
        }
    }

    /**
     * Go back to previous state: undo last entry/cancel edit mode, no changes to the reminder itself
     *
     * @return if back navigation was handled, i.e. we shouldn't do anything (e.g. finish the activity) outside here
     */
    public boolean goBack() {
        // Back is disabled on success view
        if (successView != null) {
            return false;
        } else if (customTitle != null) {
            customTitle = null;
        } else if (!selectedTiles.isEmpty()) {
            selectedTiles.remove(selectedTiles.size() - 1);
        } else {
            return false;
        }
        // Each call undoes one thing: custom mode is left before any pick is removed, and with
        // nothing left false lets the caller handle back. The render then animates backward.
        updatePrompt(true, false);
        return true;
    }

    /**
     * Ignores anything but TileView and tiles that isTileAllowed refuses.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void onClick(View itemView) {
        if (!(itemView instanceof TileView)) {
            return;
        }

        TileView tileView = (TileView) itemView;
        ReminderItem tile = tileView.getTile();

        // Test if it can be chained (accounting for last tile and manual edit)
        if (!isTileAllowed(tile)) {
            return;
        }

        if (customTitle != null) {
            // The trimmed input text, or the default title when it is empty or the input is
            // missing, becomes a title item ahead of the tapped tile; completeFlow below therefore
            // sees it.
            if (titleInput == null || (customTitle = titleInput.getText().toString().trim()).isEmpty()) {
                customTitle = context.getString(R.string.default_reminder_title);
            }

            // Add custom title as a new selection to the end of reminder's title
            selectedTiles.add(ReminderItem.fromTitle(customTitle));
            customTitle = null;
        }

        // Tiles with the 0x100 bit end the flow with their next step as outcome and are not added;
        // 292 (256+36) has it, 84 does not.
        if ((tile.getNextStep() & 0x100) != 0) {
            // DONE!
            completeFlow(tile.getNextStep());
            return;
        } else if (tile.getNextStep() == 84) {
            // If the flow was started at 11 PM or later, complete it right away
            Calendar timeCheck = GregorianCalendar.getInstance();
            timeCheck.setTimeInMillis(flowStartedAt);
            // Uses the flow's start time: 23:15 gives 23*60+15 = 1395 ≥ 1380, so the flow
            // completes with 276 and the tile is not added.
            int minutesNow = timeCheck.get(Calendar.HOUR_OF_DAY) * 60 + timeCheck.get(Calendar.MINUTE);

            if (minutesNow >= 23 * 60) {
                completeFlow(276);
                return;
            }
        }

        selectedTiles.add(tile);

        // Celebrate if that's the final step, then update the prompt
        if (tile.getNextStep() == 0) {
            celebrateTile(tileView);
        }
        updatePrompt(true, true);
    }

    /**
     * Callbacks to the host: onFlowCompleted with an outcome code and timings, onListRequested
     * from the list button, and getOutcome asked before the celebration, where 2 marks a new
     * record.
     */
    public interface Listener {
        void onFlowCompleted(Reminder reminder, int outcome,
                             List<ReminderItem> selectedTiles, long timeInStage, long totalTime);

        void onListRequested();

        int getOutcome(Reminder reminder, List<ReminderItem> selectedTiles, long timeInStage, long totalTime);
    }
}
