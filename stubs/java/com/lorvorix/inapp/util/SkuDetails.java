// Stand-in for the Play billing client's SkuDetails: a catalog entry's JSON (productId, price,
// price_amount_micros, price_currency_code, title, description, type).
package com.lorvorix.inapp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mJson;
    private final JSONObject mObject;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        mObject = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return mObject.optString("productId"); }
    public String getType() { return mObject.optString("type"); }
    public String getPrice() { return mObject.optString("price"); }
    public long getPriceAmountMicros() { return mObject.optLong("price_amount_micros"); }
    public String getPriceCurrencyCode() { return mObject.optString("price_currency_code"); }
    public String getTitle() { return mObject.optString("title"); }
    public String getDescription() { return mObject.optString("description"); }
    public String toString() { return mJson; }
}
