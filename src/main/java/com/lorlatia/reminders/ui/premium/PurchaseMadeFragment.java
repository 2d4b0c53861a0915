/*
 * Builds the thank-you screen shown after a purchase or to a returning buyer. onCreateView asks
 * the host for one purchase and the current user. With no purchase, it lists SKU titles taken from
 * the stored purchase log. With a purchase, it picks copy by the purchase's getSku() value, then adds a
 * line about the account and sets the button label. The button hands control back to the host
 * through onAccountSelected.
 */
package com.lorlatia.reminders.ui.premium;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Strings;
import com.lorlatia.reminders.settings.AppSettings;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.purchase.FaqBuilder;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseUser;

public class PurchaseMadeFragment extends Fragment {

    /**
     * Callbacks
     */
    public interface Host {
        /**
         * If available, we'll yield at least one purchased item through this
         *
         * @return possibly NULL purchased item. If this is NULL, then it's must be a returning user.
         */
        Purchase getPurchase();

        /**
         * Go to prompt to activate purchases on account
         */
        void onAccountSelected(boolean isUserNew);

        /**
         * Returning users will need to associate their existing account. It may be NULL if user is not signed in.
         *
         * @return associated account or NULL
         */
        FirebaseUser getCurrentUser();
    }


    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, the only place host
     * is used.
     */
    Host host;

    /**
     * These view fields and mToolbarElevation are filled by PurchaseMadeFragment_ViewBinding when
     * ButterKnife.bind runs.
     */
    TextView mTitle;
    LinearLayout mParagraphCopy;
    Button mCtaBtn;
    TextView mInfoCopy;

    int mToolbarElevation;

    public static PurchaseMadeFragment newInstance() {
        return new PurchaseMadeFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the context does not implement Host. PremiumFlowActivity
        // implements it.
        this.host = (Host) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView v = (ScrollView) inflater.inflate(R.layout.fragment_purchase_made, container, false);
        // The bound views are null until this call, so it must come before any use of mTitle,
        // mParagraphCopy, mCtaBtn or mInfoCopy.
        ButterKnife.bind(this, v);

        // Match toolbar elevation with the activity
        getActivity().findViewById(R.id.toolbar).setTranslationZ(mToolbarElevation);

        // Depending on what purchase was made, provide different feedback
        FaqBuilder paragraphBuilder = new FaqBuilder(mParagraphCopy, null, Typeface.DEFAULT, Typeface.DEFAULT);
        mParagraphCopy.removeAllViews();
        Purchase purchase = host.getPurchase();
        FirebaseUser currentUser = host.getCurrentUser();

        if (purchase == null) {
            // This is a returning user: list the previously stored purchases
            String[] purchaseDescrips = AppSettings.getInstance(getContext()).getPurchaseLog().split(":[^\\n]*\n?");
            // The split above keeps the text before each colon and drops the rest of that line.
            // Example: a log of "a:1\nb:2" yields ["a", "b"], and each entry becomes a title
            // through Strings.getSkuTitle.
            mTitle.setText(R.string.thank_you_title_returning);
            paragraphBuilder.addText(getText(R.string.thank_you_copy_returning));
            paragraphBuilder.addText(getText(R.string.thank_you_previous_purchases_title));
            String[] localizedPurchaseDescrips = new String[purchaseDescrips.length];
            for (int i = 0; i < purchaseDescrips.length; i++) {
                // One bullet per log entry, in log order.
                localizedPurchaseDescrips[i] = Strings.getSkuTitle(getContext(), purchaseDescrips[i]);
            }
            paragraphBuilder.addBullets(localizedPurchaseDescrips);

        } else if ("reminders.early.superbacker".equals(purchase.getSku())) {
            // The match is exact string equality on getSku(). Any other value, including an unknown
            // SKU, takes the final branch.
            mTitle.setText(R.string.thank_you_title_superbacker);
            paragraphBuilder.addText(getText(R.string.thank_you_copy_superbacker_1));
            paragraphBuilder.addText(getText(R.string.thank_you_copy_superbacker_2));

        } else if ("reminders.early.minimal".equals(purchase.getSku())) {
            mTitle.setText(R.string.thank_you_title);
            // This branch and the final one share the first paragraph, filled with the SKU title;
            // they differ only in the second paragraph resource.
            paragraphBuilder.addText(getString(R.string.thank_you_copy_1, Strings.getSkuTitle(getContext(), purchase.getSku())));
            paragraphBuilder.addText(getText(R.string.thank_you_copy_minimal_2));

        } else {
            mTitle.setText(R.string.thank_you_title);
            paragraphBuilder.addText(getString(R.string.thank_you_copy_1, Strings.getSkuTitle(getContext(), purchase.getSku())));
            paragraphBuilder.addText(getText(R.string.thank_you_copy_2));
        }

        // If available, add note regarding current user and update CTA
        if (currentUser == null) {
            // With no signed-in user, the copy primes account creation and the button offers to
            // create one.
            paragraphBuilder.addText(getText(R.string.thank_you_copy_returning_signin_priming));
            mCtaBtn.setText(R.string.cta_create_an_account);
        } else {
            // The text from currentUser.getEmail() is inserted into the existing-user copy.
            paragraphBuilder.addText(getString(R.string.thank_you_copy_existing_user, currentUser.getEmail()));
            mCtaBtn.setText(R.string.cta_activate_for_this_account);
        }

        // The click calls host.getCurrentUser() again instead of using the captured currentUser,
        // so a sign-in change after the view was built is reflected. Example: no user at click
        // time gives onAccountSelected(true).
        mCtaBtn.setOnClickListener(button -> host.onAccountSelected(host.getCurrentUser() == null));
        ViewUtils.setLinkifiedText(mInfoCopy, new EmailLinkListener(this, "Problem with purchases"));
        return v;
    }
}
