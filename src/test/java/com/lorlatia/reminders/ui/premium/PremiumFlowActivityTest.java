/*
 * Walks PremiumFlowActivity through its fragments, with the billing client's static responses and
 * the shared owned and products stores set per test. setUp resets the AppPrefs, AppSettings and
 * ViewModel factory singletons, signs out of FirebaseAuth and empties both stores. It also makes
 * purchases answer ITEM_UNAVAILABLE and product queries OK, so each test starts with no account,
 * no purchases and working prices. open() fires one of the activity's static starters from a plain
 * activity and builds the flow from the intent it sent. Tests then click fragment fields directly
 * and idle so transactions commit, and host() reports which fragment is shown.
 */
package com.lorlatia.reminders.ui.premium;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.auth.FirebaseAuth;
import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.settings.AppSettings;
import com.lorlatia.reminders.ui.settings.SettingsActivity;
import com.lorlatia.reminders.ui.settings.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import static com.lorlatia.reminders.ui.purchase.PurchaseActivityTest.clickLink;
import static com.lorlatia.reminders.ui.purchase.PurchaseActivityTest.host;
import static com.lorlatia.reminders.ui.purchase.PurchaseActivityTest.idle;
import static com.lorlatia.reminders.ui.purchase.PurchaseActivityTest.purchase;
import static com.lorlatia.reminders.ui.purchase.PurchaseActivityTest.store;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumFlowActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime suffix gives each test its own address, so a user created in one test does not
     * clash with one from another.
     */
    private final String email = "user" + System.nanoTime() + "@example.org";
    /**
     * Holds the flow last built by open(), so a test can recreate it.
     */
    private ActivityController<PremiumFlowActivity> controller;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppPrefs.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        FirebaseAuth.getInstance().signOut();
        store("owned").clear();
        store("products").clear();
        ReflectionHelpers.setStaticField(BillingClient.class, "purchaseResponse", BillingClient.BillingResponse.ITEM_UNAVAILABLE);
        ReflectionHelpers.setStaticField(BillingClient.class, "skuDetailsResponse", BillingClient.BillingResponse.OK);
    }

    @Test
    public void firstScreenFollowsIntentAndState() throws Exception {
        // The same starter lands on different screens depending on state. Signed out with no
        // purchases it shows the options, signed in it shows purchase management, and with a saved
        // purchase but no account it shows the purchase-made screen.
        assertTrue(host(open(PremiumFlowActivity::start)) instanceof PurchaseOptionsFragment);
        assertTrue(host(open(PremiumFlowActivity::startExpired)) instanceof NoPremiumWarningFragment);
        assertTrue(host(open(PremiumFlowActivity::startSignIn)) instanceof SignInFragment);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        assertTrue(host(open(PremiumFlowActivity::start)) instanceof ManagePurchasesFragment);
        FirebaseAuth.getInstance().signOut();
        AppPrefs.getInstance(app).savePurchases(Collections.singletonList(purchase("reminders.early.pro")));
        assertTrue(host(open(PremiumFlowActivity::start)) instanceof PurchaseMadeFragment);
    }

    @Test
    public void purchaseOptionsShowPricesAndANewPurchaseOpensPurchaseMade() throws Exception {
        // A product priced $10 is offered; its price label is checked at index 2.
        store("products").add(new SkuDetails("{\"productId\":\"reminders.early.pro\",\"price\":\"$10\"}"));
        PremiumFlowActivity flow = open(PremiumFlowActivity::start);
        PurchaseOptionsFragment options = (PurchaseOptionsFragment) host(flow);
        assertEquals("$10", options.mPriceLabels[2].getText().toString());
        assertEquals(View.GONE, options.mLoading.getVisibility());
        // While purchases answer ITEM_UNAVAILABLE, the click leaves the same options fragment in
        // place. Only after the product is owned and the response is OK does the next click move
        // on.
        options.mTiles[2].performClick();
        idle();
        assertSame(options, host(flow));
        store("owned").add(purchase("reminders.early.pro"));
        ReflectionHelpers.setStaticField(BillingClient.class, "purchaseResponse", BillingClient.BillingResponse.OK);
        options.mTiles[2].performClick();
        idle();
        PurchaseMadeFragment made = (PurchaseMadeFragment) host(flow);
        assertEquals(app.getString(R.string.thank_you_title), made.mTitle.getText().toString());
        assertTrue(shows(made.mParagraphCopy, app.getString(R.string.tier_pro)));
        // The thank-you screen's button leads to sign-in.
        made.mCtaBtn.performClick();
        idle();
        assertTrue(host(flow) instanceof SignInFragment);
    }

    @Test
    public void storeErrorShowsErrorViewAndRetryLoads() {
        // An error answer shows the error view; switching to OK and retrying loads the offers and
        // hides it again.
        ReflectionHelpers.setStaticField(BillingClient.class, "skuDetailsResponse", BillingClient.BillingResponse.ERROR);
        PurchaseOptionsFragment options = (PurchaseOptionsFragment) host(open(PremiumFlowActivity::start));
        assertEquals(View.VISIBLE, options.mError.getVisibility());
        ReflectionHelpers.setStaticField(BillingClient.class, "skuDetailsResponse", BillingClient.BillingResponse.OK);
        options.mRetryBtn.performClick();
        idle();
        assertTrue(options.itemsDisplayed);
        assertEquals(View.GONE, options.mError.getVisibility());
        // Recreated, it shows the offers and the FAQ again
        controller.recreate();
        idle();
        // Recreation builds a new activity and fragment, so host() must be asked of
        // controller.get() rather than the old flow.
        options = (PurchaseOptionsFragment) host(controller.get());
        assertEquals(View.GONE, options.mLoading.getVisibility());
        assertTrue(shows(options.mContent, "What is Pro?"));
    }

    @Test
    public void signUpNeedsTheTermsThenActivates() {
        PremiumFlowActivity flow = open(PremiumFlowActivity::startSignIn);
        SignInFragment signIn = (SignInFragment) host(flow);
        // Switches the form to sign-up, where accepting the terms is required.
        signIn.mSignInToggle.performClick();
        fill(signIn, email, "secret1");
        // With the terms box unchecked, submitting only shows a toast and no user is created.
        assertEquals(app.getString(R.string.signin_mandatory_tos_warning), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        signIn.mToSAcceptedCheckbox.setChecked(true);
        fill(signIn, email, "secret1");
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        ActivatePurchasesFragment activate = (ActivatePurchasesFragment) host(flow);
        // Sign-up signs the user in and moves to activation, which reports done; closing it
        // finishes the flow without opening anything else.
        assertEquals(app.getString(R.string.status_done), activate.mTitle.getText().toString());
        activate.mCloseBtn.performClick();
        assertTrue(flow.isFinishing());
        assertNull(shadowOf(flow).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndUnknownEmailShowOnTheFields() {
        // The account exists but is signed out, so only the sign-in path can reach it.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        PremiumFlowActivity flow = open(PremiumFlowActivity::startSignIn);
        SignInFragment signIn = (SignInFragment) host(flow);
        fill(signIn, "nobody@example.org", "secret1");
        // Each error lands on its own field layout: an unknown email on the email layout, a wrong
        // password on the password layout, with nobody signed in.
        assertEquals(app.getString(R.string.signin_unknown_email), signIn.mEmailLayout.getError().toString());
        fill(signIn, email, "wrong12");
        assertEquals(app.getString(R.string.signin_wrong_password), signIn.mPasswordLayout.getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        fill(signIn, email, "secret1");
        assertTrue(host(flow) instanceof ActivatePurchasesFragment);
    }

    @Test
    public void managePurchasesListsBuysActivatesAndSignsOut() throws Exception {
        AppPrefs.getInstance(app).savePurchases(Collections.singletonList(purchase("reminders.early.pro")));
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        PremiumFlowActivity flow = open(PremiumFlowActivity::start);
        ManagePurchasesFragment manage = (ManagePurchasesFragment) host(flow);
        // The saved purchase is listed by its tier name in the first row.
        assertEquals(app.getString(R.string.tier_pro), ((TextView) manage.mPurchasesList.getChildAt(0)).getText().toString());
        clickLink(manage.mInfoCopy);
        assertEquals(app.getString(R.string.emaildev_error_no_apps), ShadowToast.getTextOfLatestToast());
        manage.mBuyTheAppBtn.performClick();
        idle();
        assertTrue(host(flow) instanceof PurchaseOptionsFragment);

        // Each part reopens the flow, since the previous click replaced the management screen with
        // another fragment.
        flow = open(PremiumFlowActivity::start);
        ((ManagePurchasesFragment) host(flow)).mActivatePurchasesBtn.performClick();
        idle();
        assertTrue(host(flow) instanceof ActivatePurchasesFragment);

        flow = open(PremiumFlowActivity::start);
        clickLink(((ManagePurchasesFragment) host(flow)).mSignOut);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(host(flow) instanceof SignInFragment);
    }

    @Test
    public void activationErrorsRetryAndCloseToManagePurchases() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        PremiumFlowActivity flow = open(PremiumFlowActivity::start);
        // Signing out after the management screen is shown makes activation report errors. Retry
        // replaces the fragment with a new instance, and close goes back to management.
        FirebaseAuth.getInstance().signOut();
        ((ManagePurchasesFragment) host(flow)).mActivatePurchasesBtn.performClick();
        idle();
        ActivatePurchasesFragment activate = (ActivatePurchasesFragment) host(flow);
        assertEquals(app.getString(R.string.status_errors), activate.mTitle.getText().toString());
        activate.mRetryBtn.performClick();
        idle();
        assertNotSame(activate, host(flow));
        ((ActivatePurchasesFragment) host(flow)).mCloseBtn.performClick();
        idle();
        assertTrue(host(flow) instanceof ManagePurchasesFragment);
    }

    @Test
    public void unlockedProClosesActivationToSettings() {
        // Writes the unlocked flag straight into common_prefs, so activation's close button offers
        // the settings instead.
        app.getSharedPreferences("common_prefs", Context.MODE_PRIVATE).edit().putBoolean("pro_unlocked", true).apply();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        PremiumFlowActivity flow = open(PremiumFlowActivity::start);
        ((ManagePurchasesFragment) host(flow)).mActivatePurchasesBtn.performClick();
        idle();
        ActivatePurchasesFragment activate = (ActivatePurchasesFragment) host(flow);
        assertEquals(app.getString(R.string.go_to_settings), activate.mCloseBtn.getText().toString());
        activate.mCloseBtn.performClick();
        assertTrue(flow.isFinishing());
        // The settings activity is built from the intent the flow started, and its callbacks are
        // called directly. Consent is granted between choosing a value and applying the settings.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(flow).getNextStartedActivity()).setup().get();
        assertTrue(host(settings) instanceof SettingsFragment);
        settings.onValueChosen("start_of_day_minutes", 60);
        Analytics.getInstance(app).grantConsent();
        settings.onSettingsApplied();
        assertNotEquals(0, Analytics.getInstance(app).getConsentGivenAt());
        settings.onConsentKept();
    }

    @Test
    public void noPremiumWarningAndPurchaseMadeOfferTheirWays() throws Exception {
        PremiumFlowActivity flow = open(PremiumFlowActivity::startExpired);
        NoPremiumWarningFragment warning = (NoPremiumWarningFragment) host(flow);
        // Tapping the warning's info link shows the emaildev_error_no_apps toast here.
        clickLink(warning.mInfoCopy);
        assertEquals(app.getString(R.string.emaildev_error_no_apps), ShadowToast.getTextOfLatestToast());
        warning.mCtaBtn.performClick();
        idle();
        assertTrue(host(flow) instanceof PurchaseOptionsFragment);

        // A purchase added while signed out makes start open the purchase-made screen with the
        // returning title and a create-account button. That button leads to sign-in with the
        // activation primer.
        AppPrefs.getInstance(app).addPurchase(purchase("reminders.early.pro"));
        flow = open(PremiumFlowActivity::start);
        PurchaseMadeFragment made = (PurchaseMadeFragment) host(flow);
        assertEquals(app.getString(R.string.thank_you_title_returning), made.mTitle.getText().toString());
        assertTrue(shows(made.mParagraphCopy, app.getString(R.string.tier_pro)));
        assertEquals(app.getString(R.string.cta_create_an_account), made.mCtaBtn.getText().toString());
        made.mCtaBtn.performClick();
        idle();
        SignInFragment signIn = (SignInFragment) host(flow);
        assertEquals(app.getString(R.string.signin_copy_in_activation_flow), signIn.mPrimer.getText().toString());
    }

    private PremiumFlowActivity open(Consumer<Context> starter) {
        // A plain activity acts as the caller; only the intent the starter fired from it is used
        // to build the flow.
        Activity from = Robolectric.setupActivity(Activity.class);
        starter.accept(from);
        controller = Robolectric.buildActivity(PremiumFlowActivity.class, shadowOf(from).getNextStartedActivity());
        PremiumFlowActivity flow = controller.setup().get();
        idle();
        return flow;
    }

    private static boolean shows(View view, String text) {
        // True when the view or any descendant has text containing the string, ignoring case, as
        // FIND_VIEWS_WITH_TEXT matches.
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void fill(SignInFragment signIn, String email, String password) {
        // Both fields are set before the click; idling then lets the sign-in result and any
        // fragment switch apply before assertions.
        signIn.mEmailInput.setText(email);
        signIn.mPasswordInput.setText(password);
        signIn.mEmailSignInBtn.performClick();
        idle();
    }
}
