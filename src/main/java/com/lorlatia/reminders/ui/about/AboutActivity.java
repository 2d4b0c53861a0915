/*
 * Runs the About screen: onCreate inflates the layout, binds its views through ButterKnife, shows
 * the app version, sends the license credits' links through IntentHelper, and sets up the consent
 * and purchases panes. Consent state comes from Analytics and is drawn by updateConsentUi, which
 * the grant button and the revoke dialog's callback both reuse. The share and revoke dialogs
 * report back through the two listener interfaces this activity implements. Each @OnClick handler
 * logs an Analytics event before it acts.
 */
package com.lorlatia.reminders.ui.about;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.onboarding.OnboardingActivity;
import com.lorlatia.reminders.ui.purchase.PurchaseActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

/**
 * Activity showing attribution and "About" info, privacy consent controls, purchases and app links.
 */
public class AboutActivity extends AppCompatActivity implements ShareMessageDialogFragment.ShareMessageListener,
        RevokeConsentDialogFragment.RevokeConsentListener {

    /**
     * Filled in by ButterKnife.bind in onCreate, which assigns these fields directly, so they
     * cannot be private; unbinding sets them back to null.
     */
    @BindView(R.id.version_info) TextView mVersionLabel;
    @BindView(R.id.purchases_title) View mPurchasesTitle;
    @BindView(R.id.purchases_copy) View mPurchasesCopy;
    @BindView(R.id.purchases_btn) TextView mPurchasesScreenBtn;
    @BindView(R.id.consent_status) TextView mConsentStatus;
    @BindView(R.id.button_grant_consent) Button mGrantConsent;
    @BindView(R.id.button_revoke_consent) Button mRevokeConsent;
    /**
     * Three credit lines whose embedded links are rewired in onCreate; the array follows the order
     * of the ids listed here.
     */
    @BindViews({R.id.oss_lic_mdi_google, R.id.oss_lic_mdi_community, R.id.oss_lic_font}) TextView[] mLicenseViews;

    /**
     * Used by every handler for event logging and as the source and sink of consent state; it is
     * set in onCreate before any view callback can run.
     */
    private Analytics mAnalytics;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_about);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; a missing id fails here rather than at first use.
        ButterKnife.bind(this);

        mAnalytics = Analytics.getInstanceAndInit(this, true);

        ViewUtils.setupToolbar(this, R.string.help_about, R.dimen.toolbarElevation, R.drawable.ic_arrow_back_white, R.string.back);
        try {
            // versionName is read from the installed package's metadata and slotted into the
            // version_info format string.
            mVersionLabel.setText(getString(R.string.version_info, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed
            throw new IllegalStateException(e);
        }
        // Each credit's links go to IntentHelper.openUri instead of the default link handling, so
        // all three open the same way.
        for (TextView licenseView : mLicenseViews) {
            ViewUtils.setLinkifiedText(licenseView, new ViewUtils.LinkClickListener() {
                @Override
                public void onLinkClick(Uri uri) {
                    IntentHelper.openUri(AboutActivity.this, uri);
                }
            });
        }

        // Set up consent pane
        updateConsentUi(mAnalytics.getConsentGivenAt());
        // Revoking goes through a confirmation dialog; the consent state changes only in
        // onConsentRevoked, after the user confirms.
        mRevokeConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RevokeConsentDialogFragment().show(getSupportFragmentManager(), "RevokeConsentDialogFragment");
            }
        });
        mGrantConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Granting needs no confirmation; the timestamp is read back after grantConsent so
                // the status line shows the time Analytics recorded.
                mAnalytics.grantConsent();
                updateConsentUi(mAnalytics.getConsentGivenAt());
            }
        });

        // Set up purchases pane -- hide if no purchases were recorded so far
        if (AppPrefs.getInstance(this).getPurchases().isEmpty()) {
            // With no recorded purchases, all three purchase views are removed from the layout and
            // no listener is attached. The check runs only in onCreate, so a purchase made while
            // this screen is open appears only after the activity is recreated.
            mPurchasesTitle.setVisibility(View.GONE);
            mPurchasesCopy.setVisibility(View.GONE);
            mPurchasesScreenBtn.setVisibility(View.GONE);
        } else {
            mPurchasesScreenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AboutActivity.this, PurchaseActivity.class));
                }
            });
        }
    }

    /**
     * Treats 0 as withheld consent and any other value as an epoch-millisecond timestamp.
     * Afterwards exactly one of the grant and revoke buttons is visible. The time is shown with
     * date, time and abbreviated month in the device locale.
     */
    @SuppressLint("StringFormatInvalid")
    private void updateConsentUi(long consentGivenAt) {
        if (consentGivenAt == 0L) {
            // Consent is withheld
            mRevokeConsent.setVisibility(View.GONE);
            mGrantConsent.setVisibility(View.VISIBLE);
            mConsentStatus.setText(R.string.privacy_consent_withheld);
        } else {
            mRevokeConsent.setVisibility(View.VISIBLE);
            mGrantConsent.setVisibility(View.GONE);
            String formattedDateTime = DateUtils.formatDateTime(this, consentGivenAt,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
            mConsentStatus.setText(getString(R.string.privacy_consent_given_at, formattedDateTime));
        }
    }

    @OnClick(R.id.action_invite)
    void onInviteClick() {
        mAnalytics.logSimpleEvent("link_click_app_invite");
        IntentHelper.shareInvite(this, 123);
    }

    @OnClick(R.id.email_developer)
    void onEmailDeveloperClick() {
        mAnalytics.logSimpleEvent("email_dev_feedback");
        IntentHelper.sendFeedbackEmail(this, "Three.do feedback", null);
    }

    @OnClick(R.id.facebook_page)
    void onFacebookClick() {
        mAnalytics.logSimpleEvent("link_click_facebook");
        IntentHelper.openUri(this, IntentHelper.facebookUrl);
    }

    @OnClick(R.id.feedback_forums)
    void onFeedbackClick() {
        mAnalytics.logSimpleEvent("link_click_feedback");
        IntentHelper.openUri(this, IntentHelper.feedbackUrl);
    }

    @OnClick(R.id.replay_onboarding)
    void onOnboardingClick() {
        mAnalytics.logSimpleEvent("link_click_ob_restart");
        // Onboarding is started on top of this screen, so this activity stays in the back stack
        // behind it.
        startActivity(new Intent(this, OnboardingActivity.class));
    }

    @OnClick(R.id.oss_licenses)
    void onOtherLicensesClick() {
        mAnalytics.logSimpleEvent("link_click_oss");
        startActivity(new Intent(this, OssLicensesMenuActivity.class));
    }

    @OnClick(R.id.play_store_link)
    void onPlayStoreLinkClick() {
        mAnalytics.logSimpleEvent("link_click_play_store");
        IntentHelper.openPlayStore(this);
    }

    @OnClick(R.id.privacy_policy_link)
    void onPrivacyPolicyLinkClick() {
        mAnalytics.logSimpleEvent("link_click_privacy");
        IntentHelper.openUri(this, IntentHelper.privacyPolicyUrl);
    }

    @OnClick(R.id.share_quick)
    void onShareAppClick() {
        mAnalytics.logSimpleEvent("link_click_share");
        // The share text is a format string filled with the app link, which the user then edits in
        // ShareMessageDialogFragment. That dialog pre-selects the text in front of the same link
        // literal, so the two literals must match; the result arrives in onShare or onDiscard.
        ShareMessageDialogFragment.newInstance(getString(R.string.default_share_message, "https://listapp.example"))
                .show(getSupportFragmentManager(), "ShareMessageDialogFragment");
    }

    @OnClick(R.id.share_copy)
    void onCopyAppLinkClick() {
        mAnalytics.logSimpleEvent("link_click_copy_link");
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null; in that case nothing is copied, no toast appears, and
        // the failure is logged instead.
        if (clipboard != null) {
            // The app name is the clip label; the copied text is a fixed link, separate from the
            // one put into the share message.
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), "https://link.listapp.example/get");
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.link_copied, Toast.LENGTH_SHORT).show();
        } else {
            mAnalytics.logHeartbeatError("Clipboard manager was null");
        }
    }

    @Override
    public void onShare(String text) {
        mAnalytics.logSimpleEvent("share_confirmed");
        // The text arrives already trimmed by the dialog.
        IntentHelper.shareText(this, text);
    }

    @Override
    public void onDiscard() {
        mAnalytics.logSimpleEvent("share_discarded");
    }

    @Override
    public void onConsentRevoked() {
        mAnalytics.revokeConsent();
        // Passes 0 directly instead of reading Analytics again, which puts the pane into its
        // withheld state.
        updateConsentUi(0);
    }

    @Override
    public void onConsentKept() {
        // Only logged; the consent state and the pane stay as they are.
        mAnalytics.logSimpleEvent("gdpr_consent_kept");
    }

    /**
     * Starts this screen with no extras from any caller that holds a Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
