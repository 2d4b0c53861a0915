/*
 * Hosts either the purchase offers or a thank-you page in one fragment container, chosen on first
 * creation by whether any purchase is stored in app preferences. When the offers fragment reports
 * purchases, they are compared with the stored purchase string, and the thank-you fragment
 * replaces the offers if a new one appeared. The thank-you fragment can switch back to the offers
 * through onShowPurchases. It also receives callbacks from the share dialog and the promo code
 * dialog, logging analytics events and forwarding the promo code to the offers fragment.
 */
package com.lorlatia.reminders.ui.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ScrollView;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.IntentHelper;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.ui.about.ShareMessageDialogFragment;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseActivity extends AppCompatActivity implements
        ShareMessageDialogFragment.ShareMessageListener,
        PurchasesFragment.PurchasesListener,
        ThankYouFragment.ThankYouNavigator,
        PromoCodeDialog.OnPromoCodeListener {

    // region: ============================ Boilerplate ===================================

    private AppPrefs preferences;
    private Analytics analytics;

    /**
     * Opens the screen with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, PurchaseActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onShare(String shareMessage) {
        analytics.logSimpleEvent("share_confirmed");
        IntentHelper.shareText(this, shareMessage);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Process purchases: add them one by one to existing purchases and see if new purchases appeared.
        // If only one purchase has come back and it's not in stored ones, add it directly
        // If any purchase came back that is not in stored ones, show thank you fragment

        String storedPurchaseList = preferences.getPurchases();
        boolean justPurchased = false;
        // The else branch takes exactly one returned purchase whose SKU does not occur in the
        // stored string (contains is a substring test). Every other case walks the list and then
        // saves it whole; an empty list finds nothing and saves an empty list. Example: if only
        // SKU a is stored, a returned [b] takes the else branch, while [a, b] takes the loop,
        // stops at b and sets justPurchased.
        if (purchases.size() != 1 || storedPurchaseList.contains(purchases.get(0).getSku())) {
            // Otherwise check each returned purchase against the stored ones
            for (Purchase purchase : purchases) {
                String productId = purchase.getSku();
                if (!storedPurchaseList.contains(productId)) {
                    justPurchased = true;
                    break;
                }
            }
            // Store the purchases
            preferences.savePurchases(purchases);
        } else {
            // Just one purchase and it's not in the prior purchases, save the purchase & track it
            preferences.addPurchase(purchases.get(0));
            justPurchased = true;
            // Only this single-new-purchase path logs a purchase event; new purchases found by the
            // loop are saved but not logged.
            analytics.logPurchase(purchases.get(0).getSku());
        }

        // Any returned purchase, new or already stored, removes the purchase call to action from
        // the empty state.
        if (!purchases.isEmpty()) {
            preferences.discardEmptyStateCta(AppPrefs.CTA_PURCHASE);
        }

        // commitAllowingStateLoss does not throw if the activity has already saved its state,
        // unlike the plain commit used in onShowPurchases. Without a back stack entry, Back does
        // not return to the offers.
        if (justPurchased) {
            // show thank you screen
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.fragment_host, new ThankYouFragment(), ThankYouFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            analytics.setCurrentScreen(this, "Thank you");
        }
    }

    @Override
    public void onApply(String promoCode) {
        // Force fragment to refresh purchases
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PurchasesFragment.class.getSimpleName());
        // Found by its simple class name, the tag it was added with; when the offers fragment is
        // not showing, the code is dropped.
        if (fragment instanceof PurchasesFragment) {
            ((PurchasesFragment) fragment).applyPromoCode(promoCode);
        }
    }

    @Override
    public void onDiscard() {
        analytics.logSimpleEvent("share_discarded");
    }

    @Override
    public void onShowPurchases() {
        // Replaces whatever is in the container with a fresh offers fragment, sliding the opposite
        // way to the thank-you transition.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.fragment_host, new PurchasesFragment(), PurchasesFragment.class.getSimpleName())
                .commit();
        analytics.setCurrentScreen(this, "Purchases");
    }

    // endregion

    // region: ========================== Lifecycle stuff =================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // Init analytics
        analytics = Analytics.getInstanceAndInit(this, true);

        // Init toolbar
        ViewUtils.elevateOnScrollView(
                ViewUtils.setupToolbar(this, 0, 0, R.drawable.ic_arrow_back_white, R.string.back),
                (ScrollView) findViewById(R.id.scrollView),
                getResources().getDimension(R.dimen.toolbarElevation));

        // preferences is first set here, so the purchase callbacks depend on onCreate having run.
        preferences = AppPrefs.getInstance(this);
        // On recreation the fragment manager restores the fragment already in the container, so a
        // fragment is added only on a fresh start and never twice.
        if (savedInstanceState == null) {
            if (preferences.getPurchases().isEmpty()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_host, new PurchasesFragment(), PurchasesFragment.class.getSimpleName())
                        .commit();
                analytics.setCurrentScreen(this, "Purchases");
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_host, new ThankYouFragment(), ThankYouFragment.class.getSimpleName())
                        .commit();
                analytics.setCurrentScreen(this, "Thank you");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // endregion
}
