package com.lorlatia.reminders.ui.edit;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.lorlatia.reminders.onboarding.DatabaseHolder;
import com.lorlatia.reminders.model.Reminder;

/**
 * View model for preserving reminder drafts as well as loading the edited reminder from the database (via live data)
 */
public class ReminderEditorViewModel extends AndroidViewModel {

    private LiveData<Reminder> mReminderLiveData;
    private Reminder.Builder mDraft;
    private long mReminderId = 0;

    public ReminderEditorViewModel(Application application) {
        super(application);
    }

    /**
     * Retrieve a reminder by id
     *
     * @param reminderId reminder ID
     * @return a LiveData holding the reminder, or holding null if not found
     */
    public LiveData<Reminder> loadReminder(long reminderId) {
        // Reuses the existing LiveData for the same id so callers share one query and its cached
        // value; a new id replaces it.
        if (mReminderLiveData == null || reminderId != mReminderId) {
            mReminderLiveData = DatabaseHolder.getInstance(getApplication()).getReminderById(reminderId);
            // The id is stored here, so getReminderId stays 0 until a load is requested.
            mReminderId = reminderId;
        }
        return mReminderLiveData;
    }

    public void setDraft(Reminder.Builder draft) {
        mDraft = draft;
    }

    /**
     * Null until a draft is set; callers that dereference it assume the draft was initialised or
     * loaded.
     */
    public Reminder.Builder getDraft() {
        return mDraft;
    }

    public long getReminderId() {
        return mReminderId;
    }
}
