/*
 * Runs the premium screens one after another in the fragment_host container. It picks the first
 * screen from the launching intent's action, or else from the view model's current user and known
 * purchases, then switches screens as the fragments call back. A BillingManager created in
 * onCreate reports readiness, purchase updates and errors through the Listener methods. Until
 * onReady arrives, one billing operation requested by a fragment waits in pendingAction. Purchase
 * and user data live in PremiumViewModel, and the fragments read them back through the Host
 * methods, which delegate to it.
 */
package com.lorlatia.reminders.ui.premium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.billing.BillingManager;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.settings.SettingsActivity;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

/**
 * This activity hosts all premium-related fragments displayed in sequence, i.e. Sign In, Purchase Options, Purchase
 * Made etc. It also takes care of purchases and state, and provides necessary data to the fragments.
 */
public class PremiumFlowActivity extends AppCompatActivity implements BillingManager.Listener,
        PurchaseOptionsFragment.Host, PurchaseMadeFragment.Host, SignInFragment.SignInCallbacks,
        ActivatePurchasesFragment.Callbacks, ManagePurchasesFragment.Callbacks, NoPremiumWarningFragment.Callbacks {

    /**
     * Obtained through ViewModelProviders, so it outlives a configuration change. It holds the
     * purchases, current user and activation flag that the screens read back through this
     * activity.
     */
    private PremiumViewModel viewModel;

    /**
     * A new instance is made in every onCreate, with this activity as its listener, and it is
     * released in onDestroy.
     */
    private BillingManager billing;
    /**
     * Set by onReady and never reset, so from then on runWhenReady runs operations at once.
     */
    private boolean ready = false;

    /**
     * Holds at most one operation deferred until onReady. A second runWhenReady call before
     * readiness replaces the first, and the operation's return value is ignored.
     */
    private android.arch.core.util.Function<BillingManager, Void> pendingAction = null;

    //<editor-fold desc="Starters">
    /**
     * Open the Premium flow.
     *
     * @param context host context
     */
    public static void start(Context context) {
        // No action is set, so onCreate skips both action checks and routes by user and purchases.
        Intent i = new Intent(context, PremiumFlowActivity.class);
        context.startActivity(i);
    }

    /**
     * Indicate that Premium is Expired, and start the flow with the no-premium warning screen.
     *
     * @param context host context
     */
    public static void startExpired(Context context) {
        Intent i = new Intent(context, PremiumFlowActivity.class);
        // This action is checked first in onCreate, so it wins over a signed-in user or known
        // purchases.
        i.setAction("com.lorlatia.reminders.intent.action.PRO_EXPIRED");
        // Android requires the new-task flag when startActivity is called from a context that
        // isn't an activity, so this starter works from such callers too.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Start the premium flow with sign-in screen
     *
     * @param context host context
     */
    public static void startSignIn(Context context) {
        Intent i = new Intent(context, PremiumFlowActivity.class);
        // Routes onCreate to SignInFragment.newInstance(false), whatever the current user or
        // purchases.
        i.setAction("com.lorlatia.reminders.intent.action.SIGN_IN");
        context.startActivity(i);
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        // Back button
        View backBtn = ViewUtils.setupToolbar(this, 0, 0, R.drawable.ic_arrow_back_white, R.string.back);
        // Raises the back button by the same toolbarElevation dimension that the fragments apply
        // to the toolbar.
        backBtn.setTranslationZ(getResources().getDimension(R.dimen.toolbarElevation));

        viewModel = ViewModelProviders.of(this).get(PremiumViewModel.class);

        // Created before the early return below, so a recreated activity also gets its own
        // manager; its callbacks arrive in onReady, onPurchasesUpdated and onError.
        billing = new BillingManager(this, this);

        // After a configuration change the retained view model is still initialized and the
        // restored fragments take over. A view model does not survive process death, so if a
        // bundle exists but the model is uninitialized, the code falls through and picks the first
        // screen again.
        if (savedInstanceState != null && viewModel.isInitialized()) {
            // Fragments will restore themselves
            return;
        }
        // Runs once for each fresh view model, before the routing below reads the user and known
        // purchases from it.
        viewModel.initialize();

        // Open initial screen. Either no-prem warning, sign-in, purchase management, purchase options or purchase made
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The checks run in order: action, then user, then purchases. Example: launched through
        // start() with no user and no known purchases gives PurchaseOptionsFragment; the same
        // launch with one known purchase gives PurchaseMadeFragment.
        if ("com.lorlatia.reminders.intent.action.PRO_EXPIRED".equals(getIntent().getAction())) {
            transaction.replace(R.id.fragment_host, NoPremiumWarningFragment.newInstance(), "NoPremiumWarningFragment");
        } else if ("com.lorlatia.reminders.intent.action.SIGN_IN".equals(getIntent().getAction())) {
            transaction.replace(R.id.fragment_host, SignInFragment.newInstance(false), "SignInFragment");
        } else if (viewModel.getCurrentUser() != null) {
            transaction.replace(R.id.fragment_host, new ManagePurchasesFragment(), "ManagePurchasesFragment");
        } else if (viewModel.getKnownPurchases().isEmpty()) {
            // The tag matters: onPurchasesUpdated finds this screen by "PurchaseOptionsFragment".
            transaction.replace(R.id.fragment_host, new PurchaseOptionsFragment(), "PurchaseOptionsFragment");
        } else {
            transaction.replace(R.id.fragment_host, PurchaseMadeFragment.newInstance(), "PurchaseMadeFragment");
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager made in onCreate. A recreated activity builds a new one.
        billing.destroy();
    }

    @Override
    public void onReady() {
        ready = true;
        // The deferred operation runs once and is then cleared, so a repeated onReady does not run
        // it again.
        if (pendingAction != null) {
            pendingAction.apply(billing);
            pendingAction = null;
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Figure out whether we have new purchases or not
        boolean hasNewPurchases;
        // Every comparison below uses List.contains, so whether a purchase counts as known depends
        // on the equality of Purchase.
        List<Purchase> ourPurchases = viewModel.getPurchases();
        if (ourPurchases == null) {
            // This is the first execution: remember the purchases, and treat them as new if there are any
            viewModel.setPurchases(purchases);
            // Example: a first call with an empty list gives false; a first call with [A] gives
            // true, even if A was bought long ago.
            hasNewPurchases = !purchases.isEmpty();

        } else if (purchases.size() == 1 && !ourPurchases.contains(purchases.get(0))) {
            // We just got one purchase that we didn't have, so this is a brand new single purchase
            Purchase singlePurchase = purchases.get(0);
            // Passed to setPurchase. PurchaseMadeFragment later reads a purchase through
            // getPurchase, which asks this same view model.
            viewModel.setPurchase(singlePurchase);
            hasNewPurchases = true;
            // Log it only if it was made less than 5 minutes ago
            if (System.currentTimeMillis() - singlePurchase.getPurchaseTime() < 300_000) {
                // Reached only when the current time minus singlePurchase.getPurchaseTime() is under 300000. The
                // logged value is getSku(), the same value PurchaseMadeFragment compares with SKU
                // strings.
                Analytics.getInstanceAndInit(this, false).logPurchase(singlePurchase.getSku());
            }

        } else {
            // If there's at least one purchase that we don't have, then we have new purchase(s)
            hasNewPurchases = false;
            // Example: stored [A], update [A, B]: B is missing, so the result is true. With update
            // [A] the result is false. The stored list is replaced in both cases, and a single
            // already-known purchase also ends up here.
            for (Purchase purchase : purchases) {
                if (!ourPurchases.contains(purchase)) {
                    hasNewPurchases = true;
                    break;
                }
            }
            viewModel.setPurchases(purchases);
        }

        // If we have new purchases, and we're on the purchase screen, show them what they've just bought.
        if (hasNewPurchases) {
            // Switches screens only when the options screen is present under its tag. On any other
            // screen, new purchases are stored but nothing changes on screen.
            Fragment optionsFragment = getSupportFragmentManager().findFragmentByTag("PurchaseOptionsFragment");
            if (optionsFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.fragment_host, PurchaseMadeFragment.newInstance(), "PurchaseMadeFragment");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onError(int errCode) {
        // 7: item already owned
        if (errCode == 7) {
            // Every other error code is dropped without feedback.
            Analytics.getInstanceAndInit(this, false).logSimpleEvent("Billing: item already owned");
            Toast.makeText(this, R.string.item_already_owned, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finish when Back button is pressed
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //</editor-fold>

    //<editor-fold desc="Callbacks">
    @Override
    public void runWhenReady(android.arch.core.util.Function<BillingManager, Void> op) {
        // PurchaseOptionsFragment.loadProducts calls this. Once ready, op runs synchronously in
        // this call; before that it waits for onReady.
        if (ready) {
            op.apply(billing);
        } else {
            pendingAction = op;
        }
    }

    @Override
    public Purchase getPurchase() {
        return viewModel.getPurchase();
    }

    @Override
    public FirebaseUser getCurrentUser() {
        return viewModel.getCurrentUser();
    }

    @Override
    public void openBuyTheApp() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses the slide_in_left and slide_out_right pair, as signOut does, where the forward
        // steps use the right-entering pair.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fragment_host, new PurchaseOptionsFragment(), "PurchaseOptionsFragment");
        transaction.commit();
    }

    @Override
    public void openActivatePurchases() {
        // Sets the view-model flag that isActivationFlow reports, then reuses the post-sign-in
        // step with false.
        viewModel.startActivationFlow();
        onSignInResult(false);
    }

    @Override
    public void onSignInResult(boolean subscribeNewsletter) {
        // We're past sign-in screen. Open the purchase activation screen
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        // The boolean received here goes straight to ActivatePurchasesFragment.newInstance.
        transaction.replace(R.id.fragment_host, ActivatePurchasesFragment.newInstance(subscribeNewsletter), "ActivatePurchasesFragment");
        transaction.commit();
    }

    @Override
    public boolean isActivationFlow() {
        return viewModel.isActivationFlow();
    }

    @Override
    public void onAccountSelected(boolean isUserNew) {
        // PurchaseMadeFragment's button calls this with isUserNew true when the host has no
        // current user at click time. When isUserNew is true, signOut() is called on the FirebaseAuth
        // instance before the user check below.
        viewModel.startActivationFlow();
        if (isUserNew) {
            FirebaseAuth.getInstance().signOut();
        }

        // Open sign-in if there's no user, otherwise the purchase activation screen
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        // Example: isUserNew true and no user in the view model gives
        // SignInFragment.newInstance(false); isUserNew false with a user gives
        // ActivatePurchasesFragment.newInstance(false).
        if (viewModel.getCurrentUser() == null) {
            transaction.replace(R.id.fragment_host, SignInFragment.newInstance(!isUserNew), "SignInFragment");
        } else {
            transaction.replace(R.id.fragment_host, ActivatePurchasesFragment.newInstance(false), "ActivatePurchasesFragment");
        }
        transaction.commit();
    }

    @Override
    public void signOut() {
        // Both steps run only when the view model has a user; the sign-in screen below is shown
        // either way.
        if (viewModel.getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
            viewModel.clearUser();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fragment_host, SignInFragment.newInstance(false), "SignInFragment");
        transaction.commit();
    }

    @Override
    public void retry(boolean subscribeNewsletter) {
        // Forwards subscribeNewsletter to onSignInResult.
        onSignInResult(subscribeNewsletter);
    }

    @Override
    public void close(int next) {
        // -1 opens ManagePurchasesFragment; 1 finishes and opens SettingsActivity; any other value
        // only finishes. finish() does not end this method, so SettingsActivity.start still runs
        // after it.
        switch (next) {
            case -1:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.fragment_host, new ManagePurchasesFragment(), "ManagePurchasesFragment");
                transaction.commit();
                break;
            default:
                finish();
                if (next == 1) {
                    SettingsActivity.start(this);
                }
                break;
        }

    }
    //</editor-fold>
}
