package com.lorlatia.reminders.ui.tileeditor.components;

import com.lorlatia.reminders.model.ReminderItem;

/**
 * A part of the tile edit dialog that shows and changes some of the tile's fields.
 */
public interface TileComponent {

    void bind(ReminderItem tile);
}
