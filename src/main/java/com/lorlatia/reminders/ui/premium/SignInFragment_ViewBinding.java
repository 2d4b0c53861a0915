/*
 * Connects the sign in fragment to its layout: each form view is looked up by id in the root view
 * and assigned to the fragment. The email and Google buttons get click listeners that forward to
 * onClickSignInWithEmail and onClickSignInWithGoogle. The two button views are kept so that unbind
 * can detach those listeners again, after which every view field on the fragment is null and a
 * second unbind throws.
 */
package com.lorlatia.reminders.ui.premium;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;
import com.google.android.gms.common.SignInButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;

public class SignInFragment_ViewBinding implements Unbinder {
  private SignInFragment target;

  /**
   * Kept so unbind can remove the listeners set on these two buttons.
   */
  private View emailSignInView;
  private View googleSignInView;

  public SignInFragment_ViewBinding(SignInFragment target, View source) {
    this.target = target;

    // Reused for the two buttons that need both a field and a click handler; each is looked up
    // once, cast, stored and given its listener.
    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mPrimer = Utils.findRequiredViewAsType(source, R.id.sign_in_primer, "field 'mPrimer'", TextView.class);
    target.mEmailLayout = Utils.findRequiredViewAsType(source, R.id.auth_email_layout, "field 'mEmailLayout'", TextInputLayout.class);
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.auth_email, "field 'mEmailInput'", TextInputEditText.class);
    target.mPasswordLayout = Utils.findRequiredViewAsType(source, R.id.auth_password_layout, "field 'mPasswordLayout'", TextInputLayout.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.auth_password, "field 'mPasswordInput'", TextInputEditText.class);
    target.mToSLayout = Utils.findRequiredViewAsType(source, R.id.tos_layout, "field 'mToSLayout'", ViewGroup.class);
    target.mToSAcceptedCheckbox = Utils.findRequiredViewAsType(source, R.id.tos_checkbox, "field 'mToSAcceptedCheckbox'", CheckBox.class);
    target.mToSAcceptedCopy = Utils.findRequiredViewAsType(source, R.id.tos_copy, "field 'mToSAcceptedCopy'", TextView.class);
    target.mAllowEmailLayout = Utils.findRequiredViewAsType(source, R.id.allowemail_layout, "field 'mAllowEmailLayout'", ViewGroup.class);
    target.mAllowEmailCheckbox = Utils.findRequiredViewAsType(source, R.id.allowemail_checkbox, "field 'mAllowEmailCheckbox'", CheckBox.class);
    target.mAllowEmailCopy = Utils.findRequiredViewAsType(source, R.id.allowemail_copy, "field 'mAllowEmailCopy'", TextView.class);
    // The description names both the field and the method, so a missing button reports both
    // bindings in its failure message.
    view = Utils.findRequiredView(source, R.id.auth_sign_in, "field 'mEmailSignInBtn' and method 'onClickSignInWithEmail'");
    target.mEmailSignInBtn = Utils.castView(view, R.id.auth_sign_in, "field 'mEmailSignInBtn'", Button.class);
    emailSignInView = view;
    // The email button forwards to onClickSignInWithEmail through a debounced listener that
    // suppresses rapid repeat clicks.
    view.setOnClickListener(new SignInWithEmailClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.gms_sign_in, "field 'mGoogleSignInBtn' and method 'onClickSignInWithGoogle'");
    target.mGoogleSignInBtn = Utils.castView(view, R.id.gms_sign_in, "field 'mGoogleSignInBtn'", SignInButton.class);
    googleSignInView = view;
    view.setOnClickListener(new SignInWithGoogleClickListener(this, target));
    target.mSignInToggle = Utils.findRequiredViewAsType(source, R.id.sign_in_toggle, "field 'mSignInToggle'", TextView.class);
    target.mLoadingOverlay = Utils.findRequiredView(source, R.id.loading, "field 'mLoadingOverlay'");
  }

  @Override
  public void unbind() {
    SignInFragment target = this.target;
    // Clearing target first makes a repeated unbind fail here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPrimer = null;
    target.mEmailLayout = null;
    target.mEmailInput = null;
    target.mPasswordLayout = null;
    target.mPasswordInput = null;
    target.mToSLayout = null;
    target.mToSAcceptedCheckbox = null;
    target.mToSAcceptedCopy = null;
    target.mAllowEmailLayout = null;
    target.mAllowEmailCheckbox = null;
    target.mAllowEmailCopy = null;
    target.mEmailSignInBtn = null;
    target.mGoogleSignInBtn = null;
    target.mSignInToggle = null;
    target.mLoadingOverlay = null;

    // The listeners are removed so the buttons no longer refer to the fragment after unbinding.
    emailSignInView.setOnClickListener(null);
    emailSignInView = null;
    googleSignInView.setOnClickListener(null);
    googleSignInView = null;
  }

  /**
   * Holds the fragment and calls its email sign in method on each accepted click.
   */
  static class SignInWithEmailClickListener extends DebouncingOnClickListener {
    private final SignInFragment target;

    SignInWithEmailClickListener(SignInFragment_ViewBinding binding, SignInFragment target) {
      this.target = target;
    }

    @Override
    public void doClick(View v) {
      target.onClickSignInWithEmail();
    }
  }

  /**
   * Works like the email listener, but for the Google button.
   */
  static class SignInWithGoogleClickListener extends DebouncingOnClickListener {
    private final SignInFragment target;

    SignInWithGoogleClickListener(SignInFragment_ViewBinding binding, SignInFragment target) {
      this.target = target;
    }

    @Override
    public void doClick(View v) {
      target.onClickSignInWithGoogle();
    }
  }
}
