/*
 * Tests the About screen under Robolectric: version label, granting and revoking usage consent,
 * the web links, email and invite choosers, the share and copy actions, the licences screen and
 * the purchases button. open starts the screen the way the list's menu does, through
 * AboutActivity.launch from a plain activity, and builds it from the recorded intent. click taps a
 * view, drains the main looper and returns whatever activity the tap started, or null. dialog and
 * dialogButton find a DialogFragment by its tag and press one of its buttons.
 */
package com.lorlatia.reminders.ui.about;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.ui.onboarding.OnboardingActivity;
import com.lorlatia.reminders.ui.purchase.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsVersionAndConsentCanBeGrantedAndRevoked() {
        // Sets the version name in Robolectric's package info before the screen reads it for its
        // label.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4";
        AboutActivity about = open();
        assertEquals("Version 2.4", about.mVersionLabel.getText().toString());
        // Consent can already be granted when the screen opens. Granting only while the grant
        // button is visible lets the next assert hold in both states.
        if (about.mGrantConsent.getVisibility() == View.VISIBLE) {
            click(about, R.id.button_grant_consent);
        }
        assertTrue(about.mConsentStatus.getText().toString().startsWith("Usage statistics allowed on"));
        click(about, R.id.button_revoke_consent);
        // The negative button cancels the revoke, so the revoke button stays visible.
        dialogButton(about, "RevokeConsentDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, about.mRevokeConsent.getVisibility());
        click(about, R.id.button_revoke_consent);
        // The positive button revokes consent: the status shows the withheld text and the grant
        // button returns.
        dialogButton(about, "RevokeConsentDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.privacy_consent_withheld), about.mConsentStatus.getText().toString());
        assertEquals(View.VISIBLE, about.mGrantConsent.getVisibility());
    }

    @Test
    public void linksOpenInTheBrowser() {
        AboutActivity about = open();
        // Each link button starts a view intent whose data is the matching URI kept in
        // IntentHelper.
        assertEquals(IntentHelper.privacyPolicyUrl, click(about, R.id.privacy_policy_link).getData());
        assertEquals(IntentHelper.facebookUrl, click(about, R.id.facebook_page).getData());
        assertEquals(IntentHelper.feedbackUrl, click(about, R.id.feedback_forums).getData());
        Intent store = click(about, R.id.play_store_link);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(IntentHelper.playStoreUrl, store.getData());
    }

    @Test
    public void emailDeveloperNeedsAMailApp() {
        AboutActivity about = open();
        // With no app resolving the mail intent nothing is started, and a toast says so.
        assertNull(click(about, R.id.email_developer));
        assertEquals(app.getString(R.string.emaildev_error_no_apps), ShadowToast.getTextOfLatestToast());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@app.example"));
        // Registers a mail app for an intent with the same action and data the screen queries for.
        // A mismatch would leave the package manager still finding no app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(sendTo, mail);
        Intent chooser = click(about, R.id.email_developer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send-to intent, checked through its data.
        assertEquals(sendTo.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void inviteFallsBackToAShare() {
        Intent chooser = click(open(), R.id.action_invite);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Inviting falls back to a share chooser whose text starts with the default invite
        // message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.default_app_invite_message)));
    }

    @Test
    public void replayOnboardingAndLicences() {
        AboutActivity about = open();
        assertEquals(OnboardingActivity.class.getName(), click(about, R.id.replay_onboarding).getComponent().getClassName());
        Intent licences = click(about, R.id.oss_licenses);
        assertEquals(OssLicensesMenuActivity.class.getName(), licences.getComponent().getClassName());
        ArrayList<View> found = new ArrayList<>();
        // Builds the licences activity from the intent the click started and searches its whole
        // view tree for the row text.
        Robolectric.buildActivity(OssLicensesMenuActivity.class, licences).setup().get().getWindow().getDecorView()
                .findViewsWithText(found, "com.jaredrummler:colorpicker:1.0.2\nThe Apache Software License", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void shareEditedMessageAndCopyLink() {
        AboutActivity about = open();
        click(about, R.id.share_quick);
        AlertDialog dialog = dialog(about, "ShareMessageDialogFragment");
        EditText input = dialog.findViewById(R.id.input);
        // The edit box starts with the default share message formatted with the app's link.
        assertEquals(app.getString(R.string.default_share_message, "https://listapp.example"), input.getText().toString());
        input.setText(" Try it ");
        dialogButton(about, "ShareMessageDialogFragment", DialogInterface.BUTTON_POSITIVE);
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the edited message with its surrounding spaces trimmed.
        assertEquals("Try it", share.getStringExtra(Intent.EXTRA_TEXT));

        click(about, R.id.share_copy);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Copy puts the app's download link on the clipboard and confirms it with a toast.
        assertEquals("https://link.listapp.example/get", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchasesPaneOnlyWithPurchases() throws Exception {
        // With an empty purchase list the purchases button is hidden.
        AppPrefs.getInstance(app).savePurchases(Collections.emptyList());
        assertEquals(View.GONE, open().mPurchasesScreenBtn.getVisibility());
        AppPrefs.getInstance(app).savePurchases(Collections.singletonList(
                new Purchase("{\"productId\":\"pro\",\"orderId\":\"1\",\"purchaseTime\":1}", "")));
        AboutActivity about = open();
        assertEquals(View.VISIBLE, about.mPurchasesScreenBtn.getVisibility());
        assertEquals(PurchaseActivity.class.getName(), click(about, R.id.purchases_btn).getComponent().getClassName());
    }

    /** Opens the screen as the list's menu does. */
    private AboutActivity open() {
        // A plain activity stands in as the caller; launch only records the started intent, which
        // is then used to build the real screen.
        Activity list = Robolectric.setupActivity(Activity.class);
        AboutActivity.launch(list);
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static Intent click(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no activity, as in the email test before a mail app
        // exists.
        return shadowOf(about).getNextStartedActivity();
    }

    private static AlertDialog dialog(AboutActivity about, String tag) {
        // The cast needs the tagged fragment to be a DialogFragment that shows an AlertDialog, and
        // that fragment must already be added.
        return (AlertDialog) ((DialogFragment) about.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void dialogButton(AboutActivity about, String tag, int button) {
        dialog(about, tag).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
