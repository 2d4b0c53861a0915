// Stand-in for Google Play Billing's SkuDetails: one product on sale, read from its JSON record.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject record;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.record = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return record.optString("productId");
    }


    public String getPrice() {
        return record.optString("price");
    }


}
