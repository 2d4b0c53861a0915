package com.lorlatia.reminders.ui.settings;

/**
 * Callback of the privacy dialog: settings applied, or consent kept
 */
public final class SettingsResultListener {
    public interface SettingsResultCallback {
        void onSettingsApplied();

        void onConsentKept();
    }
}
