/*
 * Wraps a Play Billing client bound to one activity and sends all its results to a single
 * Listener. The constructor starts the connection at once. After a good setup the listener first
 * gets onReady, then the owned in-app purchases, which go through the same onPurchasesUpdated path
 * that later store callbacks use. Product queries and the purchase flow go straight to the client,
 * and destroy ends the connection.
 */
package com.lorlatia.reminders.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the store, reports the owned purchases once ready and every purchase made later.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Callbacks the owner implements; onError gets the store's response code from either a failed
     * setup or a failed purchase update.
     */
    public interface Listener {
        void onReady();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onError(int errCode);
    }

    private final Activity activity;
    private final Listener listener;
    private final BillingClient client;

    public BillingManager(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // Registers this object as the purchase listener before connecting, so purchases started
        // by initiatePurchaseFlow come back to onPurchasesUpdated below.
        client = BillingClient.newBuilder(activity).setListener(this).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup only reports the error: onReady is not called and no purchases
                // are queried.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    listener.onError(responseCode);
                    return;
                }
                listener.onReady();
                // The cached owned purchases go through the same method as live updates, with the
                // setup's OK code, so the listener handles both alike.
                onPurchasesUpdated(responseCode, client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Both an OK code and a non-null list are needed; anything else goes to onError with the
        // code as it is, so a null list reports the OK code there.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            listener.onError(responseCode);
        }
    }

    /**
     * Results arrive later on the given response listener, not on the manager's Listener.
     */
    public void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(),
                responseListener);
    }

    public void initiatePurchaseFlow(String sku, String skuType) {
        // The outcome is not returned here; it arrives later through onPurchasesUpdated.
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build());
    }

    public void destroy() {
        client.endConnection();
    }
}
