/*
 * Keeps premium-screen state across configuration changes. initialize takes a snapshot of the
 * stored purchase log, and isInitialized lets a recreated screen skip that step. The caller sets
 * the purchases and the selected purchase, and they are kept as given. The signed-in user is
 * fetched lazily from FirebaseAuth and cached until clearUser.
 */
package com.lorlatia.reminders.ui.premium;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lorlatia.reminders.settings.AppSettings;

import java.util.List;

/**
 * State of the premium flow that outlives configuration changes: the store's purchases, the signed-in user and the
 * purchases this device already knows of.
 */
public class PremiumViewModel extends AndroidViewModel {

    private boolean initialized;
    private boolean activationFlow;
    /**
     * Snapshot taken in initialize; later changes to the stored log are not seen unless initialize
     * runs again.
     */
    private String knownPurchases;
    private List<Purchase> purchases;
    private Purchase purchase;
    private FirebaseUser currentUser;

    public PremiumViewModel(Application application) {
        super(application);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        initialized = true;
        knownPurchases = AppSettings.getInstance(getApplication()).getPurchaseLog();
    }

    public String getKnownPurchases() {
        return knownPurchases;
    }

    /**
     * @return the signed-in user, looked up again after clearUser
     */
    public FirebaseUser getCurrentUser() {
        // FirebaseAuth is queried again on every call while the cache is null, so a sign-in after
        // an empty result is picked up on the next call.
        if (currentUser == null) {
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
        }
        return currentUser;
    }

    public void clearUser() {
        currentUser = null;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public void setPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public void startActivationFlow() {
        // Only ever set to true; nothing here resets it for the life of the view model.
        activationFlow = true;
    }

    public boolean isActivationFlow() {
        return activationFlow;
    }
}
