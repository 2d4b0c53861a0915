package com.lorlatia.reminders.ui.purchase;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.transition.ChangeBounds;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lorlatia.reminders.R;
import com.lorlatia.reminders.billing.BillingManager;
import com.lorlatia.reminders.common.Strings;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.premium.EmailLinkListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The store's tiers with their prices, and a FAQ. It owns a BillingManager and hands the purchases it reports to the
 * activity. ui.premium.PurchaseOptionsFragment is the later version of this screen.
 */
public class PurchasesFragment extends Fragment implements BillingManager.Listener {

    /**
     * Gets the owned purchases once the store is ready, and every purchase made later
     */
    public interface PurchasesListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    View mLoading;
    View mError;
    TextView mErrorText;
    Button mRetryBtn;
    TextView mTitle;
    TextView mDealsText;
    View mMoreOptionsBtn;
    View mSpacer;
    TextView mFaqTitle;
    ViewGroup mTileRowOne;
    ViewGroup mTileRowTwo;
    TextView mPriceLabelEverythingNoPromo;
    /**
     * Index i of both matches index i of Strings.SKUS; 3 is the "everything" deal
     */
    TextView[] mPriceLabels;
    ViewGroup[] mTiles;
    Typeface mTypefaceBold;
    Typeface mTypefaceRegular;

    private PurchasesListener listener;
    private BillingManager billing;
    private ViewGroup content;
    private boolean faqBuilt;
    /**
     * The promo variant of the "everything" deal, once a promo code is applied
     */
    private String promoSku;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (PurchasesListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_purchases, container, false);
        ButterKnife.bind(this, root);
        content = root.findViewById(R.id.content);
        mTitle.setTypeface(mTypefaceBold);
        mFaqTitle.setTypeface(mTypefaceBold);

        for (int i = 0; i < mTiles.length; i++) {
            mTiles[i].setTag(Strings.SKUS.get(i));
            mTiles[i].setOnClickListener(tile -> billing.initiatePurchaseFlow((String) tile.getTag(), "inapp"));
        }
        mMoreOptionsBtn.setOnClickListener(v -> {
            mMoreOptionsBtn.setVisibility(View.GONE);
            mTileRowTwo.setVisibility(View.VISIBLE);
        });
        mRetryBtn.setOnClickListener(v -> {
            mError.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            loadProducts();
        });

        // The products are asked for once the store is ready
        billing = new BillingManager(getActivity(), this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        billing.destroy();
    }

    @Override
    public void onReady() {
        loadProducts();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        listener.onPurchasesUpdated(purchases);
    }

    @Override
    public void onError(int errCode) {
        // A purchase that didn't go through changes nothing here
    }

    /**
     * Asks the store for the promo variant of the "everything" deal
     */
    public void applyPromoCode(String promoCode) {
        promoSku = Strings.SKUS.get(3) + "." + promoCode.toLowerCase(Locale.US);
        loadProducts();
    }

    /**
     * Shows the products' prices, or the error view with its retry button if the store can't answer
     */
    void loadProducts() {
        List<String> skus = new ArrayList<>(Strings.SKUS);
        if (promoSku != null) {
            skus.add(promoSku);
        }
        billing.querySkuDetails("inapp", skus, (responseCode, skuDetailsList) -> {
            mLoading.setVisibility(View.GONE);
            if (responseCode != 0 || skuDetailsList == null) {
                mError.setVisibility(View.VISIBLE);
                return;
            }
            if (!faqBuilt) {
                faqBuilt = true;
                buildFaq();
            }
            String promoPrice = null;
            for (SkuDetails skuDetails : skuDetailsList) {
                int idx = Strings.SKUS.indexOf(skuDetails.getSku());
                if (idx != -1) {
                    mPriceLabels[idx].setText(skuDetails.getPrice());
                } else {
                    promoPrice = skuDetails.getPrice();
                }
            }
            // With a promo code the "everything" tile buys the promo variant, showing the usual price beside it
            if (promoPrice != null) {
                mPriceLabelEverythingNoPromo.setText(mPriceLabels[3].getText());
                mPriceLabels[3].setText(promoPrice);
                mTiles[3].setTag(promoSku);
            }
        });
    }

    private void buildFaq() {
        FaqBuilder faq = new FaqBuilder(content, new ChangeBounds().setDuration(250), mTypefaceRegular, mTypefaceBold);
        faq.addQuestion("What do I get?");
        faq.addText("Pro unlocks custom tiles now, and more features as they arrive. Everything for lifetime also "
                + "unlocks the cloud features to come.");
        faq.addQuestion("Can I get a refund?");
        faq.addText("Yes. After you buy, you can ask for one from the thank-you screen.");
        faq.addQuestion("Have a promo code?");
        faq.addText(ViewUtils.makeLinksClickable(getText(R.string.faq_promo_code_copy),
                url -> new PromoCodeDialog().show(getFragmentManager(), "PromoCodeDialog")));
        faq.addQuestion("Any other questions?");
        faq.addText(ViewUtils.makeLinksClickable(getText(R.string.faq_other_q_copy),
                new EmailLinkListener(this, "Question about purchases")));
    }
}
