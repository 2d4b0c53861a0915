package com.lorlatia.reminders.ui.settings;

/**
 * Callback of a settings dialog offering options
 */
public final class SettingsOptionListener {
    public interface SettingsOptionCallback {
        void onOptionSelected(int itemId);
    }
}
