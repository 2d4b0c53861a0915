package com.lorlatia.reminders.ui.flow;

import com.lorlatia.reminders.model.ReminderItem;

/**
 * Supplies the tiles and their style for each step of the reminder flow, keyed by the same step
 * numbers the controller uses.
 */
public interface TileSource {

    /**
     * Retrieve tiles for the given step.
     *
     * @param step                    step
     * @param timestamp               time the flow was started
     * @param allowNavigateAway       whether completing the flow from the header is currently allowed
     * @return all tiles for the given step
     */
    ReminderItem[] getTilesForStep(int step, long timestamp, boolean allowNavigateAway);

    /**
     * Retrieve the number of tile columns for a given step.
     *
     * @param step step
     * @return number of columns for the tiles of this step
     */
    int getColumnCount(int step);
}
