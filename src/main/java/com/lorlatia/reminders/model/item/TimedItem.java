package com.lorlatia.reminders.model.item;

/**
 * Common view of list rows so reminders and date labels can share one time-ordered list; getType
 * tells the two apart.
 */
public interface TimedItem {

    /**
     * The time of this item.
     */
    long getTime();

    /**
     * Type of this item: 0 for a reminder, 1 for a date label.
     */
    int getType();
}
