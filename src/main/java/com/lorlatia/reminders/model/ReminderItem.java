package com.lorlatia.reminders.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tile of the reminder flow and what choosing it means. The type says which part of the
 * reminder it sets (1 who, 2 what, 10 a typed title, 12 minutes from now, 20 a time of day, 36 a
 * day offset, 0 nothing), the value how much, and the next step which tiles follow it; bit 0x100
 * of the next step finishes the flow in the editor. Row and column place it in the grid (column
 * -1: the next free cell). The title is shown on the tile, the text in the reminder's title.
 */
public class ReminderItem implements Parcelable {

    private int type;
    private String title;
    private String text;
    private int value;
    private final int nextStep;
    private int row;
    private int column = -1;
    private int color;
    private int textColor = Color.WHITE;

    private ReminderItem(int type, String title, int value, int nextStep, int color) {
        this.type = type;
        this.title = title;
        this.text = title;
        this.value = value;
        this.nextStep = nextStep;
        this.color = color;
    }

    public ReminderItem(int type, String title, int value, int color, int textColor, int nextStep) {
        this(type, title, value, nextStep, color);
        this.textColor = textColor;
    }

    public ReminderItem(ReminderItem other) {
        this(other.type, other.title, other.value, other.color, other.textColor, other.nextStep);
        text = other.text;
        row = other.row;
        column = other.column;
    }

    private ReminderItem(Parcel in) {
        type = in.readInt();
        title = in.readString();
        text = in.readString();
        value = in.readInt();
        nextStep = in.readInt();
        row = in.readInt();
        column = in.readInt();
        color = in.readInt();
        textColor = in.readInt();
    }

    public static ReminderItem person(String title, int value, int color) {
        return new ReminderItem(1, title, value, 2, color);
    }

    public static ReminderItem action(String title, int value, int color) {
        return new ReminderItem(2, title, value, 4, color);
    }

    public static ReminderItem relativeTime(String title, int minutes, int color) {
        return new ReminderItem(12, title, minutes, 0, color);
    }

    public static ReminderItem timeOfDay(String title, int minutes, int color) {
        return new ReminderItem(20, title, minutes, 0, color);
    }

    /**
     * Today goes on to the times left in the day, any later day to the times of a whole day.
     */
    public static ReminderItem dayOffset(String title, int days, int color) {
        return new ReminderItem(36, title, days, days == 0 ? 84 : 148, color);
    }

    public static ReminderItem customDate(String title, int nextStep, int color) {
        return new ReminderItem(0, title, 0, nextStep, color);
    }

    public static ReminderItem placeholder(String title, int nextStep, int value, int color) {
        return new ReminderItem(0, title, value, nextStep, color);
    }

    public static ReminderItem fromTitle(String title) {
        return new ReminderItem(10, title, 0, 4, Color.BLACK);
    }

    public ReminderItem setShortLabel(String text) {
        this.text = text;
        return this;
    }

    public ReminderItem setGroup(int row) {
        this.row = row;
        return this;
    }

    public ReminderItem setOffset(int column) {
        this.column = column;
        return this;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    /**
     * The type decides how the tile chains with others in the flow.
     */
    public int getStyle() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public int getNextStep() {
        return nextStep;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getColor() {
        return color;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeInt(value);
        dest.writeInt(nextStep);
        dest.writeInt(row);
        dest.writeInt(column);
        dest.writeInt(color);
        dest.writeInt(textColor);
    }

    public static final Creator<ReminderItem> CREATOR = new Creator<ReminderItem>() {
        @Override
        public ReminderItem createFromParcel(Parcel in) {
            return new ReminderItem(in);
        }

        @Override
        public ReminderItem[] newArray(int size) {
            return new ReminderItem[size];
        }
    };
}
