/*
 * Runs purchase activation and shows how it ended. onCreateView reads the newsletter flag from the
 * arguments and wires the close and retry buttons to the host's Callbacks. It then starts
 * activation through ActivatePurchasesViewModel, whose status goes to PurchaseStatusObserver. On a
 * nonzero status, showResult stops the progress bar, shows the completion message and sets
 * resultCode, which a later tap on the close button hands back to the activity.
 */
package com.lorlatia.reminders.ui.premium;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.settings.AppSettings;
import com.lorlatia.reminders.ui.common.ViewUtils;

public class ActivatePurchasesFragment extends Fragment {

    TextView mTitle;
    TextView mPrimerCopy;
    TextView mLog;
    ProgressBar mProgressBar;
    TextView mCompletionMsg;
    Button mCloseBtn;
    Button mRetryBtn;

    ActivatePurchasesViewModel viewModel;

    /** The result to return to the parent session. -1 if failed, 1 if features were unlocked, 0 otherwise */
    private int resultCode = 0;
    private Callbacks listener;

    /**
     * onCreateView reads this key through getArguments(), which is null for an instance not built
     * here.
     */
    public static Fragment newInstance(boolean subscribeNewsletter) {
        Fragment fragment = new ActivatePurchasesFragment();
        Bundle arg = new Bundle(1);
        arg.putBoolean("com.lorlatia.reminders.intent.arg.SUBSCRIBE_NEWSLETTER", subscribeNewsletter);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Callbacks, or this cast throws a ClassCastException on
        // attach.
        listener = (Callbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activate, container, false);
        ButterKnife.bind(this, rootView);

        final boolean subscribeNewsletter = getArguments().getBoolean("com.lorlatia.reminders.intent.arg.SUBSCRIBE_NEWSLETTER");

        // Hide completion msg and buttons for now
        mCompletionMsg.setVisibility(View.GONE);
        // The close button appears only through showResult, and its listener reads resultCode at
        // click time. That value is whatever showResult last stored, or 0.
        mCloseBtn.setVisibility(View.GONE);

        // Set button listeners
        mCloseBtn.setOnClickListener(v -> listener.close(resultCode));
        mRetryBtn.setOnClickListener(v -> listener.retry(subscribeNewsletter));

        ViewUtils.setLinkifiedText(mPrimerCopy, new EmailLinkListener(this, "Activating purchases"));

        // Observe the activation status and kick off the process
        viewModel = ViewModelProviders.of(this).get(ActivatePurchasesViewModel.class);
        // Every onCreateView call starts activation again with the same flag. With this fragment
        // as owner, updates arrive only while it is started.
        viewModel.startActivation(subscribeNewsletter).observe(this, new PurchaseStatusObserver(this));

        return rootView;
    }

    /**
     * Presents a success / failure message
     *
     * @param status 1 if failed, 2 if done
     */
    private void showResult(int status) {
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgress(mProgressBar.getMax());
        mCloseBtn.setVisibility(View.VISIBLE);

        mTitle.setText(status == 2 ? R.string.status_done : R.string.status_errors);

        // Show completion msg and buttons
        mCompletionMsg.setVisibility(View.VISIBLE);
        // Only status 1 is handled as failure; status 2 and any other value passed in take the
        // success branch.
        if (status == 1) {
            mCompletionMsg.setText(R.string.completion_msg_errors);
            mRetryBtn.setVisibility(View.VISIBLE);
            resultCode = -1;
        } else {
            final AppSettings appSettings = AppSettings.getInstance(getContext());
            // Pro status is read after activation has finished. If it is now unlocked, the close
            // button becomes the settings link and resultCode is 1; otherwise resultCode stays 0.
            if (appSettings.getProStatus().isUnlocked()) {
                mCompletionMsg.setText(R.string.completion_msg_done_features_unlocked);
                mCloseBtn.setText(R.string.go_to_settings);
                resultCode = 1;
            } else {
                mCompletionMsg.setText(R.string.completion_msg_done);
            }
        }
    }

    /**
     * Shows the result once the activation has one
     */
    static class PurchaseStatusObserver implements Observer<Integer> {
        private final ActivatePurchasesFragment fragment;

        PurchaseStatusObserver(ActivatePurchasesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(Integer status) {
            // Null and 0 are skipped, so showResult runs only for a nonzero status. The null check
            // must come first because comparing with 0 unboxes status.
            if (status != null && status != 0) {
                fragment.showResult(status);
            }
        }
    }

    /**
     * Callbacks to interaction with the activity
     */
    public interface Callbacks {
        void retry(boolean subscribeNewsletter);

        void close(int resultCode);
    }
}
