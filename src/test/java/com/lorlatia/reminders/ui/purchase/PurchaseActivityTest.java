/*
 * Robolectric tests drive the purchase screen through its real start intent and check which
 * fragment the fragment_host container shows. setUp resets the AppPrefs singleton, empties the
 * "owned" and "products" lists kept as static fields on BillingClient, and sets the purchase and
 * product-detail responses by reflection. Each test therefore begins unpaid, with product details
 * loading and any purchase reported as unavailable. Tests change those fields before or after
 * opening the activity to steer which branch runs. Most helpers are public static so other tests
 * can reuse them to build purchases, find the hosted fragment, click spans and drain the main
 * looper.
 */
package com.lorlatia.reminders.ui.purchase;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lorlatia.reminders.R;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.lorlatia.reminders.ui.about.ShareMessageDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * Robolectric's application, used for string lookups and for AppPrefs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing sInstance makes the next AppPrefs.getInstance build a fresh instance on this
        // test's application, so purchases saved by an earlier test are not seen.
        ReflectionHelpers.setStaticField(AppPrefs.class, "sInstance", null);
        // These lists are static, so they outlive a test and must be emptied before each one.
        store("owned").clear();
        store("products").clear();
        // With ITEM_UNAVAILABLE as the default, a tile click completes no purchase unless a test
        // sets OK first.
        ReflectionHelpers.setStaticField(BillingClient.class, "purchaseResponse", BillingClient.BillingResponse.ITEM_UNAVAILABLE);
        ReflectionHelpers.setStaticField(BillingClient.class, "skuDetailsResponse", BillingClient.BillingResponse.OK);
    }

    @Test
    public void unpaidStoreShowsTiersAndFaqAndBuyingChangesNothing() {
        PurchaseActivity activity = open();
        PurchasesFragment purchases = (PurchasesFragment) host(activity);
        assertEquals(View.GONE, purchases.mLoading.getVisibility());
        assertEquals(View.GONE, purchases.mError.getVisibility());
        // Tier 2 has no product details, so its price label is left empty.
        assertEquals("", purchases.mPriceLabels[2].getText().toString());
        assertNotNull(activity.findViewById(R.id.icon)); // the FAQ's questions
        purchases.mTiles[2].performClick();
        idle();
        // assertSame proves the click did not replace the hosted fragment.
        assertSame(purchases, host(activity));
        // An empty string means no purchase was written.
        assertEquals("", AppPrefs.getInstance(app).getPurchases());
    }

    @Test
    public void storeErrorShowsErrorViewAndRetryLoads() {
        // A failing product-details response must show the error view instead of the tiers.
        ReflectionHelpers.setStaticField(BillingClient.class, "skuDetailsResponse", BillingClient.BillingResponse.SERVICE_UNAVAILABLE);
        PurchasesFragment purchases = (PurchasesFragment) host(open());
        assertEquals(View.VISIBLE, purchases.mError.getVisibility());
        // The FAQ is only added after a successful load.
        assertNull(purchases.getView().findViewById(R.id.icon)); // no FAQ yet
        // The response is restored before the retry click so that the reload succeeds.
        ReflectionHelpers.setStaticField(BillingClient.class, "skuDetailsResponse", BillingClient.BillingResponse.OK);
        purchases.mRetryBtn.performClick();
        idle();
        assertEquals(View.GONE, purchases.mError.getVisibility());
        assertNotNull(purchases.getView().findViewById(R.id.icon));
    }

    @Test
    public void promoCodeFromTheDialogShowsThePromoPrice() throws Exception {
        // A base SKU and a promo SKU whose id adds ".spring"; each price comes from the JSON.
        store("products").add(new SkuDetails("{\"productId\":\"reminders.early.everything\",\"price\":\"$60\"}"));
        store("products").add(new SkuDetails("{\"productId\":\"reminders.early.everything.spring\",\"price\":\"$40\"}"));
        PurchaseActivity activity = open();
        PurchasesFragment purchases = (PurchasesFragment) host(activity);
        // Before any code is entered, tier 3 shows the base product's price.
        assertEquals("$60", purchases.mPriceLabels[3].getText().toString());
        TextView link = null;
        // Every TextView under the content root is scanned for the link text. If several match,
        // the last one is kept.
        for (TextView view : texts(activity.findViewById(R.id.content))) {
            if (view.getText().toString().equals("Enter it here.")) link = view;
        }
        clickLink(link);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PromoCodeDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(" SPRING ");
        // The input " SPRING " is padded and upper-case, yet the test expects it to select the SKU
        // ending in "spring".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("$40", purchases.mPriceLabels[3].getText().toString());
        // The base price moves to its own label, and the tile's tag switches to the promo SKU.
        assertEquals("$60", purchases.mPriceLabelEverythingNoPromo.getText().toString());
        assertEquals("reminders.early.everything.spring", purchases.mTiles[3].getTag());
    }

    @Test
    public void newPurchaseIsStoredAndThanked() throws Exception {
        PurchaseActivity activity = open();
        // The owned purchase is added only after opening, so the screen starts unpaid and sees the
        // purchase only through the click.
        store("owned").add(purchase("reminders.early.pro"));
        // OK lets the tier click finish as a successful purchase.
        ReflectionHelpers.setStaticField(BillingClient.class, "purchaseResponse", BillingClient.BillingResponse.OK);
        ((PurchasesFragment) host(activity)).mTiles[2].performClick();
        idle();
        // Only the leading part of the stored text is checked: a newline, the SKU, then ":1:".
        assertTrue(AppPrefs.getInstance(app).getPurchases().startsWith("\nreminders.early.pro:1:"));
        assertTrue(host(activity) instanceof ThankYouFragment);
    }

    @Test
    public void storedPurchasesOpenThankYouWithShareLinksAndPurchases() throws Exception {
        // A purchase saved before opening makes the activity start on the thank-you fragment
        // instead of the tiers.
        AppPrefs.getInstance(app).savePurchases(Collections.singletonList(purchase("reminders.early.pro")));
        PurchaseActivity activity = open();
        ThankYouFragment thanks = (ThankYouFragment) host(activity);
        assertEquals(app.getString(R.string.thank_you_title), thanks.mTitle.getText().toString());
        assertTrue(thanks.mCopy1.getText().toString().contains(app.getString(R.string.tier_pro)));
        // For the pro tier, the call-to-action opens the share dialog.
        thanks.mCtaBtn.performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ShareMessageDialogFragment")
                instanceof ShareMessageDialogFragment);
        // No app handles the email intent here, so the second info link falls back to the no-apps
        // toast.
        clickLink(thanks.mInfoCopy2);
        assertEquals(app.getString(R.string.emaildev_error_no_apps), ShadowToast.getTextOfLatestToast());
        // The third info link switches back to the tiers.
        clickLink(thanks.mInfoCopy3);
        assertTrue(host(activity) instanceof PurchasesFragment);
    }

    @Test
    public void superbackerContactsTheDeveloper() throws Exception {
        // A superbacker purchase gets its own title, and its call-to-action emails the developer
        // instead of sharing.
        AppPrefs.getInstance(app).savePurchases(Collections.singletonList(purchase("reminders.early.superbacker")));
        ThankYouFragment thanks = (ThankYouFragment) host(open());
        assertEquals(app.getString(R.string.thank_you_title_superbacker), thanks.mTitle.getText().toString());
        thanks.mCtaBtn.performClick();
        assertEquals(app.getString(R.string.emaildev_error_no_apps), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen as the list's menu does. */
    private PurchaseActivity open() {
        // A plain activity acts as the caller. start queues its intent there, and that intent is
        // read back so the screen opens from exactly what start builds.
        Activity list = Robolectric.setupActivity(Activity.class);
        PurchaseActivity.start(list);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Runs work posted during creation, such as billing callbacks, before tests read the
        // views.
        idle();
        return activity;
    }

    /**
     * Builds a Purchase from JSON with the given product id, order id "1" and the current time,
     * plus an empty signature.
     */
    public static Purchase purchase(String sku) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"1\",\"purchaseTime\":"
                + System.currentTimeMillis() + "}", "");
    }

    /**
     * Reads a static list from BillingClient by field name. The element type is whatever the
     * caller assigns, so it is unchecked.
     */
    public static <T> List<T> store(String field) {
        return ReflectionHelpers.getStaticField(BillingClient.class, field);
    }

    /**
     * Returns whichever fragment currently fills the fragment_host container.
     */
    public static Fragment host(android.support.v4.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
    }

    /**
     * Fires the first ClickableSpan over the whole text directly, as a tap on the link would, then
     * drains the looper. It fails if the text is not Spanned or has no span.
     */
    public static void clickLink(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
        idle();
    }

    /**
     * Depth-first walk that returns the root and every TextView below it, in child order.
     */
    public static List<TextView> texts(View root) {
        List<TextView> found = new java.util.ArrayList<>();
        if (root instanceof TextView) found.add((TextView) root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
