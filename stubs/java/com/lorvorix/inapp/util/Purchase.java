// Stand-in for the Play billing client's Purchase: a purchase's JSON as the store gives it, with
// its signature.
package com.lorvorix.inapp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /** Set by the caller when it consumes this purchase a second time. */
    public boolean isReTry = false;

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mOrderId = o.optString("orderId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getItemType() { return mItemType; }
    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    public String toString() { return "Purchase(" + mItemType + "):" + mOriginalJson; }
}
