// Stand-in for Google Play Billing's BillingClient: a store that sells nothing here. It connects,
// knows no purchases, offers no products and answers every purchase with ITEM_UNAVAILABLE.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Set by test code alone (the app never touches them): what the store owns, sells and answers.
    static final List<Purchase> owned = new ArrayList<>();
    static final List<SkuDetails> products = new ArrayList<>();
    static int purchaseResponse = BillingResponse.ITEM_UNAVAILABLE;
    static int skuDetailsResponse = BillingResponse.OK;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // isReady() turns true here, before the setup callback runs, and setup always reports OK;
        // the real client first connects to the Play service and can report failure or a
        // disconnect.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // The skuType argument is ignored: every purchase in owned comes back, whatever its type,
        // always with OK.
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        final int response = skuDetailsResponse;
        main.post(() -> responseListener.onSkuDetailsResponse(response, response == BillingResponse.OK ? found : null));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int response = purchaseResponse;
        final List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(params.getSku())) {
                purchases.add(purchase);
            }
        }
        main.post(() -> listener.onPurchasesUpdated(response, response == BillingResponse.OK ? purchases : null));
        return response;
    }
}
