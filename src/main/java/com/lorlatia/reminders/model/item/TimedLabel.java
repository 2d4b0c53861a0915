/*
 * A time and text label reported as item type 1, so it can share a list with reminders; equality
 * and hash cover both fields.
 */
package com.lorlatia.reminders.model.item;

public class TimedLabel implements TimedItem {

    private final long time;
    private final String label;

    public TimedLabel(long time, String label) {
        this.time = time;
        this.label = label;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getType() {
        // Date label
        return 1;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimedLabel that = (TimedLabel) o;

        if (time != that.time) return false;
        return label.equals(that.label);
    }

    @Override
    public int hashCode() {
        // XORs the high and low halves of time, as Long.hashCode does; label must be non-null here
        // and in equals.
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + label.hashCode();
        return result;
    }
}
