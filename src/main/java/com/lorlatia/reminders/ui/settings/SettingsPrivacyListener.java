package com.lorlatia.reminders.ui.settings;

/**
 * Callback of a dialog choosing a value for a key
 */
public final class SettingsPrivacyListener {
    public interface SettingsPrivacyCallback {
        void onValueChosen(String key, int value);
    }
}
