/*
 * Immutable pending reminder that moves between the database, alarm intents and parcels. Every
 * transport goes through getData and fromBundle, so the Bundle keys there are the one shared
 * format: writeToParcel wraps that bundle and CREATOR unwraps it. Builder starts either from a
 * title, with createdAt set to the current time, or from a copy of an existing reminder. Changes
 * are made by building a new instance.
 */
package com.lorlatia.reminders.model;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A pending reminder: one row of the reminders table
 */
public class Reminder implements Parcelable {

    private final long id;
    private final String remoteId;
    private final String title;
    private final String note;
    private final long createdAt;
    /**
     * The time the alarm should next fire; getTime and getNextDueTime return this same value.
     */
    private final long nextFireAt;
    private final String recurrence;
    private final int flags;

    public Reminder(long id, String remoteId, String title, String note, long createdAt, long nextFireAt,
                    String recurrence, int flags) {
        this.id = id;
        this.remoteId = remoteId;
        this.title = title;
        this.note = note;
        this.createdAt = createdAt;
        this.nextFireAt = nextFireAt;
        this.recurrence = recurrence;
        this.flags = flags;
    }

    /**
     * Copy of the reminder under another id
     */
    public Reminder(Reminder reminder, long id) {
        // Only the id changes, so a copy made with the same id equals the original.
        this(id, reminder.remoteId, reminder.title, reminder.note, reminder.createdAt, reminder.nextFireAt,
                reminder.recurrence, reminder.flags);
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

    public long getNextFireAt() {
        return nextFireAt;
    }

    public long getTime() {
        return nextFireAt;
    }

    public long getNextDueTime() {
        return nextFireAt;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * One URI per reminder id, so intents of different reminders stay apart
     */
    public Uri getUri() {
        // With id 42 this gives the opaque URI reminder:42. Intent matching compares data URIs, so
        // pending intents for different ids do not replace each other.
        return Uri.fromParts("reminder", String.valueOf(id), null);
    }

    /**
     * The reminder as plain values, for the alarm's intent
     */
    public Bundle getData() {
        Bundle data = new Bundle();
        // These keys must match the ones fromBundle reads; a key that differs reads back as 0 or
        // null instead of failing.
        data.putLong("id", id);
        data.putString("remoteId", remoteId);
        data.putString("title", title);
        data.putString("note", note);
        data.putLong("created_at", createdAt);
        data.putLong("next_fire_at", nextFireAt);
        data.putString("recurrence", recurrence);
        data.putInt("flags", flags);
        return data;
    }

    public static Reminder fromBundle(Bundle data) {
        // Missing keys come back as 0 for longs and ints and as null for strings, so an empty
        // bundle yields a reminder with id 0 rather than an error.
        return new Reminder(data.getLong("id"), data.getString("remoteId"), data.getString("title"),
                data.getString("note"), data.getLong("created_at"), data.getLong("next_fire_at"),
                data.getString("recurrence"), data.getInt("flags"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Reminder that = (Reminder) o;
        // Compares every field, so a reminder moved to another nextFireAt is not equal to its
        // older copy even when the id is the same.
        return id == that.id && createdAt == that.createdAt && nextFireAt == that.nextFireAt
                && flags == that.flags && Objects.equals(remoteId, that.remoteId) && Objects.equals(title, that.title)
                && Objects.equals(note, that.note) && Objects.equals(recurrence, that.recurrence);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps the two consistent.
        return Objects.hash(id, remoteId, title, note, createdAt, nextFireAt, recurrence, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel flags argument is not used; the whole reminder is written as one bundle.
        dest.writeBundle(getData());
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            // Reads the bundle back with this class's loader; its values are only longs, ints and
            // strings.
            return fromBundle(in.readBundle(Reminder.class.getClassLoader()));
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    public static class Builder {

        private long id;
        private String remoteId;
        private String title;
        private String note;
        /**
         * Defaults to the moment the builder is made, in epoch milliseconds; the copy constructor
         * overwrites it with the source's value.
         */
        private long createdAt = System.currentTimeMillis();
        private long nextFireAt;
        private String recurrence;
        private int flags;

        public Builder(String title) {
            this.title = title;
        }

        public Builder(Reminder reminder) {
            // Also copies id and remoteId, which have no setters, so a rebuilt reminder keeps its
            // identity.
            id = reminder.id;
            remoteId = reminder.remoteId;
            title = reminder.title;
            note = reminder.note;
            createdAt = reminder.createdAt;
            nextFireAt = reminder.nextFireAt;
            recurrence = reminder.recurrence;
            flags = reminder.flags;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public Builder setNextFireAt(long nextFireAt) {
            this.nextFireAt = nextFireAt;
            return this;
        }

        public Builder setTime(long time) {
            return setNextFireAt(time);
        }

        /**
         * The flags; bit 31 shows the notification at once
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setCreatedAt(long time) {
            this.createdAt = time;
            return this;
        }

        public Reminder build() {
            // nextFireAt stays 0 and note stays null if they were never set on a title-based
            // builder.
            return new Reminder(id, remoteId, title, note, createdAt, nextFireAt, recurrence, flags);
        }
    }
}
