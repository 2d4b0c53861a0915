/*
 * Shows a thank-you page after a purchase, with text and a call-to-action button chosen from the
 * purchase string stored in app preferences. A stored superbacker SKU leads to a
 * contact-the-developer email; otherwise the title names the first stored SKU and the button opens
 * a share dialog. Two linked texts below either start a refund email or ask the host, through
 * ThankYouNavigator, to show the offers again. onAttach must supply the navigator and analytics
 * before any click handler created in onCreateView runs.
 */
package com.lorlatia.reminders.ui.purchase;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindFont;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.common.Strings;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.ui.about.ShareMessageDialogFragment;
import com.lorlatia.reminders.ui.common.ViewUtils;

import java.util.Objects;

public class ThankYouFragment extends Fragment {

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.copy1)
    TextView mCopy1;

    @BindView(R.id.copy2)
    TextView mCopy2;

    @BindView(R.id.converted_cta)
    Button mCtaBtn;

    @BindView(R.id.purchase_info_copy_2)
    TextView mInfoCopy2;

    @BindView(R.id.purchase_info_copy_3)
    TextView mInfoCopy3;

    @BindFont(R.font.tex_gyro_heros_bold)
    Typeface mTypeface;

    private ThankYouNavigator navigator;
    private Analytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_thank_you, container, false);
        // Binding must come before any use of the fields below; it also sets mTypeface, which the
        // title then uses.
        ButterKnife.bind(this, root);
        mTitle.setTypeface(mTypeface);

        Context context = Objects.requireNonNull(getContext());
        String purchases = AppPrefs.getInstance(context).getPurchases();

        // If superbacker
        if (purchases.indexOf("reminders.early.superbacker") != -1) {
            mTitle.setText(R.string.thank_you_title_superbacker);
            mCopy1.setText(R.string.thank_you_copy_superbacker_1);
            mCopy2.setText(R.string.thank_you_copy_superbacker_2);
            mCtaBtn.setText(R.string.cta_contact_the_developer);
            mCtaBtn.setOnClickListener(view -> {
                analytics.logSimpleEvent("email_dev_superbacker");
                // The stored purchase string is appended to the email body so the purchases can be
                // identified.
                IntentHelper.sendFeedbackEmail(context, "Superbacker", "<Write your email here>\n\nName to display: " +
                        "\nLink to website/social: \n\n\n\n\n<Don’t change the lines below>\n<This is to identify your purchases>\n\n" +
                        purchases);
            });
        } else {
            // Toggle the CTA
            mTitle.setText(R.string.thank_you_title);
            // The part before the first colon names the purchase: a stored string " x:y " gives x
            // after trim and split. An empty string splits into one empty entry, so getSkuTitle
            // then receives an empty string.
            mCopy1.setText(getString(R.string.thank_you_copy_1, Strings.getSkuTitle(context, purchases.trim().split(":")[0])));
            mCopy2.setText(R.string.thank_you_copy_2);
            mCtaBtn.setText(R.string.cta_share_with_friends);
            mCtaBtn.setOnClickListener(view -> {
                // The dialog is shown only when getFragmentManager() returns non-null.
                if (getFragmentManager() != null) {
                    analytics.logSimpleEvent("tweet_purchased");
                    ShareMessageDialogFragment.newInstance(getString(R.string.bought_app_share_message, "https://reminders.example"))
                            .show(getFragmentManager(), ShareMessageDialogFragment.class.getSimpleName());
                }
            });
        }

        // Set up linkers
        ViewUtils.setLinkifiedText(mInfoCopy2, url -> {
            // The refund email also carries the full purchase string, as the superbacker email
            // does.
            analytics.logSimpleEvent("email_dev_refund");
            IntentHelper.sendFeedbackEmail(context, "Refund requested", "<Write your email here>\n\n\n\n\n\n\n\n" +
                    "<Don’t change the lines below>\n<This is to identify your purchases>\n\n" + purchases);
        });
        // Links in the third text send the user back to the offers through the host activity.
        ViewUtils.setLinkifiedText(mInfoCopy3, url -> {
            analytics.logSimpleEvent("show_purchases_again");
            navigator.onShowPurchases();
        });

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ThankYouNavigator, as PurchaseActivity does; otherwise this cast
        // throws ClassCastException when the fragment attaches.
        navigator = (ThankYouNavigator) context;
        analytics = Analytics.getInstanceAndInit(context, true);
    }

    /**
     * Encapsulates the navigation method - should dictate that the purchases fragment is to be shown
     */
    public interface ThankYouNavigator {
        void onShowPurchases();
    }
}
