/*
 * Opens a feedback email when the link is clicked. The body is pre-filled, and the stored purchase
 * log from AppSettings follows the marker lines.
 */
package com.lorlatia.reminders.ui.premium;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.settings.AppSettings;
import com.lorlatia.reminders.ui.common.ViewUtils;

/**
 * A link that emails the developer, with the info that identifies the user's purchases
 */
public class EmailLinkListener implements ViewUtils.LinkClickListener {
    private final Fragment fragment;
    private final String subject;

    public EmailLinkListener(Fragment fragment, String subject) {
        this.fragment = fragment;
        this.subject = subject;
    }

    @Override
    public void onLinkClick(Uri url) {
        // The context is read from the fragment at click time. A blank line separates the fixed
        // text from the purchase lines.
        IntentHelper.sendFeedbackEmail(fragment.getContext(), subject, "<Write your email here>\n\n\n\n" +
                "<Don’t change the lines below>\n<This is to identify your purchases>\n\n" +
                AppSettings.getInstance(fragment.getContext()).getPurchaseInfo());
    }
}
