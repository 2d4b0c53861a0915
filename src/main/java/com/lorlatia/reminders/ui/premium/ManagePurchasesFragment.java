/*
 * Lists the purchases of the signed-in account. onCreateView wires the buttons and links to the
 * host's Callbacks, then asks ManagePurchasesViewModel for the current user's purchases.
 * SubscriptionObserver renders each emitted list, rebuilding the rows with an animated bounds
 * change. With no signed-in user, it asks the activity to sign out instead of loading anything.
 */
package com.lorlatia.reminders.ui.premium;

import android.content.Context;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.transition.TransitionManager;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.common.Strings;
import com.lorlatia.reminders.settings.AppSettings;
import com.lorlatia.reminders.ui.common.ViewUtils;

import java.util.List;

public class ManagePurchasesFragment extends Fragment {

    LinearLayout mPurchasesList;
    Button mBuyTheAppBtn;
    Button mActivatePurchasesBtn;
    TextView mInfoCopy;
    TextView mSignOut;

    /**
     * Shared by every SubscriptionObserver update to animate size and position changes over 250
     * ms.
     */
    Transition boundsTransition = new ChangeBounds().setDuration(250).setInterpolator(new FastOutSlowInInterpolator());

    private Callbacks listener;
    private ViewGroup rootView;
    private ManagePurchasesViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a ClassCastException if the host context does not implement Callbacks.
        listener = (Callbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a ViewGroup because beginDelayedTransition needs a ViewGroup as its scene root.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_manage_purchases, container, false);
        ButterKnife.bind(this, rootView);

        final AppSettings appSettings = AppSettings.getInstance(getContext());

        mActivatePurchasesBtn.setOnClickListener(v -> listener.openActivatePurchases());
        mBuyTheAppBtn.setOnClickListener(v -> listener.openBuyTheApp());

        // "Sign out" link
        ViewUtils.setLinkifiedText(mSignOut, url -> listener.signOut());

        // "Problem with this info" = email the developer
        ViewUtils.setLinkifiedText(mInfoCopy, url -> {
            // The tapped URL is ignored. The link logs an event and opens a feedback email whose
            // body ends with the stored purchase info.
            Analytics.getInstanceAndInit(getContext(), false).logSimpleEvent("email_dev_purch_iss");
            final String purchaseInfo = appSettings.getPurchaseInfo();
            IntentHelper.sendFeedbackEmail(getContext(), "Problem with purchases", "<Write your email here>\n\n\n\n\n\n\n\n" +
                    "<Don’t change the lines below>\n<This is to identify your purchases>\n\n" + purchaseInfo);
        });

        viewModel = ViewModelProviders.of(this).get(ManagePurchasesViewModel.class);
        com.google.firebase.auth.FirebaseUser currentUser = listener.getCurrentUser();
        // Sign-out is requested during view creation. The view is still returned, but no purchases
        // are observed for it.
        if (currentUser == null) {
            listener.signOut();
        } else {
            viewModel.loadPurchases(currentUser.getUid()).observe(this, new SubscriptionObserver(this, appSettings));
        }

        return rootView;
    }

    /**
     * Lists the account's purchases; the app needs no buying once Pro is unlocked
     */
    static class SubscriptionObserver implements Observer<List<String>> {
        private final ManagePurchasesFragment fragment;
        private final AppSettings appSettings;

        SubscriptionObserver(ManagePurchasesFragment fragment, AppSettings appSettings) {
            this.fragment = fragment;
            this.appSettings = appSettings;
        }

        @Override
        public void onChanged(List<String> skus) {
            // Must run before the rows are removed and added, so the transition captures the old
            // layout and animates to the new one.
            TransitionManager.beginDelayedTransition(fragment.rootView, fragment.boundsTransition);
            fragment.mPurchasesList.removeAllViews();
            // Each SKU becomes one plain TextView titled through Strings.getSkuTitle; an empty
            // list leaves the container empty.
            for (String sku : skus) {
                TextView item = new TextView(fragment.getContext());
                item.setText(Strings.getSkuTitle(fragment.getContext(), sku));
                fragment.mPurchasesList.addView(item);
            }
            // Uses the AppSettings captured in onCreateView and reads the Pro status afresh on
            // every update.
            fragment.mBuyTheAppBtn.setVisibility(appSettings.getProStatus().isUnlocked() ? View.GONE : View.VISIBLE);
        }
    }

    public interface Callbacks {
        void openActivatePurchases();

        void openBuyTheApp();

        void signOut();

        com.google.firebase.auth.FirebaseUser getCurrentUser();
    }
}
