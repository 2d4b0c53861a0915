// Stand-in for Google Play Billing's Purchase: one bought product, read from its JSON record.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String json;
    private final JSONObject record;

    /**
     * The signature is dropped; the real Purchase keeps it for getSignature().
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = jsonPurchaseInfo;
        this.record = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return record.optString("orderId");
    }

    public String getSku() {
        return record.optString("productId");
    }

    public long getPurchaseTime() {
        return record.optLong("purchaseTime");
    }




    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && json.equals(((Purchase) o).json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
