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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.EmailSender;
import com.lorlatia.reminders.settings.AppSettings;
import com.lorlatia.reminders.ui.common.FastOutSlowInterpolator;
import com.lorlatia.reminders.ui.common.LinkHelper;

/**
 * Lists the signed-in user's purchases and links to activation, buying, signing out and emailing
 * about purchase problems.
 */
public class ManagePurchasesFragment extends Fragment {

    LinearLayout mPurchasesList;
    Button mBuyTheAppBtn;
    Button mActivatePurchasesBtn;
    TextView mInfoCopy;
    TextView mSignOut;

    /**
     * Created per fragment instance, with 250 ms bounds changes for layout transitions.
     */
    Transition boundsTransition = new ChangeBounds().setDuration(250).setInterpolator(FastOutSlowInterpolator.getInstance());

    private Callbacks listener;
    private ViewGroup rootView;
    private ManagePurchasesViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callbacks, or this cast throws.
        listener = (Callbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_manage_purchases, container, false);
        ButterKnife.bind(this, rootView);

        final AppSettings appSettings = AppSettings.getInstance(n());

        mActivatePurchasesBtn.setOnClickListener(v -> listener.openActivatePurchases());
        mBuyTheAppBtn.setOnClickListener(v -> listener.openBuyTheApp());

        // "Sign out" link
        LinkHelper.setOnLinkClickListener(mSignOut, varArgs -> listener.signOut());

        // "Problem with this info" = email the developer
        LinkHelper.setOnLinkClickListener(mInfoCopy, varArgs -> {
            Analytics.getInstanceAndInit(n(), false).logSimpleEvent("email_dev_purch_iss");
            // Purchase info is read when the link is clicked, not when the view is created, so the
            // email carries current data.
            final String purchaseInfo = appSettings.getPurchaseInfo();
            // The body keeps the user's space above the purchase info so the info lines at the
            // bottom stay unchanged.
            EmailSender.sendEmail(n(), "Problem with purchases", "<Write your email here>\n\n\n\n\n\n\n\n" +
                    "<Don’t change the lines below>\n<This is to identify your purchases>\n\n" + purchaseInfo);
        });

        viewModel = ViewModelProviders.of(this).get(ManagePurchasesViewModel.class);
        com.google.firebase.auth.FirebaseUser currentUser = listener.getCurrentUser();
        // Without a current user there is nothing to load, so the fragment asks the host to sign
        // out instead.
        if (currentUser == null) {
            listener.signOut();
        } else {
            viewModel.loadPurchases(currentUser.getUid()).observe(this, new SubscriptionObserver(this, appSettings));
        }

        return rootView;
    }

    public interface Callbacks {
        void openActivatePurchases();

        void openBuyTheApp();

        void signOut();

        com.google.firebase.auth.FirebaseUser getCurrentUser();
    }
}
