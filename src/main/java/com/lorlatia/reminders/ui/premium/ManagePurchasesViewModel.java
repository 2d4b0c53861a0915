package com.lorlatia.reminders.ui.premium;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lorlatia.reminders.settings.AppSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The product ids of the account's purchases
 */
public class ManagePurchasesViewModel extends AndroidViewModel {

    public ManagePurchasesViewModel(Application application) {
        super(application);
    }

    /**
     * Purchases are kept on this device, and the signed-in account (uid) holds them all
     */
    public LiveData<List<String>> loadPurchases(String uid) {
        String log = AppSettings.getInstance(getApplication()).getPurchaseLog();
        MutableLiveData<List<String>> purchases = new MutableLiveData<>();
        purchases.setValue(log.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(log.trim().split(":[^\\n]*\n?")));
        return purchases;
    }
}
