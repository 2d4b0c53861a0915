package com.lorlatia.reminders.ui.settings;

/**
 * Callback of a settings dialog picking an input event
 */
public final class SettingsInputListener {
    public enum SettingsInputEvent {
    }

    public interface SettingsInputCallback {
        void onEventSelected(SettingsInputEvent eventType);
    }
}
