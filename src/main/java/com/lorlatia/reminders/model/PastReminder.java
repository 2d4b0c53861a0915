/*
 * Immutable record of a finished reminder, built either from stored column values or by
 * fromReminder.
 */
package com.lorlatia.reminders.model;

/**
 * A reminder marked done: one row of the past_reminders table
 */
public class PastReminder {

    private final long id;
    private final String remoteId;
    private final String title;
    private final String note;
    private final long createdAt;
    private final String recurrence;
    private final int flags;
    /**
     * When the reminder was marked done; set once in the constructor and never derived from the
     * other fields.
     */
    private final long dismissedAt;

    public PastReminder(long id, String remoteId, String title, String note, long createdAt, String recurrence,
                        int flags, long dismissedAt) {
        this.id = id;
        this.remoteId = remoteId;
        this.title = title;
        this.note = note;
        this.createdAt = createdAt;
        this.recurrence = recurrence;
        this.flags = flags;
        this.dismissedAt = dismissedAt;
    }

    /**
     * Copies every field of the pending reminder except nextFireAt, keeping its id and remoteId.
     * dismissedAt comes from the caller, not from the clock.
     */
    public static PastReminder fromReminder(Reminder reminder, long dismissedAt) {
        return new PastReminder(reminder.getId(), reminder.getRemoteId(), reminder.getTitle(), reminder.getNote(),
                reminder.getCreatedAt(), reminder.getRecurrence(), reminder.getFlags(), dismissedAt);
    }

    public long getId() {
        return id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public int getFlags() {
        return flags;
    }

    public long getDismissedAt() {
        return dismissedAt;
    }
}
