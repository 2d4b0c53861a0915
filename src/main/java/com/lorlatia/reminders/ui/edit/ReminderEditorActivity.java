package com.lorlatia.reminders.ui.edit;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.edit.dialogs.DatePickerDialogFragment;
import com.lorlatia.reminders.ui.edit.dialogs.DiscardChangesDialogFragment;
import com.lorlatia.reminders.ui.edit.dialogs.ExternalChangeDialogFragment;
import com.lorlatia.reminders.ui.edit.dialogs.ReminderGoneDialogFragment;
import com.lorlatia.reminders.ui.edit.dialogs.TimePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Activity for creating and editing reminders.
 */
public class ReminderEditorActivity extends AppCompatActivity
        implements View.OnFocusChangeListener, DatePickerDialogFragment.Listener,
        DiscardChangesDialogFragment.Listener, ExternalChangeDialogFragment.Listener,
        ReminderGoneDialogFragment.Listener, TimePickerDialogFragment.Listener {

    /**
     * Start reminder editor with specified reminder for editing
     *
     * @param context    context
     * @param reminderId ID of reminder to edit
     */
    public static void startEditing(Context context, long reminderId) {
        // Starts the editor in edit mode; onCreate reads this id and loads the stored reminder.
        Intent intent = new Intent(context, ReminderEditorActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("com.lorlatia.reminders.intent.extra.REMINDER_ID", reminderId);
        context.startActivity(intent);
    }

    /**
     * Start reminder editor with empty reminder to be inserted. You may pass a Reminder if its values should be used
     * as initial ones
     *
     * @param context     context
     * @param baseReminder initial values
     * @param launchType  type of launch
     * @param usedTileMetas metadata of tiles that were used to make this reminder
     * @param measuredTime measured time in milliseconds
     * @param fullTime full time in milliseconds
     */
    public static void startInsert(Context context, Reminder baseReminder,
            int launchType, List<ReminderItem> usedTileMetas, long measuredTime,
            long fullTime) {
        Intent intent = new Intent(context, ReminderEditorActivity.class);
        intent.setAction(Intent.ACTION_INSERT);
        intent.putExtra("com.lorlatia.reminders.intent.extra.REMINDER", baseReminder);
        intent.putExtra("com.lorlatia.reminders.intent.extra.LAUNCH_TYPE", launchType);
        // Intent extras need an ArrayList of Parcelables, so other List types are copied; passing
        // null here throws.
        ArrayList<ReminderItem> list = usedTileMetas instanceof ArrayList
                ? (ArrayList<ReminderItem>) usedTileMetas : new ArrayList<>(usedTileMetas);
        intent.putExtra("com.lorlatia.reminders.intent.extra.USED_TILES", list);
        intent.putExtra("com.lorlatia.reminders.intent.extra.MEASURED_TIME", measuredTime);
        intent.putExtra("com.lorlatia.reminders.intent.extra.FULL_TIME", fullTime);
        context.startActivity(intent);
    }

    @BindView(R.id.scrollView)
    ScrollView mScrollView;
    @BindView(R.id.title)
    EditText mTitle;
    @BindView(R.id.reminder_date)
    TextView mDateLabel;
    @BindView(R.id.reminder_time)
    TextView mTimeLabel;
    @BindView(R.id.reminder_note)
    EditText mNote;

    @BindDimen(R.dimen.baselineStep)
    float mBaselineStep;
    @BindDimen(R.dimen.titleLeading)
    int mTitleLeading;
    @BindDimen(R.dimen.noteFirstLineLeading)
    int mNoteFirstLineLeading;
    @BindDimen(R.dimen.toolbarElevation)
    int mElevation;
    @BindDimen(R.dimen.sideMarginOptical)
    int mActionButtonPadding;

    private Analytics mAnalytics;
    private Toolbar mToolbar;
    private boolean mEditing;
    private ReminderEditorViewModel mViewModel;

    /**
     * Express the selected time and display in views
     *
     * @param hourOfDay hour of day, 0-23
     * @param minute    minute, 0-59
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // Starts from the draft's current time so the date part is kept and only hour and minute
        // change.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(mViewModel.getDraft().build().getTime());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and millis are zeroed so the reminder fires on the exact minute the user picked.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mTimeLabel.setText(DateUtils.formatDateTime(this, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        mViewModel.getDraft().setTime(calendar.getTimeInMillis());
    }

    /**
     * Express the selected date and display in views
     * @param year selected year
     * @param month selected month (0-11)
     * @param day day of month
     */
    @Override
    public void onDateSet(int year, int month, int day) {
        Calendar calendar = GregorianCalendar.getInstance();
        // Starts from the draft's current time so the time of day is kept and only the date
        // changes.
        calendar.setTimeInMillis(mViewModel.getDraft().build().getTime());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        mDateLabel.setText(DateUtils.formatDateTime(this, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
        mViewModel.getDraft().setTime(calendar.getTimeInMillis());
    }

    /**
     * The date picker needs a starting point to show, and it's the date where the reminder starts - respectively,
     * currently saved draft.
     *
     * @return currently saved draft date as a calendar object.
     */
    @Override
    public Calendar getCalendar() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(mViewModel.getDraft().build().getTime());
        return calendar;
    }

    /**
     * Discard the changes and close the editor
     */
    @Override
    public void onDiscard() {
        mAnalytics.logSimpleEvent("editor_discard");
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Start a new reminder as a copy of the current draft and close this editor
     */
    @Override
    public void onKeepEditing() {
        mAnalytics.logSimpleEvent("editor_duplicate");
        // The duplicate is a new reminder built from the draft with id 0; launch type 0 opens no
        // picker on start, and the original analytics extras are passed on.
        startInsert(this, new Reminder(mViewModel.getDraft().build(), 0L), 0,
                new ArrayList<ReminderItem>(),
                getIntent().getLongExtra("com.lorlatia.reminders.intent.extra.MEASURED_TIME", 0L),
                getIntent().getLongExtra("com.lorlatia.reminders.intent.extra.FULL_TIME", 0L));
        finish();
        // Replaces the default activity transition with a fade, so swapping one editor for another
        // looks seamless.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reset the draft to the reminder currently stored in the database
     */
    @Override
    public void onUpdateTime() {
        mAnalytics.logSimpleEvent("editor_update_time");
        // Reads the LiveData's cached value; if the load has not produced a value yet, the draft
        // is left untouched.
        Reminder current = mViewModel.loadReminder(mViewModel.getReminderId()).getValue();
        if (current != null) {
            mViewModel.setDraft(new Reminder.Builder(current));
            bindReminder(current);
        }
    }

    @Override
    public void onBackPressed() {
        // Views are synced into the draft first so that confirmExit compares the latest typed
        // text.
        syncFromViews();
        if (confirmExit()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ButterKnife.bind(this);

        // Views setup
        setUpEditors();

        // Restore model state, or load the reminder in background, or initialize it from extras
        mViewModel = ViewModelProviders.of(this).get(ReminderEditorViewModel.class);
        // A fresh launch only; after a configuration change the ViewModel already holds the draft,
        // so extras are not reapplied.
        if (savedInstanceState == null) {
            if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
                // Fields stay disabled until the observer below fills the draft, so the user
                // cannot type into data that will be overwritten.
                mEditing = true;
                // Keep views disabled until the reminder is loaded
                mTitle.setEnabled(false);
                mNote.setEnabled(false);
                mTimeLabel.setEnabled(false);
                mDateLabel.setEnabled(false);
            } else {
                Reminder extraReminder = getIntent().getParcelableExtra("com.lorlatia.reminders.intent.extra.REMINDER");
                // Initialize views from extras, or if no extras - initialize reminder date to now + 5 min
                if (extraReminder != null) {
                    mViewModel.setDraft(new Reminder.Builder(extraReminder));
                    bindReminder(extraReminder);
                } else {
                    long time = System.currentTimeMillis();
                    // Drops the sub-second part and adds five minutes, e.g. 12:00:07.450 becomes
                    // 12:05:07.000.
                    time = time - time % DateUtils.SECOND_IN_MILLIS + 5 * DateUtils.MINUTE_IN_MILLIS;
                    mViewModel.setDraft(new Reminder.Builder("").setTime(time));
                    bindReminder(mViewModel.getDraft().build());
                    mTitle.requestFocus();
                }

                // Some launch types open the time or date picker right away
                int launchType = getIntent().getIntExtra("com.lorlatia.reminders.intent.extra.LAUNCH_TYPE", 0);
                // Launch types 276 and 292 open the time and date pickers immediately; any other
                // value opens neither.
                if (launchType == 276) {
                    showTimePicker();
                } else if (launchType == 292) {
                    showDatePicker();
                }
            }

            // The callback runs only once analytics consent allows, so the launch is logged at
            // most once per fresh launch.
            mAnalytics = Analytics.getInstanceWhenConsented(this, new Runnable() {
                @Override
                public void run() {
                    if (mEditing) {
                        mAnalytics.logSimpleEvent("reminder_edit");
                    } else {
                        mAnalytics.logProceedToEditor(getIntent().getIntExtra(
                                "com.lorlatia.reminders.intent.extra.LAUNCH_TYPE", 0),
                                getIntent().getParcelableArrayListExtra(
                                        "com.lorlatia.reminders.intent.extra.USED_TILES"),
                                getIntent().getLongExtra("com.lorlatia.reminders.intent.extra.MEASURED_TIME", 0L),
                                getIntent().getLongExtra("com.lorlatia.reminders.intent.extra.FULL_TIME", 0L));
                    }
                }
            });
        } else {
            // On configuration change, we already have everything in the ViewModel
            mEditing = mViewModel.getReminderId() != 0L;
            // An edited reminder that has not loaded yet is bound when it arrives
            if (mViewModel.getDraft() != null) {
                bindReminder(mViewModel.getDraft().build());
            }
            mAnalytics = Analytics.getInstanceAndInit(this, true);
        }

        // Set up the toolbar
        mToolbar = ViewUtils.setupToolbar(this, 0, 0, R.drawable.ic_close_white, R.string.cancel);
        ViewUtils.elevateOnScrollView(mToolbar, mScrollView, mElevation);

        // In editing mode, load the reminder from the database
        if (mEditing) {
            long reminderId = getIntent().getLongExtra("com.lorlatia.reminders.intent.extra.REMINDER_ID", 0L);
            mViewModel.loadReminder(reminderId).observe(this, new Observer<Reminder>() {
                @Override
                public void onChanged(Reminder reminder) {
                    // The draft is set only on the first emission; later emissions must not
                    // overwrite the user's edits.
                    if (reminder != null && mViewModel.getDraft() == null) {
                        mViewModel.setDraft(new Reminder.Builder(reminder));

                        mTitle.setEnabled(true);
                        mNote.setEnabled(true);
                        mTimeLabel.setEnabled(true);
                        mDateLabel.setEnabled(true);
                        bindReminder(reminder);
                    } else if (reminder == null) {
                        mAnalytics.logSimpleEvent("reminder_already_done");
                        // Checking the tag keeps repeated emissions from stacking identical
                        // dialogs.
                        if (getSupportFragmentManager().findFragmentByTag("ReminderGoneDialogFragment") == null) {
                            new ReminderGoneDialogFragment().show(getSupportFragmentManager(),
                                    "ReminderGoneDialogFragment");
                        }
                    } else if (!reminder.equals(mViewModel.getDraft().build())) {
                        mAnalytics.logSimpleEvent("reminder_already_changed");
                        // The external-change dialog shares the tag of the gone dialog, so only
                        // one of the two can be shown at a time.
                        if (getSupportFragmentManager().findFragmentByTag("ReminderGoneDialogFragment") == null) {
                            new ExternalChangeDialogFragment().show(getSupportFragmentManager(),
                                    "ReminderGoneDialogFragment");
                        }
                    }
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_create, menu);
        // Action view padding can only be adjusted after the menu is laid out; doing it once
        // before draw avoids a visible jump.
        mToolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                View button = mToolbar.findViewById(R.id.action_save);
                if (button != null) {
                    button.setPadding(mActionButtonPadding, button.getPaddingTop(), mActionButtonPadding,
                            button.getPaddingBottom());
                }
                mToolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returns false to skip this frame so the padded layout is drawn instead.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus leaving a field pushes its trimmed text into the draft.
        if (!hasFocus) {
            syncFromViews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            syncFromViews();
            if (confirmExit()) {
                finish();
            }
            return true;
        } else if (itemId == R.id.action_save) {
            // A no-op consumer swallows further clicks on this item while the activity finishes,
            // so repeated taps do not save twice.
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return true;
                }
            });
            syncFromViews();
            // Edits go through a compare-then-update; new reminders are always created.
            if (mEditing) {
                updateReminder();
            } else {
                ReminderService.startCreateReminder(this, mViewModel.getDraft().build());
                Toast.makeText(this, R.string.reminder_saved_toast, Toast.LENGTH_SHORT).show();
            }
            setResult(Activity.RESULT_OK);
            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Syncs on pause so the draft in the ViewModel survives rotation or process backgrounding
        // with the latest text.
        super.onPause();
        syncFromViews();
    }

    /**
     * Bind views to reminder
     *
     * @param reminder a not-null reminder
     */
    private void bindReminder(Reminder reminder) {
        mTitle.setText(reminder.getTitle());
        // Puts the cursor at the end after setText moved it to the start, but only when the user
        // has not placed it themselves.
        if (mTitle.hasFocus() && mTitle.getSelectionEnd() == 0) {
            mTitle.setSelection(mTitle.length());
        }
        mNote.setText(reminder.getNote());
        mDateLabel.setText(DateUtils.formatDateTime(this, reminder.getTime(), DateUtils.FORMAT_SHOW_DATE));
        mTimeLabel.setText(DateUtils.formatDateTime(this, reminder.getTime(), DateUtils.FORMAT_SHOW_TIME));

        // Focus listeners are attached only after the text is set, so binding does not trigger
        // syncFromViews on a half-filled view.
        mTitle.setOnFocusChangeListener(this);
        mNote.setOnFocusChangeListener(this);
    }

    private void setUpEditors() {
        // Let the title wrap onto any number of lines
        mTitle.setMaxLines(Integer.MAX_VALUE);
        mTitle.setHorizontallyScrolling(false);

        // Sets the title's first-line and repeating leading, with four baseline steps added or
        // used as the last argument.
        com.lorlatia.aligned.TextAligner.applyMetrics(mTitle, mTitleLeading + (int) (mBaselineStep * 4), mTitleLeading,
                (int) (mBaselineStep * 4));
        com.lorlatia.aligned.TextAligner.applyMetrics(mNote, mNoteFirstLineLeading, mTitleLeading, (int) (mBaselineStep * 4));

        // Before API 28, re-apply the note's line spacing on every change once it contains a line break
        mNote.addTextChangedListener(new TextWatcher() {
            private boolean lineBreakSeen = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NO-OP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Build.VERSION.SDK_INT >= 28) {
                    return;
                }

                // Once a newline appears, line spacing is reset and reapplied on every change;
                // pre-28 platforms otherwise lay out the note with wrong spacing.
                if (lineBreakSeen) {
                    float extra = mNote.getLineSpacingExtra();
                    float multiplier = mNote.getLineSpacingMultiplier();
                    // Setting neutral spacing first forces a change, since reapplying identical
                    // values would be ignored.
                    mNote.setLineSpacing(0f, 1f);
                    mNote.setLineSpacing(extra, multiplier);
                } else if (s.toString().indexOf('\n') != -1) {
                    lineBreakSeen = true;
                    // Recurses once, now with the flag set, so the same change gets the spacing
                    // fix immediately.
                    onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // NO-OP
            }
        });

        mDateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        mTimeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
    }

    /**
     * Show the timepicker dialog
     */
    private void showTimePicker() {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.show(getSupportFragmentManager(), "TimePickerDialogFragment");
    }

    /**
     * Show the Datepicker dialog
     */
    private void showDatePicker() {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.show(getSupportFragmentManager(), "DatePickerDialogFragment");
    }

    /**
     * Sync changes from views to the model
     */
    private void syncFromViews() {
        // Until the edited reminder has loaded there is no draft, and the fields are disabled
        if (mViewModel.getDraft() == null) {
            return;
        }
        // Titles and notes are stored trimmed; the views are rewritten only when trimming removed
        // something, to avoid moving the cursor needlessly.
        String title = mTitle.getText().toString().trim();
        String note = mNote.getText().toString().trim();

        if (title.length() != mTitle.length()) {
            mTitle.setText(title);
        }
        if (note.length() != mNote.length()) {
            mNote.setText(note);
        }

        // An empty note is stored as null rather than an empty string.
        mViewModel.getDraft().setTitle(title).setNote(note.isEmpty() ? null : note);
    }

    /**
     * Save changes from the model through the service, if there are any
     */
    private void updateReminder() {
        if (mViewModel.getDraft() == null) {
            return;
        }
        Reminder newReminder = mViewModel.getDraft().build();
        // Compares with the cached stored value; unchanged drafts skip the service call.
        if (!newReminder.equals(mViewModel.loadReminder(mViewModel.getReminderId()).getValue())) {
            ReminderService.startReminderUpdate(this, newReminder);
        } else {
            Log.d("ReminderEditor", "No changes - not updating the reminder");
        }
    }

    /**
     * Confirm exit
     */
    private boolean confirmExit() {
        // New reminders always ask before closing; edits ask only when the draft differs from the
        // stored reminder, and not before it has loaded.
        if (!mEditing || mViewModel.getDraft() != null && !mViewModel.getDraft().build().equals(
                mViewModel.loadReminder(mViewModel.getReminderId()).getValue())) {
            // Hide the soft keyboard before showing the dialog
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            DiscardChangesDialogFragment.newInstance(mEditing).show(getSupportFragmentManager(),
                    "DiscardChangesDialogFragment");
            // Returns false so the caller does not close; the dialog's callbacks decide what
            // happens next.
            return false;
        }
        return true;
    }
}
