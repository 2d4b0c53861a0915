/*
 * Builds and starts intents for app invites, plain-text sharing, the store listing, web pages and
 * feedback email. Where no app can handle an intent, the invite falls back to text sharing, the
 * store link to its web page and the email to a toast. The invite and email fallbacks also report
 * a heartbeat error through Analytics, initialized synchronously on the calling thread.
 */
package com.lorlatia.reminders.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Browser;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.widget.Toast;

import com.lorlatia.reminders.R;
import com.google.android.gms.appinvite.AppInviteInvitation;

/**
 * Helpers for launching share, store, browser and e-mail intents
 */
public final class IntentHelper {

    /**
     * Web fallback used by openPlayStore when no store app resolves the market link.
     */
    public static final Uri playStoreUrl = Uri.parse("https://play.google.com/store/apps/details?" +
            "id=com.lorlatia.reminders&referrer=utm_source%3Dapp");
    public static final Uri feedbackUrl = Uri.parse("https://feedback.userreport.com/" +
            "FEEDBACK_FORM_ID");
    public static final Uri facebookUrl = Uri.parse("https://www.facebook.com/exampleapp");
    public static final Uri privacyPolicyUrl = Uri.parse("https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID");

    /**
     * Open share app dialog (invites)
     *
     * @param activity      Activity that this is called from
     * @param requestCode   Request code so that you can decide what to do when result is available
     */
    public static void shareInvite(Activity activity, int requestCode) {
        // The chosen contacts come back through the activity's result callback under requestCode.
        Intent inviteIntent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.share_btn_invite))
                .setMessage(activity.getString(R.string.default_app_invite_message))
                .setDeepLink(Uri.parse("https://link.app.example/get"))
                .setCallToActionText(activity.getString(R.string.default_app_invite_cta))
                .build();

        // Checking for a handler first keeps startActivityForResult from receiving an intent no
        // installed app can take.
        if (inviteIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(inviteIntent, requestCode);
        } else {
            // With async false, Analytics initializes on this thread when consent exists, so the
            // error can be logged at once; without consent it is dropped.
            Analytics
                    .getInstanceAndInit(activity, false)
                    .logHeartbeatError("App invites not supported, falling back to share");
            shareText(activity, activity.getString(R.string.default_app_invite_message) +
                    " https://app.example");
        }
    }

    public static void shareText(Activity activity, String message) {
        ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setText(message)
                .startChooser();
    }

    public static void openPlayStore(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "market://details?id=com.lorlatia.reminders&referrer=utm_source%3Dapp"));
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Try Google play, fall back to the web page
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            // Swapping the data keeps the ACTION_VIEW intent; the application id extra asks a
            // browser to reuse a tab tied to this app.
            intent.setData(playStoreUrl);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        }
        context.startActivity(intent);
    }

    public static void openUri(Context context, Uri uri) {
        // Unlike the other helpers, this starts without resolving first, so with no handler
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        context.startActivity(intent);
    }

    public static void sendFeedbackEmail(Context context, String subject, @Nullable String text) {
        // ACTION_SENDTO with a mailto URI limits matches to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, context.getString(
                    R.string.help_feedback_btn_emaildev)));
        } else {
            // With no email app, the user sees a toast and a heartbeat error is logged.
            Toast.makeText(context, R.string.emaildev_error_no_apps, Toast.LENGTH_LONG).show();
            Analytics.getInstanceAndInit(context, false).logHeartbeatError("No email app to write to developer");
        }

    }

}
