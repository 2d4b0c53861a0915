/*
 * Shows a form that signs a user in or creates an account with Firebase, either by email and
 * password or through a Google account whose ID token is exchanged for a Firebase credential.
 * isNewUser selects the mode, refreshModeUi redraws the title, copy and the ToS and email consent
 * rows from it, and the toggle link flips it. Both paths end in one shared completion listener,
 * which maps failures to field errors and passes success to handleFirebaseUser, which reports to
 * the host through SignInCallbacks. The host activity must implement that interface, and
 * bindListeners must run before any sign in so that the listener exists.
 */
package com.lorlatia.reminders.ui.premium;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.common.ShakeInterpolator;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Fields without modifiers are assigned by the binding class in the same package.
 */
public class SignInFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
  /**
   * True for account creation and false for sign in; read from the arguments in onCreateView,
   * flipped by the toggle, and forced to true when a fresh account is deleted for a missing ToS
   * acceptance.
   */
  boolean isNewUser;
  /**
   * Created on the first Google sign in click and reused on later clicks.
   */
  GoogleApiClient googleApiClient;

  TextInputLayout mEmailLayout;
  TextInputEditText mEmailInput;
  TextInputLayout mPasswordLayout;
  TextInputEditText mPasswordInput;
  ViewGroup mToSLayout;
  CheckBox mToSAcceptedCheckbox;
  TextView mToSAcceptedCopy;
  ViewGroup mAllowEmailLayout;
  CheckBox mAllowEmailCheckbox;
  TextView mAllowEmailCopy;
  TextView mTitle;
  TextView mPrimer;
  Button mEmailSignInBtn;
  SignInButton mGoogleSignInBtn;
  TextView mSignInToggle;
  View mLoadingOverlay;

  private SignInCallbacks callbacks;
  /**
   * Shared by the email sign in, sign up and Google credential tasks; it is assigned in
   * bindListeners, so that method must run first.
   */
  private OnCompleteListener<AuthResult> authCompleteListener;

  /**
   * Hides the error of one input layout as soon as its text changes, so a stale message does not
   * linger while the user retypes.
   */
  private static class ErrorClearingWatcher implements TextWatcher {
    private TextInputLayout layout;

    public ErrorClearingWatcher(TextInputLayout layout) {
      this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      layout.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }

  /**
   * Disables both sign in buttons while a request is pending, so no second request can be started
   * from them, and shows the overlay.
   */
  private void setLoading(boolean loading) {
    mEmailSignInBtn.setEnabled(!loading);
    mGoogleSignInBtn.setEnabled(!loading);
    mLoadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  /**
   * @return true if sign in is blocked because the user has not accepted the ToS
   */
  private boolean blockIfTosNotAccepted() {
    // Only sign up requires the ToS box; in sign in mode this returns false.
    if (isNewUser && !mToSAcceptedCheckbox.isChecked()) {
      // Shakes the ToS row sideways by two baseline steps, then the end action bounces it from one
      // step back to rest.
      mToSLayout.animate()
          .translationX(getResources().getDimension(R.dimen.baselineStep) * 2)
          .setInterpolator(new ShakeInterpolator())
          .setDuration(500)
          .withEndAction(() -> {
            // Keyframes baselineStep, 0, 0, 0 over 500 ms: the offset reaches zero a third of the
            // way through the interpolated progress and stays there.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mToSLayout, View.TRANSLATION_X, getResources().getDimension(R.dimen.baselineStep), 0, 0, 0);
            anim.setDuration(500);
            anim.setInterpolator(new android.view.animation.BounceInterpolator());
            anim.start();
          })
          .start();
      Toast.makeText(getContext(), R.string.signin_mandatory_tos_warning, Toast.LENGTH_LONG).show();
      return true;
    }
    return false;
  }

  private void bindListeners() {
    // Clear errors on field change
    mEmailInput.addTextChangedListener(new ErrorClearingWatcher(mEmailLayout));
    mPasswordInput.addTextChangedListener(new ErrorClearingWatcher(mPasswordLayout));

    // Hide the keyboard once an input field loses focus
    View.OnFocusChangeListener focusListener = (view, hasFocus) -> {
      if (!hasFocus) {
        view.postDelayed(() -> {
          view.clearFocus();
          InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }, 20);
      }
    };
    mEmailInput.setOnFocusChangeListener(focusListener);
    mPasswordInput.setOnFocusChangeListener(focusListener);

    // Clicking a label toggles its checkbox
    mToSAcceptedCopy.setOnClickListener(view -> mToSAcceptedCheckbox.performClick());
    mAllowEmailCopy.setOnClickListener(view -> mAllowEmailCheckbox.performClick());

    // Switch between sign in and sign up
    mSignInToggle.setOnClickListener(view -> {
      // XOR with true flips the mode on each click.
      isNewUser ^= true;
      refreshModeUi();
    });

    // Links in the TOS copy
    ViewUtils.setLinkifiedText(mToSAcceptedCopy, link -> IntentHelper.openUri(getContext(), link));

    // Google sign in button settings
    View textView = mGoogleSignInBtn.getChildAt(0);
    // The first child of SignInButton is checked instead of assumed to be a TextView, so a
    // different internal layout only skips the relabel and the right padding correction.
    if (textView instanceof TextView) {
      ((TextView) textView).setText(R.string.signin_with_google);
      textView.setPadding(
          textView.getPaddingLeft(), textView.getPaddingTop(),
          getResources().getDimensionPixelOffset(R.dimen.gplusSignInCorrection), textView.getPaddingBottom());
    }

    // Sign in callback
    authCompleteListener = task -> {
      // Runs on every completion, success or failure, so the overlay is hidden either way.
      setLoading(false);
      if (task.isSuccessful()) {
        // Reads the user from the FirebaseAuth singleton instead of the task result; it can be
        // null, which handleFirebaseUser accepts.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        handleFirebaseUser(user);
      } else {
        Exception e = task.getException();
        // An unknown account points at the email field and bad credentials point at the password
        // field; any other exception is shown in a toast and logged as a heartbeat error.
        if (e instanceof FirebaseAuthInvalidUserException) {
          mEmailLayout.setError(getString(R.string.signin_unknown_email));
          mEmailInput.requestFocus();
        } else if (e instanceof FirebaseAuthInvalidCredentialsException) {
          mPasswordLayout.setError(getString(R.string.signin_wrong_password));
          mPasswordInput.requestFocus();
        } else {
          Toast.makeText(getContext(), "Sign in error:\n" + e, Toast.LENGTH_SHORT).show();
          Analytics.getInstanceAndInit(getContext(), false).logHeartbeatError("Sign in error: " + e);
        }
      }
    };
  }

  /**
   * Update all necessary UI elements, animating if appropriate
   */
  final void refreshModeUi() {
    // Animate the mode change if the view is already laid out
    if (getView() != null && getView().isLaidOut()) {
      // Must start before the text and visibility changes below so the transition can capture the
      // before and after states of the root's first child.
      TransitionManager.beginDelayedTransition((ViewGroup) ((ViewGroup) getView()).getChildAt(0),
          new AutoTransition()
              .setOrdering(TransitionSet.ORDERING_TOGETHER)
              .setDuration(150)
              .setInterpolator(new FastOutSlowInInterpolator()));
    }
    int currentVisibility;
    if (isNewUser) {
      mTitle.setText(R.string.signin_make_threedo_account);
      mPrimer.setText(R.string.signin_copy_in_activation_flow);
      currentVisibility = View.VISIBLE;
      mSignInToggle.setText(R.string.signin_cta_already_have_account);
    } else {
      mTitle.setText(R.string.signin);
      // callbacks is set in onAttach, so this needs the fragment attached to a host that
      // implements SignInCallbacks.
      mPrimer.setText(callbacks.isActivationFlow() ?
          R.string.signin_copy_in_activation_flow :
          R.string.signin_copy_in_signin_flow);
      currentVisibility = View.GONE;
      mSignInToggle.setText(R.string.signin_cta_dont_have_account);
    }
    // The ToS and email consent rows show only in sign up mode.
    mToSLayout.setVisibility(currentVisibility);
    mAllowEmailLayout.setVisibility(currentVisibility);
  }

  void onClickSignInWithEmail() {
    // Reset any form errors
    mEmailLayout.setError(null);
    mPasswordLayout.setError(null);

    String email = mEmailInput.getText().toString();
    String password = mPasswordInput.getText().toString();

    boolean hasInputError = false;
    // Every check runs before deciding, so several errors can show at once: an empty email with
    // password "abc" marks both fields.
    if (email.isEmpty()) {
      // Empty email error
      mEmailLayout.setError("Empty email");
      hasInputError = true;
    }
    // An empty password gets its own message, while a non-empty one shorter than 6 characters,
    // such as "abc" of length 3, gets the hint text instead.
    if (password.isEmpty()) {
      // Empty password
      mPasswordLayout.setError("Empty password");
      hasInputError = true;
    } else if (password.length() < 6) {
      // Password too short
      mPasswordLayout.setError(getString(R.string.signin_form_pwd_hint));
      hasInputError = true;
    }
    // The ToS check runs only when the inputs passed, because && short-circuits, so the shake and
    // toast never appear together with field errors.
    if (!hasInputError && !blockIfTosNotAccepted()) {
      setLoading(true);
      Task<AuthResult> task;
      FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
      if (isNewUser) {
        task = firebaseAuth.createUserWithEmailAndPassword(email, password);
      } else {
        task = firebaseAuth.signInWithEmailAndPassword(email, password);
      }
      // Registered with the activity, so the listener is detached when that activity stops.
      task.addOnCompleteListener(getActivity(), authCompleteListener);
    }
  }

  public void onClickSignInWithGoogle() {
    // The ToS gate applies before any Google API work.
    if (blockIfTosNotAccepted()) {
      return;
    }
    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
      @Override
      public void onConnected(Bundle bundle) {
        // Request code 3 must match the check in onActivityResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 3);
      }

      @Override
      public void onConnectionSuspended(int cause) {
        Log.e("SignIn", "Google Play Services connection suspended, cause=" + cause);
        // Reconnects after a suspension unless a connection attempt is already under way.
        if (!googleApiClient.isConnecting()) {
          googleApiClient.connect();
        }
      }
    };
    // The first click builds the client, and enableAutoManage ties it to the activity lifecycle
    // and connects it, so onConnected then launches the Google sign in screen. The ID token is
    // requested for the web client id so that Firebase can accept it as a credential.
    if (googleApiClient == null) {
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
          .requestIdToken(getString(R.string.default_web_client_id))
          .requestEmail()
          .build();
      googleApiClient = new GoogleApiClient.Builder(getContext())
          .enableAutoManage(getActivity(), this)
          .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
          .addConnectionCallbacks(connectionCallbacks)
          .build();
    } else if (googleApiClient.isConnected()) {
      // Already connected, so go on directly
      connectionCallbacks.onConnected(null);
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
  }

  /**
   * Stores the mode under the same key string that onCreateView reads; if the argument is absent,
   * the default false means sign in.
   */
  public static SignInFragment newInstance(boolean isNewUser) {
    SignInFragment fragment = new SignInFragment();
    Bundle args = new Bundle(1);
    args.putBoolean("com.lorlatia.reminders.intent.arg.IS_NEW_USER", isNewUser);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Casts the host, so a host that does not implement SignInCallbacks fails here with a
    // ClassCastException.
    callbacks = (SignInCallbacks) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
    ButterKnife.bind(this, view);

    // Listeners are bound before the mode is read, but refreshModeUi runs only after isNewUser is
    // set from the arguments.
    bindListeners();

    // Initial mode comes from the arguments
    isNewUser = getArguments().getBoolean("com.lorlatia.reminders.intent.arg.IS_NEW_USER", false);

    // The view is not laid out yet, so this first refresh applies without animation.
    refreshModeUi();
    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the Google sign in request code is handled here; other results pass by unchanged.
    if (requestCode == 3) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      // On success the Google ID token becomes a Firebase credential with a null access token and
      // finishes through the shared listener; failures other than a user cancel are shown in a
      // toast and logged with the status text.
      if (result.isSuccess()) {
        GoogleSignInAccount account = result.getSignInAccount();
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(getActivity(), authCompleteListener);
      } else if (resultCode != Activity.RESULT_CANCELED) {
        // Report errors other than a cancel
        String message = result.getStatus().toString();
        Toast.makeText(getContext(), "Play Services error: " + message, Toast.LENGTH_SHORT).show();
        Analytics.getInstanceAndInit(getContext(), false).logHeartbeatError("GMS sign in error: " + message);
      }
    }
  }

  private void handleFirebaseUser(FirebaseUser user) {
    boolean allowEmail = true;
    // Applies only to sign in mode with the ToS box unchecked, which includes a Google sign in
    // while that hidden box is unchecked.
    if (user != null && !isNewUser && !mToSAcceptedCheckbox.isChecked()) {
      // Signed in without having accepted the ToS
      FirebaseUserMetadata metadata = user.getMetadata();
      // Equal creation and last sign in timestamps mark an account made by this very sign in; it
      // is deleted, the form switches to sign up, a dialog explains why, and the host is not told.
      if (metadata != null && metadata.getCreationTimestamp() == metadata.getLastSignInTimestamp()) {
        // Creation time == last sign in time => this is a new account
        user.delete();
        isNewUser = true;
        refreshModeUi();
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.signin_illegal_notos_title)
            .setMessage(R.string.signin_illegal_notos_message)
            .show();
        return;
      }
    }
    // Email consent is true only for sign up with the box checked, so sign in always reports
    // false.
    if (!isNewUser || !mAllowEmailCheckbox.isChecked()) {
      allowEmail = false;
    }
    // Reached both for a signed-in user and for a null user.
    callbacks.onSignInResult(allowEmail);
  }

  /**
   * Callbacks to the host: reports a completed sign in and tells which primer copy to show
   */
  public interface SignInCallbacks {
    /**
     * Receives whether the user agreed to receive email.
     */
    void onSignInResult(boolean allowReceiveEmail);

    /**
     * Chooses between the activation copy and the ordinary sign in copy while in sign in mode.
     */
    boolean isActivationFlow();
  }
}
