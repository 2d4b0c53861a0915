/*
 * Shows the settings screen with a toolbar and one SettingsFragment. It also acts as the callback
 * target for the settings child dialogs: option, value, input-event and applied-settings results
 * are passed on to that fragment, found by its tag. Applying settings is also reported to
 * Analytics, and keeping consent is only logged. The toolbar home button closes the screen.
 */
package com.lorlatia.reminders.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.ui.common.ViewUtils;

/**
 * The dialogs report to the activity because they reach it through their host context, and the
 * activity then routes each result to the fragment that owns the preferences.
 */
public class SettingsActivity extends AppCompatActivity implements
        SettingsOptionListener.SettingsOptionCallback,
        SettingsPrivacyListener.SettingsPrivacyCallback,
        SettingsInputListener.SettingsInputCallback,
        SettingsResultListener.SettingsResultCallback
{
    /**
     * Starts the activity from any context with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ViewUtils.setupToolbar(this, R.string.settings, R.dimen.toolbarElevation, R.drawable.ic_arrow_back_white, R.string.back);

        // After recreation the fragment manager has already restored the fragment, so adding it
        // again would place two settings fragments in the host.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every forwarding callback below looks up this exact tag, so the tag must stay in
            // step with those lookups.
            transaction.add(R.id.fragment_host, new SettingsFragment(), "SettingsFragment");
            transaction.commit();
        }
    }

//
// Downstream callbacks from child dialogs
//

    @Override
    public void onOptionSelected(int itemId) {
        // Forward to the settings fragment
        Fragment frag = getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        // instanceof also rejects null, so a result that arrives while no settings fragment is
        // attached is dropped quietly.
        if (frag instanceof SettingsFragment) {
            ((SettingsFragment) frag).onOptionSelected(itemId);
        }
    }

    @Override
    public void onValueChosen(String key, int value) {
        // Forward to the settings fragment
        Fragment frag = getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        // Same lookup-and-forward pattern; the key and value are passed through unchanged.
        if (frag instanceof SettingsFragment) {
            ((SettingsFragment) frag).onValueChosen(key, value);
        }
    }

    @Override
    public void onEventSelected(SettingsInputListener.SettingsInputEvent eventType) {
        // Forward to the settings fragment
        Fragment frag = getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        // Same lookup-and-forward pattern for input events.
        if (frag instanceof SettingsFragment) {
            ((SettingsFragment) frag).onEventSelected(eventType);
        }
    }

    @Override
    public void onSettingsApplied() {
        // Analytics is told first, so the settings are applied there even if the fragment can no
        // longer be found.
        Analytics.getInstance(this).applySettings();

        // Forward to the settings fragment
        Fragment frag = getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        if (frag instanceof SettingsFragment) {
            ((SettingsFragment) frag).onSettingsApplied();
        }
    }

    @Override
    public void onConsentKept() {
        // Keeping consent needs no change in the fragment, so the event is only logged.
        Analytics.getInstance(this).logSimpleEvent("gdpr_consent_kept");
    }

//
// Implementation of menu click handling
//

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, set up in onCreate, simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
