package com.lorlatia.reminders.ui.settings;

import android.support.v4.app.Fragment;

/**
 * The settings screen's content. SettingsActivity relays the results of its child dialogs here; none of those
 * dialogs is part of this app yet, so nothing changes on them.
 */
public class SettingsFragment extends Fragment {

    public void onOptionSelected(int itemId) {
    }

    public void onValueChosen(String key, int value) {
    }

    public void onEventSelected(SettingsInputListener.SettingsInputEvent eventType) {
    }

    public void onSettingsApplied() {
    }
}
