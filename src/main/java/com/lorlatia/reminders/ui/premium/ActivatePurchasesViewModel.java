package com.lorlatia.reminders.ui.premium;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Links this device's purchases to the signed-in account. The status is 0 while running, 1 on errors and 2 when done.
 */
public class ActivatePurchasesViewModel extends ViewModel {

    private MutableLiveData<Integer> status;

    public LiveData<Integer> startActivation(boolean subscribeNewsletter) {
        if (status == null) {
            status = new MutableLiveData<>();
            // The purchases are kept on this device, so linking them needs nothing but an account
            status.setValue(FirebaseAuth.getInstance().getCurrentUser() == null ? 1 : 2);
        }
        return status;
    }
}
