/*
 * Connects AboutActivity to its layout. The constructor looks up each annotated field's view by
 * id, assigns it into the activity, and attaches a click listener to each of the ten views that
 * forward to the activity's @OnClick handlers. Those clickable views are kept in private fields so
 * unbind can detach their listeners later. unbind clears the activity's view fields and these
 * listeners, and it may run only once per instance.
 */
package com.lorlatia.reminders.ui.about;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses a null here to detect a second call.
   */
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    // The findRequired lookups throw if the id is missing from the layout, and the AsType forms
    // also check the view's class. A layout edit that drops or retypes a bound view therefore
    // fails at bind time.
    target.mVersionLabel = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'mVersionLabel'", TextView.class);
    target.mPurchasesTitle = Utils.findRequiredView(source, R.id.purchases_title, "field 'mPurchasesTitle'");
    target.mPurchasesCopy = Utils.findRequiredView(source, R.id.purchases_copy, "field 'mPurchasesCopy'");
    target.mPurchasesScreenBtn = Utils.findRequiredViewAsType(source, R.id.purchases_btn, "field 'mPurchasesScreenBtn'", TextView.class);
    target.mConsentStatus = Utils.findRequiredViewAsType(source, R.id.consent_status, "field 'mConsentStatus'", TextView.class);
    target.mGrantConsent = Utils.findRequiredViewAsType(source, R.id.button_grant_consent, "field 'mGrantConsent'", Button.class);
    target.mRevokeConsent = Utils.findRequiredViewAsType(source, R.id.button_revoke_consent, "field 'mRevokeConsent'", Button.class);
    // One local is reused for each clickable view, and each view is also stored in a field for
    // unbind. Only views with @OnClick methods get listeners here; the consent and purchases
    // buttons are wired by hand in onCreate.
    View view;
    view = Utils.findRequiredView(source, R.id.facebook_page, "method 'onFacebookClick'");
    facebookPageView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its pending
    // work, so a fast double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_forums, "method 'onFeedbackClick'");
    feedbackForumsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.replay_onboarding, "method 'onOnboardingClick'");
    replayOnboardingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnboardingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_developer, "method 'onEmailDeveloperClick'");
    emailDeveloperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailDeveloperClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_store_link, "method 'onPlayStoreLinkClick'");
    playStoreLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayStoreLinkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_invite, "method 'onInviteClick'");
    actionInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_quick, "method 'onShareAppClick'");
    shareQuickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_copy, "method 'onCopyAppLinkClick'");
    shareCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyAppLinkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy_link, "method 'onPrivacyPolicyLinkClick'");
    privacyPolicyLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyLinkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.oss_licenses, "method 'onOtherLicensesClick'");
    ossLicensesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherLicensesClick();
      }
    });
    // The three license views are gathered into one array in the order of the @BindViews ids,
    // which is the order onCreate iterates.
    target.mLicenseViews = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.oss_lic_mdi_google, "field 'mLicenseViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.oss_lic_mdi_community, "field 'mLicenseViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.oss_lic_font, "field 'mLicenseViews'", TextView.class));
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so the binding already counts as unbound.
    this.target = null;

    target.mVersionLabel = null;
    target.mPurchasesTitle = null;
    target.mPurchasesCopy = null;
    target.mPurchasesScreenBtn = null;
    target.mConsentStatus = null;
    target.mGrantConsent = null;
    target.mRevokeConsent = null;
    target.mLicenseViews = null;

    // Listeners are detached before the stored views are dropped, because each listener holds the
    // activity and would otherwise keep it reachable through the view.
    facebookPageView.setOnClickListener(null);
    facebookPageView = null;
    feedbackForumsView.setOnClickListener(null);
    feedbackForumsView = null;
    replayOnboardingView.setOnClickListener(null);
    replayOnboardingView = null;
    emailDeveloperView.setOnClickListener(null);
    emailDeveloperView = null;
    playStoreLinkView.setOnClickListener(null);
    playStoreLinkView = null;
    actionInviteView.setOnClickListener(null);
    actionInviteView = null;
    shareQuickView.setOnClickListener(null);
    shareQuickView = null;
    shareCopyView.setOnClickListener(null);
    shareCopyView = null;
    privacyPolicyLinkView.setOnClickListener(null);
    privacyPolicyLinkView = null;
    ossLicensesView.setOnClickListener(null);
    ossLicensesView = null;
  }

  /**
   * Kept only so unbind can remove the listeners attached in the constructor.
   */
  private View facebookPageView;
  private View feedbackForumsView;
  private View replayOnboardingView;
  private View emailDeveloperView;
  private View playStoreLinkView;
  private View actionInviteView;
  private View shareQuickView;
  private View shareCopyView;
  private View privacyPolicyLinkView;
  private View ossLicensesView;
}
